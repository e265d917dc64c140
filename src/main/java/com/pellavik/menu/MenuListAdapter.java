/*
 * Feeds a three-level category menu into an ExpandableListView. Main categories are groups, and
 * their sub-categories are children, preceded by a synthetic "all" row; a sub-category's
 * sub-sub-categories are drawn inline as a panel inside its child row. The adapter itself tracks
 * one expanded group and one expanded child. Arrow clicks toggle that state, call
 * notifyDataSetChanged and then report to OnMenuExpandClickedListener. Name taps that open a
 * category become OnMenuItemClickedListener calls carrying group, child and grandchild positions,
 * with -1 for levels not involved. setDataList must supply data before rows are bound, and destory
 * drops the context, the data and the expand listener.
 */
package com.pellavik.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolor.Utility;
import com.pellavik.R;
import com.pellavik.menu.Categories.MainCategory;
import com.pellavik.menu.Categories.SubCategory;
import com.pellavik.menu.Categories.SubSubCategory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MenuListAdapter extends BaseExpandableListAdapter {
    
    /**
     * Held weakly so the adapter does not keep the context alive; getContext returns null once
     * destory has run or the referent is collected.
     */
    private WeakReference<Context> mContextRef;
    
    private OnMenuExpandClickedListener mOnMenuExpandClickedListener;
    private OnMenuItemClickedListener mOnMenuItemClickedListener;
    
    /**
     * Only null-checked for the group count; the count itself comes from a static method of
     * Categories.
     */
    private Categories mCatagories; // Main cat list
    
    /**
     * Position of the one group whose arrow shows as expanded, or -1 when none; only one group can
     * be marked at a time.
     */
    private int mExpandedGroup = -1;
    /**
     * Child position whose sub-sub panel is open, or -1; a panel opens only when its group also
     * equals mExpandedGroup.
     */
    private int mExpandedChild = -1;

    /**
     * Marker id for the synthetic "all" entry prepended to a sub-sub list; getChildView checks the
     * first entry against it to avoid inserting it twice.
     */
    private static final String ALL_CAT_ID = "all_cat_for_parent";

    public MenuListAdapter(Context context) {
        mContextRef = new WeakReference<Context>(context);
    }
    
    public void setOnMenuExpandClickedListener(OnMenuExpandClickedListener l) {
        mOnMenuExpandClickedListener = l;
    }
    
    public void setOnMenuItemClickedListener(OnMenuItemClickedListener l) {
        mOnMenuItemClickedListener = l;
    }
    
    public void setDataList(Categories list) {
        mCatagories = list;
    }
    
    /**
     * Clears the expand listener, the context reference and the data list; the item listener is
     * left as set.
     */
    public void destory() {
        mOnMenuExpandClickedListener = null;
        if (mContextRef != null) {
            mContextRef.clear();
            mContextRef = null;
        }
        mCatagories = null;
    }
    
    private Context getContext() {
        return mContextRef != null ? mContextRef.get() : null;
    }
    
    @Override
    public MainCategory getGroup(int groupPosition) {
        return mCatagories == null ? null : mCatagories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Returns zero until setDataList has given a non-null list.
        return mCatagories == null ? 0 : Categories.getMenuListCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        
        ViewHolder holder;
        if (convertView == null) {
            // Rows are recycled, so every listener and visibility below is set again on each bind
            // rather than only at inflation.
            convertView = View.inflate(getContext(), R.layout.list_item_menu_main_cat, null);
            holder = new ViewHolder();
            
            holder.iconImageView = (ImageView) convertView.findViewById(R.id.img_menu_main_cat_icon);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.text_menu_main_cat);
            holder.arrowButton = (Button) convertView.findViewById(R.id.btn_menu_main_cat_arrow);
            holder.arrowHitArea = (FrameLayout) convertView.findViewById(R.id.btn_menu_main_cat_arrow_hit_area);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        MainCategory catInfo = getGroup(groupPosition);
        if (catInfo != null) {
            
            holder.nameTextView.setText(catInfo.getName());

            holder.iconImageView.setBackgroundResource(Categories.getMainCatMenuIconId(catInfo.getId()));
            
            // A main category without sub-categories hides its arrow, and tapping its name reports
            // a main-category item click. One with sub-categories makes the name tap toggle
            // expansion, the same as the arrow.
            if (catInfo.getSubCategoryList() == null || catInfo.getSubCategoryList().size() <= 0) {
                
                holder.arrowHitArea.setVisibility(View.INVISIBLE);
                holder.nameTextView.setOnClickListener(new OnMenuItemClickListener(groupPosition));
                
            } else {

                holder.arrowHitArea.setVisibility(View.VISIBLE);
                
                // Arrow rotation shows expansion: 0 degrees for the group recorded in
                // mExpandedGroup, 180 for every other group.
                if (groupPosition == mExpandedGroup) {
                    holder.arrowButton.setRotation(0.0f);
                } else {
                    holder.arrowButton.setRotation(180.0f);
                }
                
                holder.nameTextView.setOnClickListener(new OnMainCatArrowClickListener(groupPosition));
            }
        }
        
        // Attached on every row, including rows whose hit area was just made invisible.
        holder.arrowHitArea.setOnClickListener(new OnMainCatArrowClickListener(groupPosition));
        return convertView;
    }

    @Override
    public SubCategory getChild(int groupPosition, int childPosition) {
        MainCategory mainCatInfo = getGroup(groupPosition);
        ArrayList<SubCategory> list = mainCatInfo.getSubCategoryList();
        // Child 0 is always a fresh "all" entry with id "-1"; later positions are shifted down by
        // one into the real list. For example, child 2 returns list.get(1).
        if (list != null && list.size() >= childPosition - 1) {
            if (childPosition == 0) {
                return new SubCategory("-1", getContext().getString(R.string.all_cat));
            } else {
                return list.get(childPosition - 1);
            }
        }
        return null;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        MainCategory mainCatInfo = getGroup(groupPosition);
        ArrayList<SubCategory> list = mainCatInfo.getSubCategoryList();
        // Adds one for the synthetic "all" row. Three sub-categories give four children; a null
        // list gives none.
        return (list == null) ? 0 : list.size() + 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_menu_sub_cat, null);
            holder = new ViewHolder();
            
            holder.iconImageView = (ImageView) convertView.findViewById(R.id.img_menu_sub_cat_icon);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.text_menu_sub_cat);
            holder.arrowHitArea = (FrameLayout) convertView.findViewById(R.id.btn_menu_sub_cat_arrow_hit_area);
            holder.arrowButton = (Button) convertView.findViewById(R.id.btn_menu_sub_cat_arrow);
            holder.subSubCatLayout = (LinearLayout) convertView.findViewById(R.id.ll_sub_sub_cat);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        MainCategory mainCatInfo = getGroup(groupPosition);
        SubCategory subCatInfo = getChild(groupPosition, childPosition);
        if (subCatInfo != null) {
            
            holder.nameTextView.setText(subCatInfo.getName());
            // These three sub-category ids get fixed icons; any other id takes the sub-category
            // icon for its main category's id.
            if ("blogger_list".equals(subCatInfo.getId())) {
                holder.iconImageView.setBackgroundResource(R.drawable.icn_blog_star);
            } else if ("462".equals(subCatInfo.getId())) {
                holder.iconImageView.setBackgroundResource(R.drawable.icn_food_star);
            } else if ("food_star_list".equals(subCatInfo.getId())) {
                holder.iconImageView.setBackgroundResource(R.drawable.icn_food_star);
            } else {
                holder.iconImageView.setBackgroundResource(Categories.getSubCatMenuIconId(mainCatInfo.getId()));
            }
        }
        
        ArrayList<SubSubCategory> subSubCatList = subCatInfo.getSubSubCategoryList();
        // A sub-category with no sub-sub list behaves as a leaf. Its panel and arrow are hidden,
        // and a name tap reports the sub-category, or the main category for the "all" row at
        // position 0.
        if (subSubCatList == null || subSubCatList.size() <= 0) {
            
            holder.subSubCatLayout.setVisibility(View.GONE);
            holder.arrowHitArea.setVisibility(View.INVISIBLE);
            
            if (childPosition != 0) {
                holder.nameTextView.setOnClickListener(new OnMenuItemClickListener(groupPosition, childPosition));
            } else {
                holder.nameTextView.setOnClickListener(new OnMenuItemClickListener(groupPosition));
            }
            
        } else {
            
            holder.arrowHitArea.setVisibility(View.VISIBLE);
          
            // The panel is rebuilt only for the child matching both mExpandedGroup and
            // mExpandedChild; its item views are cleared and inflated again on every bind.
            if (groupPosition == mExpandedGroup && childPosition == mExpandedChild) {
                
                holder.arrowButton.setRotation(0.0f);
                holder.subSubCatLayout.setVisibility(View.VISIBLE);
                holder.subSubCatLayout.removeAllViews();

                // Prepend the "all" entry once
                if (!subSubCatList.get(0).getId().equals(ALL_CAT_ID)) {
                    // Inserts at index 0 of the list returned by getSubSubCategoryList, so
                    // grandchild indices below count this entry: index 1 is the first real
                    // sub-sub-category.
                    subSubCatList.add(0, new SubSubCategory(ALL_CAT_ID, getContext().getString(R.string.all_cat), "0"));
                }
                for (int i = 0; i < subSubCatList.size(); i++) {
                    
                    SubSubCategory subSubCatInfo = subSubCatList.get(i);
                    
                    View itemView = View.inflate(getContext(), R.layout.list_item_menu_sub_sub_cat, null);
                    
                    ImageView imageView = (ImageView) itemView.findViewById(R.id.img_menu_sub_sub_cat_icon);
                    imageView.setBackgroundResource(Categories.getSubSubCatMenuIconId(mainCatInfo.getId()));
                    
                    TextView textView = (TextView) itemView.findViewById(R.id.text_menu_sub_sub_cat);
                    textView.setText(subSubCatInfo.getName());
                    // The tag stores the row index i, the same index passed to the click listener
                    // below.
                    textView.setTag(Integer.valueOf(i));

                    // The "all" entry at index 0 reports a sub-category click for (group, child);
                    // index i above 0 reports onSubSubCategoryItem with i. For example, i = 2
                    // reports the second real entry.
                    if (i == 0) {
                        textView.setOnClickListener(new OnMenuItemClickListener(groupPosition, childPosition));
                    } else {
                        textView.setOnClickListener(new OnMenuItemClickListener(groupPosition, childPosition, i));
                    }
                    holder.subSubCatLayout.addView(itemView);
                }

            } else {

                // Collapsed
                holder.subSubCatLayout.setVisibility(View.GONE);
                holder.arrowButton.setRotation(180.0f);
            }
            
            // For a sub-category with entries, a name tap toggles its panel; the "all" row at
            // position 0 instead reports a main-category click.
            if (childPosition != 0) {
                holder.nameTextView.setOnClickListener(new OnSubCatArrowClickListener(groupPosition, childPosition));
            } else {
                holder.nameTextView.setOnClickListener(new OnMenuItemClickListener(groupPosition));
            }
        }

        holder.arrowHitArea.setOnClickListener(new OnSubCatArrowClickListener(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change with the data, so they are declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable through the list, so child taps rely on the click
        // listeners set in getChildView.
        return false;
    }
    
    public interface OnMenuExpandClickedListener {
        
        public void onMainCategoryExpandClicked(int groupPosition);
        public void onSubCategoryExpandClicked(int groupPosition, int childPosition);
    }
    
    /**
     * Toggles the group's expanded mark for the arrow or name it is attached to. When no expand
     * listener is set, it neither changes state nor notifies.
     */
    private class OnMainCatArrowClickListener implements View.OnClickListener {

        private int mPosition;
        
        public OnMainCatArrowClickListener(int position) {
            mPosition = position;
        }
        
        @Override
        public void onClick(View v) {
            
            Utility.Log("OnMainCatArrowClickListener onClick");

            // Notify
            if (mOnMenuExpandClickedListener != null) {
                
                // Expand or collapse item
                if (mExpandedGroup != mPosition) {
                    mExpandedGroup = mPosition;
                } else {
                    mExpandedGroup = -1;
                }
                // Any change of group resets the open sub-sub panel, so a panel from the previous
                // group cannot reappear.
                mExpandedChild = -1;
                
                // State is updated and the list is told to rebind before the listener hears of the
                // click.
                MenuListAdapter.this.notifyDataSetChanged();
                
                mOnMenuExpandClickedListener.onMainCategoryExpandClicked(mPosition);
            }
        }
    }
    
    /**
     * Toggles the open sub-sub panel. Only mExpandedChild changes, so the panel shows only if this
     * group is already the expanded one.
     */
    private class OnSubCatArrowClickListener implements View.OnClickListener {

        private int mGroupPosition;
        private int mChildPosition;

        public OnSubCatArrowClickListener(int groupPosition, int childPosition) {
            mGroupPosition = groupPosition;
            mChildPosition = childPosition;
        }
        
        @Override
        public void onClick(View v) {
            
            Utility.Log("OnSubCatArrowClickListener onClick");

            // Notify
            if (mOnMenuExpandClickedListener != null) {
                
                // Expand or collapse item
                if (mExpandedChild != mChildPosition) {
                    mExpandedChild = mChildPosition;
                } else {
                    mExpandedChild = -1;
                }
                
                MenuListAdapter.this.notifyDataSetChanged();
                
                mOnMenuExpandClickedListener.onSubCategoryExpandClicked(mGroupPosition, mChildPosition);
            }
        }
    }
    
    public interface OnMenuItemClickedListener {
        
        public void onMainCategoryItem(int groupPosition);
        public void onSubCategoryItem(int groupPosition, int childPosition);
        public void onSubSubCategoryItem(int groupPosition, int childPosition, int grandChildPosition);
    }
    
    /**
     * Reports a tap at the deepest level whose index is non-negative; unused levels are passed as
     * -1 by the shorter constructors.
     */
    private class OnMenuItemClickListener implements View.OnClickListener {

        private int mGroupPosition;
        private int mChildPosition;
        private int mGrandChildPosition;
        
        public OnMenuItemClickListener(int groupPosition) {
            this(groupPosition, -1, -1);
        }

        public OnMenuItemClickListener(int groupPosition, int childPosition) {
            this(groupPosition, childPosition, -1);
        }
        
        public OnMenuItemClickListener(int groupPosition, int childPosition, int grandChildPosition) {
            mGroupPosition = groupPosition;
            mChildPosition = childPosition;
            mGrandChildPosition = grandChildPosition;
        }
        
        @Override
        public void onClick(View v) {
            
            Utility.Log("OnMenuItemClickedListener onClick");

            if (mOnMenuItemClickedListener != null) {
                
                // For example, (2, 3, -1) reaches onSubCategoryItem(2, 3), and (2, -1, -1) reaches
                // onMainCategoryItem(2).
                if (mGrandChildPosition >= 0) {
                    mOnMenuItemClickedListener.onSubSubCategoryItem(mGroupPosition, mChildPosition, mGrandChildPosition);
                } else if (mChildPosition >= 0) {
                    mOnMenuItemClickedListener.onSubCategoryItem(mGroupPosition, mChildPosition);
                } else {
                    mOnMenuItemClickedListener.onMainCategoryItem(mGroupPosition);
                }
            }
        }
    }

    /**
     * Caches row views in the row's tag. subSubCatLayout is filled only for child rows and stays
     * null in group rows.
     */
    private static class ViewHolder {
        public ImageView iconImageView;
        public TextView nameTextView;
        public Button arrowButton;
        public FrameLayout arrowHitArea;
        public LinearLayout subSubCatLayout;
    }
}
