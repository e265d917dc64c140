/*
 * Shows a menu of six category shortcuts plus a close button, each shortcut's thumbnail filled in
 * from the network. onCreateView binds the views, registers the fragment for every click and
 * starts a task for the thumbnail URLs; each returned URL is loaded by a cached-image task into
 * the image at the same position. A click sends an analytics event, builds a MainCategory and
 * passes it to toCategory, which packs a bundle and hands it to MainActivity; then the dialog
 * closes.
 */
package com.pellavik.dialog;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.MainActivity;
import com.pellavik.R;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.menu.Categories.MainCategory;

import java.util.ArrayList;

public class PickMainCategoryDialog extends DialogFragment implements
		OnClickListener {
	private ImageView btn_close;
	ViewGroup btn_eat;
	ViewGroup btn_entertain;
	ViewGroup btn_blog;
	ViewGroup btn_trend;
	ViewGroup btn_coupon;
	ViewGroup btn_life;

	/**
	 * Holds the six images in the order eat, entertain, blog, trend, coupon, life; the thumbnail
	 * URLs are matched to it by index.
	 */
	private ArrayList<ImageView> imgList;
	private ImageView img_eat, img_entertain, img_blog, img_trend, img_coupon,
			img_life;

	private ConnectionManager.GetMainCatThumbnailTask mGetMainCatThumbnailTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_pick_main_category,
				container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog()
				.getWindow()
				.setBackgroundDrawable(
						new ColorDrawable(getActivity().getResources().getColor(
								R.color.bg_black_80_alpha)));

		// Order matters: connectView sets the fields and the list that the two calls after it use.
		this.connectView(view);
		this.setOnClickListener();
		this.getThumbnail();
		return view;
	}

	public void connectView(View rootView) {
		this.btn_close = (ImageView) rootView.findViewById(R.id.btn_close);
		this.btn_eat = (ViewGroup) rootView.findViewById(R.id.btn_eat);
		this.btn_entertain = (ViewGroup) rootView
				.findViewById(R.id.btn_entertain);
		this.btn_blog = (ViewGroup) rootView.findViewById(R.id.btn_blog);
		this.btn_trend = (ViewGroup) rootView.findViewById(R.id.btn_trend);
		this.btn_coupon = (ViewGroup) rootView.findViewById(R.id.btn_coupon);
		this.btn_life = (ViewGroup) rootView.findViewById(R.id.btn_life);

		this.imgList = new ArrayList<ImageView>();

		this.img_eat = (ImageView) rootView.findViewById(R.id.img_eat);
		this.imgList.add(img_eat);
		this.img_entertain = (ImageView) rootView
				.findViewById(R.id.img_entertain);
		this.imgList.add(img_entertain);
		this.img_blog = (ImageView) rootView.findViewById(R.id.img_blog);
		this.imgList.add(img_blog);
		this.img_trend = (ImageView) rootView.findViewById(R.id.img_trend);
		this.imgList.add(img_trend);
		this.img_coupon = (ImageView) rootView.findViewById(R.id.img_coupon);
		this.imgList.add(img_coupon);
		this.img_life = (ImageView) rootView.findViewById(R.id.img_life);
		this.imgList.add(img_life);
	}

	public void setOnClickListener() {
		this.btn_close.setOnClickListener(this);
		this.btn_eat.setOnClickListener(this);
		this.btn_entertain.setOnClickListener(this);
		this.btn_blog.setOnClickListener(this);
		this.btn_trend.setOnClickListener(this);
		this.btn_coupon.setOnClickListener(this);
		this.btn_life.setOnClickListener(this);
	}

	public void getThumbnail() {
		this.mGetMainCatThumbnailTask = new ConnectionManager.GetMainCatThumbnailTask() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				super.onPostExecute(result);
				// A null list leaves every image unchanged; otherwise URL i goes to imgList entry
				// i, so the first URL fills the eat image and the sixth the life image.
				if (result != null) {
					for (int i = 0; i < result.size(); i++) {
						PickMainCategoryDialog.this.getImage(result.get(i),
								imgList.get(i));
					}
				}
			}
		};
		this.mGetMainCatThumbnailTask.startTask();
	}

	/**
	 * One task per image; an image whose bitmap comes back null keeps whatever it showed before.
	 */
	private void getImage(String url, final ImageView img) {
		BaseNetworkManager.GetCachedImageTask getCachedImageTask = new BaseNetworkManager.GetCachedImageTask(
				this.getActivity(), url) {

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				if (result != null)
					img.setImageBitmap(result);
			}
		};

		getCachedImageTask.startTask();
	}

	/**
	 * Puts the category's id under category_key, its all-id under category_id and its name under
	 * category_name_large, then logs the selection with the name, whether or not showPage
	 * navigated.
	 */
	public void toCategory(MainCategory mainCategory) {
		Bundle bundle = new Bundle();
		bundle.putString("category_key", mainCategory.getId());
		bundle.putString("category_id", mainCategory.getCatAllId());
		bundle.putString("category_name_large", mainCategory.getName());
		this.showPage(bundle);
		GRTrackingManager.logEvent(this.getActivity(), "Section (SubCat) Selected",
				GRTrackingManager.getFlurryMap("Sub-Category", mainCategory.getName()));
	}

	private void showPage(Bundle bundle) {
		// Outside MainActivity the bundle is dropped and no page changes.
		if (this.getActivity() instanceof MainActivity) {
			// Only a category whose id equals this text goes to the coupon page, with its own
			// tracking event; any other id refreshes the main content with the bundle. showContent
			// runs in both cases.
			if (bundle.getString("category_key").equals("一路著數")) {
				GRTrackingManager.logEvent(this.getActivity(),
						"Coupon Section Selected",
						GRTrackingManager.getFlurryMap("Section", "Menu"));
				((MainActivity) this.getActivity()).toCoupon();
			} else {
				((MainActivity) this.getActivity()).refreshContent(bundle);
			}
			((MainActivity) this.getActivity()).showContent();
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch but close first sends a click event for its shortcut, then navigates, then
		// dismisses; the close button only dismisses.
		if (v == this.btn_close) {
			this.getDialog().dismiss();
			// 飲食在線
		} else if (v == this.btn_eat) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
					"MainMenu", "ShortCut_飲食在線");
			// Each shortcut passes three constructor values; the coupon and life shortcuts pass
			// null as the third.
			this.toCategory(new MainCategory("food", "飲食在線", "455"));
			this.getDialog().dismiss();
			// 流行當道
		} else if (v == this.btn_entertain) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
					"MainMenu", "ShortCut_流行當道");
			this.toCategory(new MainCategory("流行當道", "流行當道", "22"));
			this.getDialog().dismiss();
			// 博客巡行
		} else if (v == this.btn_blog) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
					"MainMenu", "ShortCut_博客巡行");
			this.toCategory(new MainCategory("blog", "博客巡行", "0"));
			this.getDialog().dismiss();
			// 香港十大
		} else if (v == this.btn_trend) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
					"MainMenu", "ShortCut_香港十大");
			this.toCategory(new MainCategory("香港十大", "香港十大", "21"));
			this.getDialog().dismiss();
			// 一路著數
		} else if (v == this.btn_coupon) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
					"MainMenu", "ShortCut_一路著數");
			// The text passed here matches the one showPage checks for the coupon page.
			this.toCategory(new MainCategory("一路著數", "一路著數", null));
			this.getDialog().dismiss();
			// 生活別冊
		} else if (v == this.btn_life) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
					"MainMenu", "ShortCut_生活別冊");
			this.toCategory(new MainCategory("生活別冊", "生活別冊", null));
			this.getDialog().dismiss();
		}
	}
}
