/*
 * A page indicator with eleven dots: dot 0 is red and dots 1 to 10 are white. Each call to
 * setCurrentItem resizes and reskins every dot, making the current dot large, its direct
 * neighbours medium and all others small. The dots and the three pixel sizes are set up in init,
 * which skips all of this in the layout editor, so setCurrentItem depends on init having run
 * outside edit mode.
 */
package com.pellavik.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pellavik.R;

public class HKTop10PageIndicator extends FrameLayout {
    private View mIndicatorView;
    /**
     * Slot 0 holds the red dot and slots 1 to 10 the numbered white ones, filled by init in that
     * order.
     */
    private TextView[] mIndicatorTextViews = new TextView[11];

    /**
     * Dot edge lengths in pixels, read from dimension resources.
     */
    private int size_s;
    private int size_m;
    private int size_l;
    
    public HKTop10PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public HKTop10PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HKTop10PageIndicator(Context context) {
        super(context);
        init();
    }

    /**
     * Example: position 3 makes dot 3 large with text "3", dots 2 and 4 medium and the rest small.
     * Position 0 makes dot 0 large but blank and dot 1 medium. A position outside 0..10 makes no
     * dot large: 11 only turns dot 10 medium, and -1 only dot 0.
     */
    public void setCurrentItem(int position) {
        for (int i = 0; i < mIndicatorTextViews.length; i++) {
            int res=0;
            int size = 0;
            if ( i == 0) {
                size = size_s;
                res = R.drawable.icn_page_indicator_red_s;
            } else {
                size = size_s;
                res = R.drawable.icn_page_indicator_white_s;
            }
            
            // Text is cleared on every dot so that only the current one shows a number.
            mIndicatorTextViews[i].setText("");

            if (position == i) {
                size = size_l;
                if (position!=0)
                    mIndicatorTextViews[i].setText(String.valueOf(i));
                if (i == 0) {
                    res = R.drawable.icn_page_indicator_red_l;
                } else {
                    res = R.drawable.icn_page_indicator_white_l;
                }
            } else if ((position + 1) == i || (position - 1) == i) {
                size = size_m;
                if (i== 0) {
                    res = R.drawable.icn_page_indicator_red_m;
                } else {
                    res = R.drawable.icn_page_indicator_white_m;
                }
            }
            // Width and height are written into the dot's existing layout params rather than into
            // new ones.
            mIndicatorTextViews[i].getLayoutParams().width = size;
            mIndicatorTextViews[i].getLayoutParams().height = size;
            mIndicatorTextViews[i].setBackgroundResource(res);
            mIndicatorTextViews[i].invalidate();
        }
    }

    private void init() {
        if (!isInEditMode()) {
            // Inflated without a root and then added, so this layout becomes the frame's only
            // child.
            mIndicatorView = inflate(getContext(), R.layout.component_hktop10_indicators, null);
            addView(mIndicatorView);
            
            mIndicatorTextViews[0] = (TextView) mIndicatorView.findViewById(R.id.text_hktop10_indicator_result);
            mIndicatorTextViews[1] = (TextView) mIndicatorView.findViewById(R.id.text_hktop10_indicator_1);
            mIndicatorTextViews[2] = (TextView) mIndicatorView.findViewById(R.id.text_hktop10_indicator_2);
            mIndicatorTextViews[3] = (TextView) mIndicatorView.findViewById(R.id.text_hktop10_indicator_3);
            mIndicatorTextViews[4] = (TextView) mIndicatorView.findViewById(R.id.text_hktop10_indicator_4);
            mIndicatorTextViews[5] = (TextView) mIndicatorView.findViewById(R.id.text_hktop10_indicator_5);
            mIndicatorTextViews[6] = (TextView) mIndicatorView.findViewById(R.id.text_hktop10_indicator_6);
            mIndicatorTextViews[7] = (TextView) mIndicatorView.findViewById(R.id.text_hktop10_indicator_7);
            mIndicatorTextViews[8] = (TextView) mIndicatorView.findViewById(R.id.text_hktop10_indicator_8);
            mIndicatorTextViews[9] = (TextView) mIndicatorView.findViewById(R.id.text_hktop10_indicator_9);
            mIndicatorTextViews[10] = (TextView) mIndicatorView.findViewById(R.id.text_hktop10_indicator_10);
            
            // getDimensionPixelOffset truncates each size to whole pixels.
            size_s = getContext().getResources().getDimensionPixelOffset(R.dimen.detail_hktop10_page_indicators_s_size);
            size_m = getContext().getResources().getDimensionPixelOffset(R.dimen.detail_hktop10_page_indicators_m_size);
            size_l = getContext().getResources().getDimensionPixelOffset(R.dimen.detail_hktop10_page_indicators_l_size);
        }
    }
}
