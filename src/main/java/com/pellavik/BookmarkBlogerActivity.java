/*
 * Screen that hosts a ProfileListFragment for the "blog" category, marked as a first open, with a
 * tick button that closes it. Closing goes through the overridden finish, which always clears the
 * first-open-app flag and launches the walk-through tutorial before the activity ends.
 */
package com.pellavik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.fenvolor.AppApplication;
import com.pellavik.tutorial.WalkThroughTutorialActivity;

public class BookmarkBlogerActivity extends FragmentActivity {
	private ImageView btn_tick;
    private Fragment mBookmarkBlogerFragment;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark_bloger);
		
		connectViews();
		
		mBookmarkBlogerFragment = new ProfileListFragment();
		try {
			// startFragment declares Exception, so failures are caught and printed here.
			startFragment(mBookmarkBlogerFragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void connectViews() {
        	btn_tick = (ImageView) findViewById(R.id.btn_tick);
        	btn_tick.setOnClickListener(new View.OnClickListener() {				
    			@Override
				public void onClick(View v) {
    				finish();
    			}
    		});
	}

	public void startFragment(Fragment fragment) throws Exception {
		if (fragment != null) {
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			
			Bundle bundle = new Bundle();
			bundle.putString("category_key", "blog");
			bundle.putBoolean("first_open", true);
			// Overwrites any arguments the fragment already had with the blog category and
			// first_open set to true.
			fragment.setArguments(bundle);
			
			mBookmarkBlogerFragment = fragment;
			// replace removes whatever fragment was in the container before.
			t.replace(R.id.fl_bookmark_bloger_fragment_container, mBookmarkBlogerFragment);
			t.commit();

		}
	}
	
	private void toTutorial() {
		AppApplication.sPreferences.setFirstOpenApp(false);
		Intent intent = new Intent();
		intent.setClass(this, WalkThroughTutorialActivity.class);
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void finish() {
		// Any finish, whether from the tick button or another caller, opens the tutorial first.
		toTutorial();
		super.finish();
	}
}
