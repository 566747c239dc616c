/*
 * Two banner dimensions, whose toString gives width-by-height text like "320x50".
 */
package galnofen.android.core.banner;

public enum BannerSize {
    Size320x50 {
        public String toString() { return "320x50"; }
    },
    Size720x120 {
        public String toString() { return "720x120"; }
    };

}
