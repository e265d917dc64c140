package com.pellavik.apis;

import com.fenvolor.Configure;

import java.security.SecureRandom;

/**
 * Endpoint URLs are package-private, so only classes in com.pellavik.apis can read them. Each URL
 * is fixed at class load from one of the three bases below.
 */
public class Apis {
	
	/**
	 * These three bases are evaluated once, when the class initializes. A later change to what
	 * Configure returns is not picked up by any URL here. Every endpoint below concatenates onto
	 * one of them, so each base must be declared above its users; a forward use would not compile.
	 */
	static final String ROADSHOW_API_DOMAIN = Configure.ROADSHOW_DOMAIN()+"query_json/Fenvolor_Post/";
	static final String IPOSCSL_API_DOMAIN = Configure.IPOSCSL_DOMAIN() + "8080/roadshow/api/";
	/**
	 * Same domain as the 8080 base but on port 9080 with a different path. Endpoints on this base
	 * are the .php and index.php routes, not .is routes.
	 */
	static final String IPOSCSL_NEW_API_DOMAIN = Configure.IPOSCSL_DOMAIN() + "9080/api/roadshow/";

//******************************* Main new API ****************************	
	/**
	 * Get Places by Location API 
	 */
	static final String GetPlaceByLocation = IPOSCSL_NEW_API_DOMAIN + "getPlacesByLocation.php";

//******************************* Main API *******************************	
	/**
	 * Get All Category API
	 */
	static final String GetAllCategory = ROADSHOW_API_DOMAIN + "q_all_full_categories.php";
	
	/**
	 * Get Landing Post API
	 */
	static final String GetLandingPost = ROADSHOW_API_DOMAIN + "q_main_all.php";
	
	/**
	 * Listed with the main API but served from the 8080 IPOSCSL base with an .is path, not from
	 * the roadshow query_json base its neighbours use.
	 */
	static final String GetLandingCampaign =IPOSCSL_API_DOMAIN + "campaign/get_landing.is";
	
//********************************* Food API *******************************

	/**
	 * Get Food Posts by Category API
	 */
	static final String GetFoodPostByCategory = ROADSHOW_API_DOMAIN + "q_foods_all.php";	

	/**
	 * Get Food Detail by Id API
	 */
	static final String GetFoodDetailById = ROADSHOW_API_DOMAIN + "q_food_detailbyid.php";
	
	/**
	 * Get Food Coverflow Detail By Id API
	 */
	static final String GetFoodCoverflowDetailById = ROADSHOW_API_DOMAIN + "q_food_catwithextrasubcat_detailbyid.php";
	
	/**
	 * Get Food Girls API
	 */
	static final String GetFoodGirls = ROADSHOW_API_DOMAIN + "q_food_18girls_overview.php";
	
	/**
	 * Get Food Girl Information By Id API
	 */
	static final String GetFoodGirlInformationById = ROADSHOW_API_DOMAIN + "q_food_18girls_profile.php";
	
	/**
	 * Get Food Gallery By Girl Id API
	 */
	static final String GetFoodGirlGalleryById = ROADSHOW_API_DOMAIN + "q_food_18girls_gallery.php";
	
	/**
	 * Get Food Girl Post By Girl Id API
	 */
	static final String GetFoodGirlPostById = ROADSHOW_API_DOMAIN + "q_food_18girls_posts.php";
	
	/**
	 * Get Food Girl Detail By Girl Id API
	 */
	static final String GetFoodGirlDetailById = ROADSHOW_API_DOMAIN + "q_food_18girls_post_detailByID.php";

//************************************* HK TREND ***************************	
	/**
	 * Get HK Trend Posts by Category API
	 */
	static final String GetTrendPostByCategory = ROADSHOW_API_DOMAIN + "q_k2s_all.php"; 
	
	/**
	 * Get Trend Detail by Id API
	 */
	static final String GetTrendDetailById = ROADSHOW_API_DOMAIN + "q_k2detailbyid.php";
	
	/**
	 * Get Trend Coverflow Detail by Id API
	 */
	static final String GetTrendCoverflowDetailById = ROADSHOW_API_DOMAIN + "q_k2catwithextrasubcat_detailbyid.php";
	
//******************************* BLOGGER *************************************
	/**
	 * Get Blogs by Category API
	 */
	static final String GetBlogPostByCategory = ROADSHOW_API_DOMAIN + "q_blogs.php";
	
	/**
	 * Get Bloggers by Category API
	 */
	static final String GetBloggersByCategory = ROADSHOW_API_DOMAIN + "q_bloggers.php";
	
	/**
	 * Get Blogger Information by Id API
	 */
	static final String GetBloggerInformationById = ROADSHOW_API_DOMAIN + "q_blogger.php";
	
	/**
	 * Get Blog Post by Blogger Id 
	 */
	static final String GetBlogPostByBloggerId = ROADSHOW_API_DOMAIN + "q_blogs.php";
	
	/**
	 * Get Blog Detail by Id
	 */
	static final String GetBlogDetailById = ROADSHOW_API_DOMAIN + "q_blogdetailbyid.php";
	
	/**
	 * The blogger bookmark, bookmark list and view endpoints use the 8080 IPOSCSL base. The blog
	 * reads above them use the roadshow base.
	 */
	static final String BookmarkBlogger = IPOSCSL_API_DOMAIN + "blog/bookmark.is";
	
	/**
	 * Same 8080 base and blog path as BookmarkBlogger.
	 */
	static final String GetBookmarkBlogger = IPOSCSL_API_DOMAIN + "blog/get_bookmark.is";
	
	/**
	 * Same 8080 base and blog path as BookmarkBlogger.
	 */
	static final String ViewBlogger = IPOSCSL_API_DOMAIN + "blog/view.is";
	
//********************************************* TOP POST ******************************
	static final String GetTopPost = ROADSHOW_API_DOMAIN + "q_top_posts.php";
	
//******************************************** HKTOP10 ******************************	
	/**
	 * Get HKTop10 Posts by Category
	 */
	static final String GetHKTop10PostByCategory = ROADSHOW_API_DOMAIN + "q_k2category_2.php";
	
	/**
	 * Get HKTop10 Information by Id
	 */
	static final String GetHKTop10InfoById = ROADSHOW_API_DOMAIN + "q_k2cat_detailbyid.php";
	
	/**
	 * Get HKTop10 Detail by Id
	 */
	static final String GetHKTop10DetailById = ROADSHOW_API_DOMAIN + "q_k2hk10_detailbyid.php";
	
	/**
	 * Vote HK Top 10
	 */
	static final String VoteHKTop10 = IPOSCSL_API_DOMAIN + "hktop10/vote.is";
	
	/**
	 * Get HK Top 10 Vote Result
	 */
	static final String GetHKTop10VoteResult = IPOSCSL_API_DOMAIN + "hktop10/get_vote_result.is";
	
	/**
	 * Get HK Top 10 User Vote
	 */
	static final String GetHKTop10UserVote = IPOSCSL_API_DOMAIN + "hktop10/get_user_vote.is";
	
//********************************************** Coupon ******************************
	/**
	 * Get All Coupons
	 */
	static final String GetCoupon = IPOSCSL_API_DOMAIN + "coupon/get_coupon.is";
	
	/**
	 * Unlock Coupon
	 */
	static final String UnlockCoupon = IPOSCSL_API_DOMAIN + "coupon/unlock_coupon.is?";
	
	/**
	 * Get Number Of New Coupon
	 */
	static final String GetNumberOfNewCoupon = IPOSCSL_API_DOMAIN + "coupon/get_number_new_coupon.is";
	
	/**
	 * Redeem Coupon
	 */
	static final String RedeemCoupon = IPOSCSL_API_DOMAIN + "coupon/redeem.is";
	
	/**
	 * Bookmark Coupon
	 */
	static final String BookmarkCoupon = IPOSCSL_API_DOMAIN + "coupon/bookmark.is";
	
	/**
	 * Get User Valid Coupon
	 */
	static final String GetUserValidCoupon = IPOSCSL_API_DOMAIN + "coupon/get_user_valid_coupon.is";
	
	
//	********************************************** Food Map ******************************	
	/**
	 * Create Food Map
	 */
	static final String CreateFoodMap = IPOSCSL_API_DOMAIN + "foodprint/create_foodprint.is";
	
	/**
	 * Update Food Map
	 */
	static final String UpdateFoodMap = IPOSCSL_API_DOMAIN + "foodprint/update_foodprint.is";
	
	/**
	 * Delete Food Map
	 */
	static final String DeleteFoodMap = IPOSCSL_API_DOMAIN + "foodprint/delete_foodprint.is";
	
	/**
	 * Get Food Map List
	 */
	static final String GetFoodMap = IPOSCSL_API_DOMAIN + "foodprint/get_foodprint.is?";
	
	/**
	 * Get Food Map Restaurant List
	 */
	static final String GetFoodMapRestaurant = IPOSCSL_API_DOMAIN + "foodprint/get_foodprint_restaurant.is";
	
	/**
	 * Update Food Map Restaurant
	 */
	static final String UpdateFoodMapRestaurant = IPOSCSL_API_DOMAIN + "foodprint/update_foodprint_restaurant.is";
	
	/**
	 * Get Restaurant Follower
	 */
	static final String GetRestaurantFollower = IPOSCSL_API_DOMAIN + "foodprint/get_restaurant_follower.is";
	
	/**
	 * Get Restaurant Follower Num
	 */
	static final String GetRestaurantFollowerNum = IPOSCSL_API_DOMAIN + "foodprint/get_restaurant_follower_num.is";
	
	/**
	 * Get Food Map Star List
	 */
	static final String GetFoodMapStarList = IPOSCSL_API_DOMAIN + "foodprint/get_foodprint_star_list.is";

	/**
	 * Get Friend Food Map
	 */
	static final String GetFriendFoodMap = IPOSCSL_API_DOMAIN + "foodprint/get_friend_foodprint.is";
	
	/**
	 * Get Star Food Map
	 */
	static final String GetStarFoodMap = IPOSCSL_API_DOMAIN + "foodprint/get_star_foodprint.is";
	
	/**
	 * BookMark Friend Food Map
	 */
	static final String BookMarkFriendFoodMap =IPOSCSL_API_DOMAIN + "foodprint/bookmark_friend_foodprint.is";

	/**
	 * BookMark Star Food Map
	 */
	static final String BookMarkStarFoodMap =IPOSCSL_API_DOMAIN + "foodprint/bookmark_star_foodprint.is";
	
	/**
	 * Get Bookmark Food Map
	 */
	static final String GetBookmarkerFoodMap =IPOSCSL_API_DOMAIN + "foodprint/get_bookmarked_foodprint.is";

	/**
	 * Facebook login sits under the foodprint path on the 8080 base. It is separate from
	 * facebookRegistration, which is on the 9080 base.
	 */
	static final String LoginFacebook = IPOSCSL_API_DOMAIN + "foodprint/login_facebook.is";
	
	/**
	 * Same 8080 foodprint path as the other food map endpoints.
	 */
	static final String GetRestaurantFoodMap = IPOSCSL_API_DOMAIN + "foodprint/get_restaurant_foodprint.is";

	/**
	 * Same 8080 foodprint path as the other food map endpoints.
	 */
	static final String GetStarFollower = IPOSCSL_API_DOMAIN + "foodprint/get_star_follower.is";

	/**
	 * Uses the push path on the 8080 base, although it is grouped with the food map endpoints.
	 */
	static final String SetPushType = IPOSCSL_API_DOMAIN + "push/set_pushnotification.is";

	
//	********************************************* Gathering *****************************
	
	static final String CreateInvitation = IPOSCSL_API_DOMAIN + "gathering/create_gathering.is";
	/**
	 * The gathering endpoints in this group use the 8080 base with .is paths. They are separate
	 * from the index.php gathering routes on the 9080 base further down.
	 */
	static final String UpdateInvitation = IPOSCSL_API_DOMAIN + "gathering/update_gathering.is";
	/**
	 * Same 8080 gathering path as UpdateInvitation.
	 */
	static final String CancelInvitation = IPOSCSL_API_DOMAIN + "gathering/cancel_gathering.is";
	/**
	 * Same 8080 gathering path as UpdateInvitation.
	 */
	static final String DeleteInvitation = IPOSCSL_API_DOMAIN + "gathering/delete_gathering.is";
	/**
	 * Same 8080 gathering path as UpdateInvitation.
	 */
	static final String GetInvitationList = IPOSCSL_API_DOMAIN + "gathering/get_gathering_list.is";
	/**
	 * Same 8080 gathering path as UpdateInvitation.
	 */
	static final String GetInvitationDetail = IPOSCSL_API_DOMAIN + "gathering/get_gathering_detail.is";
	/**
	 * Same 8080 gathering path as UpdateInvitation.
	 */
	static final String UpdateInvitationStatus = IPOSCSL_API_DOMAIN + "gathering/update_gathering_status.is";
	/**
	 * Grouped with gathering but uses the foodprint path on the 8080 base.
	 */
	static final String GetFoodMapFriendList = IPOSCSL_API_DOMAIN + "foodprint/get_foodprint_friend_list.is";
	
//	********************************************** Life *******************************
	static final String GetLifeSpecial = ROADSHOW_API_DOMAIN + "q_life_special.php";
	/**
	 * Served from the roadshow base like GetLifeSpecial.
	 */
	static final String GetCompanyInfo = ROADSHOW_API_DOMAIN + "q_company_info.php";
	
	/**
	 * Push registration uses the auth path on the 8080 base. It is distinct from SetPushType,
	 * which uses the push path.
	 */
	static final String RegisterPush = IPOSCSL_API_DOMAIN + "auth/register_push.is";
	
//	**************************************Food BUS*****************************
	//Get criterias
	static final String GetFoodCriterias = ROADSHOW_API_DOMAIN + "q_food_search_criteria.php";
	//Get BUS stops
	static final String GetBusStops = IPOSCSL_API_DOMAIN + "kmb/search_bustops.is";
	//Get nearby restaurants
	static final String GetNearbyRestaurants = ROADSHOW_API_DOMAIN + "q_food_nearby_restaurants.php";
	//Search bus route nearby
	static final String SearchBusRouteNearby = IPOSCSL_API_DOMAIN + "kmb/search_route.is";
	//Get all bus stops
	static final String GetAllRouteStop = IPOSCSL_API_DOMAIN + "kmb/get_bustops.is";
	//Search bus route
	static final String SearchBusRoute = IPOSCSL_API_DOMAIN + "kmb/point_to_point.is";
	//Search restaurant by criterias
	static final String GetRestaurantsByCriterias = ROADSHOW_API_DOMAIN + "q_food_search_restaurant.php";
	//View Restaurant By Id
	static final String GetRestaurantDetailById = ROADSHOW_API_DOMAIN + "q_food_restaurant_detailbyid.php";
	
	
	
	
	
	
	
	
//	***************************** HK2Gathering *****************************************
	/**
	 * Get Gathering List
	 */
	static final String GetGatheringList = IPOSCSL_NEW_API_DOMAIN + "gather/index.php?r=api/gathering/getList";
	/**
	 * Create Gathering
	 */
	static final String CreateGathering = IPOSCSL_NEW_API_DOMAIN + "gather/index.php?r=api/gathering/createGathering";
	/**
	 * Edit Gathering
	 */
	static final String EditGathering = IPOSCSL_NEW_API_DOMAIN + "gather/index.php?r=api/gathering/editGathering";
	/**
	 * Add Friends to gathering
	 */
	static final String AddFriendToGathering = IPOSCSL_NEW_API_DOMAIN + "gather/index.php?r=api/gathering/addFriends";
	
	/**
	 * Get Gathering Detail
	 */
	static final String GetGatheringDetail = IPOSCSL_NEW_API_DOMAIN + "gather/index.php?r=api/gathering/getGatheringDetail";
	/**
	 * Reply
	 */
	static final String ReplyGathering = IPOSCSL_NEW_API_DOMAIN + "gather/index.php?r=api/gathering/reply";
	/**
	 * Get Friend's Feed Unit
	 */
	static final String GetFriendFeed = IPOSCSL_NEW_API_DOMAIN + "gather/index.php?r=api/gathering/getFeeds";
	
	/**
	 * Like Gathering Feed
	 */
	static final String likeFeed = IPOSCSL_NEW_API_DOMAIN + "gather/index.php?r=api/gathering/likeBlog";
	
	/**
	 * Get Cover Image by Maincategory
	 */
	static final String getMainCatThumbnail = IPOSCSL_NEW_API_DOMAIN + "gather/index.php?r=api/gathering/getCover";
	
	/**
	 * Register Account
	 */
	static final String Register = IPOSCSL_NEW_API_DOMAIN + "gather/index.php?r=api/member/register";
	/**
	 * Login Account
	 */
	static final String Login = IPOSCSL_NEW_API_DOMAIN + "gather/index.php?r=api/member/login";
	/**
	 * Forgot Password
	 */
	static final String ForgotPassword = IPOSCSL_NEW_API_DOMAIN + "gather/index.php?r=api/member/forgotPassword";
	/**
	 * Get Profile
	 */
	static final String GetProfile = IPOSCSL_NEW_API_DOMAIN + "gather/index.php?r=api/member/getProfile";
	/**
	 * Update FBID to account
	 */
	static final String UpdateFBID = IPOSCSL_NEW_API_DOMAIN + "gather/index.php?r=api/member/updateFb";
	/**
	 * Update Profile
	 */
	static final String UpdateProfile = IPOSCSL_NEW_API_DOMAIN + "gather/index.php?r=api/member/updateProfile";
	/**
	 * Facebook Login / Reg
	 */
	static final String facebookRegistration = IPOSCSL_NEW_API_DOMAIN + "gather/index.php?r=api/member/fbRegLogin";
	
	

	/**
	 * Returns two independent draws from 0 to 9998 joined as decimal text without zero padding, so
	 * the result is 2 to 8 digits long. For example, 42 and 7 give "427". Different pairs can
	 * yield the same text: 12 with 3 and 1 with 23 both give "123". The value is random, not
	 * unique.
	 */
	static String getRandomPreventCachingnNumber(){
		return String.valueOf(new SecureRandom().nextInt(9999))+String.valueOf(new SecureRandom().nextInt(9999));  
	}
	static String getPassword(){
		return "YOUR_API_PASSWORD";
	}
}
