/*
 * Runs a first-launch tutorial in which a pager of text pages drives the matching screenshot and
 * page indicator. The eight text pages outnumber the seven screenshots by one. Swiping onto the
 * last text page hides the pager and shows an end screen. Tapping the end image plays an
 * animation; after two seconds it clears the first-open preference and finishes the activity. The
 * setup steps in onCreate use view fields assigned in connectViews, so those views must be bound
 * before the steps run.
 */
package com.pellavik.tutorial;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvolor.AppApplication;
import com.fenvolor.base.BaseActivity;
import com.pellavik.R;
import com.pellavik.adapters.TutorialTextPageAdapter;
import com.pellavik.util.PageIndicator;

import java.util.ArrayList;

public class WalkThroughTutorialActivity extends BaseActivity{

    /**
     * Matches the length of screenShotRes and the indicator count. The text list has one more
     * entry, so pager position 7 is the trigger for the end screen.
     */
    private static final int NUM_OF_TUTORIAL_PAGE = 7;

    private RelativeLayout mScreenShotLayout;
    private ImageView mScreenShotImageView;

    private RelativeLayout mTutorialEndLayout;
    private ImageView mTutorialEndImageView;

    private PageIndicator mPageIndicator;

    private ViewPager mTextViewPager;

    private TutorialTextPageAdapter mTutorialTextPageAdapter;

    /**
     * Indexed by pager position 0 to 6; onPageSelected guards the index so position 7 never reads
     * past the end.
     */
    private int[] screenShotRes = {R.drawable.tutorial_img_android_1, R.drawable.tutorial_img_android_2, R.drawable.tutorial_img_android_3,
    R.drawable.tutorial_img_android_4, R.drawable.tutorial_img_android_5, R.drawable.tutorial_img_android_6, R.drawable.tutorial_img_android_7};

    /**
     * Filled by initialTutorial and handed to the adapter, whose page count it decides.
     */
    private ArrayList<String> mTutorialTextList = new ArrayList<>();

    @Override
    protected void setTextLang() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_walk_through_tutorial;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setPagerAdapter, which would otherwise hand the adapter an empty list.
        initialTutorial();

        initialScreenShot();

        initialPageIndicator();

        initialViewPager();

        initialTutorialEnd();

        setPagerAdapter(mTutorialTextList);
    }

    @Override
    protected void onDestroy() {
        // Clearing the drawable drops the image view's reference to the end animation as the
        // activity is torn down.
        mTutorialEndImageView.setImageDrawable(null);
        mTutorialEndImageView = null;
        super.onDestroy();
    }

    @Override
    protected void connectViews() {
        mScreenShotLayout = (RelativeLayout)findViewById(R.id.rl_tutorial_screen_shot);
        mScreenShotImageView = (ImageView)findViewById(R.id.img_tutorial_screen_shots);

        mTutorialEndLayout = (RelativeLayout)findViewById(R.id.rl_tutorial_end);
        mTutorialEndImageView = (ImageView)findViewById(R.id.img_tutorial_end);

        mPageIndicator = (PageIndicator)findViewById(R.id.page_indicator_tutorial);

        mTextViewPager = (ViewPager)findViewById(R.id.viewpager_tutorial_text);
    }

    /**
     * Eight strings against seven screenshots; the eighth page exists only to trigger the switch
     * to the end screen.
     */
    private void initialTutorial(){
        mTutorialTextList.add(getString(R.string.tutorial_1));
        mTutorialTextList.add(getString(R.string.tutorial_2));
        mTutorialTextList.add(getString(R.string.tutorial_3));
        mTutorialTextList.add(getString(R.string.tutorial_4));
        mTutorialTextList.add(getString(R.string.tutorial_5));
        mTutorialTextList.add(getString(R.string.tutorial_6));
        mTutorialTextList.add(getString(R.string.tutorial_7));
        mTutorialTextList.add(getString(R.string.tutorial_8));
    }

    private void initialScreenShot(){
        // Starts on the first screenshot so it agrees with indicator dot 0 and pager page 0.
        mScreenShotImageView.setImageResource(screenShotRes[0]);
    }

    private void initialPageIndicator(){
        mPageIndicator.setIndicatorCount(NUM_OF_TUTORIAL_PAGE);
        mPageIndicator.setIndicatorType(1);
        mPageIndicator.setIndicatorSpace(getResources().getDimension(R.dimen.featured_post_page_indicators_margin));
        mPageIndicator.setIndicatorDrawableId(R.drawable.icn_page_indicator_inactive, R.drawable.icn_page_indicator_active);
        mPageIndicator.setIndicatorSize(getResources().getDimension(R.dimen.featured_post_page_indicator_width),
                getResources().getDimension(R.dimen.featured_post_page_indicator_width));
        mPageIndicator.setIndicatorSeletion(0);
    }

    private void initialViewPager(){
        mTextViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: position 3 selects dot 3 and tutorial_img_android_4, while position 7
                // fails the test and takes the end-screen branch.
                if(position < NUM_OF_TUTORIAL_PAGE) {
                    mPageIndicator.setIndicatorSeletion(position);
                    mScreenShotImageView.setImageResource(screenShotRes[position]);
                }else{
                    // the text page after the last screenshot switches to the end screen
                    mPageIndicator.setVisibility(View.INVISIBLE);

                    mTextViewPager.setVisibility(View.INVISIBLE);
                    mScreenShotLayout.setVisibility(View.INVISIBLE);

                    // Nothing in this listener makes the pager, indicator or screenshot visible
                    // again, so the end screen stays once it is reached.
                    mTutorialEndLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initialTutorialEnd(){
        mTutorialEndImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image is set only on tap. The cast below requires tutorial_end to be an
                // animation drawable, or it throws ClassCastException.
                mTutorialEndImageView.setImageResource(R.drawable.tutorial_end);

                AnimationDrawable mAnimationDrawable = (AnimationDrawable)mTutorialEndImageView.getDrawable();
                mAnimationDrawable.start();

                // The Handler is created on the main thread, so the Runnable runs there after the
                // 2000 ms delay, which lets the animation play before the activity closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the first-open flag is done only here, so leaving the tutorial
                        // any other way leaves the flag unchanged.
                        AppApplication.sPreferences.setFirstOpenApp(false);
                        finish();
                    }
                }, 2000);
            }
        });
    }

    /**
     * The adapter is created and attached on the first call only; later calls just replace its
     * data and refresh the pages.
     */
    private void setPagerAdapter(ArrayList<String> dataList){
        if(mTutorialTextPageAdapter == null) {
            mTutorialTextPageAdapter = new TutorialTextPageAdapter(this);
            mTextViewPager.setAdapter(mTutorialTextPageAdapter);
        }
        mTutorialTextPageAdapter.setDataList(dataList);
        mTutorialTextPageAdapter.notifyDataSetChanged();
    }
}
