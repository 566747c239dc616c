// Stand-in for the single-file Base64 library class util.Base64 (the fallback ApiHeader uses when
// android.util.Base64 is missing), over java.util.Base64.
package util;

public class Base64 {

    /**
     * @param lineSep true to break the output into lines of 76 characters ending in CRLF
     * @return the Base64 encoding of the bytes
     */
    public static byte[] encodeToByte(byte[] bytes, boolean lineSep) {
        return (lineSep ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encode(bytes);
    }
}
