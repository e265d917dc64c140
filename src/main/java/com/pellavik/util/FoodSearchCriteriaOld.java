/*
 * A custom RelativeLayout for one food search filter tab, which inflates its own child layout and
 * tracks the criteria picked under it plus a selected flag. Every change to the list or the flag
 * ends in refreshCriteriasCount, which redraws the label, arrow and overlay from that state. The
 * list and the flag are also written into the saved instance state and read back on restore, after
 * which the views are redrawn. The criteria name is not part of the saved state.
 */
package com.pellavik.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.Utility;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager.FoodCriteria;

import java.util.ArrayList;

public class FoodSearchCriteriaOld extends RelativeLayout {
    private TextView mNameTextView;
    private ImageView mArrawImageView;
    private ImageView mOverLapImageView;
    
    /**
     * Picked criteria in insertion order, with duplicates allowed; onRestoreInstanceState replaces
     * the whole list.
     */
    private ArrayList<FoodCriteria> mChoosedCriterias = new ArrayList<FoodCriteria>();
    private boolean isSelected = false;
    private String mCriteriaName;

    public FoodSearchCriteriaOld(Context context) {
        super(context);
        init();
    }

    public FoodSearchCriteriaOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FoodSearchCriteriaOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState()); 
        bundle.putBoolean("isSelected", isSelected);
        bundle.putSerializable("criterias", mChoosedCriterias);
        return bundle;
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            isSelected = bundle.getBoolean("isSelected",false);
            mChoosedCriterias = (ArrayList<FoodCriteria>)bundle.getSerializable("criterias");
            // The parent state is restored from its own nested entry rather than from the wrapping
            // Bundle.
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }
        // Redraws after a restore because the fields changed without going through the mutators.
        refreshCriteriasCount();
    }

    private void init() {
        // Inflates into this view itself, so the three child views are looked up directly on it.
        View.inflate(getContext(), R.layout.component_food_search_criterias, this);
        connectViews();
    }

    private void connectViews() {
        mNameTextView = (TextView) findViewById(R.id.text_food_search_criterias);
        mArrawImageView = (ImageView) findViewById(R.id.img_food_search_criterias);
        mOverLapImageView = (ImageView) findViewById(R.id.img_food_search_criterias_overlap);
    }
    
    /**
     * When the count is above zero, the label reads the name plus the count in parentheses (for
     * example "Price(1)") and the arrow is GONE. When the count is zero, the bare name shows and
     * the arrow is visible, at rotation 0 when selected and 180 when not. The overlay appears only
     * while selected.
     */
    private void refreshCriteriasCount()
    {
        int count = getCriteriasCount();
        
        if( count > 0 ){
            mNameTextView.setText(mCriteriaName + "(" + count +")");
            mArrawImageView.setVisibility(View.GONE);
        }else{
            mNameTextView.setText(mCriteriaName);
            mArrawImageView.setVisibility(View.VISIBLE);
            if(isSelected()){
                mArrawImageView.setRotation(0);
            }else{
                mArrawImageView.setRotation(180);
            }
        }
        
        if(isSelected()){
            mOverLapImageView.setVisibility(View.VISIBLE);
        }else{
            mOverLapImageView.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Replaces View's selected state with this class's own flag. Super is not called, so the base
     * view's selected drawable state is not changed here.
     */
    @Override
    public void setSelected(boolean selected)
    {
        isSelected = selected;
        refreshCriteriasCount();
    }
    
    @Override
    public boolean isSelected()
    {
        return isSelected;
    }
    
    public void setCriteriaName(String name)
    {
        mCriteriaName = name;
        // Shows the bare name without the count until the next refresh.
        mNameTextView.setText(name);
    }
    
    public void cleraCriteria()
    {
        mChoosedCriterias.clear();
        refreshCriteriasCount();
    }
    
    public boolean containCriteria(FoodCriteria criteria)
    {
        if(criteria == null)
            return false;
        return mChoosedCriterias.contains(criteria);
    }
    
    public void addCriteria(FoodCriteria criteria)
    {
        Utility.Log("addCriteria");
        // A null criteria is ignored and causes no redraw. Other entries are appended even if
        // already present, so call containCriteria first to avoid counting one twice.
        if(criteria != null){
            mChoosedCriterias.add(criteria);
            refreshCriteriasCount();
        }
    }
    
    public void removeCriteria(FoodCriteria criteria){
        Utility.Log("removeCriteria");
        if(criteria != null){
            mChoosedCriterias.remove(criteria);
            refreshCriteriasCount();
        }
    }
    
    public int getCriteriasCount()
    {
        return mChoosedCriterias.size();
    }
    
    /**
     * Returns the internal list itself rather than a copy.
     */
    public ArrayList<FoodCriteria> getCriterias()
    {
        return mChoosedCriterias;
    }
}
