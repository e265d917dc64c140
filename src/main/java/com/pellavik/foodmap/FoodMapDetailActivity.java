/*
 * Hosts FoodMapDetailFragment on a whole page. onCreate sets a container layout, then
 * gotoFoodMapDetail wraps the "foodmap_item" extra in a new FoodMapDetailPost, passes it as the
 * fragment's "posts" argument and replaces the container's content with that fragment.
 */
package com.pellavik.foodmap;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;

public class FoodMapDetailActivity extends FragmentActivity {
	DataObjectManager.FoodMapDetailPost detailPost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whole_page_container);
		gotoFoodMapDetail();
	}

	public void gotoFoodMapDetail() {
		detailPost = new DataObjectManager.FoodMapDetailPost();

		// If the extra is missing, foodMapItem stays null and the post is still passed on.
		detailPost.foodMapItem = (DataObjectManager.FoodMapItem) getIntent().getSerializableExtra(
				"foodmap_item");
		Fragment foodMapDetailFragment = new FoodMapDetailFragment();

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putSerializable("posts", detailPost);
		foodMapDetailFragment.setArguments(bundle);
		transaction.replace(R.id.fragment_container, foodMapDetailFragment);

		transaction.commit();
	}
}
