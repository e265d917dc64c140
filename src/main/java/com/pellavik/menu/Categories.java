/*
 * Builds the app's category tree and looks up display data for each category by string key. A
 * static HashMap, filled once in the static initializer, maps each key to a MenuCategory that
 * holds a display name, a list position and drawable resource ids. The static getters read that
 * map and fall back to null or 0 for a null or absent key. Each Categories instance is itself a
 * list of MainCategory objects, added in the constructor in the order those positions expect, so
 * getCategory turns a key into an index and then into this instance's entry. MainCategory holds
 * SubCategory objects, which hold SubSubCategory objects; addBloggerList and addStarList append
 * sub-categories after construction.
 */
package com.pellavik.menu;

import com.pellavik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * The list belongs to each instance while the lookup table is static. Two instances therefore
 * share names, positions and resource ids, but not their MainCategory objects, so sub-categories
 * added to one instance's entries do not appear in another's.
 */
public class Categories extends ArrayList<Categories.MainCategory> {

    private static final long serialVersionUID = -7513223902738897837L;

    /**
     * KEY_HOME, the food girl and food search keys, KEY_BLOGGER and the bus search keys have no
     * entry in sCategory. Every static getter returns null or 0 for them, and getCategory returns
     * null.
     */
    public static final String KEY_HOME = "home";

    public static final String KEY_FOOD = "food";
    public static final String KEY_FOOD_GIRL = "food_girl";
    public static final String KEY_FOOD_SEARCH = "food_search";
    public static final String KEY_FOOD_SEARCH_RESULT = "food_search_result";

    /**
     * This key has the same text as NAME_TREND, so getCategoryNameByKey(KEY_TREND) returns the
     * key's own text and getKeyByCategoryName(NAME_TREND) returns KEY_TREND. The top 10, coupon
     * and special keys below match their names in the same way.
     */
    public static final String KEY_TREND = "流行當道";

    public static final String KEY_BLOG = "blog";
    public static final String KEY_BLOGGER = "blogger";
    public static final String KEY_BUS_SEARCH = "bus_search";
    public static final String KEY_BUS_SEARCH_RESULT = "bus_search_result";

    public static final String KEY_TOP10 = "香港十大";

    public static final String KEY_COUPON = "一路著數";
    public static final String KEY_SPECIAL = "生活別冊";

    public static final String KEY_FB_MAP = "facebook_map";
    public static final String KEY_FB_FRIENDS = "facebook_friends";
    public static final String KEY_FB_PARTY = "facebook_party";
    
    /**
     * The constructor and the static table both use these constants rather than literals, so they
     * stay matched if a value changes.
     */
    public static final String KEY_FB_MAP_DETAIL = "food_map_detail";
    public static final String KEY_FB_FRIENDS_DETAIL = "foos_friend_detail";
    public static final String KEY_FB_PARTY_DETAIL = "food_party_detail";
    
    public static final String KEY_FB_FRIEND_MAP = "facebook_friend_map";

    public static final String KEY_FB_MAP_FOLLOWING = "food_map_following";

    public static final String KEY_FOOD_STAR_MAP = "food_star_map";
    public static final String KEY_FOOD_STAR_MAP_DETAIL = "food_star_map_detail";

    /**
     * Names are what getCategoryNameByKey returns and what getKeyByCategoryName compares with
     * equals, so a lookup by name must match this text exactly.
     */
    public static final String NAME_FOOD = "飲食在線";

    public static final String NAME_TREND = "流行當道";

    public static final String NAME_BLOG = "博客巡行";
    public static final String NAME_BLOGGERS = "博客一覽";
    public static final String NAME_TOP10 = "香港十大";

    public static final String NAME_COUPON = "一路著數";
    public static final String NAME_SPECIAL = "生活別冊";

    public static final String NAME_FB_MAP = "為食版圖";
    public static final String NAME_FB_FRIENDS = "為食摯友";
    public static final String NAME_FB_PARTY = "邀請通知";

    public static final String NAME_FB_MAP_DETAIL = "";
    /**
     * This text equals NAME_FB_FRIEND_MAP, NAME_FB_PARTY_DETAIL equals NAME_FB_PARTY, and both
     * star entries share NAME_FB_STAR. getKeyByCategoryName cannot tell the entries in these pairs
     * apart.
     */
    public static final String NAME_FB_FRIENDS_DETAIL = "追蹤中";
    public static final String NAME_FB_PARTY_DETAIL = "邀請通知";

    public static final String NAME_FB_MAP_FOLLOWING = "追蹤中的版圖";
    public static final String NAME_FB_FRIEND_MAP = "追蹤中";

    public static final String NAME_FB_STAR = "為食星蹤";


    /**
     * The CAT_ID_*_ALL values are passed as the constructor's allId argument and come back from
     * MainCategory.getCatAllId.
     */
    public static final String CAT_ID_FOOD_ALL = "455";

    public static final String CAT_ID_TREND_ALL = "22";
    public static final String CAT_ID_TREND_COVERSTORY = "307";

    /**
     * CAT_ID_BLOG_BLOGGER_LIST becomes the id of the sub-category that addBloggerList appends to
     * the blog entry.
     */
    public static final String CAT_ID_BLOG_BLOGGER_LIST = "blogger_list";
    public static final String CAT_ID_BLOG_FOLLOWED = "blog_followed";

    public static final String CAT_ID_BLOG_ALL = "0";

    public static final String CAT_ID_HKTOP10_ALL = "21";

    /**
     * Id of the sub-category that addStarList appends to the food entry.
     */
    public static final String CAT_ID_FOOD_STAR_LIST = "food_star_list";

    public static final String CAT_ID_FOOD_GIRL = "461";
    public static final String CAT_ID_FOOD_GIRL_LIST = "462";

    public static final String TEXT_DOT = "•";

    /**
     * These main-menu icon ids, the sub-menu ones and ID_ICN_SUB_SUB_CAT_TREND are copied into the
     * static table, where the menu icon getters read them by key.
     */
    public static final int ID_ICN_MAIN_CAT_FOOD = R.drawable.icn_food_menu;
    public static final int ID_ICN_MAIN_CAT_TREND = R.drawable.icn_trend_menu;
    public static final int ID_ICN_MAIN_CAT_BLOG = R.drawable.icn_blog_menu;
    public static final int ID_ICN_MAIN_CAT_TOP10 = R.drawable.icn_top10_menu;
    public static final int ID_ICN_MAIN_CAT_COUPON = R.drawable.icn_coupon_menu;
    public static final int ID_ICN_MAIN_CAT_SPECIAL = R.drawable.icn_campaign_menu;

    public static final int ID_ICN_SUB_CAT_FOOD = R.drawable.icn_food_submenu;
    public static final int ID_ICN_SUB_CAT_TREND = R.drawable.icn_trend_submenu;
    public static final int ID_ICN_SUB_CAT_BLOG = R.drawable.icn_blog_submenu;
    public static final int ID_ICN_SUB_CAT_TOP10 = R.drawable.icn_top10_submenu;

    public static final int ID_ARROW_MAIN_CAT = R.drawable.btn_arrow_submenu;
    public static final int ID_ARROW_SUB_CAT = R.drawable.btn_arrow_subsubmenu;

    public static final int ID_ICN_SUB_SUB_CAT_TREND = R.drawable.icn_trend_subsubmenu;

    /**
     * Shared by all instances and filled once by the static block. It is declared above that block
     * because Java runs static initializers in source order, so the map exists before the block
     * calls put. Nothing in this class changes it afterwards.
     */
    private static HashMap<String, MenuCategory> sCategory = new HashMap<String, MenuCategory>();

    /**
     * Returns the table name for the key, or null for a null or unlisted key. For example,
     * KEY_FOOD gives NAME_FOOD and KEY_HOME gives null.
     */
    public static String getCategoryNameByKey(String key) {
        String ret = null;
        if (key != null && sCategory.containsKey(key)) {
            ret = sCategory.get(key).name;
        }
        return ret;
    }

    /**
     * Reverse lookup by a linear scan of the table's keys. It returns the first key whose name
     * equals the argument, or null when name is null or nothing matches.
     */
    public static String getKeyByCategoryName(String name) {
        String ret = null;
        if (name == null) {
            return ret;
        }
        Set<String> keysSet = sCategory.keySet();
        Iterator<String> iter = keysSet.iterator();
        // HashMap iteration order is unspecified. When two entries share a name, as NAME_FB_PARTY
        // and NAME_FB_PARTY_DETAIL do, which key comes back depends on the map's internal order,
        // not on the constructor's order.
        while (iter.hasNext()) {
            String key = iter.next();
            MenuCategory cat = sCategory.get(key);
            if (cat != null) {
                // Every table entry has its name set, so this equals call has a non-null receiver.
                if (cat.name.equals(name)) {
                    return key;
                }
            }
        }
        return ret;
    }

    /**
     * Like the other resource getters below, 0 stands both for an absent key and for an entry with
     * no such drawable, so callers cannot tell the two apart. Here only the food, trend, blog, top
     * 10, coupon and special entries are non-zero.
     */
    public static int getMainCatMenuIconId(String key) {
        int ret = 0;
        if (key != null && sCategory.containsKey(key)) {
            ret = sCategory.get(key).icn_menu_main_cat_id;
        }
        return ret;
    }

    /**
     * Non-zero only for food, trend, blog and top 10; coupon, special and every FB entry return 0.
     */
    public static int getSubCatMenuIconId(String key) {
        int ret = 0;
        if (key != null && sCategory.containsKey(key)) {
            ret = sCategory.get(key).icn_menu_sub_cat_id;
        }
        return ret;
    }

    public static int getSubSubCatMenuIconId(String key) {
        int ret = 0;
        if (key != null && sCategory.containsKey(key)) {
            ret = sCategory.get(key).icn_menu_sub_sub_cat_id;
        }
        return ret;
    }

    /**
     * Non-zero for food, trend, blog, top 10 and special; coupon and the FB entries return 0.
     */
    public static int getCategoryDotIconId(String key) {
        int ret = 0;
        if (key != null && sCategory.containsKey(key)) {
            ret = sCategory.get(key).icn_featured_post_dot_id;
        }
        return ret;
    }

    /**
     * Same coverage as the dot icon: food, trend, blog, top 10 and special have a list background,
     * and the rest return 0.
     */
    public static int getPostListviewBgId(String key) {
        int ret = 0;
        if (key != null && sCategory.containsKey(key)) {
            ret = sCategory.get(key).bg_post_listview_id;
        }
        return ret;
    }

    /**
     * Every table entry except the FB map detail one has a header drawable. For example,
     * KEY_FB_PARTY returns the food header while KEY_FB_MAP_DETAIL returns 0.
     */
    public static int getHeaderBgIconId(String key) {
        int ret = 0;
        if (key != null && sCategory.containsKey(key)) {
            ret = sCategory.get(key).icn_header_bg_id;
        }
        return ret;
    }

    /**
     * Only food, trend and blog have a share bar; KEY_TOP10 returns 0, just as an unknown key
     * does.
     */
    public static int getShareBarBgId(String key) {
        int ret = 0;
        if (key != null && sCategory.containsKey(key)) {
            ret = sCategory.get(key).bg_share_bar_id;
        }
        return ret;
    }

    /**
     * Non-zero for food and blog only; blog uses the same white frame here and in
     * getHeadCircleMarskId.
     */
    public static int getHeadCircleFrameId(String key) {
        int ret = 0;
        if (key != null && sCategory.containsKey(key)) {
            ret = sCategory.get(key).bg_detail_head_circle_id;
        }
        return ret;
    }

    /**
     * Reads bg_profile_list_head_circle_id; food and blog are the only non-zero entries.
     */
    public static int getHeadCircleMarskId(String key) {
        int ret = 0;
        if (key != null && sCategory.containsKey(key)) {
            ret = sCategory.get(key).bg_profile_list_head_circle_id;
        }
        return ret;
    }

    /**
     * Only the blog entry has a selected frame; all other keys return 0.
     */
    public static int getSelectedHeadCircleId(String key) {
        int ret = 0;
        if (key != null && sCategory.containsKey(key)) {
            ret = sCategory.get(key).bg_selected_head_circle_id;
        }
        return ret;
    }

    /**
     * The menu groups are the constructor's first nine entries, food to party; the entries after
     * them are detail pages, not menu groups.
     */
    private static final int MENU_LIST_GROUP_COUNT = 9;

    /**
     * Returns the fixed group count, not size(): a list built by the constructor holds 16 entries,
     * but this still returns 9.
     */
    public static int getMenuListCount() {
        int ret = MENU_LIST_GROUP_COUNT;
        return ret;
    }

    /**
     * Turns the key into a list index through the static order field and returns this instance's
     * entry at that index. For KEY_BLOG the order is 2, so the result is get(2), the blog entry
     * the constructor added third. A null or unlisted key returns null.
     */
    public MainCategory getCategory(String key) {
        MainCategory category = null;
        if (key != null && sCategory.containsKey(key)) {
            category = get(sCategory.get(key).order);
        }
        return category;
    }

    /**
     * This wrapper and those below each pass one key that the static table holds, so on a list
     * built by the constructor none of them returns null.
     */
    public MainCategory getFoodCategory() {
        return getCategory(KEY_FOOD);
    }

    public MainCategory getTrendCategory() {
        return getCategory(KEY_TREND);
    }

    public MainCategory getBlogCategory() {
        return getCategory(KEY_BLOG);
    }

    public MainCategory getTop10Category() {
        return getCategory(KEY_TOP10);
    }

    public MainCategory getCouponCategory() {
        return getCategory(KEY_COUPON);
    }

    public MainCategory getSpecialCategory() {
        return getCategory(KEY_SPECIAL);
    }

    public MainCategory getFBMapCategory() {
        return getCategory(KEY_FB_MAP);
    }

    public MainCategory getFBFriendsCategory() {
        return getCategory(KEY_FB_FRIENDS);
    }

    public MainCategory getFBPartyCategory() {
        return getCategory(KEY_FB_PARTY);
    }

    /**
     * The detail, following, friend map and star getters reach positions 9 to 15, which lie past
     * the menu group count but are still in the list.
     */
    public MainCategory getFBMapDetailCategory() {
        return getCategory(KEY_FB_MAP_DETAIL);
    }

    public MainCategory getFBFriendsDetailCategory() {
        return getCategory(KEY_FB_FRIENDS_DETAIL);
    }

    public MainCategory getFBPartyDetailCategory() {
        return getCategory(KEY_FB_PARTY_DETAIL);
    }

    public MainCategory getFBMapFollowingCategory() {
        return getCategory(KEY_FB_MAP_FOLLOWING);
    }

    public MainCategory getFBFriendMapCategory() {
        return getCategory(KEY_FB_FRIEND_MAP);
    }

    public MainCategory getFBStarMapCategory() {
        return getCategory(KEY_FOOD_STAR_MAP);
    }

    public MainCategory getFBStarMapDetailCategory() {
        return getCategory(KEY_FOOD_STAR_MAP_DETAIL);
    }

    /**
     * The order of these adds fixes the list positions that getCategory reaches through each
     * entry's order field: each entry sits at the position of its order value in the static table
     * below, so moving any of these lines changes what getCategory returns. Entries passed
     * a null allId have no "all" id.
     */
    public Categories() {
        // The id given to each entry is its key, so getId on a MainCategory returns the same
        // string used to look it up in sCategory.
        add(new MainCategory(KEY_FOOD, NAME_FOOD, CAT_ID_FOOD_ALL));
        add(new MainCategory(KEY_TREND, NAME_TREND, CAT_ID_TREND_ALL));
        add(new MainCategory(KEY_BLOG, NAME_BLOG, CAT_ID_BLOG_ALL));
        add(new MainCategory(KEY_TOP10, NAME_TOP10, CAT_ID_HKTOP10_ALL));
        add(new MainCategory(KEY_COUPON, NAME_COUPON, null));
        add(new MainCategory(KEY_SPECIAL, NAME_SPECIAL, null));
        add(new MainCategory(KEY_FB_MAP, NAME_FB_MAP, null));
        add(new MainCategory(KEY_FB_FRIENDS, NAME_FB_FRIENDS, null));
        add(new MainCategory(KEY_FB_PARTY, NAME_FB_PARTY, null));
        add(new MainCategory(KEY_FB_MAP_DETAIL, NAME_FB_MAP_DETAIL, null));
        add(new MainCategory(KEY_FB_FRIENDS_DETAIL, NAME_FB_FRIENDS_DETAIL, null));
        add(new MainCategory(KEY_FB_PARTY_DETAIL, NAME_FB_PARTY_DETAIL, null));
        add(new MainCategory(KEY_FB_MAP_FOLLOWING, NAME_FB_MAP_FOLLOWING, null));
        add(new MainCategory(KEY_FB_FRIEND_MAP, NAME_FB_FRIEND_MAP, null));
        // The star map entry and its detail entry share NAME_FB_STAR, so their getName values are
        // equal and only getId tells them apart.
        add(new MainCategory(KEY_FOOD_STAR_MAP, NAME_FB_STAR, null));
        add(new MainCategory(KEY_FOOD_STAR_MAP_DETAIL, NAME_FB_STAR, null));

        // This call has to stay after the adds. getCategory(KEY_BLOG) reads position 2, which
        // exists only once the blog entry is in the list, and ArrayList.get throws for a missing
        // position.
        addBloggerList(this);
    }


    /**
     * Presentation data for each key, kept in the static table. A resource id of 0 means the entry
     * has no drawable of that kind, and the getters pass that 0 straight through.
     */
    private static class MenuCategory {
        public String name;
        /**
         * List position of the matching MainCategory in a constructor-built Categories;
         * getCategory uses it as the index.
         */
        public int order;
        public int icn_menu_main_cat_id;
        public int icn_menu_sub_cat_id;
        public int icn_menu_sub_sub_cat_id; // Only the trend category has one
        public int bg_post_listview_id;
        public int icn_featured_post_dot_id;
        public int icn_header_bg_id;
        public int bg_share_bar_id;
        public int bg_detail_head_circle_id;
        public int bg_profile_list_head_circle_id;
        public int bg_selected_head_circle_id;
    }

    static {
        // Runs once when the class is first initialized, before any constructor or static getter
        // can read sCategory. It builds one MenuCategory for each key added in the constructor,
        // with order values 0 to 15 in the same sequence.
        final MenuCategory foodCat = new MenuCategory();
        foodCat.order = 0;
        foodCat.name = NAME_FOOD;
        foodCat.icn_menu_main_cat_id = ID_ICN_MAIN_CAT_FOOD;
        foodCat.icn_menu_sub_cat_id = ID_ICN_SUB_CAT_FOOD;
        foodCat.icn_menu_sub_sub_cat_id = 0;
        foodCat.bg_post_listview_id = R.drawable.bg_feed_food_list;
        foodCat.icn_featured_post_dot_id = R.drawable.icn_title_featureaera_food;
        foodCat.icn_header_bg_id = R.drawable.icn_header_food;
        foodCat.bg_share_bar_id = R.drawable.bg_share_bar_food;
        foodCat.bg_detail_head_circle_id = R.drawable.graphic_profile_small_food;
        foodCat.bg_profile_list_head_circle_id = R.drawable.graphic_profile_big_mask_food;
        foodCat.bg_selected_head_circle_id = 0;


        final MenuCategory trendCat = new MenuCategory();
        trendCat.order = 1;
        trendCat.name = NAME_TREND;
        trendCat.icn_menu_main_cat_id = ID_ICN_MAIN_CAT_TREND;
        trendCat.icn_menu_sub_cat_id = ID_ICN_SUB_CAT_TREND;
        trendCat.icn_menu_sub_sub_cat_id = ID_ICN_SUB_SUB_CAT_TREND;
        trendCat.bg_post_listview_id = R.drawable.bg_feed_trend_list;
        trendCat.icn_featured_post_dot_id = R.drawable.icn_title_featureaera_trend;
        trendCat.icn_header_bg_id = R.drawable.icn_header_trend;
        trendCat.bg_share_bar_id = R.drawable.bg_share_bar_trend;
        // Trend has no head circle frames, so the three circle getters return 0 for it.
        trendCat.bg_detail_head_circle_id = 0;
        trendCat.bg_profile_list_head_circle_id = 0;
        trendCat.bg_selected_head_circle_id = 0;

        final MenuCategory blogCat = new MenuCategory();
        blogCat.order = 2;
        blogCat.name = NAME_BLOG;
        blogCat.icn_menu_main_cat_id = ID_ICN_MAIN_CAT_BLOG;
        blogCat.icn_menu_sub_cat_id = ID_ICN_SUB_CAT_BLOG;
        blogCat.icn_menu_sub_sub_cat_id = 0;
        blogCat.bg_post_listview_id = R.drawable.bg_feed_blog_list;
        blogCat.icn_featured_post_dot_id = R.drawable.icn_title_featureaera_blog;
        blogCat.icn_header_bg_id = R.drawable.icn_header_blog;
        blogCat.bg_share_bar_id = R.drawable.bg_share_bar_blog;
        // Blog uses one white frame for both the detail circle and the profile-list circle, and a
        // red frame for the selected state.
        blogCat.bg_detail_head_circle_id = R.drawable.circle_frame_white;
        blogCat.bg_profile_list_head_circle_id = R.drawable.circle_frame_white;
        blogCat.bg_selected_head_circle_id = R.drawable.circle_frame_red;

        final MenuCategory top10Cat = new MenuCategory();
        top10Cat.order = 3;
        top10Cat.name = NAME_TOP10;
        top10Cat.icn_menu_main_cat_id = ID_ICN_MAIN_CAT_TOP10;
        top10Cat.icn_menu_sub_cat_id = ID_ICN_SUB_CAT_TOP10;
        top10Cat.icn_menu_sub_sub_cat_id = 0;
        top10Cat.bg_post_listview_id = R.drawable.bg_feed_top10_list;
        top10Cat.icn_featured_post_dot_id = R.drawable.icn_title_featureaera_top10;
        top10Cat.icn_header_bg_id = R.drawable.icn_header_top10;
        top10Cat.bg_share_bar_id = 0;
        top10Cat.bg_detail_head_circle_id = 0;
        top10Cat.bg_profile_list_head_circle_id = 0;
        top10Cat.bg_selected_head_circle_id = 0;

        final MenuCategory couponCat = new MenuCategory();
        couponCat.order = 4;
        couponCat.name = NAME_COUPON;
        couponCat.icn_menu_main_cat_id = ID_ICN_MAIN_CAT_COUPON;
        // Coupon has only a main-menu icon and a header; every other coupon lookup returns 0.
        couponCat.icn_menu_sub_cat_id = 0;
        couponCat.icn_menu_sub_sub_cat_id = 0;
        couponCat.bg_post_listview_id = 0;
        couponCat.icn_featured_post_dot_id = 0;
        couponCat.icn_header_bg_id = R.drawable.icn_header_coupon;
        couponCat.bg_share_bar_id = 0;
        couponCat.bg_detail_head_circle_id = 0;
        couponCat.bg_profile_list_head_circle_id = 0;
        couponCat.bg_selected_head_circle_id = 0;

        final MenuCategory specialCat = new MenuCategory();
        specialCat.order = 5;
        specialCat.name = NAME_SPECIAL;
        specialCat.icn_menu_main_cat_id = ID_ICN_MAIN_CAT_SPECIAL;
        specialCat.icn_menu_sub_cat_id = 0;
        specialCat.icn_menu_sub_sub_cat_id = 0;
        specialCat.bg_post_listview_id = R.drawable.bg_feed_special_event_list;
        specialCat.icn_featured_post_dot_id = R.drawable.icn_title_featureaera_campaign;
        specialCat.icn_header_bg_id = R.drawable.icn_header_special_event;
        specialCat.bg_share_bar_id = 0;
        specialCat.bg_detail_head_circle_id = 0;
        specialCat.bg_profile_list_head_circle_id = 0;
        specialCat.bg_selected_head_circle_id = 0;

        final MenuCategory fbMapCat = new MenuCategory();
        fbMapCat.order = 6;
        fbMapCat.name = NAME_FB_MAP;
        // None of the FB entries has menu icons, list backgrounds, dots, share bars or circles;
        // only their header ids differ.
        fbMapCat.icn_menu_main_cat_id = 0;
        fbMapCat.icn_menu_sub_cat_id = 0;
        fbMapCat.icn_menu_sub_sub_cat_id = 0;
        fbMapCat.bg_post_listview_id = 0;
        fbMapCat.icn_featured_post_dot_id = 0;
        fbMapCat.icn_header_bg_id = R.drawable.sub_heading_ball;
        fbMapCat.bg_share_bar_id = 0;
        fbMapCat.bg_detail_head_circle_id = 0;
        fbMapCat.bg_profile_list_head_circle_id = 0;
        fbMapCat.bg_selected_head_circle_id = 0;

        final MenuCategory fbFriendCat = new MenuCategory();
        fbFriendCat.order = 7;
        fbFriendCat.name = NAME_FB_FRIENDS;
        fbFriendCat.icn_menu_main_cat_id = 0;
        fbFriendCat.icn_menu_sub_cat_id = 0;
        fbFriendCat.icn_menu_sub_sub_cat_id = 0;
        fbFriendCat.bg_post_listview_id = 0;
        fbFriendCat.icn_featured_post_dot_id = 0;
        fbFriendCat.icn_header_bg_id = R.drawable.sub_heading_ball;
        fbFriendCat.bg_share_bar_id = 0;
        fbFriendCat.bg_detail_head_circle_id = 0;
        fbFriendCat.bg_profile_list_head_circle_id = 0;
        fbFriendCat.bg_selected_head_circle_id = 0;

        final MenuCategory fbPartyCat = new MenuCategory();
        fbPartyCat.order = 8;
        fbPartyCat.name = NAME_FB_PARTY;
        fbPartyCat.icn_menu_main_cat_id = 0;
        fbPartyCat.icn_menu_sub_cat_id = 0;
        fbPartyCat.icn_menu_sub_sub_cat_id = 0;
        fbPartyCat.bg_post_listview_id = 0;
        fbPartyCat.icn_featured_post_dot_id = 0;
        // The party entry, its detail entry and both star entries reuse the food header drawable
        // instead of the ball heading.
        fbPartyCat.icn_header_bg_id = R.drawable.icn_header_food;
        fbPartyCat.bg_share_bar_id = 0;
        fbPartyCat.bg_detail_head_circle_id = 0;
        fbPartyCat.bg_profile_list_head_circle_id = 0;
        fbPartyCat.bg_selected_head_circle_id = 0;

        final MenuCategory fbMapDetailCat = new MenuCategory();
        // Every resource id of the map detail entry is 0, so all the getters return the same 0 for
        // it as for an unknown key.
        fbMapDetailCat.order = 9;
        fbMapDetailCat.name = NAME_FB_MAP_DETAIL;
        fbMapDetailCat.icn_menu_main_cat_id = 0;
        fbMapDetailCat.icn_menu_sub_cat_id = 0;
        fbMapDetailCat.icn_menu_sub_sub_cat_id = 0;
        fbMapDetailCat.bg_post_listview_id = 0;
        fbMapDetailCat.icn_featured_post_dot_id = 0;
        fbMapDetailCat.icn_header_bg_id = 0;
        fbMapDetailCat.bg_share_bar_id = 0;
        fbMapDetailCat.bg_detail_head_circle_id = 0;
        fbMapDetailCat.bg_profile_list_head_circle_id = 0;
        fbMapDetailCat.bg_selected_head_circle_id = 0;

        final MenuCategory fbFriendDetailCat = new MenuCategory();
        fbFriendDetailCat.order = 10;
        fbFriendDetailCat.name = NAME_FB_FRIENDS_DETAIL;
        fbFriendDetailCat.icn_menu_main_cat_id = 0;
        fbFriendDetailCat.icn_menu_sub_cat_id = 0;
        fbFriendDetailCat.icn_menu_sub_sub_cat_id = 0;
        fbFriendDetailCat.bg_post_listview_id = 0;
        fbFriendDetailCat.icn_featured_post_dot_id = 0;
        fbFriendDetailCat.icn_header_bg_id = R.drawable.sub_heading_ball;
        fbFriendDetailCat.bg_share_bar_id = 0;
        fbFriendDetailCat.bg_detail_head_circle_id = 0;
        fbFriendDetailCat.bg_profile_list_head_circle_id = 0;
        fbFriendDetailCat.bg_selected_head_circle_id = 0;

        final MenuCategory fbPartyDetailCat = new MenuCategory();
        fbPartyDetailCat.order = 11;
        fbPartyDetailCat.name = NAME_FB_PARTY_DETAIL;
        fbPartyDetailCat.icn_menu_main_cat_id = 0;
        fbPartyDetailCat.icn_menu_sub_cat_id = 0;
        fbPartyDetailCat.icn_menu_sub_sub_cat_id = 0;
        fbPartyDetailCat.bg_post_listview_id = 0;
        fbPartyDetailCat.icn_featured_post_dot_id = 0;
        fbPartyDetailCat.icn_header_bg_id = R.drawable.icn_header_food;
        fbPartyDetailCat.bg_share_bar_id = 0;
        fbPartyDetailCat.bg_detail_head_circle_id = 0;
        fbPartyDetailCat.bg_profile_list_head_circle_id = 0;
        fbPartyDetailCat.bg_selected_head_circle_id = 0;

        final MenuCategory fbMapFollowingCat = new MenuCategory();
        fbMapFollowingCat.order = 12;
        fbMapFollowingCat.name = NAME_FB_MAP_FOLLOWING;
        fbMapFollowingCat.icn_menu_main_cat_id = 0;
        fbMapFollowingCat.icn_menu_sub_cat_id = 0;
        fbMapFollowingCat.icn_menu_sub_sub_cat_id = 0;
        fbMapFollowingCat.bg_post_listview_id = 0;
        fbMapFollowingCat.icn_featured_post_dot_id = 0;
        fbMapFollowingCat.icn_header_bg_id = R.drawable.sub_heading_ball;
        fbMapFollowingCat.bg_share_bar_id = 0;
        fbMapFollowingCat.bg_detail_head_circle_id = 0;
        fbMapFollowingCat.bg_profile_list_head_circle_id = 0;
        fbMapFollowingCat.bg_selected_head_circle_id = 0;

        final MenuCategory fbFriendMapCat = new MenuCategory();
        fbFriendMapCat.order = 13;
        fbFriendMapCat.name = NAME_FB_FRIEND_MAP;
        fbFriendMapCat.icn_menu_main_cat_id = 0;
        fbFriendMapCat.icn_menu_sub_cat_id = 0;
        fbFriendMapCat.icn_menu_sub_sub_cat_id = 0;
        fbFriendMapCat.bg_post_listview_id = 0;
        fbFriendMapCat.icn_featured_post_dot_id = 0;
        fbFriendMapCat.icn_header_bg_id = R.drawable.sub_heading_ball;
        fbFriendMapCat.bg_share_bar_id = 0;
        fbFriendMapCat.bg_detail_head_circle_id = 0;
        fbFriendMapCat.bg_profile_list_head_circle_id = 0;
        fbFriendMapCat.bg_selected_head_circle_id = 0;

        final MenuCategory fbStarMapCat = new MenuCategory();
        fbStarMapCat.order = 14;
        fbStarMapCat.name = NAME_FB_STAR;
        fbStarMapCat.icn_menu_main_cat_id = 0;
        fbStarMapCat.icn_menu_sub_cat_id = 0;
        fbStarMapCat.icn_menu_sub_sub_cat_id = 0;
        fbStarMapCat.bg_post_listview_id = 0;
        fbStarMapCat.icn_featured_post_dot_id = 0;
        fbStarMapCat.icn_header_bg_id = R.drawable.icn_header_food;
        fbStarMapCat.bg_share_bar_id = 0;
        fbStarMapCat.bg_detail_head_circle_id = 0;
        fbStarMapCat.bg_profile_list_head_circle_id = 0;
        fbStarMapCat.bg_selected_head_circle_id = 0;

        final MenuCategory fbStarMapDetailCat = new MenuCategory();
        // Position 15 is the last add in the constructor. A new entry needs the next order value
        // and an add in the matching place.
        fbStarMapDetailCat.order = 15;
        fbStarMapDetailCat.name = NAME_FB_STAR;
        fbStarMapDetailCat.icn_menu_main_cat_id = 0;
        fbStarMapDetailCat.icn_menu_sub_cat_id = 0;
        fbStarMapDetailCat.icn_menu_sub_sub_cat_id = 0;
        fbStarMapDetailCat.bg_post_listview_id = 0;
        fbStarMapDetailCat.icn_featured_post_dot_id = 0;
        fbStarMapDetailCat.icn_header_bg_id = R.drawable.icn_header_food;
        fbStarMapDetailCat.bg_share_bar_id = 0;
        fbStarMapDetailCat.bg_detail_head_circle_id = 0;
        fbStarMapDetailCat.bg_profile_list_head_circle_id = 0;
        fbStarMapDetailCat.bg_selected_head_circle_id = 0;

        // Each put uses the same key constant as the matching constructor add. An entry added
        // there but never put here would be unreachable through getCategory and would read as null
        // and 0 from every getter.
        sCategory.put(KEY_FOOD, foodCat);
        sCategory.put(KEY_TREND, trendCat);
        sCategory.put(KEY_BLOG, blogCat);
        sCategory.put(KEY_TOP10, top10Cat);
        sCategory.put(KEY_COUPON, couponCat);
        sCategory.put(KEY_SPECIAL, specialCat);
        sCategory.put(KEY_FB_MAP, fbMapCat);
        sCategory.put(KEY_FB_FRIENDS, fbFriendCat);
        sCategory.put(KEY_FB_PARTY, fbPartyCat);
        sCategory.put(KEY_FB_MAP_DETAIL, fbMapDetailCat);
        sCategory.put(KEY_FB_FRIENDS_DETAIL, fbFriendDetailCat);
        sCategory.put(KEY_FB_PARTY_DETAIL, fbPartyDetailCat);
        sCategory.put(KEY_FB_MAP_FOLLOWING, fbMapFollowingCat);
        sCategory.put(KEY_FB_FRIEND_MAP, fbFriendMapCat);
        sCategory.put(KEY_FOOD_STAR_MAP, fbStarMapCat);
        sCategory.put(KEY_FOOD_STAR_MAP_DETAIL, fbStarMapDetailCat);
    }

    /**
     * Appends a blogger-list sub-category to the blog entry and returns the same list. The
     * constructor already calls this once, so calling it again on a constructed list adds a second
     * such sub-category, because addSubCategory does not check for an existing one.
     */
    public static Categories addBloggerList(Categories categories) {
        if (categories == null) {
            // A null list is returned as null.
            categories = null;
        } else {
            Categories.MainCategory blogCat = categories.getCategory(Categories.KEY_BLOG);
            if (blogCat != null) {
                Categories.SubCategory bloggerList = new Categories.SubCategory(Categories.CAT_ID_BLOG_BLOGGER_LIST,
                        Categories.NAME_BLOGGERS);
                blogCat.addSubCategory(bloggerList);
            }
        }
        return categories;
    }

    /**
     * Appends a star-list sub-category, named NAME_FB_STAR with id CAT_ID_FOOD_STAR_LIST, to the
     * food entry. The constructor does not call this, so the food entry has no such sub-category
     * until a caller does, and each further call appends another.
     */
    public static Categories addStarList(Categories categories) {
        if (categories == null) {
            categories = null;
        } else {
            // The entry fetched here is the food one at position 0, whatever the local variable is
            // called.
            Categories.MainCategory fbMapCat = categories.getCategory(Categories.KEY_FOOD);
            if (fbMapCat != null) {
                Categories.SubCategory starList = new Categories.SubCategory(Categories.CAT_ID_FOOD_STAR_LIST,
                        Categories.NAME_FB_STAR);
                fbMapCat.addSubCategory(starList);
            }
        }
        return categories;
    }

    /**
     * One top-level entry: its key as id, a display name, an optional all-id, and an ordered list
     * of SubCategory objects.
     */
    public static class MainCategory {
        private ArrayList<SubCategory> subCatagories;
        private String catId;
        private String catName;
        private String catAllId;

        public MainCategory(String id, String name, String allId) {
            catId = id;
            catName = name;
            catAllId = allId;
            // Starts empty, so getSubCategoryList never returns null; entries arrive only through
            // addSubCategory.
            subCatagories = new ArrayList<SubCategory>();
        }

        public String getId() {
            return catId;
        }

        public String getName() {
            return catName;
        }

        public String getCatAllId() {
            return catAllId;
        }

        /**
         * Returns the field's own list, not a copy, so any change a caller makes to it changes
         * this entry.
         */
        public ArrayList<SubCategory> getSubCategoryList() {
            return subCatagories;
        }

        /**
         * Appends in call order with no duplicate check, so a constructed list's blog entry starts
         * with the blogger list as its only sub-category.
         */
        public void addSubCategory(SubCategory subCat) {
            subCatagories.add(subCat);
        }
    }

    /**
     * Second level of the tree, built the same way as MainCategory but without an all-id. Its
     * sub-sub-category list starts empty, and getSubSubCategoryList returns that list itself.
     */
    public static class SubCategory {
        private ArrayList<SubSubCategory> subSubCatagories;
        private String subCatId;
        private String subCatName;

        public SubCategory(String id, String name) {
            subCatId = id;
            subCatName = name;
            subSubCatagories = new ArrayList<SubSubCategory>();
        }

        public String getId() {
            return subCatId;
        }

        public String getName() {
            return subCatName;
        }

        public ArrayList<SubSubCategory> getSubSubCategoryList() {
            return subSubCatagories;
        }
        
        public void addSubSubCategory(SubSubCategory subsubCat) {
            subSubCatagories.add(subsubCat);
        }
    }

    /**
     * Leaf of the tree, holding an id, a name and a coverflow flag parsed once at construction.
     */
    public static class SubSubCategory {
        private String subsubCatId;
        private String subsubCatName;
        private boolean isCoverflow;

        public SubSubCategory(String id, String name, String isIce) {
            subsubCatId = id;
            subsubCatName = name;
            // Only the exact string "1" sets the flag: "0", "true" or " 1" give false, and a null
            // isIce throws NullPointerException here.
            isCoverflow = isIce.equals("1");
        }

        public String getId() {
            return subsubCatId;
        }

        public String getName() {
            return subsubCatName;
        }

        public boolean isCoverflow() {
            return isCoverflow;
        }
    }
}
