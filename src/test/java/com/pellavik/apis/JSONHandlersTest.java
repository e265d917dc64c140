/*
 * Feeds reply strings straight into the parser methods of the JSONHandlers classes, with no
 * network. Failed replies must give null, false or the documented non-null value. The
 * GetAllCategoryHandler reply is merged with a fixed table of categories and local sub-categories.
 * Each list handler must create the element type that the screens cast to.
 */
package com.pellavik.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pellavik.apis.DataObjectManager.*;
import com.pellavik.apis.JSONHandlers.*;
import com.pellavik.menu.Categories;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONHandlersTest {

	@Test
	public void failedRepliesGiveNullOrTheNeverNullValue() {
		// Three failed replies: no body, an empty body, and an HTML error page instead of JSON.
		for (String bad : new String[] { null, "", "<html>500</html>" }) {
			assertNull(new GetAllCategoryHandler().parser(bad));
			assertNull(new GetFoodCriteriasHandler().parser(bad));
			assertNull(new GetRestaurantFollowersHandler().parser(bad));
			assertNull(new GetProfileHandler().parser(bad));
			assertNull(new GetRestaurantFollowerNumHandler().parser(bad));
			assertFalse(new SuccessHandler().parser(bad));
			assertFalse(new NewSuccessHandler().parser(bad));
			// Unlike the others, FacebookRegisterHandler never gives null, and GetBlogPostHandler
			// gives an object whose posts list is empty.
			assertNotNull(new FacebookRegisterHandler().parser(bad));
			assertTrue(new GetBlogPostHandler().parser(bad).posts.isEmpty());
		}
		// Well-formed JSON whose status is "fail" also counts as failure, so NewSuccessHandler
		// reads the status field and not just whether parsing worked.
		assertFalse(new NewSuccessHandler().parser("{\"status\":\"fail\",\"message\":\"x\"}"));
		assertTrue(new SuccessHandler().parser("{\"success\":true}"));
	}

	@Test
	public void categoriesFollowTheStaticTable() {
		// The reply names only three categories, and the trend category uses its display text
		// "流行當道" as its id.
		Categories categories = new GetAllCategoryHandler().parser("{\"data\":["
				+ "{\"id\":\"food\",\"subCategories\":[{\"id\":\"462\",\"name\":\"girls\",\"subSubCategories\":[]}]},"
				+ "{\"id\":\"blog\",\"subCategories\":[{\"id\":\"31\",\"name\":\"b\",\"subSubCategories\":[]}]},"
				+ "{\"id\":\"流行當道\",\"subCategories\":[{\"id\":\"23\",\"name\":\"t\","
				+ "\"subSubCategories\":[{\"id\":\"307\",\"name\":\"c\",\"isIce\":\"1\"}]}]}]}");

		String[] keys = { "food", "流行當道", "blog", "香港十大", "一路著數", "生活別冊", "facebook_map", "facebook_friends",
				"facebook_party", "food_map_detail", "foos_friend_detail", "food_party_detail", "food_map_following",
				"facebook_friend_map", "food_star_map", "food_star_map_detail" };
		// The result still holds all sixteen keys below, so the parser adds the categories the
		// reply lacks. Only presence and ids are checked, not order.
		assertEquals(keys.length, categories.size());
		for (String key : keys)
			assertEquals(key, categories.getCategory(key).getId());

		ArrayList<Categories.SubCategory> food = categories.getFoodCategory().getSubCategoryList();
		assertEquals("462", food.get(0).getId());
		// In food, the local CAT_ID_FOOD_STAR_LIST entry comes after the server's "462".
		assertEquals(Categories.CAT_ID_FOOD_STAR_LIST, food.get(1).getId());
		ArrayList<Categories.SubCategory> blog = categories.getBlogCategory().getSubCategoryList();
		// In blog, the local CAT_ID_BLOG_BLOGGER_LIST entry comes before the server's "31".
		assertEquals(Categories.CAT_ID_BLOG_BLOGGER_LIST, blog.get(0).getId());
		assertEquals("31", blog.get(1).getId());
		Categories.SubSubCategory cover = categories.getTrendCategory().getSubCategoryList().get(0)
				.getSubSubCategoryList().get(0);
		assertEquals("307", cover.getId());
		// The only flag on "307" is "isIce":"1", and isCoverflow must be true.
		assertTrue(cover.isCoverflow());
	}

	@Test
	public void listElementsHaveTheTypesTheScreensCast() {
		String profiles = "{\"data\":[{\"id\":\"7\",\"name\":\"n\",\"isBookmarked\":true,\"galleryCoverImage\":\"g\"}]}";
		// The same profile JSON goes to two handlers. The casts fail with ClassCastException if a
		// handler fills its list with another element type.
		Blogger blogger = (Blogger) new GetBloggersByCategoryHandler().parser(profiles).get(0);
		assertTrue(blogger.isBookmarked);
		FoodGirl girl = (FoodGirl) new GetFoodGirlsHandler().parser(profiles).get(0);
		assertEquals("g", girl.galleryCoverImage);

		FoodCriterias criterias = new GetFoodCriteriasHandler().parser("{\"data\":{"
				+ "\"prices\":[{\"id\":\"1\",\"name\":\"$50\",\"minValue\":0,\"maxValue\":50}],"
				+ "\"districts\":[{\"id\":\"2\",\"name\":\"HK\",\"names\":[{\"id\":\"3\",\"name\":\"Central\"}]}]}}");
		// maxValue is compared as the number 50, and a price element must cast to FoodPrice.
		assertEquals(50, ((FoodPrice) criterias.prices.get(0)).maxValue);
		// Districts keep their nested "names" list, so the test reaches two levels down.
		assertEquals("Central", criterias.districts.get(0).names.get(0).name);
	}
}
