/*
 * Builds one list row for an offer: an icon on the left, a title and description block in the
 * middle, and a reward box on the right that shows the amount for the selected currency above a
 * FREE or PAID label. The constructor must run init first, because RewardLayout's styling reads
 * the background names and rewardRightPadding.size, and setViewsLayout reads the scaled sizes.
 * settingListData then fills the child views from an OfferBasic each time the row shows an offer.
 * release takes the children apart, after which the row should not be filled again.
 */
package com.w3i.offerwall.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.business.PublisherCurrency;
import com.w3i.offerwall.custom.views.CustomImageView;
import com.w3i.offerwall.custom.views.ScrollingTextView;
import com.w3i.offerwall.manager.ImageService;
import com.w3i.offerwall.manager.SelectedCurrencyManager;

public class OfferwallRow extends LinearLayout {

    private CustomImageView icon;
    private OfferDescriptionLayout offerDesctiptionLayout;
    private RewardLayout rewardBox;

    /**
     * View ids let the RelativeLayout rules in OfferDescriptionLayout refer to siblings, for
     * example the description is placed BELOW ID_OFFER_TITLE, so these values must stay distinct
     * within one row.
     */
    public static final int ID_OFFER_AWARDED = 2001;
    public static final int ID_OFFER_COST = 2002;
    public static final int ID_OFFER_TITLE = 2003;
    public static final int ID_OFFER_DESCRIPTION = 2004;
    public static final int ID_DESCRIPTION_LAYOUT = 2005;
    public static final int ID_OFFER_ICON = 2006;
    public static final int ID_REWARD_BOX = 2007;

    /**
     * Passed to TextView.setTextSize, which reads the number as scaled pixels.
     */
    private int CURRENCY_AWARDER_TEXT_SIZE = 20;
    private int OFFER_COST_TEXT_SIZE = 12;

    /**
     * Read from ThemeManager once, when the class is first initialized; OfferDescriptionLayout
     * applies whatever these fields hold when a row is styled.
     */
    public static int OFFER_TITLE_COLOR = ThemeManager.getInstance().getColor(1002);
    public static int OFFER_DESCRIPTION_COLOR = ThemeManager.getInstance().getColor(1003);

    public static final String PRICE_PAID = "PAID";
    public final String PRICE_FREE = "FREE";

    /**
     * Null until init picks a value, and RewardLayout reads them while it is built, so init must
     * run before createViews.
     */
    private String REWARD_TOP_BG;
    private String REWARD_BOTTOM_BG;

    /**
     * Both variants name the same image file, so the switch in init chooses between equal values.
     */
    private String REWARD_TOP_BG_SMALL = "bg_reward_top.png";
    private String REWARD_TOP_BG_NORMAL =  "bg_reward_top.png";

    private String REWARD_BOTTOM_BG_SMALL = "bg_reward_bottom.png";
    private String REWARD_BOTTOM_BG_NORMAL = "bg_reward_bottom.png";

    /**
     * Each entry holds base values for small, normal, large and extra large screens; its size
     * field stays 0 until init scales it, for example iconSize becomes 50 times the density on a
     * small screen.
     */
    private ScreenDependendSize rewardRightPadding = new ScreenDependendSize(10, 10, 10, 10);
    private ScreenDependendSize rewardBottomHeight = new ScreenDependendSize(40, 45, 40, 30);
    private ScreenDependendSize rowPaddingHorizontal = new ScreenDependendSize(5, 10, 10, 10);
    private ScreenDependendSize rowPaddingVertical= new ScreenDependendSize(10, 10, 10, 10);
    private ScreenDependendSize iconSize= new ScreenDependendSize(50, 80, 80, 80);
    private ScreenDependendSize rewardBoxWidth = new ScreenDependendSize(90, 120, 120, 120);
    private ScreenDependendSize rewardBoxHeight = new ScreenDependendSize(60, 70, 80, 80);


    private void init(DeviceScreenSize screenSize){
    	 ScreenDependendSize.setScreensizes(screenSize,
    			 rowPaddingHorizontal, rowPaddingVertical, iconSize,
    			 rewardBottomHeight, rewardBoxWidth,rewardBoxHeight, rewardRightPadding);
         // A screen size outside these four cases leaves both background names null.
         switch(screenSize.getScreenSize()){
             case SMALL:
                 REWARD_TOP_BG = REWARD_TOP_BG_SMALL;
                 REWARD_BOTTOM_BG = REWARD_BOTTOM_BG_SMALL;
                 break;
             case NORMAL:
             case LARGE:
             case EXTRA_LARGE:
                 REWARD_TOP_BG = REWARD_TOP_BG_NORMAL;
                 REWARD_BOTTOM_BG = REWARD_BOTTOM_BG_NORMAL;
                 break;
         }

	}
    public ImageView getIcon(){
        return icon;
    }

    public OfferwallRow(Context context, DeviceScreenSize screenSize) {
        super(context);
        init(screenSize);
        createViews(context);
        setViewsLayout();
    }

    /**
     * The row keeps LinearLayout's default horizontal orientation, so the add order gives the
     * left-to-right order: icon, description, reward box.
     */
    private void createViews(Context context) {
        rewardBox = new RewardLayout(context);
        icon = new CustomImageView(context);
        offerDesctiptionLayout = new OfferDescriptionLayout(context);

        rewardBox.setId(ID_REWARD_BOX);
        icon.setId(ID_OFFER_ICON);
        offerDesctiptionLayout.setId(ID_DESCRIPTION_LAYOUT);

        addView(icon);
        addView(offerDesctiptionLayout);
        addView(rewardBox);
    }

    private void setViewsLayout() {
        // The child weights 1 + 18 + 1 add up to this sum, so spare width is split 1:18:1 and most
        // of it goes to the description.
        setWeightSum(20);

        LayoutParams rewardBoxParams = new LayoutParams(rewardBoxWidth.size,
                rewardBoxHeight.size,1F);
        rewardBox.setLayoutParams(rewardBoxParams);
        // Only the right edge uses the screen-scaled padding; the 5 pixel top and bottom padding
        // is not scaled by density.
        rewardBox.setPadding(0, 5, rowPaddingHorizontal.size, 5);

        LayoutParams layoutParams = new LayoutParams(iconSize.size,
                iconSize.size,1F);
        icon.setLayoutParams(layoutParams);
        icon.setPadding(rowPaddingHorizontal.size, 5, 0, 5);

        LayoutParams descriptionParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT ,18);
        offerDesctiptionLayout.setLayoutParams(descriptionParams);
        offerDesctiptionLayout.setPadding(rowPaddingHorizontal.size, rowPaddingVertical.size,
                rowPaddingHorizontal.size, rowPaddingVertical.size);

        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setAppIconImageView(Drawable appIcon) {
        icon.setBackgroundDrawable(appIcon);
    }

    /**
     * Must be called before release, since release clears the inner text views. parseDouble throws
     * on a null or non-numeric price; "0.00" parses to 0 and shows FREE, while "0.99" shows PAID.
     */
    public void settingListData(OfferBasic offer){
        offerDesctiptionLayout.offerDescription .setText(offer.getShortConversionActionMessage());
        if (Double.parseDouble(offer.getPurchasePrice()) == 0){
            rewardBox.offerCost.setText(PRICE_FREE);
        }
        else{
            rewardBox.offerCost.setText(PRICE_PAID);
        }

        // When getCurrency finds no entry for the selected index, the reward shows only "+".
        rewardBox.reward.setText("+" + getCurrency(offer));
        offerDesctiptionLayout.offerTitle.setText(offer.getDisplayName());
        icon.setImageFromInternet(offer.getSmallIconUrl());
    }

    /**
     * Returns the amount for the currency selected by SelectedCurrencyManager. The same index is
     * used for every offer's currency list. A list without that index gives an empty string.
     */
    private String getCurrency(OfferBasic offer){
        int  selectedCurrencyIndex = SelectedCurrencyManager.getInstance().getSelectedCurrencyIndex();
        String price = "";
        // For example, selected index 1 with two currencies reads the second entry, while a list
        // of one entry yields "".
        if (offer.getPublisherCurrencies().size() > selectedCurrencyIndex){
            PublisherCurrency currency = offer.getPublisherCurrencies().get(
                    selectedCurrencyIndex);
             price = currency.getAmount();
        }
        return  price;
    }

    /**
     * Only icon is nulled here, so getIcon returns null after release; the two inner layouts keep
     * their references but drop their own children and fields.
     */
    public void release() {
      if (rewardBox != null) {
            rewardBox.release();
        }
        if (offerDesctiptionLayout != null) {
            offerDesctiptionLayout.release();
        }
        if (icon != null) {
            icon.release();
            icon = null;
        }

        removeAllViews();
    }

    /**
     * Stacks the reward amount over the cost label; both take weight 1 of a weight sum of 2, so
     * each gets half the box height.
     */
    private class RewardLayout extends LinearLayout{
        private ScrollingTextView reward;
        private TextView offerCost;

        public RewardLayout(Context context) {
            super(context);
            createViews(context);
            setViewsLayouts();
            setViewsStyle(context);
        }

        private void createViews(Context context){
            reward = new ScrollingTextView(context);
            offerCost= new TextView(context);

            reward.setId(ID_OFFER_AWARDED);
            offerCost.setId(ID_OFFER_COST);


            addView(reward);
            addView(offerCost);
        }

        private void setViewsLayouts(){
            setWeightSum(2);
            LayoutParams rewardLayoutparams  = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT,1);
            reward.setLayoutParams(rewardLayoutparams);

            LayoutParams offerCostLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT,1);
            offerCost.setLayoutParams(offerCostLayoutParams);
        }

        /**
         * Uses the outer row's REWARD_TOP_BG, REWARD_BOTTOM_BG and rewardRightPadding, which init
         * must already have set.
         */
        private void setViewsStyle(Context context){
            setOrientation(LinearLayout.VERTICAL);

           reward.setTextSize(CURRENCY_AWARDER_TEXT_SIZE);
           reward.setGravity(Gravity.RIGHT | Gravity.CENTER);
           reward.setTypeface(Typeface.DEFAULT_BOLD);
            reward.setTextColor(Color.BLACK);
            reward.setBackgroundDrawable(new ImageService().getDrawableImage(context, REWARD_TOP_BG));
           // The scaled right padding keeps the right-aligned amount away from the edge of its
           // background image.
           reward.setPadding(0, 0, rewardRightPadding.size, 0);

           offerCost.setTextSize(OFFER_COST_TEXT_SIZE);
           offerCost.setGravity(Gravity.CENTER);
           offerCost.setTypeface(Typeface.DEFAULT_BOLD);
           offerCost.setTextColor(Color.WHITE);
           offerCost.setBackgroundDrawable(new ImageService().getDrawableImage(context, REWARD_BOTTOM_BG));

        }

        /**
         * Clearing the backgrounds drops the references to the drawables loaded in setViewsStyle
         * before the views are removed.
         */
        private void release() {
            if (reward != null) {
               reward.setBackgroundDrawable(null);
               reward = null;
           }
            if (offerCost != null) {
                offerCost.setBackgroundDrawable(null);
                offerCost = null;
            }
           removeAllViews();
       }


    }

    /**
     * Places the title at the top and the description below it through a BELOW rule on
     * ID_OFFER_TITLE, which is why createViews sets the ids before setViewsLayout runs.
     */
    private class OfferDescriptionLayout extends RelativeLayout{

        private ScrollingTextView offerTitle;
        private TextView offerDescription;

        private OfferDescriptionLayout(Context context){
            super(context);
            createViews(context);
            setViewsLayout();
            setViewsStyles();
        }

        private void createViews(Context context){
            offerTitle = new ScrollingTextView(context);
            offerDescription = new TextView(context);

            offerTitle.setId(ID_OFFER_TITLE);
            offerDescription.setId(ID_OFFER_DESCRIPTION);

            addView(offerTitle);
            addView(offerDescription);
        }

        private void setViewsLayout(){
            LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            titleParams.addRule(ALIGN_PARENT_TOP);
            offerTitle.setLayoutParams(titleParams);

            LayoutParams descriptionParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            descriptionParams.addRule( BELOW, ID_OFFER_TITLE);
            offerDescription.setLayoutParams(descriptionParams);

        }

        /**
         * The title is limited to one line at 16sp and the description to two lines at 11sp, so
         * the row height stays bounded whatever the offer text.
         */
        private void setViewsStyles(){
            offerTitle.setTextColor(OFFER_TITLE_COLOR);
            offerTitle.setTypeface(Typeface.DEFAULT_BOLD);
            offerTitle.setMaxLines(1);
            offerTitle.setTextSize(16);

            offerDescription.setTextColor(OFFER_DESCRIPTION_COLOR);
            offerDescription.setTypeface(Typeface.DEFAULT);
            offerDescription.setMaxLines(2);
            offerDescription.setTextSize(11);
        }

        public void release() {
			offerTitle = null;
			offerDescription  = null;
			removeAllViews();
        }

    }

}
