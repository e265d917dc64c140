/*
 * Wraps the reload layout in a frame and exposes its retry button so callers can attach a click
 * listener. Outside the layout editor, the button is looked up once when the view is built.
 */
package com.pellavik.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pellavik.R;

public class Reload extends FrameLayout {

    private Button mRelaodButton;

    public Reload(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init();
    }

    public Reload(Context context, AttributeSet attrs) {

        super(context, attrs);

        init();
    }

    public Reload(Context context) {

        super(context);

        init();
    }

    /**
     * Relies on init having found the button, which happens only outside edit mode.
     */
    public void setReloadClickListener(OnClickListener l) {

        mRelaodButton.setOnClickListener(l);
    }

    private void init() {

        inflate(getContext(), R.layout.component_reload, this);

        if (!isInEditMode()) {

            mRelaodButton = (Button) findViewById(R.id.btn_retry);
        }
    }
}
