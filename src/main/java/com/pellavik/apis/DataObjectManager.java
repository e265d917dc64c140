/*
 * Defines the data holders that the app's screens and API layer pass around, most of them
 * Serializable so a whole object can go through Java serialization. The types nest by inheritance:
 * SimplePost holds a post list that feed variants extend with a profile, friend list or map item,
 * and DetailItem holds detail fields that the coverflow, food, blog and top-ten variants extend.
 * Constructors fill list and child-object fields with empty instances, so callers can add to them
 * or set their fields at once. A few nested types hold logic beyond fields: FoodCriterias joins
 * its selected filters into id and label strings, MapMarkerItem gathers restaurants that share one
 * map marker, GetEntityFollowerItem builds a follower sentence from two follower lists, and
 * FacebookFriend sorts by name.
 */
package com.pellavik.apis;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.pellavik.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts only as a namespace: it has no fields or methods of its own, and every type inside is a
 * public static nested class, so each can be created without an instance of this class.
 */
public class DataObjectManager {
	public static class APIStatus {
		public String status;
		public String message;
	}

	public static class GetCategoryResult {
		public String main_cat;
		public String cat_id;
		public String cat_name;
		public String full_cat;

	}

	/**
	 * Base entry for post lists; FeaturedAreaPost and AdItem extend it, so either can sit in a
	 * list typed as PostItem, such as SimplePost.posts.
	 */
	public static class PostItem implements Serializable {
		/**
		 * Fixed so serialized copies still read back after compatible field changes; changing it
		 * makes earlier serialized data of this class unreadable.
		 */
		private static final long serialVersionUID = 8588495309124991584L;

		public String post_id;
		public String main_cat;
		public String sub_cat;
		public String full_cat_title;
		public String portrait_image;
		public String thumbnail;
		public String coverflow;
		public String title;
		public String description;
		public String post_content;
		public String postType;
		public String lifeSpecialUrl;
	}

	public static class FeaturedAreaPost extends PostItem {
		private static final long serialVersionUID = 1957443786289886084L;
		public String campaign_link;
	}

	public static class AdItem extends PostItem {
		private static final long serialVersionUID = 4857765107729818790L;
		/**
		 * Starts at 0 unless a caller sets it.
		 */
		public int adPosition = 0;
	}

	public static class SimplePost implements Serializable {
		private static final long serialVersionUID = -6745957537481160320L;
		public ArrayList<PostItem> posts;
		public boolean hasInsertAd = false;

		/**
		 * Java runs this constructor before any subclass constructor, so every post variant below
		 * starts with an empty posts list as well as its own fields.
		 */
		public SimplePost() {
			posts = new ArrayList<PostItem>();
		}
	}

	/**
	 * Carries featured posts in their own list beside the ordinary posts list inherited from
	 * SimplePost.
	 */
	public static class HomePost extends SimplePost {
		private static final long serialVersionUID = -2867707760773613388L;
		public ArrayList<FeaturedAreaPost> featuredPosts;

		public HomePost() {
			featuredPosts = new ArrayList<FeaturedAreaPost>();
		}
	}

	public static class FoodGirlPost extends SimplePost {

		private static final long serialVersionUID = -8877536394329930616L;
		public FoodGirl foodGirl;
	}

	public static class BloggerPost extends SimplePost {
		private static final long serialVersionUID = 5837178559206240897L;
		public Blogger blogger;
	}
	
	/**
	 * One entry of a friend feed; the constructor creates empty blog, gathering and blogger
	 * objects, so their fields can be set without a null check.
	 */
	public static class FriendFeed implements Serializable {
		private static final long serialVersionUID = 5006630041932274962L;
		
		public String postDate;
		public String type;
		public String shareLink;
		public PostItem blog;
		public Gathering gathering;
		public Profile blogger;
		public boolean isLiked;
		public int likeCount;

		public FriendFeed() {
			gathering = new Gathering();
			blog = new PostItem();
			blogger = new Profile();
		}
	}
	
	public static class FoodMapPost extends SimplePost {
		private static final long serialVersionUID = 8786599579218458665L;
		/**
		 * This field initializer runs after SimplePost's constructor, so both posts and
		 * mFoodMapItems exist once the object is built.
		 */
		public ArrayList<FoodMapItem> mFoodMapItems = new ArrayList<FoodMapItem>();
	}

	/**
	 * A food map with its owner, two groups of friends and its restaurants; all four are created
	 * empty, while the counts and flags start at 0 and false.
	 */
	public static class FoodMapItem implements Serializable {
		private static final long serialVersionUID = 4699869473096993011L;
		public String id;
		public String name;
		public String thumbnail;
		public int restaurantNum;
		public boolean isSelfBookmark;
		public boolean isBookmarked;
		public FacebookFriend owner;
		public ArrayList<FacebookFriend> followFriends;
		public ArrayList<FacebookFriend> otherFriends;
		public ArrayList<Restaurant> restaurants;

		public FoodMapItem() {
			owner = new FacebookFriend();
			followFriends = new ArrayList<FacebookFriend>();
			otherFriends = new ArrayList<FacebookFriend>();
			restaurants = new ArrayList<Restaurant>();
		}
	}

	public static class FoodMapDetailPost extends SimplePost {
		private static final long serialVersionUID = -5965823642105792396L;
		public FoodMapItem foodMapItem;

		public FoodMapDetailPost() {
			foodMapItem = new FoodMapItem();
		}
	}

	/**
	 * FoodFriendPost and FoodStarPost each pair the inherited posts list with one friend or a list
	 * of friends, created empty.
	 */
	public static class FoodFriendPost extends SimplePost {
		private static final long serialVersionUID = 8627692051325568052L;
		public FacebookFriend friend;
		

		public FoodFriendPost() {
			friend = new FacebookFriend();
		}
	}

	public static class FoodStarPost extends SimplePost {
		private static final long serialVersionUID = 3752621943355241573L;
		public ArrayList<FacebookFriend> friends;

		public FoodStarPost() {
			friends = new ArrayList<FacebookFriend>();
		}
	}

	public static class LocationPlace implements Serializable {
		private static final long serialVersionUID = -270784268924108614L;
		/**
		 * Coordinates are held as text, not numbers.
		 */
		public String latitude;
		public String longitude;
		public String address;

	}

	/**
	 * Shared fields of a detail page; its three lists start empty and each subclass constructor
	 * runs after this one, so they exist in every variant.
	 */
	public static class DetailItem implements Serializable {
		private static final long serialVersionUID = -3134093343345825907L;
		/**
		 * Nested here but also used by FoodGirl and Restaurant, each holding a video link and an
		 * image.
		 */
		public static class VideoImage implements Serializable {
			private static final long serialVersionUID = -5159123185630334480L;
			public String video_link;
			public String image;
		}
		public String post_id;
		public String cat_id;
		public String full_cat_title;
		public String title;
		public String content;
		public String share_link;

		public ArrayList<String> couponIds;

		public ArrayList<Restaurant> restaurants;

		public ArrayList<VideoImage> videoImages;

		public DetailItem() {
			couponIds = new ArrayList<String>();
			restaurants = new ArrayList<Restaurant>();
			videoImages = new ArrayList<VideoImage>();
		}
	}

	public static class CoverflowDetailItem extends DetailItem {
		private static final long serialVersionUID = -8536046153421405439L;
		/**
		 * Holds further DetailItems, each with its own lists, beside the detail fields inherited
		 * from DetailItem.
		 */
		public ArrayList<DetailItem> coverflow;

		public CoverflowDetailItem() {
			coverflow = new ArrayList<DetailItem>();
		}

	}

	public static class FoodCoverflowDetailItem extends CoverflowDetailItem {
		private static final long serialVersionUID = 3106355301398211437L;
		public FoodGirl foodGirl;

		public FoodCoverflowDetailItem() {
			foodGirl = new FoodGirl();
		}
	}

	public static class FoodDetailItem extends DetailItem {
		/**
		 * The same value appears in other classes; Java checks it per class, so the repeats do not
		 * clash.
		 */
		private static final long serialVersionUID = 3106355301398211437L;
		public FoodGirl foodGirl;
		public FoodDetailItem() {
			foodGirl = new FoodGirl();
		}
	}

	public static class BlogDetailItem extends DetailItem {
		private static final long serialVersionUID = 3106355301398211437L;

		public Blogger blogger;

		public BlogDetailItem() {
			blogger = new Blogger();
		}
	}

	/**
	 * One page of the detail screen's back stack. A profile page keeps its post list, any other
	 * page its detail item.
	 */
	public static class DetailBackStackItem {
		/**
		 * Unlike most holders here this class is not Serializable, so writing one through
		 * ObjectOutputStream throws NotSerializableException.
		 */
		public PostItem postItem;
		public String categoryKey;
		public String categoryId;
		public String largeName;
		public String smallName;
		public DetailItem detailItem;
		public SimplePost simplePost;
		public boolean isProfile;
	}

	public static class HKTop10DetailItem extends DetailItem {
		private static final long serialVersionUID = 7196858244630272663L;
		/**
		 * Each entry is itself a full DetailItem with vote fields added.
		 */
		public ArrayList<HKTop10Item> top10s;

		public HKTop10DetailItem() {
			top10s = new ArrayList<DataObjectManager.HKTop10Item>();
		}
	}

	/**
	 * Inherits every DetailItem list, so each top-ten entry can hold restaurants, coupon ids and
	 * media like a detail page.
	 */
	public static class HKTop10Item extends DetailItem {
		private static final long serialVersionUID = 8317695128436565152L;
		public boolean isVoted;
		public int percentage;
		public String order;
	}

	public static class Profile implements Serializable {
		private static final long serialVersionUID = -3721535027446515145L;

		public String id;
		public String name;
		public String full_cat_title;
		public String thumbnail;
		public String intro;
	}

	public static class FoodGirl extends Profile {
		/**
		 * Matches Profile's value, which is allowed because Java compares the value per class.
		 */
		private static final long serialVersionUID = -3721535027446515145L;
		public String galleryCoverImage;
		/**
		 * Created empty in the constructor, and Profile's constructor runs before it.
		 */
		public ArrayList<DetailItem.VideoImage> coverflow;

		public FoodGirl() {
			coverflow = new ArrayList<DetailItem.VideoImage>();
		}
	}

	public static class Blogger extends Profile {
		private static final long serialVersionUID = 8674830819425225995L;
		public boolean isBookmarked;
	}

	public static class GetBookmarkBloggerResult {
		public String blogger_id;
	}

	public static class GetHKTop10VoteResult {
		public int percentage;
		public int position;
	}

	public static class GetHKTop10UserVoteResult {
		public boolean voted;
		public int position;
	}

	/**
	 * Wraps a coupon list that starts empty.
	 */
	public static class Coupons implements Serializable {
		private static final long serialVersionUID = 4397088061856691079L;
		public ArrayList<Coupon> coupons;

		public Coupons() {
			coupons = new ArrayList<DataObjectManager.Coupon>();
		}
	}

	public static class Coupon implements Serializable {
		private static final long serialVersionUID = -6982574757737999550L;
		public String coupon_id;
		public int category_id;
		public String title;
		public int total_coupon;
		public int remaining_coupon;
		public int is_locked;
		public String t_and_c;
		public boolean is_bookmark;
		public boolean is_expired;
		public boolean is_new;
		public String image;
		public String description; 
	}

	public static class RedeemResult implements Serializable {
		private static final long serialVersionUID = -8190085146654671832L;
		public String coupon_id;
		public String qr_id;
	}

	public static class BookmarkCouponFromSchemeResult {
		public boolean success;
		public String error_msg;
	}

	public static class RedeemCouponResult {
		public boolean success;
		public String error_msg;
	}

	public static class GetTNCResult {
		public String content;
	}

	public static class RelatedFoodMapContent implements Serializable {
		private static final long serialVersionUID = -7139953571269757363L;
		public ArrayList<String> foodMapStrings;
		public Restaurant restaurant;
		public FoodMapPost post;
		public boolean hasStrings;
		public boolean isExpand;

		/**
		 * Creates the restaurant and the post up front; foodMapStrings has no initializer and
		 * stays null until assigned.
		 */
		public RelatedFoodMapContent() {
			restaurant = new Restaurant();
			post = new FoodMapPost();
		}
	}

	public static class RestaurantBottomArray implements Serializable {
		private static final long serialVersionUID = -3195465942992099148L;
		/**
		 * No constructor sets this list, so it is null until assigned.
		 */
		public ArrayList<Restaurant> restaurants;
	}

	public static class Restaurant implements Serializable {
		private static final long serialVersionUID = 6838389898663765122L;
		public String id;
		public String name;
		public String cuisine_name;
		public String dish_name;
		public String address;
		public String phone;
		public String description;
		public String price_range;
		/**
		 * MapMarkerItem.tryAdd parses both with Double.parseDouble, which throws
		 * NumberFormatException on non-numeric text and NullPointerException on null.
		 */
		public String latitude;
		public String longitude;
		public String thumbnail;
		public String post_content;
		/**
		 * Read by MapMarkerItem: a featured restaurant goes to the front of the marker's list and
		 * switches its pin image.
		 */
		public boolean isFeatured;

		public ArrayList<DetailItem.VideoImage> videoImages;
		public ArrayList<String> couponIds;

		public Restaurant() {
			videoImages = new ArrayList<DetailItem.VideoImage>();
			couponIds = new ArrayList<String>();
		}
	}

	public static class FoodCriterias implements Serializable {
		private static final long serialVersionUID = -2608216377263862894L;
		/**
		 * The two values the type field takes in the shown code.
		 */
		public static final int TYPE_KEYWORDS = 0;
		public static final int TYPE_NEARBY = 1;

		public static final String KEY_FOOD_PRICE = "food_price";
		public static final String KEY_FOOD_CUISINE = "food_cuisine";
		public static final String KEY_FOOD_DISH = "food_dish";
		public static final String KEY_FOOD_DISTRICTS = "food_districts";
		public static final String KEY_FOOD_SPECIAL_CHOICE = "food_choice";

		public String keyword;
		public int type;
		public String latitude;
		public String longitude;
		public String locationString;
		public ArrayList<FoodCriteria> prices;
		public ArrayList<FoodCriteria> cuisines;
		public ArrayList<FoodCriteria> dishs;
		public ArrayList<FoodCriteria> districts;
		public ArrayList<FoodCriteria> specialChoices;

		public FoodCriterias() {
			prices = new ArrayList<DataObjectManager.FoodCriteria>();
			cuisines = new ArrayList<DataObjectManager.FoodCriteria>();
			dishs = new ArrayList<DataObjectManager.FoodCriteria>();
			districts = new ArrayList<DataObjectManager.FoodCriteria>();
			specialChoices = new ArrayList<DataObjectManager.FoodCriteria>();
		}

		/**
		 * Joins the keyword and then the price, cuisine, dish, district and special-choice labels
		 * in that order, skipping any null, with the ideographic comma between parts. For example
		 * keyword null, prices [A], cuisines [B, C] and the other lists empty give "A、B、C".
		 * Returns null when the keyword and every label are null.
		 */
		public String getAllCriteriasName() {
			String ret = null;
			ArrayList<String> names = new ArrayList<String>();
			names.add(keyword);
			names.add(getPricesCriteriasName());
			names.add(getCuisinesCriteriasName());
			names.add(getDishsCriteriasName());
			names.add(getDistrictsCriteriasName());
			names.add(getSpecialChoicesCriteriasName());
			for (String temp : names) {
				if (temp != null) {
					if (ret == null)
						ret = temp;
					else
						ret += "、" + temp;
				}
			}

			return ret;
		}

		/**
		 * Comma-joins the ids in list order, for example ids 1 and 3 give "1,3"; an empty list
		 * returns null rather than a string.
		 */
		public String getPricesCriteriasId() {
			String ret = null;
			for (int i = 0; i < prices.size(); i++) {
				if (i == 0)
					ret = prices.get(i).id;
				else
					ret += "," + prices.get(i).id;
			}
			return ret;
		}

		/**
		 * Unlike the other label getters this returns only the first price's name, so prices [A,
		 * B] give just "A"; an empty list gives null.
		 */
		public String getPricesCriteriasName() {
			String ret = null;
			if (prices.size() > 0) {
				ret = prices.get(0).name;
			}
			return ret;
		}

		/**
		 * Same comma joining over cuisines, with null for an empty list.
		 */
		public String getCuisinesCriteriasId() {
			String ret = null;
			for (int i = 0; i < cuisines.size(); i++) {
				if (i == 0)
					ret = cuisines.get(i).id;
				else
					ret += "," + cuisines.get(i).id;
			}
			return ret;
		}

		/**
		 * Joins every cuisine name with the ideographic comma, so names A and B give "A、B"; null
		 * when the list is empty.
		 */
		public String getCuisinesCriteriasName() {
			String ret = null;
			for (int i = 0; i < cuisines.size(); i++) {
				if (i == 0)
					ret = cuisines.get(i).name;
				else
					ret += "、" + cuisines.get(i).name;
			}
			return ret;
		}

		/**
		 * Comma-joins district ids; null when the list is empty.
		 */
		public String getDistrictsCriteriasId() {
			String ret = null;
			for (int i = 0; i < districts.size(); i++) {
				if (i == 0)
					ret = districts.get(i).id;
				else
					ret += "," + districts.get(i).id;
			}
			return ret;
		}

		/**
		 * Joins district names with the ideographic comma; null when the list is empty.
		 */
		public String getDistrictsCriteriasName() {
			String ret = null;
			for (int i = 0; i < districts.size(); i++) {
				if (i == 0)
					ret = districts.get(i).name;
				else
					ret += "、" + districts.get(i).name;
			}
			return ret;
		}

		/**
		 * Comma-joins dish ids; null when the list is empty.
		 */
		public String getDishsCriteriasId() {
			String ret = null;
			for (int i = 0; i < dishs.size(); i++) {
				if (i == 0)
					ret = dishs.get(i).id;
				else
					ret += "," + dishs.get(i).id;
			}
			return ret;
		}

		/**
		 * Joins dish names with the ideographic comma; null when the list is empty.
		 */
		public String getDishsCriteriasName() {
			String ret = null;
			for (int i = 0; i < dishs.size(); i++) {
				if (i == 0)
					ret = dishs.get(i).name;
				else
					ret += "、" + dishs.get(i).name;
			}
			return ret;
		}

		/**
		 * Comma-joins special-choice ids; null when the list is empty.
		 */
		public String getSpecialChoicesCriteriasId() {
			String ret = null;
			for (int i = 0; i < specialChoices.size(); i++) {
				if (i == 0)
					ret = specialChoices.get(i).id;
				else
					ret += "," + specialChoices.get(i).id;
			}
			return ret;
		}

		/**
		 * Joins special-choice names with the ideographic comma; null when the list is empty.
		 */
		public String getSpecialChoicesCriteriasName() {
			String ret = null;
			for (int i = 0; i < specialChoices.size(); i++) {
				if (i == 0)
					ret = specialChoices.get(i).name;
				else
					ret += "、" + specialChoices.get(i).name;
			}
			return ret;
		}
	}

	/**
	 * Base of every criterion kind; names holds FoodDistrict entries, which are FoodCriteria too,
	 * so an entry can carry a nested list of its own.
	 */
	public static class FoodCriteria implements Serializable {
		private static final long serialVersionUID = -1473037293701555509L;
		public String id;
		public String name;
		public ArrayList<FoodDistrict> names;

		public FoodCriteria() {
			names = new ArrayList<DataObjectManager.FoodDistrict>();
		}
	}

	/**
	 * FoodDistrict, FoodCuisine, FoodDish and FoodSpicealChoice add no fields; only the type
	 * differs. FoodPrice alone adds the bounds and range below.
	 */
	public static class FoodDistrict extends FoodCriteria {
		private static final long serialVersionUID = 4942689829711746591L;
	}

	public static class FoodPrice extends FoodCriteria {
		private static final long serialVersionUID = -1573816959712187503L;
		public int maxValue;
		public int minValue;
		public String range;
	}

	public static class FoodCuisine extends FoodCriteria {
		private static final long serialVersionUID = -1771427614585639081L;
	}

	public static class FoodDish extends FoodCriteria {
		private static final long serialVersionUID = -6861541354984175522L;
	}

	public static class FoodSpicealChoice extends FoodCriteria {
		private static final long serialVersionUID = 4896446556082863543L;
	}

	public static class BusSearchCriterias implements Serializable {
		private static final long serialVersionUID = 6928132087583289919L;
		/**
		 * Values for the type field below.
		 */
		public static final int TYPE_P2P = 0;
		public static final int TYPE_NEARBY = 1;
		public static final int TYPE_ROUTE = 2;

		public String latitude;
		public String longitude;
		public boolean isLocation;
		public String locationString;
		public String latitude2;
		public String longitude2;
		public int type;
		public String route_no;
	}

	public static class BusChoosedArea implements Serializable {
		private static final long serialVersionUID = 3000715230553411985L;

		public String name;
		public BusPlace place;
		public boolean isLocation;
		public boolean isStart;

		/**
		 * Creates an empty BusPlace, so place is never null after construction.
		 */
		public BusChoosedArea() {
			place = new BusPlace();
		}
	}

	public static class BusStops implements Serializable {
		private static final long serialVersionUID = 3321599425052733964L;
		public ArrayList<BusArea> hk;
		public ArrayList<BusArea> kln;
		public ArrayList<BusArea> nt;

		public BusStops() {
			hk = new ArrayList<DataObjectManager.BusArea>();
			kln = new ArrayList<DataObjectManager.BusArea>();
			nt = new ArrayList<DataObjectManager.BusArea>();
		}
	}

	public static class BusArea implements Serializable {
		private static final long serialVersionUID = 9064848070392419862L;
		public String name;
		public ArrayList<BusPlace> places;

		public BusArea() {
			places = new ArrayList<DataObjectManager.BusPlace>();
		}
	}

	public static class BusPlace implements Serializable {
		private static final long serialVersionUID = 8070127621390234644L;
		public String name;
		public String latitude;
		public String longitude;
	}

	public static class BusStopItem implements Serializable {
		private static final long serialVersionUID = -4028857793652143878L;
		public int status;
		public int stop_seq;
		public String route_no;
		public String district;
		public String air_cond_fare;
		public String stop_name;
		public String latitude;
		public String longitude;
		public boolean isTransit;
		public boolean isLocation;
	}

	/**
	 * All four stop lists are created empty in the constructor.
	 */
	public static class BusRoute implements Serializable {
		private static final long serialVersionUID = -5053189418493437566L;
		public int bound;
		public String dest;
		public String route_no;
		public String origin;
		public String air_cond_fare;
		public ArrayList<BusStopItem> startBusStop;
		public ArrayList<BusStopItem> endBusStop;
		public ArrayList<BusStopItem> busStopsArray;
		public ArrayList<BusStopItem> busStopsArray2;

		public BusRoute() {
			startBusStop = new ArrayList<DataObjectManager.BusStopItem>();
			endBusStop = new ArrayList<DataObjectManager.BusStopItem>();
			busStopsArray = new ArrayList<DataObjectManager.BusStopItem>();
			busStopsArray2 = new ArrayList<DataObjectManager.BusStopItem>();
		}
	}

	public static class BusRouteResult implements Serializable {
		private static final long serialVersionUID = 3791690097598787073L;
		public int type;

		public boolean isP2P;
		public boolean isExpanded;
		public boolean isTransit;

		public ArrayList<BusRoute> busRoutes;
		public int location_seq;

		public BusRouteResult() {
			busRoutes = new ArrayList<DataObjectManager.BusRoute>();
		}
	}

	/**
	 * Gathers restaurants whose coordinates nearly coincide under one map marker, keeps the
	 * marker's snippet and icon in step with that list, and records whether the group changed.
	 */
	public static class MapMarkerItem implements Serializable {
		private static final long serialVersionUID = -4494163502317254657L;
		public static final int MAP_MARKER_STATUS_NEW = 0;
		public static final int MAP_MARKER_STATUS_OLD = 1;
		public static final int MAP_MARKER_STATUS_CHANGED = 2;
		public ArrayList<Restaurant> restaurants;
		/**
		 * An int defaults to 0, which equals MAP_MARKER_STATUS_NEW; tryAdd moves it to
		 * MAP_MARKER_STATUS_CHANGED.
		 */
		private int status;

		/**
		 * May be null; changeSnippet touches the marker only when it is set.
		 */
		public Marker marker;

		/**
		 * In degrees, tested on latitude and longitude separately with a strict less-than;
		 * 0.000003 degrees of latitude is about 111,000 m × 0.000003 ≈ 0.33 m.
		 */
		private static final double MAX_LOCATION_DIFFERENCE = 0.000003;

		public MapMarkerItem() {
			restaurants = new ArrayList<DataObjectManager.Restaurant>();
		}

		/**
		 * Returns true when the restaurant's id is already present or its position lies within
		 * MAX_LOCATION_DIFFERENCE of a listed restaurant, and adds it only in the second case.
		 * Example: listed "a" at (22.3000000, 114.1700000) and new "b" at (22.3000010,
		 * 114.1700020) differ by 0.000001 and 0.000002, so "b" is added. On an empty list the
		 * method returns false and adds nothing, so the first restaurant must be put into
		 * restaurants directly.
		 */
		public boolean tryAdd(Restaurant resturant) {
			boolean ret = false;
			boolean isIdExist = false;
			boolean isLocationExist = false;
			// Parsing happens before the loop, so a bad coordinate throws before any state
			// changes.
			double lat = Double.parseDouble(resturant.latitude);
			double lng = Double.parseDouble(resturant.longitude);
			for (Restaurant obj : restaurants) {
				double objl = Double.parseDouble(obj.latitude);
				double objg = Double.parseDouble(obj.longitude);
				// A matching id ends the search at once, while a close position only sets a flag
				// and the loop goes on, so an id match further down still prevents the add.
				if (obj.id.equals(resturant.id)) {
					isIdExist = true;
					break;
				} else if (Math.abs(lat - objl) < MAX_LOCATION_DIFFERENCE
						&& Math.abs(lng - objg) < MAX_LOCATION_DIFFERENCE) {
					isLocationExist = true;
				}
			}
			// The status turns CHANGED even when only the id matched and nothing was added.
			if (isIdExist || isLocationExist) {
				ret = true;
				setStatus(MAP_MARKER_STATUS_CHANGED);
			}

			// Featured restaurants are inserted at index 0, so they come first in the list and in
			// the snippet.
			if (isLocationExist && !isIdExist) {
				if (resturant.isFeatured)
					restaurants.add(0, resturant);
				else
					restaurants.add(resturant);

				changeSnippet();
			}

			return ret;

		}

		/**
		 * Serializes the whole restaurant list as a JSON array into the marker's snippet, then
		 * picks the pin drawable; nothing is rebuilt while marker is null.
		 */
		private void changeSnippet() {
			if (marker != null) {
				JSONArray array = new JSONArray();
				for (Restaurant resturant : restaurants) {
					JSONObject object = new JSONObject();
					try {
						object.put("id", resturant.id);
						object.put("name", resturant.name);
						object.put("address", resturant.address);
						object.put("latitude", resturant.latitude);
						object.put("longitude", resturant.longitude);
						object.put("thumbnail", resturant.thumbnail);
						object.put("isFeatured", resturant.isFeatured);
					} catch (JSONException e) {
						e.printStackTrace();
						object = null;
					}
					if (object != null)
						array.put(object);
				}
				marker.setSnippet(array.toString());

				// One featured restaurant anywhere in the group is enough to choose the
				// restaurant_100_pin drawable.
				boolean isHaveFeatured = false;
				for (Restaurant resturant : restaurants) {
					if (resturant.isFeatured) {
						isHaveFeatured = true;
						break;
					}
				}

				int resId;
				if (isHaveFeatured)
					resId = R.drawable.restaurant_100_pin;
				else
					resId = R.drawable.restaurant_pin;

				marker.setIcon(BitmapDescriptorFactory.fromResource(resId));
			}
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}

	public static class PartyItem implements Serializable {
		private static final long serialVersionUID = -730213549117189960L;
		public String idString;
		public String virtualIdString;
		public boolean isSelf;
		public boolean isCanceled;
		public boolean isFinished;
		public Date partyDate;
		public String nameString;
		public String otherString;
		public String urlString;
		public String generatedUrlString;
		public int joined;
		public int invited;
		public FacebookFriend ownerFriend;
		public Restaurant restaurant;
		public ArrayList<FacebookFriend> friends;

		public PartyItem() {
			ownerFriend = new FacebookFriend();
			restaurant = new Restaurant();
			friends = new ArrayList<DataObjectManager.FacebookFriend>();
		}
	}

	/**
	 * Sorting a list of these orders it by name using String.compareTo, which is case-sensitive
	 * and compares UTF-16 code units; both names must be non-null or compareTo throws.
	 */
	public static class FacebookFriend implements Serializable, Comparable<FacebookFriend> {
		private static final long serialVersionUID = 8680781456681725453L;
		public static final int VALUE_INVITATION_STATUS_UNDEFINED = 0;
		public static final int VALUE_INVITATION_STATUS_REFUSE = 1;
		public static final int VALUE_INVITATION_STATUS_CLICK = 2;
		public static final int VALUE_INVITATION_STATUS_HALF = 3;
		public String id;
		public String name;
		public String thumbnail;
		public String coverUrl;
		public int bookmark;
		public int gatheringStatus;
		/**
		 * Starts as VALUE_INVITATION_STATUS_UNDEFINED, one of the four constants above.
		 */
		public int status = VALUE_INVITATION_STATUS_UNDEFINED;
		public boolean isSelected;
		public boolean isVirtual;

		@Override
		public int compareTo(FacebookFriend another) {
			return this.name.compareTo(another.name);
		}
	}

	public static class User implements Serializable {
		public String fbId;
		public String username;
		public String thumbnail;
	}

	/**
	 * The constructor creates the creator and an empty join list; restaurant stays null until
	 * assigned.
	 */
	public static class Gathering implements Serializable {
		private static final long serialVersionUID = -5962933921719055897L;
		public String id;
		public String restaurantId;
		public String restaurantTitle;
		public String title;
		public String desc;
		public String link;
		public Date gatheringTime;
		public boolean isPrivate;
		public boolean isFinished;
		public int myStatus;
		public Date lastUpdateTime;
		public FacebookFriend creator;
		public ArrayList<FacebookFriend> joinList;
		public Restaurant restaurant;

		public Gathering() {
			creator = new FacebookFriend();
			joinList = new ArrayList<FacebookFriend>();
		}
	}

	/**
	 * Splits an entity's followers into facebookFollowers and otherFollowers and turns them into a
	 * short sentence that names up to MAX_FRIENDS_NAME people, puts the current user first as
	 * "you", and chooses map or restaurant wording from isMap.
	 */
	public static class GetEntityFollowerItem implements Serializable {
		private static final long serialVersionUID = 4025925579615428732L;
		private static final int MAX_FRIENDS_NAME = 3;
		/**
		 * Up to four friends and no others are named in full, the last one in the closing phrase;
		 * with more, three are named and the rest counted.
		 */
		private static final int MAX_TOTAL_NUM = MAX_FRIENDS_NAME + 1;

		public boolean isMap;
		public ArrayList<FacebookFriend> facebookFollowers;
		public ArrayList<FacebookFriend> otherFollowers;

		public GetEntityFollowerItem() {
			facebookFollowers = new ArrayList<FacebookFriend>();
			otherFollowers = new ArrayList<FacebookFriend>();
			isMap = false;

		}

		/**
		 * Bookmarking puts the user at the front of otherFollowers only if the id is in neither
		 * list; un-bookmarking removes every entry with that id from both lists.
		 */
		public void addSelf(boolean isBookmark, FacebookFriend meFacebookFriend) {
			if (isBookmark) {
				if (getSelf(this, meFacebookFriend.id) == null)
					otherFollowers.add(0, meFacebookFriend);
			} else {
				if (getSelf(this, meFacebookFriend.id) != null)
					removeSelf(meFacebookFriend.id);
			}
		}

		/**
		 * Uses Iterator.remove so entries can be dropped mid-loop without
		 * ConcurrentModificationException, and it removes every match, not just the first.
		 */
		private void removeSelf(String id) {
			for (Iterator<FacebookFriend> it = otherFollowers.iterator(); it.hasNext();) {
				FacebookFriend ff = it.next();
				if (ff.id.equals(id))
					it.remove();
			}
			for (Iterator<FacebookFriend> it = facebookFollowers.iterator(); it.hasNext();) {
				FacebookFriend ff = it.next();
				if (ff.id.equals(id))
					it.remove();
			}
		}

		// 0: not a follower, 1: among other followers, 2: among facebook followers
		private int bookmarkHasSelf(GetEntityFollowerItem item, String meFacebookId) {
			int ret = 0;
			if (item.otherFollowers != null) {
				for (FacebookFriend friend : item.otherFollowers) {
					if (friend.id.equals(meFacebookId)) {
						ret = 1;
						break;
					}
				}
			}
			// Checked only when the id is not among other followers, so an id in both lists yields
			// 1.
			if (ret == 0 && item.facebookFollowers != null) {
				for (FacebookFriend friend : item.facebookFollowers) {
					if (friend.id.equals(meFacebookId)) {
						ret = 2;
						break;
					}
				}
			}
			return ret;
		}

		/**
		 * Searches in the same order as bookmarkHasSelf and returns the matching object, or null.
		 */
		private FacebookFriend getSelf(GetEntityFollowerItem item, String meFacebookId) {
			FacebookFriend ret = null;
			if (item.otherFollowers != null) {
				for (FacebookFriend friend : item.otherFollowers) {
					if (friend.id.equals(meFacebookId)) {
						ret = friend;
						break;
					}
				}
			}
			if (ret == null && item.facebookFollowers != null) {
				for (FacebookFriend friend : item.facebookFollowers) {
					if (friend.id.equals(meFacebookId)) {
						ret = friend;
						break;
					}
				}
			}
			return ret;
		}

		public String getFriendString(Context context, String meFacebookId) {
			// Example: the user in otherFollowers with facebook followers A and B gives status 1,
			// so the counts below become 3 friends and 0 others.
			int myBookmarkStatus = bookmarkHasSelf(this, meFacebookId);
			int facebookFriendNum = facebookFollowers.size();
			int notFacebookFriend = otherFollowers.size();

			// count self as a friend rather than as another follower
			if (myBookmarkStatus == 1) {
				facebookFriendNum++;
				notFacebookFriend--;
			}

			boolean isSelf = myBookmarkStatus > 0;
			// Because the user adds to facebookFriendNum in both found cases, the zero-friends
			// branch below runs only when the user is not a follower.
			return getFriendString(context, this, isSelf, notFacebookFriend, facebookFriendNum, meFacebookId);
		}

		/**
		 * Picks one of three forms: others only; up to MAX_TOTAL_NUM friends with no others, all
		 * named; or three names plus a count. Example: five facebook followers and no user give
		 * showNum 3 and total 5, so three names are followed by a count of 2.
		 */
		private String getFriendString(Context context, GetEntityFollowerItem item, boolean isSelf,
				int notFacebookFriend, int facebookFriendNum, String meFacebookId) {
			String ret = null;
			if (facebookFriendNum == 0) {
				ret = getOtherString(context, item, notFacebookFriend, isSelf);
			} else if (notFacebookFriend <= 0 && facebookFriendNum <= MAX_TOTAL_NUM) {
				// One friend fills the single slot; with two to four, one fewer is named in the
				// list because the last name goes into the closing phrase. Tracing the earlier
				// example, "you, A" is followed by the phrase built around B.
				int showNum = facebookFriendNum == 1 ? 1 : facebookFriendNum - 1;
				ret = getFriendFirstString(context, item, isSelf, showNum, showNum, notFacebookFriend + facebookFriendNum,
						false, meFacebookId);
			} else {
				int totalNum = notFacebookFriend + facebookFriendNum;
				ret = getFriendFirstString(context, item, isSelf, MAX_FRIENDS_NAME, MAX_FRIENDS_NAME, totalNum, true,
						meFacebookId);
			}
			return ret;
		}

		/**
		 * Prefers the user, then the first facebook follower, then the first other follower;
		 * returns null when the user is absent and both lists are empty.
		 */
		public FacebookFriend getShowFriend(GetEntityFollowerItem item, String meFacebookId) {
			FacebookFriend self = getSelf(item, meFacebookId);
			FacebookFriend ret = self;
			if (ret == null) {
				if (item.facebookFollowers != null && !item.facebookFollowers.isEmpty())
					ret = item.facebookFollowers.get(0);
				else if (item.otherFollowers != null && !item.otherFollowers.isEmpty())
					ret = item.otherFollowers.get(0);
			}
			return ret;
		}

		/**
		 * Builds the sentence from the first one or two other followers by name, with a counted
		 * phrase for larger groups. Example: four others give the first name followed by the
		 * phrase holding a count of 3.
		 */
		private String getOtherString(Context context, GetEntityFollowerItem item, int notFacebookFriend, boolean isSelf) {
			String ret = "";
			// Zero others leaves the empty string.
			if (notFacebookFriend == 0)
				;
			else if (notFacebookFriend == 1)
				ret = item.otherFollowers.get(0).name
						+ context.getString(isMap ? R.string.has_follow_map : R.string.has_bookmark_restaurant);
			else if (notFacebookFriend == 2) {
				ret = item.otherFollowers.get(0).name + context.getString(isMap ? R.string.and_other_map_followes : R.string.and_other_followes,
						item.otherFollowers.get(1).name);
			} else {
				ret = item.otherFollowers.get(0).name
						+ context.getString(isMap ? R.string.and_other_map_followes : R.string.and_other_followes,
								context.getString(R.string.other_num_person, item.otherFollowers.size() - 1));
			}
			return ret;
		}

		/**
		 * showNum is the number of name slots; showNum2 keeps the starting value, so leftShowNum
		 * == showNum2 means nothing is written yet and the name gets no leading comma. After "you"
		 * has taken a slot, the first friend is therefore prefixed with ", ".
		 */
		private String getFriendFirstString(Context context, GetEntityFollowerItem item, boolean isSelf, int showNum,
				int showNum2, int totalNum, boolean isReplace, String meFacebookId) {
			String ret = "";
			String lastString = "";
			int notShowNum = totalNum - showNum;
			int leftShowNum = showNum;

			if (isSelf) {
				ret += context.getString(R.string.you);
				leftShowNum--;
			}
			for (int i = 0; i < item.facebookFollowers.size(); i++) {
				FacebookFriend friend = item.facebookFollowers.get(i);
				if (leftShowNum <= 0)
					break;
				if (!friend.id.equals(meFacebookId)) {
					if (leftShowNum == showNum2)
						ret += friend.name;
					else
						ret += ", " + friend.name;
					// Only a written name uses up a slot, since self already took one above.
					leftShowNum--;
				}
			}

			// Slots left unused are added to the hidden count. Example: two facebook friends,
			// three others and no user give showNum 3 and total 5; two names are written, one slot
			// is left, so notShowNum goes from 2 to 3.
			if (leftShowNum > 0)
				notShowNum += leftShowNum;

			// In the full-names form the last follower other than the user becomes the closing
			// name, so A, B and C read as "A, B" plus a phrase built around C.
			if (!isReplace) {
				if (notShowNum > 0) {
					for (int i = item.facebookFollowers.size() - 1; i >= 0; i--) {
						FacebookFriend friend = item.facebookFollowers.get(i);
						if (!friend.id.equals(meFacebookId)) {
							lastString = friend.name;
							break;
						}
					}
				}
			} else if (notShowNum > 0) {
				lastString = String.format(context.getString(R.string.other_num_person), notShowNum);
			}

			// An empty closing part means everyone was named, so the plain followed or bookmarked
			// suffix is used instead of the phrase with a name or count.
			if (!lastString.isEmpty()) {
				lastString = String.format(context.getString(isMap ? R.string.and_other_map_followes : R.string.and_other_followes),
						lastString);
			} else {
				lastString = context.getString(isMap ? R.string.has_follow_map : R.string.has_bookmark_restaurant);
			}
			ret += lastString;
			return ret;
		}

	}

}
