/*
 * Shows a list of posts as flippable cards inside a FlipView, taking its data from
 * BasePostFragment's getPosts(). When posts are present, onActivityCreated sets the flip
 * behaviour, loads the posts into a lazily created PostCardviewAdapter and may show a tutorial
 * overlay. The overlay appears only while the cardview-tutorial preference is set. The first touch
 * on it clears that preference and fades it out over one second. Card taps are passed to
 * onPostClicked with the tapped PostItem.
 */
package com.pellavik;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.fenvolor.AppApplication;
import com.pellavik.adapters.PostCardviewAdapter;
import com.pellavik.apis.DataObjectManager;

import java.util.ArrayList;

import se.emilsjolander.flipview.FlipView;
import se.emilsjolander.flipview.OverFlipMode;

public class PostCardviewFragment extends BasePostFragment {

    //Banner ad
    private PublisherAdRequest adRequest;
    private PublisherAdView mAdView;

    //Flipview
    private FlipView mFlipView;
    private PostCardviewAdapter mPostCardviewAdapter;

    //Tutorial
    private RelativeLayout mTutorialLayout;
    private ImageView mTutorialImageView;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_post_cardview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The superclass call comes first so that getPosts() and the views bound in connectViews
        // are available below.
        super.onActivityCreated(savedInstanceState);

        // Get callback data
        if(getPosts()!=null){
            initialFlipview();

            setPost(getPosts().posts);

            // Called after setPost, so the overlay appears on top of cards that are already
            // populated.
            showCardviewTutorial(); //Show cardview tutorial automatically for one time only
        }
    }

    @Override
    public void onResume(){
        super.onResume();


    }

    @Override
    public void onPause(){
        super.onPause();


    }

    @Override
    protected void connectViews() {
        mFlipView = (FlipView)findViewById(R.id.flipview_post);
        mTutorialLayout = (RelativeLayout)findViewById(R.id.rl_tutorial);
    }

    /**
     * Show the first cardview tutorial
     */
    private void showCardviewTutorial(){
        // The preference stays true until hideCardviewTutorial clears it, so the overlay appears
        // on every visit until the user first touches it.
        if(AppApplication.sPreferences.isCardviewTutorial()){
            mTutorialLayout.setVisibility(View.VISIBLE);
            // Any failure to cast or start the frame animation is swallowed, so the overlay is
            // still shown without the animation.
            try{
                ((AnimationDrawable)mTutorialImageView.getDrawable()).start();
            } catch (Exception e){

            }
            mTutorialLayout.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The listener removes itself on the first touch, so more touches during the
                    // one-second fade do not start another fade; returning false leaves the event
                    // unconsumed.
                    mTutorialLayout.setOnTouchListener(null);
                    hideCardviewTutorial();
                    return false;
                }
            });
        }
    }

    /**
     * Hide the first cardview tutorial
     */
    private void hideCardviewTutorial(){
        // The flag is cleared before the fade starts, so the tutorial stays off even if the
        // animation is interrupted.
        AppApplication.sPreferences.setCardviewTutorial(false); //Prevent further show tutorial
        //Turn off tutorial
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The layout is hidden only when the fade ends, so the fade stays visible; until
                // then the overlay still covers the cards.
                mTutorialLayout.setVisibility(View.GONE);
            }

        });
        mTutorialLayout.startAnimation(alphaAnimation);
    }

    private void initialFlipview(){

        // RUBBER_BAND lets a flip past the first or last card stretch and then spring back,
        // instead of stopping dead.
        mFlipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
    }

    /**
     * Set posts into fragment and showing
     *
     * @param posts Array posts
     */
    protected void setPost(final ArrayList<DataObjectManager.PostItem> posts){
        //Create adapter
        if(mPostCardviewAdapter == null){

            // The adapter is created once; later setPost calls reuse it and only swap its data and
            // post type.
            mPostCardviewAdapter = new PostCardviewAdapter(getActivity());
            mPostCardviewAdapter.setOnPageItemClickListener(new PostCardviewAdapter.OnPageItemClickListener(){
                @Override
                public void onItemClicked(int position) {
                    // The adapter position is mapped back to its PostItem, so the base class
                    // handles the click with the real post.
                    onPostClicked((DataObjectManager.PostItem) mPostCardviewAdapter.getItem(position));
                }
            });
            //Setting flipview
            mFlipView.setAdapter(mPostCardviewAdapter);

        }

        //Set content to cardview
        String category = getCategoryKey();
        // The category key from the base class is set before the data, so the cards are laid out
        // for that post type.
        mPostCardviewAdapter.setPostType(category);
        mPostCardviewAdapter.setDataList(posts);
        // Needed after every data swap, or the FlipView keeps showing the previous cards.
        mPostCardviewAdapter.notifyDataSetChanged();
    }


}
