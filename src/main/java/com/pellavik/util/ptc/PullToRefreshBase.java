/*
 * Adapts the pull-to-refresh library's listeners. Each setter wraps the caller's listener in a
 * library listener. When the library calls the wrapper, it forwards this instance instead of the
 * library's own type and passes state and direction through unchanged.
 */
package com.pellavik.util.ptc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-close base on the handmark pull-to-refresh view. The mechanism, Mode and State are the
 * library's; only the listeners are this package's own, so they receive this class.
 */
public abstract class PullToRefreshBase<T extends View> extends com.handmark.pulltorefresh.library.PullToRefreshBase<T> {

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Final, so subclasses cannot skip the wrapping. The listener must not be null, because the
     * wrapper calls it without a check.
     */
    public final void setOnRefreshListener(final OnRefreshListener<T> listener) {
        super.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<T>() {
            @Override
            public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<T> refreshView) {
                listener.onRefresh(PullToRefreshBase.this);
            }
        });
    }

    public void setOnPullEventListener(final OnPullEventListener<T> listener) {
        super.setOnPullEventListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener<T>() {
            @Override
            public void onPullEvent(com.handmark.pulltorefresh.library.PullToRefreshBase<T> refreshView, State state, Mode direction) {
                listener.onPullEvent(PullToRefreshBase.this, state, direction);
            }
        });
    }

    public interface OnRefreshListener<V extends View> {
        /**
         * Called when the pull has been released past the threshold.
         */
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        /**
         * Reports each change of pull state together with the end the pull comes from.
         */
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }
}
