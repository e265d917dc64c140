/*
 * Profile post list for one blogger, with a follow button added. When the posts are a BloggerPost,
 * the blogger becomes the profile, and the button's selected state shows whether it is bookmarked.
 * Tapping the button sends a bookmark request; on success it flips the local flag and opens
 * BloggerFollowPopupActivity. A new tap or onDestroy cancels any pending request, so at most one
 * runs at a time.
 */
package com.pellavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.fenvolor.AppApplication;
import com.fenvolor.analytics.GRTrackingManager;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;

public class BloggerPostFragment extends ProfilePostFragment {

	private Button mFollowButton;

	private ConnectionManager.BookmarkBloggerTask mBookmarkBloggerTask;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_post_blogger;
	}
	
	@Override
	protected void connectViews() {
		super.connectViews();
		mFollowButton = (Button) findViewById(R.id.btn_follow);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Posts of other types leave the profile and follow button unset.
		if (getPosts() instanceof DataObjectManager.BloggerPost) {
			DataObjectManager.BloggerPost bloggerPost = (DataObjectManager.BloggerPost) getPosts();
			setProfile(bloggerPost.blogger);
		}
	}
	
	@Override
	protected void initialProfileView() {
		super.initialProfileView();
		getPostListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// List positions are shifted by one, so tapping position 3 opens adapter item 2.
				onDetailPostClicked(getPostListviewAdapter().getItem(position - 1));
			}
		});
	}
	
	protected void onDetailPostClicked(DataObjectManager.PostItem item) {
		// Only a DetailActivity host opens the tapped post; anywhere else the tap does nothing.
		if (getActivity() instanceof DetailActivity) {
			((DetailActivity)getActivity()).toDetail(item);
		}
	}
	
	@Override
	protected void setProfile(final DataObjectManager.Profile profile) {
		super.setProfile(profile);
		// The profile must be a Blogger, since it is cast here and in the click handler.
		setFollowButton(((DataObjectManager.Blogger)profile).isBookmarked);
		mFollowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookmarkBlogger(v, (DataObjectManager.Blogger) profile);
			}
		});
	}

	protected void setFollowButton(boolean toActive) {
		mFollowButton.setSelected(toActive);
	}
	
	private void bookmarkBlogger(final View view, final DataObjectManager.Blogger blogger) {
		String event;
		// The analytics event names the action about to happen, judged by the state before the
		// request.
		if (blogger.isBookmarked) {
			event = "Cancel Blogger Bookmark";
		} else {
			event = "Bookmark Blogger";
		}
		
		if (event != null) {
			GRTrackingManager.logEvent(getActivity(), event, GRTrackingManager.getFlurryMap("Article", blogger.name));
		}
		
		// Cancelling the pending request keeps an older result from flipping the flag after a
		// newer tap.
		if (mBookmarkBloggerTask != null) {
			mBookmarkBloggerTask.cancelTask();
			mBookmarkBloggerTask = null;
		}
		// The user is identified by email when logged in and by device UDID otherwise. The last
		// argument is the requested new state, the opposite of the current one.
		mBookmarkBloggerTask = new ConnectionManager.BookmarkBloggerTask(AppApplication.sPreferences.isLogin() ? AppApplication.sPreferences.getUserEmail() : AppApplication.sPreferences.getUDID(), blogger.id, !blogger.isBookmarked) {
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					// Flag and button change only after success; a false result leaves both as
					// they were.
					blogger.isBookmarked = !blogger.isBookmarked;
					view.setSelected(blogger.isBookmarked);
					// If the fragment is detached by now, the flag is still updated but no popup
					// opens.
					if (getActivity() == null) {
						return;
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("blogger", blogger);
					
					Intent intent = new Intent();
					intent.setClass(getActivity(), BloggerFollowPopupActivity.class);
					intent.putExtras(bundle);
					
					try {
						getActivity().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		mBookmarkBloggerTask.startTask();
	}

	@Override
	public void onDestroy() {
		if (mBookmarkBloggerTask != null) {
			mBookmarkBloggerTask.cancelTask();
			mBookmarkBloggerTask = null;
		}
		super.onDestroy();
	}
}
