/*
 * Lists gatherings, each showing the creator's photo, the title and the creator's name. Finished
 * gatherings get the end marker, the end arrow and a black frame; the others get the plain arrow,
 * a red frame and a hidden marker. getView reads its own copy of the list reference saved by
 * setDataList.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolor.base.BaseImageListAdapter;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager.Gathering;

import java.util.ArrayList;

public class GatheringAdapter extends BaseImageListAdapter<Gathering> {

	/**
	 * A strong reference, used for inflating rows and reading drawables.
	 */
	Context context;
	private ArrayList<Gathering> list;

	public GatheringAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void setDataList(ArrayList<Gathering> list) {
		super.setDataList(list);
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.list_item_my_gathering, null);
			holder.img_userProPic = (ImageView) convertView.findViewById(R.id.img_userProPic);
			holder.btn_select = (ImageView) convertView.findViewById(R.id.btn_select);
			holder.img_end = (ImageView) convertView.findViewById(R.id.img_end);
			holder.img_userProPicFrame = (ImageView) convertView.findViewById(R.id.img_userProPicFrame);
			holder.tv_gatheringName = (TextView) convertView.findViewById(R.id.tv_gatheringName);
			holder.tv_holderName = (TextView) convertView.findViewById(R.id.tv_holderName);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Gathering item = list.get(position);
		// The placeholder is set before loading, so a recycled row does not show the previous
		// creator's photo.
		holder.img_userProPic.setImageResource(R.drawable.user_fb_default);
		displayImage(item.creator.thumbnail, position, holder, holder.img_userProPic, R.drawable.user_fb_default, true);
		holder.tv_gatheringName.setText(item.title);
		holder.tv_holderName.setText(item.creator.name);
		// Every view is set in both branches, so a recycled row from a finished gathering is fully
		// reset for an open one.
		if (item.isFinished) {
			holder.btn_select.setImageDrawable(context.getResources().getDrawable(R.drawable.side_arrow_end));
			holder.img_end.setVisibility(View.VISIBLE);
			holder.img_userProPicFrame.setImageDrawable(context.getResources().getDrawable(R.drawable.pro_pic_circle_frame_black));
		} else {
			holder.btn_select.setImageDrawable(context.getResources().getDrawable(R.drawable.side_arrow));
			holder.img_end.setVisibility(View.GONE);
			holder.img_userProPicFrame.setImageDrawable(context.getResources().getDrawable(R.drawable.pro_pic_circle_frame_red));
		}
		return convertView;
	}
	
	public class Holder  extends  ImageViewHolder{
		public ImageView img_userProPic;
		public ImageView btn_select;
		public ImageView img_end;
		public ImageView img_userProPicFrame;
		public TextView tv_gatheringName;
		public TextView tv_holderName;
	}

}
