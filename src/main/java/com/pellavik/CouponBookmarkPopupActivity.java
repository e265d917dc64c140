/*
 * Popup that reports a coupon's bookmark state. It reads the Coupon passed under the "coupon"
 * argument key, picks a bookmarked or unbookmarked message from its is_bookmark flag, and shows
 * that message with the image's selected state matching the flag. Without arguments it closes at
 * once.
 */
package com.pellavik;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavik.apis.DataObjectManager;

public class CouponBookmarkPopupActivity extends BasePopupActivity {

    private ImageView mBookmarkImageView;
    private TextView mBookmarkTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_bookmark_popup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() == null) {
            finish();
            return;
        }

        String bookmarkResultString;
        DataObjectManager.Coupon coupon = (DataObjectManager.Coupon) getArguments().getSerializable("coupon");
        boolean isBookmarkSucceeded = coupon.is_bookmark;
        if (isBookmarkSucceeded)
            bookmarkResultString = getString(R.string.coupon_bookmarked);
        else
            bookmarkResultString = getString(R.string.coupon_unbookmarked);

        // A true flag selects the image; both views must already be assigned by connectViews
        // before this runs.
        mBookmarkImageView.setSelected(isBookmarkSucceeded);
        mBookmarkTextView.setText(bookmarkResultString);
    }

    @Override
    protected void connectViews() {
        super.connectViews();

        mBookmarkImageView = (ImageView) findViewById(R.id.img_popup_bookmark);
        mBookmarkTextView = (TextView) findViewById(R.id.text_popup_bookmark);
    }
}
