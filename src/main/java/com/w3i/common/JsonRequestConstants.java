/*
 * Holds the exact JSON key strings and endpoint addresses used in server calls, grouped into
 * nested classes by the call or object they belong to. Every field is a static final String,
 * reached as JsonRequestConstants.Group.NAME without creating any instance. Many keys recur with
 * the same value in several groups, such as Violations, Messages and Session. Each group keeps its
 * own copy, so a renamed server key has to be changed in every group that lists it. URLS is the
 * only group holding addresses rather than keys.
 */
package com.w3i.common;

/** 
 * This class contains all the fields that are going to be used in the JSON 
 * requests to the servers. Basically each request field has its own local 
 * class inside this class to define all the fields for it. 
 */
public class JsonRequestConstants {
	
	// Private constructor so this class cannot be instantiated.
	private JsonRequestConstants() {}
	
	/**
	 * OFFER_ID and PARENT_OFFER are separate keys. PARENT_OFFER has the same text as
	 * StringConstants.COMPLEX_VIDEO_OFFER_EXTRA_OFFER_ID, but the two constants are independent,
	 * so changing one leaves the other as it was.
	 */
	public class CTAOfferClick {
        public static final String LOG = "Log";
        public static final String MESSAGES = "Messages";
        public static final String OFFER_ID = "OfferId";
        public static final String PARENT_OFFER = "ParentOfferId";
        public static final String REDIRECT_URL = "RedirectUrl";
        public static final String VIOLATIONS = "Violations";
        public static final String SESSION = "Session";
	}
	
	/**
	 * BALANCE_DATE_TIME has the same key text as RedeemBalance.BALANCE_DATE_TIME.
	 * PREVIOUS_BALANCE_DATE_TIME differs from it only by the Previous prefix.
	 */
	public class GetDeviceBalance {
        public static final String PREVIOUS_BALANCE_DATE_TIME = "PreviousBalanceDateTime";
        public static final String BALANCE_DATE_TIME = "BalanceDateTime";
        public static final String BALANCES = "Balances";
        public static final String MESSAGES = "Messages";
        public static final String VIOLATIONS = "Violations";
        public static final String SESSION = "Session";
	}
	
	/**
	 * The MessageBox values spell out the words that the MSG_BOX constant names abbreviate, so the
	 * key text cannot be read off the constant names.
	 */
	public class GetFeaturedOffer {
        public static final String VIOLATIONS = "Violations";
        public static final String MESSAGES = "Messages";
        public static final String MSG_BOX_TITLE = "MessageBoxTitle";
        public static final String MSG_BOX_DESCRIPTION = "MessageBoxDescription";
        public static final String OFFER_FULL = "OfferFull";
        public static final String SESSION = "Session";
    }
	
	/**
	 * Its first five keys include all four keys of AppWasRun with identical values. The remaining
	 * keys add referral, media-buy, device and client-address entries.
	 */
	public class AppWasRunV2 {
        public static final String APP_ID = "AppId";
        /**
         * The key AndroidMarketReferralInputs shares none of its text with the utm_ values held in
         * the AndroidMarketInputs group, despite the similar names.
         */
        public static final String ANDROID_MARKET_INPUTS = "AndroidMarketReferralInputs";
        public static final String UDIDS = "UDIDs";
        public static final String IS_FIRST_RUN = "IsFirstRun";
        public static final String IS_HACKED = "IsHacked";
        
        public static final String MEDIA_BUY_URL = "MediaBuyConversionUrl";
        /**
         * CAMPAIGN, CONTENT, SOURCE, MEDIUM and TERM pair by constant name with
         * AndroidMarketInputs, but these hold capitalised keys. Any copying between the two sets
         * has to translate each name, for example utm_campaign to Campaign.
         */
        public static final String CAMPAIGN = "Campaign";
        public static final String CONTENT = "Content";
        public static final String SOURCE = "Source";
        public static final String MEDIUM = "Medium";
        public static final String TERM = "Term";
        
        /**
         * This key has the same text as CreateSession.DEVICE_ID. UDIDs.DEVICE_ID, however, holds
         * an unrelated digit string, so the three same-named constants are not interchangeable.
         */
        public static final String DEVICE_ID = "W3iDeviceId";
        public static final String CLIENT_IP = "ClientIp";
	}
	
	/**
	 * A smaller key set than AppWasRunV2. Both groups list IsFirstRun, IsHacked, AppId and UDIDs
	 * with the same values.
	 */
	public class AppWasRun{
        public static final String IS_FIRST_RUN = "IsFirstRun";
        public static final String IS_HACKED = "IsHacked";
        public static final String APP_ID = "AppId";
        public static final String UDIDS = "UDIDs";
	}

	/**
	 * Every address here is a complete string literal, and each one ends in a /Get or /Put segment
	 * that is part of the literal itself.
	 */
	public class URLS {
        /**
         * The other constants are not built from URL_HOST; each repeats the host in full, so
         * changing the host means editing every line in this group.
         */
        public static final String URL_HOST = "http://api.acme.example/";
        
        // APP WAS RUN
        public static final String APP_WAS_RUN_V2 = "http://api.acme.example/PublicServices/MobileTrackingApiRestV1.svc/AppWasRunV2/Put";
        /**
         * The AppWasRun and AppWasRunV2 addresses differ only in the path segment before /Put.
         */
        public static final String APP_WAS_RUN = "http://api.acme.example/PublicServices/MobileTrackingApiRestV1.svc/AppWasRun/Put";
        
        /**
         * END_SESSION ends in Session/End/Put, while CREATE_SESSION ends in Session/Get.
         */
        public static final String END_SESSION = "http://api.acme.example/PublicServices/MobileTrackingApiRestV1.svc/Session/End/Put";
        public static final String CREATE_SESSION = "http://api.acme.example/PublicServices/MobileTrackingApiRestV1.svc/Session/Get";
        public static final String ACTION_TAKEN = "http://api.acme.example/PublicServices/MobileTrackingApiRestV1.svc/ActionTaken/Put";
        
        // CTA offer related
        public static final String GET_CTA_OFFERS = "http://api.acme.example/PublicServices/CtaApiRestV1.svc/Offer/Qualified/Get";
        /**
         * CTA_OFFER_CLICK and SAVE_OFFER_CLICK share the Device/Offer/Click/Put tail but sit under
         * different service paths. GET_CTA_OFFERS and GET_QUALIFIED_OFFERS do the same with
         * Offer/Qualified/Get.
         */
        public static final String CTA_OFFER_CLICK = "http://api.acme.example/PublicServices/CtaApiRestV1.svc/Device/Offer/Click/Put";
        
        public static final String GET_QUALIFIED_OFFERS = "http://api.acme.example/PublicServices/AfppApiRestV1.svc/Offer/Qualified/Get";
        public static final String GET_FEATURED_OFFER = "http://api.acme.example/PublicServices/AfppApiRestV1.svc/Offer/Featured/Get";
        public static final String SAVE_OFFER_CLICK = "http://api.acme.example/PublicServices/AfppApiRestV1.svc/Device/Offer/Click/Put";
        public static final String GET_DEVICE_HISTORY = "http://api.acme.example/PublicServices/AfppApiRestV1.svc/Device/Offer/History/Get";
        public static final String GET_DEVICE_BALANCE = "http://api.acme.example/PublicServices/AfppApiRestV1.svc/Device/Balance/Available/Get";
        public static final String REDEEM_BALANCE = "http://api.acme.example/PublicServices/AfppApiRestV1.svc/Device/Balance/Redeem/Put";;
	}

    /**
     * ActionId appears in no other group. IsHacked and UDIDs have the same values as in the
     * AppWasRun groups.
     */
    public class ActionTaken {
        public static final String ACTION_ID = "ActionId";
        public static final String IS_HACKED = "IsHacked";
        public static final String UDIDS = "UDIDs";
    }
    
    /**
     * Mixes keys describing the device and app with the Violations, Messages and Session trio that
     * many other groups also carry.
     */
    public class CreateSession {
        public static final String DEVICE_GENERATION_INFO = "DeviceGenerationInfo";
        public static final String PUBLISHER_SDK_VERSION = "PublisherSDKVersion";
        public static final String PUBLISHER_USER_ID = "PublisherUserId";
        public static final String IS_USING_SDK = "IsUsingSdk";
        public static final String APP_ID = "AppId";
        public static final String DEVICE_ID = "W3iDeviceId";
        public static final String IS_HACKED = "IsHacked";
        public static final String IS_ON_CELLULAR = "IsOnCellular";
        public static final String OS_VERSION = "OSVersion";
        public static final String PREVIOUS_SESSION_ID = "PreviousSessionId";
        /**
         * The key text ends in Utc, which the constant name leaves out.
         */
        public static final String PREVIOUSE_SESSION_END_TIME = "PreviousSessionEndTimeUtc";
        public static final String UDIDS = "UDIDs";
        
        public static final String VIOLATIONS = "Violations";
        public static final String MESSAGES = "Messages";
        public static final String SESSION = "Session";
    }
    
    /**
     * UDID, TYPE and VALUE are keys. UDID has the same text as the UDIDS keys of AppWasRun,
     * AppWasRunV2, ActionTaken and CreateSession.
     */
    public class UDIDs {
        public static final String UDID = "UDIDs";
        public static final String TYPE = "Type";
        public static final String VALUE = "Value";
        
        /**
         * Unlike the three keys above, these five hold short digit strings. As Strings they only
         * match text under equals, not a parsed number.
         */
        public static final String DEVICE_ID = "3";
        public static final String ANDROID_ID = "4";
        public static final String SERIAL_NUMBER = "5";
        public static final String WLAN_MAC = "6";
        public static final String W3I_DEVICE_ID = "7";
    }
    
    /**
     * SESSION_ID here is SID, while Session.SESSION_ID is SessionId, so the two same-named
     * constants produce different keys.
     */
    public static class EndSession {
        public static final String SESSION_ID = "SID";
    }
    
    /**
     * The values use the utm_ prefix of the common UTM campaign-tagging convention, unlike the
     * capitalised keys for the same five terms in AppWasRunV2.
     */
    public class AndroidMarketInputs {
        public static final String CAMPAIGN = "utm_campaign";
        public static final String CONTENT = "utm_content";
        public static final String MEDIUM = "utm_medium";
        public static final String SOURCE = "utm_source";
        public static final String TERM = "utm_term";
    }
    
    /**
     * Compared with GetQualifiedOffers, this group adds OFFER_ID and LOG and lacks the paging,
     * sort, inputs and total-count keys.
     */
    public class GetCTAOffers {
        public static final String OFFER_ID = "OfferId";
        public static final String VIOLATIONS = "Violations";
        public static final String MESSAGES = "Messages";
        public static final String LOG = "Log";
        public static final String SESSION = "Session";
        public static final String OFFERS = "Offers";        
    }
    
    /**
     * All six keys have the same text as the matching keys in Offer. The conversion-message
     * constant is named SHORT_CONVERTION_MESSAGE here but SHORT_CONVERTION_ACTION_MESSAGE there.
     */
    public class CTAOffer {
        public static final String ID = "Id";
        public static final String DISPLAY_NAME = "DisplayName";
        public static final String PURCHASE_PRICE = "PurchasePrice";
        public static final String SHORT_CONVERTION_MESSAGE = "ShortConversionActionMessage";
        public static final String SMALL_ICON_URL = "SmallIconUrl";
        public static final String LARGE_ICON_URL = "LargeIconUrl";
    }
    
    public class Session {
        public static final String SESSION_ID = "SessionId";
    }
    
    /**
     * Message and Log hold the same three key values, so looking up an entry through either group
     * gives the same keys.
     */
    public class Message {
        public static final String REFERENCE_NAME = "ReferenceName";
        public static final String DISPLAY_TEXT = "DisplayText";
        public static final String DISPLAY_NAME = "DisplayName";
    }
    
    public class Log {
        public static final String REFERENCE_NAME = "ReferenceName";
        public static final String DISPLAY_TEXT = "DisplayText";
        public static final String DISPLAY_NAME = "DisplayName";
    }
    
    /**
     * Message is singular here, unlike the Messages keys in the call groups.
     */
    public class Violation {
        public static final String MESSAGE = "Message";
        public static final String TYPE = "Type";
        public static final String ENTITY = "Entity";
    }
    
    /**
     * VIDEO_URL and ACTION_URL end in Url, while StringConstants'
     * COMPLEX_VIDEO_OFFER_EXTRA_VIDEO_URL and EXTRA_ACTION_URL end in URL. JSON and extra keys
     * match case exactly, so these are different strings.
     */
    public class SaveOfferClick {
        public static final String OFFER_ID = "OfferId";
        public static final String VIOLATIONS = "Violations";
        public static final String MESSAGES = "Messages";
        public static final String REDIRECT_URL = "RedirectUrl";
        public static final String VIDEO_URL = "VideoUrl";
        public static final String PUBLISHER_CURRENCY_ID = "PublisherCurrencyId";
        public static final String ACTION_URL = "ActionUrl";
        public static final String SHORT_CONVERTION_ACTION_MESSAGE = "ShortConversionActionMessage";
        public static final String FULL_CONVERTION_ACTION_MESSAGE = "FullConversionActionMessage";
        public static final String SESSION = "Session";
    }
    
    /**
     * Shares Id, DisplayName and ExternalCurrencyId with PublisherCurrency. Amount is the only key
     * found in this group alone.
     */
    public class Balance {
        public static final String ID = "Id";
        public static final String DISPLAY_NAME = "DisplayName";
        public static final String AMOUNT = "Amount";
        public static final String EXTERNAL_CURRENCY_ID = "ExternalCurrencyId";
    }
    
    /**
     * The paging and sort keys (OfferIndexStart, OfferIndexStop, SortColumn, SortDirection,
     * TotalOfferCount) have the same values as in GetQualifiedOffers. The keys from ID onward,
     * each describing a single offer, sit in the same group.
     */
    public class GetHistory {
        public static final String VIOLATIONS = "Violations";
        public static final String MESSAGES = "Messages";
        public static final String OFFER_INDEX_STOP = "OfferIndexStop";
        public static final String SESSION = "Session";
        public static final String OFFER_INDEX_START = "OfferIndexStart";
        public static final String OFFERS = "Offers";
        public static final String SORT_DIRECTION = "SortDirection";
        public static final String SORT_COLUMN = "SortColumn";
        public static final String ID = "Id";
        public static final String SMALL_ICON_URL = "SmallIconUrl";
        public static final String EARNINGS = "Earnings";
        public static final String STATUS = "Status";
        public static final String SHORT_DESCRIPTION = "ShortDesciption";
        /**
         * The key text ends in Utc, which CLICK_DATE leaves out.
         */
        public static final String CLICK_DATE = "ClickDateUtc";
        public static final String DISPLAY_STATUS = "DisplayStatus";
        public static final String DISPLAY_NAME = "DisplayName";
        public static final String PURCHASE_PRICE = "PurchasePrice";
        public static final String DEVICE_PAYOUT_CURRENCY = "DevicePayoutCurrency";
        public static final String TOTAL_OFFER_COUNT = "TotalOfferCount";
    }
    
    /**
     * Adds FullConversionActionMessage, PublisherPayoutAmount and IsFeatured to the six keys it
     * shares with CTAOffer.
     */
    public class Offer {
        public static final String FULL_CONVERTION_ACTION_MESSAGE = "FullConversionActionMessage";
        public static final String PUBLISHER_PAYOUT_AMOUNT = "PublisherPayoutAmount";
        public static final String ID = "Id";
        public static final String LARGE_ICON_URL = "LargeIconUrl";
        public static final String DISPLAY_NAME = "DisplayName";
        public static final String SHORT_CONVERTION_ACTION_MESSAGE = "ShortConversionActionMessage";
        public static final String PURCHASE_PRICE = "PurchasePrice";
        public static final String IS_FEATURED = "IsFeatured";
        public static final String SMALL_ICON_URL = "SmallIconUrl";
    }
    
    /**
     * DevicePayoutAmount and Offer's PublisherPayoutAmount are distinct keys, so an amount read
     * under one name is not found under the other.
     */
    public class PublisherCurrency {
        public static final String ID = "Id";
        public static final String EXTERNAL_CURRENCY_ID = "ExternalCurrencyId";
        public static final String DISPLAY_NAME = "DisplayName";
        public static final String DEVICE_PAYOUT_AMOUNT = "DevicePayoutAmount";
        public static final String IS_DEFAULT = "IsDefault";
    }
    
    /**
     * ReceiptId appears in no other group. BalanceDateTime has the same text as in
     * GetDeviceBalance.
     */
    public class RedeemBalance {
        public static final String RECEIPT_ID = "ReceiptId";
        public static final String VIOLATIONS = "Violations";
        public static final String MESSAGES = "Messages";
        public static final String SESSION = "Session";
        public static final String BALANCE_DATE_TIME = "BalanceDateTime";
    }
    
    /**
     * INPUTS holds GetQualifiedOffersInputs, whose text spells out the whole group name plus
     * Inputs.
     */
    public class GetQualifiedOffers {
        public static final String VIOLATIONS = "Violations";
        public static final String MESSAGES = "Messages";
        public static final String OFFERS = "Offers";
        public static final String OFFER_INDEX_STOP = "OfferIndexStop";
        public static final String OFFER_INDEX_START = "OfferIndexStart";
        public static final String SORT_COLUMN = "SortColumn";
        public static final String SORT_DIRECTION = "SortDirection";
        public static final String INPUTS = "GetQualifiedOffersInputs";
        public static final String TOTAL_OFFER_COUNT = "TotalOfferCount";
        public static final String SESSION = "Session";    
    }
}
