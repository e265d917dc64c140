/*
 * Drives one filter tab of a food search bar inside an existing layout. It keeps the list of
 * criteria picked under that tab and redraws the tab's label, arrow and overlay image whenever the
 * list or the selected flag changes. The constructor looks up the three child views by
 * index-suffixed ids, so it must run before any other call. Every mutator that changes state then
 * ends in refreshCriteriasCount, which keeps the views in step with the list and the flag.
 */
package com.pellavik.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.pellavik.apis.DataObjectManager.FoodCriteria;

import java.util.ArrayList;

public class FoodSearchCriteria {
    private RelativeLayout mLayout;
    private TextView mNameTextView;
    private ImageView mArrawImageView;
    private ImageView mOverLapImageView;
    
    /**
     * Picked criteria in the order added; it may hold duplicates because addCriteria does not
     * check for them.
     */
    private ArrayList<FoodCriteria> mChoosedCriterias = new ArrayList<FoodCriteria>();
    private boolean isSelected = false;
    private String mCriteriaName;
    
    /**
     * Suffix appended to each view id name, which lets several tabs share one layout.
     */
    private int index;
    
    public FoodSearchCriteria(RelativeLayout layout,int index)
    {
        mLayout = layout;
        this.index = index;
        init();
    }
    
    private void init()
    {
        connectViews();
    }
    
    private void connectViews()
    {
        // Ids are resolved by name at run time in the AppApplication.SYSTEM_PACKAGE_NAME package.
        // With index 2 this looks up text_food_search_criterias2, img_food_search_criterias2 and
        // img_food_search_criterias_overlap2.
        mNameTextView = (TextView)mLayout.findViewById(mLayout.getResources().getIdentifier("text_food_search_criterias"+String.valueOf(index), "id", AppApplication.SYSTEM_PACKAGE_NAME));
        mArrawImageView = (ImageView)mLayout.findViewById(mLayout.getResources().getIdentifier("img_food_search_criterias"+String.valueOf(index), "id", AppApplication.SYSTEM_PACKAGE_NAME));
        mOverLapImageView = (ImageView)mLayout.findViewById(mLayout.getResources().getIdentifier("img_food_search_criterias_overlap"+String.valueOf(index), "id", AppApplication.SYSTEM_PACKAGE_NAME));
    }
    
    /**
     * With criteria chosen, the label shows the count and the arrow is removed from layout; for
     * example, name Area with two criteria gives "Area(2)". With none, the bare name shows and the
     * arrow is at rotation 0 when selected or 180 when not. The overlay is INVISIBLE rather than
     * GONE, so it keeps its space.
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
    
    public void setOnClickListener(View.OnClickListener listener)
    {
        mLayout.setOnClickListener(listener);
    }
    
    public void setSelected(boolean selected)
    {
        isSelected = selected;
        refreshCriteriasCount();
    }
    
    public boolean isSelected()
    {
        return isSelected;
    }
    
    public void setCriteriaName(String name)
    {
        mCriteriaName = name;
        // Shows the bare name even if criteria exist; the count comes back on the next refresh.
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
        if(criteria != null){
            mChoosedCriterias.add(criteria);
            refreshCriteriasCount();
        }
    }
    
    public void removeCriteria(FoodCriteria criteria){
        Utility.Log("removeCriteria");
        if(criteria != null){
            // Removes only the first equal entry, so a criteria added twice is still counted once
            // afterwards.
            mChoosedCriterias.remove(criteria);
            refreshCriteriasCount();
        }
    }
    
    public int getCriteriasCount()
    {
        return mChoosedCriterias.size();
    }
    
    public ArrayList<FoodCriteria> getCriterias()
    {
        // Returns the live list, so changes made through it skip refreshCriteriasCount and the
        // label stays stale until the next mutator call.
        return mChoosedCriterias;
    }
}
