/*
 * Gives search result fragments a common lifecycle: onCreateView inflates the subclass's layout,
 * onActivityCreated binds the two text views through connectViews, and the setters then fill them
 * in. findViewById and the setters depend on getView, so they work only while the fragment's view
 * exists. backToSearch chooses the way back from the type of the host activity.
 */
package com.pellavik.actionbubble;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellavik.MainActivity;
import com.pellavik.R;
import com.pellavik.SearchActivity;

/**
 * Base for search result screens. Subclasses supply the layout; the base binds the header line
 * (text_search_result_header) and the search-key line (text_search_result_key) of that layout.
 */
public abstract class BaseSearchResultFragment extends Fragment {
    private TextView mHeaderTextView;
    private TextView mSearchKeysTextView;

    protected abstract int getLayoutId();

    /**
     * Subclasses call super first, then look up their own views.
     */
    protected void connectViews() {
        mHeaderTextView = (TextView) findViewById(R.id.text_search_result_header);
        mSearchKeysTextView = (TextView) findViewById(R.id.text_search_result_key);
    }

    protected View findViewById(int resId) {
        // getView is null before onCreateView returns and after the view is destroyed, so this
        // throws a NullPointerException at those times.
        return getView().findViewById(resId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are bound before the subclass's onActivityCreated goes on to use them.
        connectViews();
    }

    protected void setHeaderText(String text) {
        // Throws if called before onActivityCreated, while the text views are still null.
        mHeaderTextView.setText(text);
    }

    protected void setSearchKeys(String keys) {
        mSearchKeysTextView.setText(keys);
    }

    /**
     * Back to the search form of the host: the action bubble's form in SearchActivity or
     * MainActivity; a result opened on its own screen closes that screen.
     */
    protected void backToSearch() {
        if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).backToSearch();
        } else if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).backToSearch();
        } else {
            getActivity().finish();
        }
    }
}
