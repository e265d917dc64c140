/*
 * Shows one related restaurant as a tappable row. The caller supplies the restaurant and,
 * optionally, an analytics category and label. A tap sends a click event and opens the restaurant
 * detail screen, with the restaurant attached as a serializable extra. Every constructor inflates
 * the layout, but view lookup and the click handler are set up only outside the layout editor.
 */
package com.pellavik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.food.RestaurantDetailActivity;

public class RelatedRestaurant extends RelativeLayout {

    private TextView mRestaurantNameTextView;

    private DataObjectManager.Restaurant mRestaurant;

    private String mGALabel;
    private String mGCategory;

    public RelatedRestaurant(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init();
    }

    public RelatedRestaurant(Context context, AttributeSet attrs) {

        super(context, attrs);

        init();
    }

    public RelatedRestaurant(Context context) {

        super(context);

        init();
    }

    /**
     * Inflates the row layout into this view itself. In edit mode it stops there, so
     * mRestaurantNameTextView stays null.
     */
    private void init() {

        inflate(getContext(), R.layout.component_related_restaurant, this);

        if (!isInEditMode()) {

            connectViews();

            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Taps before setRestaurant has been called do nothing.
                    if (mRestaurant != null) {

                        // The event is sent only when both values from setGAContent are set. For
                        // example, category "Food" and label "Noodles" send action "Click",
                        // category "Food" and label "Cat_Noodles".
                        if (mGCategory != null && mGALabel != null)
                            GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", mGCategory, new StringBuilder("Cat_").append(mGALabel).toString());

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("restaurant", mRestaurant);

                        Intent intent = new Intent();
                        intent.setClass(getContext(), RestaurantDetailActivity.class);
                        intent.putExtras(bundle);

                        // The cast needs the view to have an Activity context. Any exception from
                        // the cast or the start is caught and only printed.
                        try {

                            ((Activity) getContext()).startActivity(intent);

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void connectViews() {

        mRestaurantNameTextView = (TextView) findViewById(R.id.text_detail_related_post);
    }

    /**
     * Needs the views connected by init and a non-null restaurant, because its name is read at
     * once.
     */
    public void setRestaurant(DataObjectManager.Restaurant restaurant) {

        this.mRestaurant = restaurant;
        mRestaurantNameTextView.setText(restaurant.name);
    }

    /**
     * Only stores the values, which are read on the next tap, so it may be called before or after
     * setRestaurant.
     */
    public void setGAContent(String category, String label) {

        this.mGALabel = label;
        this.mGCategory = category;
    }
}
