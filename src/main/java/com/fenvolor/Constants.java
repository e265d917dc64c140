/*
 * Gathers the app's fixed values in one holder that is never instantiated: storage folder paths,
 * activity request and result codes, Bundle and Intent extra keys, URI scheme and action texts,
 * small int codes for coupon actions, invitation platforms and bookmark actions, and event,
 * parameter and value texts. Every field is public static final, and none changes after class
 * initialization. Apart from DIR_PATH and DIR_PATH_TEMP, each field is a compile-time constant
 * that javac copies into every class that uses it. The two paths are computed once, when the class
 * is first initialized. Reading a compile-time constant alone does not trigger that
 * initialization.
 */
package com.fenvolor;

import android.os.Environment;

public class Constants {
    /**
     * The constructor is private and empty, so no instance is created outside this class. No
     * subclass can be built either, because a subclass constructor would need an accessible super
     * constructor.
     */
    private Constants(){};    

    /**
     * Resolved once, when the class is first initialized, from the primary external storage root.
     * A later change of that root is not picked up. Example: a root of /storage/emulated/0 gives
     * /storage/emulated/0/PellaVik.
     */
    public static final String DIR_PATH = Environment
			.getExternalStorageDirectory().toString() + "/PellaVik";
    
    /**
     * This path is computed from DIR_PATH at class initialization, after DIR_PATH is already set,
     * because static fields initialize in textual order. Moving this line above DIR_PATH would not
     * compile, since a simple-name forward reference in an initializer is illegal. With a root of
     * /storage/emulated/0, the result is that root plus the app folder plus /.temp. The leading
     * dot marks the folder as hidden in many Unix-style file listings.
     */
    public static final String DIR_PATH_TEMP = DIR_PATH + "/.temp";
    
    /**
     * From here on, each primitive or String literal field is a compile-time constant. Javac
     * copies its value into each class that reads it, and reading it does not initialize this
     * class, so it never forces DIR_PATH to be resolved. Changing a value needs the reading
     * classes recompiled.
     */
    public static final int OVERLAY_FADE_OUT_TIME = 1500;
    /**
     * The two caps are independent, so changing one leaves the other as it is.
     */
    public static final int MAX_LANDING_POST_COUNT = 60;
    public static final int MAX_CAT_POST_COUNT = 150;
    /**
     * This is a one-character String, not a char, so concatenating it always yields a String.
     */
    public static final String TEXT_HYPHEN = "-";
    
    /**
     * Request codes run from 1 to 8, each distinct, so a caller that starts several activities for
     * a result can tell the replies apart by the code it gets back. All are small positive ints,
     * well within the low 16 bits that fragment-started requests are limited to on Android.
     */
    public static final int REQUEST_CODE_MAIN_ACTIVITY = 1;
    public static final int REQUEST_CODE_DETAIL_ACTIVITY = 2;
    public static final int REQUEST_CODE_REDEEM_COUPON = 3;
    public static final int REQUEST_CODE_QRCODE = 4;
    public static final int REQUEST_CODE_REDEEM_POPUP = 5;
    public static final int REQUEST_CODE_CAMPAGIN_POPUP = 6;
    public static final int REQUEST_CODE_INVITATION_ACTIVITY = 7;
    public static final int REQUEST_CODE_LANDING_ACTIVITY = 8;
    
    /**
     * Result codes run from 1 to 12, starting at the value of Activity.RESULT_FIRST_USER, so none
     * collides with RESULT_OK (-1) or RESULT_CANCELED (0). They share numbers with the request
     * codes above, e.g. RESULT_CODE_BLOGGER_POST and REQUEST_CODE_MAIN_ACTIVITY are both 1. That
     * causes no confusion, because onActivityResult receives the request code and result code as
     * separate arguments.
     */
    public static final int RESULT_CODE_BLOGGER_POST = 1;
    public static final int RESULT_CODE_FOOD_GIRL_POST = 2;
    public static final int RESULT_CODE_TOP10_POPUP = 3;
    public static final int RESULT_CODE_TOP10_POPUP_WITH_SHARE = 4;
    public static final int RESULT_CODE_REDEEM_SUCCESS = 5;
    public static final int RESULT_CODE_REDEEM_CANCEL = 6;
    public static final int RESULT_CODE_REDEEM_RETRY = 7;
    public static final int RESULT_CODE_QRCODE_SUCCESS = 8;
    public static final int RESULT_CODE_RELATED_POST = 9;
    public static final int RESULT_CODE_INVITATION_SEND = 10;
    public static final int RESULT_CODE_TUTORIAL_DONE = 11;
    public static final int RESULT_CODE_SETTING_LOGOUT = 12;

    /**
     * These are keys for Bundle and Intent extras. Lookups compare by string value, so the reading
     * side must use the same text as the writing side, and the text counts rather than the
     * constant name. For example, BUNDLE_SEARCH_RESULT_HEADER stores under "header" and
     * BUNDLE_BUS_ROUTE_RESULT under "bus_route". Every key text in this group differs from the
     * others, so no two of these constants overwrite each other within one Bundle.
     */
    public static final String BUNDLE_BUNDLE = "bundle";
    public static final String BUNDLE_POST_ITEM = "post_item";
    public static final String BUNDLE_POSTS = "posts";
    public static final String BUNDLE_CATEGORY_ID = "category_id";
    public static final String BUNDLE_FOODMAP_TYPE = "foodmap_type";
    public static final String BUNDLE_FOODMAP_ITEM = "foodmap_item";
    public static final String BUNDLE_FOODMAP_TITLE = "foodmap_title";
    public static final String BUNDLE_FOODMAP_TITLE_SMALL = "foodmap_title_small";
    public static final String BUNDLE_FOODFRIEND = "food_friend";
    public static final String BUNDLE_TOP10 = "top10";
    public static final String BUNDLE_DETAIL_ITEM = "detail_item";
    public static final String BUNDLE_COUPON = "coupon";
    public static final String BUNDLE_RESTAURANT = "restaurant";
    public static final String BUNDLE_TO_TOP10_RESULT = "to_top10_result";
    public static final String BUNDLE_TNC_TYPE = "tnc_type";
    public static final String BUNDLE_URL = "url";
    public static final String BUNDLE_BLOGGER = "blogger";
    public static final String BUNDLE_FOOD_GRIL = "food_gril";
    public static final String BUNDLE_PARTY_ITEM = "party_item";
    public static final String BUNDLE_SHOW_TUTORIAL = "show_tutorial";
    public static final String BUNDLE_CATEGORY_NAME_SMALL = "category_name_small";
    public static final String BUNDLE_CATEGORY_NAME_LARGE = "category_name_large";
    public static final String BUNDLE_COUPON_REDEEM_RESULT = "coupon_redeem_result";
    public static final String BUNDLE_COUPON_REDEEM_RESULT_MSG = "coupon_redeem_result_msg";
    public static final String BUNDLE_COUPON_CAMPAGIN_RESULT = "coupon_campagin_result";
    public static final String BUNDLE_COUPON_CAMPAGIN_RESULT_MSG = "coupon_campagin_result_msg";
    public static final String BUNDLE_FACEBOOK_LOGOUT = "facebook_logout";
    public static final String BUNDLE_URI_SCHEME = "uri_scheme";
    public static final String BUNDLE_SHARE_PLATFORM = "share_platform";
    /**
     * This key uses hyphens where the other keys use underscores, so a reader must spell it with
     * the hyphens.
     */
    public static final String BUNDLE_CATEGORY_SHOW_RELATE = "category-show-relate";
    public static final String BUNDLE_CATEGORY_KEY = "category_key";
    public static final String BUNDLE_SEARCH_RESULT_HEADER = "header";
    public static final String BUNDLE_COUPONS = "coupons";
    public static final String BUNDLE_INVITATION_KEY = "invitation_key";
    public static final String BUNDLE_INVITATION_PLATFORM = "invitation_platform";
    public static final String BUNDLE_BROWSER_URL = "browser_url";
    public static final String BUNDLE_INVITATION_CARD = "invitation_card";
    public static final String BUNDLE_INVITATION_CONTENT = "invitation_content";
    public static final String BUNDLE_UNLOCK_COUPON_ID = "unlock_coupon_id";
    public static final String BUNDLE_COUPON_ACTION = "coupon_action";
    public static final String BUNDLE_BUS_ROUTE_RESULT = "bus_route";
    public static final String BUNDLE_BUS_SEARCH_CRITERIAS = "bus_search_criterias";
    public static final String BUNDLE_FOOD_SEARCH_CRITERIAS = "food_search_criterias";
    public static final String BUNDLE_FIRST_OPEN = "first_open";
    public static final String BUNDLE_QRCODE_REDIRECT_LINK = "qrcode_redirect_link";
    public static final String BUNDLE_FOOD_SEARCH_NEAR_BY = "food_search_near_by";
    
    /**
     * Both are full absolute addresses kept as plain strings, so callers can use them without
     * joining them to a base URL.
     */
    public static final String MY_DOWNLOAD_LINK = "http://www.media-portal.example/dl_pellavik";
    public static final String MY_GOOGLE_PLAY_THUMBNAIL_LINK = "https://lh6.ggpht.com/3Hm9hUqWpZn1yb_087tRagmrGO8l48a6svzh_r7KUh4rCn_stWFwuGset59uPvfX65g3=w300";

    /**
     * URI_SCHEME already ends in "://", so appending one of the action names below directly gives
     * a complete URI string. When parsed with android.net.Uri, the appended action sits in the
     * host position.
     */
    public final static String URI_SCHEME = "pellavik://";
    public final static String URI_ACTION_GO_TO_RSTV = "goToRSTV";
    public final static String URI_ACTION_GO_TO_BLOGGER = "goToBlogger";
    public final static String URI_ACTION_ENLARGE_IMAGE = "enlargeImage";
    public final static String URI_ACTION_GO_TO_COUPON = "goToCoupon";
    public final static String URI_ACTION_GO_TO_QRCODE = "goToQRCode";
    public final static String URI_UNLOCK_COUPON = "unlockCoupon";
    /**
     * The action text here is "goToGathering", and that text is what a URI must carry, whatever
     * this constant's name suggests.
     */
    public final static String URI_ACTION_OPEN_INVITATION_LIST = "goToGathering";
    
    /**
     * Coupon action codes run from 100 to 103. The invitation platform codes below reuse 100 to
     * 103, so a bare int cannot show which set it came from, and the reader has to know from
     * context which set applies.
     */
    public final static int ACTION_COUPON_RELATED = 100;
    public final static int ACTION_COUPON_PUSH = 101;
    public final static int ACTION_COUPON_CAMPAGIN = 102;
    public final static int ACTION_COUPON_UNLOCK = 103;
    
    /**
     * Platform codes run from 100 to 104, one per constant, each distinct within this set.
     */
    public final static int INVITATION_PLATFORM_WECHAT = 100;
    public final static int INVITATION_PLATFORM_WHATSAPP = 101;
    public final static int INVITATION_PLATFORM_EMAIL = 102;
    public final static int INVITATION_PLATFORM_SAVE_TO_ALBUM = 103;
    public final static int INVITATION_PLATFORM_FACEBOOK = 104;
    
    /**
     * There are two action values, 0 and 1, and any other int matches neither constant.
     */
    public final static int VALUE_UNBOOKMARD_ACTION = 0;
    public final static int VALUE_BOOKMARK_ACTION = 1;
    
    /**
     * This is a single int limit of 5, copied into each class that reads it like the other literal
     * constants.
     */
    public final static int MAX_CAMPAGIN = 5;
    
    /**
     * Event names are literal, human-readable texts with spaces, punctuation and quotes, so
     * anything that matches on them must use exactly the same characters. Several share text with
     * constants in later groups, e.g. EVENT_LIST_VIEW and EVENT_VALUE_LIST_VIEW are both "List
     * View". Because Java interns equal string literals, the two are the same object, so neither
     * equals nor == can tell them apart.
     */
    public final static String EVENT_CARD_VIEW = "Card View ";
    public final static String EVENT_LIST_VIEW = "List View";
    public final static String EVENT_MAP_VIEW = "Map View";
    public final static String EVENT_VIDEO_VIEWED = "Video Viewed";
    public final static String EVENT_FEATURED_AREA = "Featured Area";
    public final static String EVENT_ARTICLE_VIEWED_TALKING_POINT = "Article Viewed (Talking Point)";
    public final static String EVENT_ARTICLE_VIEWED_BLOG_SPOTTING = "Article Viewed (Blog Spotting)";
    public final static String EVENT_ARTICLE_VIEWED_SPECIAL_EVENTS = "Article Viewed (Special Events)";
    public final static String EVENT_ARTICLE_VIEWED_FOOD_ONLINE_POINT = "Article Viewed (Food Online)";
    public final static String EVENT_ARTICLE_VIEWED_OVERALL = "Article Viewed (Overall)";
    public final static String EVENT_ARTICLE_VIEWED_HKTOP10 = "Article Viewed (HKTop10)";
    public final static String EVENT_VOTE_HKTOP10 = "Vote (HKTop10)";
    public final static String EVENT_FOOD_FRIEND_LIST_ITEM_SELECTED = "My Food Friends- No. of Friends, Foodmaps & Restaurants Selected";
    public final static String EVENT_FOOD_FRIEND_BOOKMARK_SELECTED = "My Food Friends- No. of Bookmarks Button Selected";
    /**
     * Each \" escape puts a literal double-quote character into the text, so the stored event name
     * has quotes around the button label.
     */
    public final static String EVENT_INVITE_FACEBOOK_FRIEND_SELECTED = "My Food Friends- \"Invite Facebook friends\"Button Selected";
    public final static String EVENT_FOODMAP_CREATED = "My Foodmaps- \"create\" & \"delete\" Foodmap Button Selected";
    public final static String EVENT_FOODMAP_FOLLOWING_SELECTED = "My Foodmaps- No. of \" My Following Maps\" Button Selected";
    public final static String EVENT_FOODMAP_RESTAURANT_SELECTED = "My Foodmaps- No. of Restaurants selected";
    public final static String EVENT_INVITATION_CREATE_SELECTED = "Invitation- \"Create\" Button Selected";
    public final static String EVENT_INVITATION_CONFIRM_SELECTED = "Invitation- \"Confirm\" Button Selected (Total Links of Events Created)";
    public final static String EVENT_INVITATION_SHARE_WAY_SELECTED = "Invitation- Sharing Way Selected";
    public final static String EVENT_INVITATION_SHARE_CHANNEL_SELECTED = "Invitation- Sharing Channel Selected";
    public final static String EVENT_INVITATION_REPLY_SELECTED = "Invitation- Total No. of Replies by Invitees";
    public final static String EVENT_INVITATION_SEND_SELECTED = "Invitation- \"Send\" Button Selected";
    public final static String EVENT_MENU_FOOD_FRIEND_SELECTED = "My Food Friends- Section Selected on Menu";
    public final static String EVENT_MENU_FOODMAP_SELECTED = "My Foodmap Selected on Menu";
    public final static String EVENT_MENU_STAR_FOODMAP_SELECTED = "Stars' Foodmap Selected on Menu";
    public final static String EVENT_MENU_PARTY_SELECTED = "My Events Selected on Menu";
    public final static String EVENT_BUS_SEARCH_SELECTED = "Bus Search Selected";
    public final static String EVENT_BUS_SEARCH_SEARCH_METHOD_SELECTED = "Bus Search- Search Method Selected";
    public final static String EVENT_BUS_SEARCH_MAP_SELECTED = "Bus Search- Map Selected";
    public final static String EVENT_BUS_SEARCH_STREET_SELECTED = "Bus Search- Street View Selected";
    /**
     * The 100 here is part of the event text and takes no part in any calculation.
     */
    public final static String EVENT_BUS_SEARCH_FEATURE_RESTAURANT_SELECTED = "Bus Search- 100 Restaurants Selected";
    public final static String EVENT_BUS_SEARCH_BUS_ROUTES_SELECTED = "Bus Search- Bus Routes Selected";
    public final static String EVENT_FOOD_SEARCH_SELECTED = "Food Search Selected";
    public final static String EVENT_FOOD_SEARCH_NUMBER_OF_TOTAL_SEARCH = "Food Search- Number of total search";
    public final static String EVENT_FOOD_SEARCH_RESTAURANT_FROM_SEARCH_RESULT_SELECTED = "Food Search- Restaurant from Search Result Selected";
    public final static String EVENT_FOOD_SEARCH_SEARCH_CRITERIA_SELECTED = "Food Search- Search Criteria Selected";
    public final static String EVENT_FOOD_SEARCH_EDITORIAL_RECOMMENDATION_SELECTED = "Food Search- Editorial Recommendation Selected";
    public final static String EVENT_FOOD_SEARCH_COUPON_SELECTED = "Food Search- Coupon Selected";
    public final static String EVENT_FOOD_SEARCH_DISTRICT_SELECTED = "Food Search- District Selected";
    public final static String EVENT_FOOD_SEARCH_CUISINE_SELECTED = "Food Search- Cuisine Selected";
    public final static String EVENT_FOOD_SEARCH_FOOD_TYPE_SELECTED = "Food Search- Food Type Selected";
    public final static String EVENT_FOOD_SEARCH_PRICE_RANGE_SELECTED = "Food Search- Price Range Selected";
    public final static String EVENT_FOOD_SEARCH_RESTAURANT_CONTACT_SELECTED = "Food Search- Restaurant Contact Selected";
    public final static String EVENT_FOOD_SEARCH_INVITATION_CHANNELS_SELECTED = "Food Search- Invitation Channels Selected";
    public final static String EVENT_FOOD_SEARCH_INVITATION_SELECTED = "Food Search- Invitation Selected";
    public final static String EVENT_FOOD_SEARCH_FOODMAP_ADD_RESTAURANT = "Food Search- Restaurants Added to Map";
    public final static String EVENT_STAR_LIST_ITEM_SELECTED = "Stars' Foodmaps- Bloggers/ Foodmaps/ Restaurants Selected";
    public final static String EVENT_STAR_BOOKMARK_SELECTED = "Stars' Foodmaps- No. of Bookmarks";
    public final static String EVENT_BLOGGER_SELECTED = "Blogger Selected";
    public final static String EVENT_BOOKMARK_BLOGGER = "Bookmark Blogger";
    public final static String EVENT_CANCEL_BLOGGER_BOOKMARK = "Cancel Blogger Bookmark";
    public final static String EVENT_FOOD_GIRL_SELECTED = "Food Girl Selected";
    public final static String EVENT_FOOD_GIRL_ALBUM_SELECTED = "Food Girl Album Selected";
    public final static String EVENT_SECTION_SELECTED = "Section (SubCat) Selected";
    public final static String EVENT_WEIBO_SHARING = "Weibo Sharing";
    public final static String EVENT_WECHAT_SHARING = "WeChat Sharing";
    public final static String EVENT_FACEBOOK_SHARING = "Facebook Sharing";
    public final static String EVENT_SETTING_NOTIFICATION_SELECTED = "Setting- Notification Selected";
    public final static String EVENT_FACEBOOK_LOGIN = "Setting- Facebook Login/ Logout";
    public final static String EVENT_BOOKMARK_COUPON = "Bookmark Coupon";
    public final static String EVENT_CANCEL_COUPON_BOOKMARK = "Cancel Coupon Bookmark";
    public final static String EVENT_USE_COUPON = "Use Coupon";
    public final static String EVENT_HOME_BUTTON = "Home Button";
    public final static String EVENT_COUPON_SECTION_SELECTED = "Coupon Section Selected";
    public final static String EVENT_COUPON_SEARCH_SELECTED = "Coupon Search Criteria Selected";
    public final static String EVENT_REDEEM_COUPON = "Redeem Coupon";
    public final static String EVENT_REDEEM_COUPON_UNSUCCESSFUL = "Redeem Coupon (Failure)";
    public final static String EVENT_SUB_CAT_SECTION_SELECTED = "2nd Sub-Cat Selected (Talking Point)";
    public final static String EVENT_SLIDE_TO_CLOSE = "Slide to Close";
    public final static String EVENT_RESTAURANT_DETAIL = "Overview- Total impressions for each restaurants";
    public final static String EVENT_VIDEO_VIEWED_RESTAURANTS = "Video Viewed (restaurants)";
    
    /**
     * These are parameter names for events. Some repeat texts from other groups, e.g.
     * EVENT_PARAMETER_MAP_VIEW equals EVENT_MAP_VIEW and EVENT_PARAMETER_DISTRICT equals
     * EVENT_VALUE_DISTRICT. They are interchangeable wherever only the string value is compared.
     */
    public final static String EVENT_PARAMETER_FOODMAPS_TYPES = "Types of Foodmaps";
    public final static String EVENT_PARAMETER_TIME = "Time";
    public final static String EVENT_PARAMETER_VIEW_TYPE = "View Type";
    public final static String EVENT_PARAMETER_CATEGORY = "Category";
    public final static String EVENT_PARAMETER_SECTION = "Section";
    public final static String EVENT_PARAMETER_SUB_CATEGORY = "Sub-Category";
    public final static String EVENT_PARAMETER_SUB_SUB_CATEGORY = "Second Level Sub-Category";
    public final static String EVENT_PARAMETER_ARTICLE = "Article";
    public final static String EVENT_PARAMETER_FRIENDS = "Friends";
    public final static String EVENT_PARAMETER_FOODMAPS = "Foodmaps";
    public final static String EVENT_PARAMETER_RESTAURANTS = "Restaurants";
    public final static String EVENT_PARAMETER_BLOGGERS = "Bloggers";
    public final static String EVENT_PARAMETER_TURN_ON = "Turn On";
    public final static String EVENT_PARAMETER_TURN_OFF = "Turn Off";
    public final static String EVENT_PARAMETER_MAP_VIEW = "Map View";
    public final static String EVENT_PARAMETER_DELETE = "Delete";
    public final static String EVENT_PARAMETER_SEARCH_METHODS = "Search Methods";
    public final static String EVENT_PARAMETER_SPECIAL_RECOMMENDATION = "Special Recommendation";
    public final static String EVENT_PARAMETER_SEARCH_CRITERIA = "Search Criteria";
    public final static String EVENT_PARAMETER_DISTRICT = "District";
    public final static String EVENT_PARAMETER_CUISINE = "Cuisine";
    public final static String EVENT_PARAMETER_FOOD_TYPE = "Food Type";
    public final static String EVENT_PARAMETER_PRICE_RANGE = "Price Range";
    public final static String EVENT_PARAMETER_INVITATION_CHANNELS = "Invitation Channels";
    public final static String EVENT_PARAMETER_FOOD_SEARCH = "Food Search";
    public final static String EVENT_PARAMETER_FOOD_GIRLS = "Food Girls";
    public final static String EVENT_PARAMETER_FOOD_GIRLS_ALBUM = "Food Girls Album";
    public final static String EVENT_PARAMETER_BLOGGER = "Blogger";
    public final static String EVENT_PARAMETER_BOOKMARK = "Bookmark";
    public final static String EVENT_PARAMETER_CANCEL_BOOKMARK = "Cancel Bookmark";
    public final static String EVENT_PARAMETER_LOGIN = "Login";
    public final static String EVENT_PARAMETER_REMOVE = "Remove";
    public final static String EVENT_PARAMETER_ADD = "Add";
    public final static String EVENT_PARAMETER_TITLE = "Title";
    public final static String EVENT_PARAMETER_COUPON = "Coupon";
    public final static String EVENT_PARAMETER_ACTION = "Action";
    public final static String EVENT_PARAMETER_LOGOUT = "Logout";
    public final static String EVENT_PARAMETER_SHARING_CHANNELS = "Sharing Channels";
    public final static String EVENT_PARAMETER_CREATE = "Create";
    public final static String EVENT_PARAMETER_INVITATION_WAYS = "Invitation Ways";
    public final static String EVENT_PARAMETER_JOIN = "Join";
    public final static String EVENT_PARAMETER_BUS_SEARCH = "Bus Search";
    public final static String EVENT_PARAMETER_RESTAURANT = "Restaurant";
    public final static String EVENT_PARAMETER_MAYBE = "Maybe";
    public final static String EVENT_PARAMETER_NO = "No";
    
    /**
     * These value texts pair with the parameter names above. The group mixes short labels with
     * compound ones such as "Gathering - Create", where the spaces around the hyphen are part of
     * the value and must match exactly.
     */
    public final static String EVENT_VALUE_LIST_VIEW = "List View";
    public final static String EVENT_VALUE_MAP = "Map";
    public final static String EVENT_VALUE_CARD_VIEW = "Card View";
    public final static String EVENT_VALUE_LANDING = "Landing";
    public final static String EVENT_VALUE_STAR_FOODMAP = "Stars' Foodmaps";
    public final static String EVENT_VALUE_SELF_FOODMAP = "My Foodmaps";
    public final static String EVENT_VALUE_FRIEND_FOODMAP = "My Food Friends";
    public final static String EVENT_VALUE_MORE = "More";
    public final static String EVENT_VALUE_MY_EVENTS = "My Events";
    public final static String EVENT_VALUE_COUPONS = "Coupons";
    public final static String EVENT_VALUE_WECHAT = "WeChat";
    public final static String EVENT_VALUE_WHATSAPP = "Whatsapp";
    public final static String EVENT_VALUE_MESSENGER = "Messenger";
    public final static String EVENT_VALUE_FACEBOOK = "Facebook";
    public final static String EVENT_VALUE_EMAIL = "Email";
    public final static String EVENT_VALUE_SMS = "SMS";
    public final static String EVENT_VALUE_MENU = "Menu";
    public final static String EVENT_VALUE_BUS_ROUTES = "Bus Routes";
    public final static String EVENT_VALUE_KEYWORD_SEARCH = "Keyword Search";
    public final static String EVENT_VALUE_SHARE_INVITATION_CARD = "Share Invitation Card";
    public final static String EVENT_VALUE_REPLIED_ON_APP = "Replied on app";
    public final static String EVENT_VALUE_CREATE_GATHERING = "Gathering - Create";
    public final static String EVENT_VALUE_UPDATE_GATHERING = "Gathering - Update";
    public final static String EVENT_VALUE_MY_GATHERING = "Landing - My Gathering";
    public final static String EVENT_VALUE_FEEDING = "Landing - Feeding";
    public final static String EVENT_VALUE_GATHERING_DETAIL = "Gathering - Detail";
    public final static String EVENT_VALUE_MAKE_FRIEND_LIST = "Make Friends List";
    public final static String EVENT_VALUE_GATHERING_FRIEND_INVITATION = "Gathering - Friend Invitation";
    public final static String EVENT_VALUE_COUPON_KEYWORD = "Keyword";
    public final static String EVENT_VALUE_SAVE_TO_ALBUM = "Save to Album";
    public final static String EVENT_VALUE_ADD_TO_CALENDAR = "Add to Calendar";
    public final static String EVENT_VALUE_POINT_TO_POINT_ROUTE = "Point-to-Point Route";
    public final static String EVENT_VALUE_POINT_TO_POINT = "Point-to-Point";
    public final static String EVENT_VALUE_RESTAURANT_NAME = "Restaurant Name";
    public final static String EVENT_VALUE_SPECIAL_RECOMMENDATION = "Special Recommendation";
    public final static String EVENT_VALUE_NEARBY_RESTAURANTS = "Nearby Restaurants";
    public final static String EVENT_VALUE_DISTRICT = "District";
    public final static String EVENT_VALUE_CUISINE = "Cuisine,";
    public final static String EVENT_VALUE_FOOD_TYPE = "Food Type";
    public final static String EVENT_VALUE_BLOGGERS = "Bloggers";
    public final static String EVENT_VALUE_COVER_STORY = "Cover Story";
    public final static String EVENT_VALUE_CALL = "Call";
    public final static String EVENT_VALUE_CAMPAIGN = "Campaign";
    public final static String EVENT_VALUE_PRICE_RANGE = "Price Range";
    public final static String EVENT_VALUE_BUS_ROUTE = "Bus Route";
    public final static String EVENT_VALUE_NEARBY_STOPS = "Nearby Stops";
    
    /**
     * These are non-ASCII literals, so javac must read this file in the same encoding it was saved
     * in, for example UTF-8. Otherwise these strings compile to different characters and will not
     * match the same text arriving from elsewhere.
     */
    public final static String EVENT_VALUE_COUPON_ALL = "全部";
    public final static String EVENT_VALUE_COUPON_FOOD = "識飲識食";
    public final static String EVENT_VALUE_COUPON_CLOTHES = "服裝時尚";
    public final static String EVENT_VALUE_COUPON_CARE = "化妝護膚";
    public final static String EVENT_VALUE_COUPON_LEISURE = "消閒娛樂";
    public final static String EVENT_VALUE_COUPON_LIFE = "生活家品";
    public final static String EVENT_VALUE_COUPON_OTHER = "其他";
    

}
