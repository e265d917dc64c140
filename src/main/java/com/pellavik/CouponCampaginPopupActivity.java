/*
 * Popup that shows the outcome of a coupon campaign request. onCreate reads a success flag and an
 * error message from its arguments, and setCampaginResult renders them. Success shows a fixed
 * string with an enabled image, while failure shows the passed message with a disabled image.
 * Without arguments it closes at once.
 */
package com.pellavik;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class CouponCampaginPopupActivity extends BasePopupActivity {

    private boolean isSuccess;
    private ImageView campaginResultImageView;
    private TextView campaginResultTextView;
    private String mErrorMsg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_campagin_popup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() == null) {
            finish();
            return;
        }

        isSuccess = getArguments().getBoolean("coupon_campagin_result");
        // Read even on success, where it goes unused; on failure it becomes the displayed text,
        // and a missing key leaves it null.
        mErrorMsg = getArguments().getString("coupon_campagin_result_msg");

        setCampaginResult(isSuccess);
    }

    @Override
    protected void connectViews() {
        super.connectViews();

        campaginResultImageView = (ImageView) findViewById(R.id.img_popup_campagin_result);
        campaginResultTextView = (TextView) findViewById(R.id.text_popup_campagin_result);
    }

    private void setCampaginResult(boolean isSuccess) {
        String campaginResultString;
        if (isSuccess)
            campaginResultString = getString(R.string.coupon_campagin_success);
        else
            campaginResultString = mErrorMsg;

        campaginResultImageView.setEnabled(isSuccess);
        campaginResultTextView.setText(campaginResultString);
    }
}
