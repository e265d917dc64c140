/*
 * Binds party items to list rows, each showing the party name, host line, date and time, join and
 * invite counts and a photo. Each row is styled by whether the party is active, canceled or
 * finished. Rows are recycled through a ViewHolder kept in the view tag, so every getView call
 * resets each styled property in both branches. A settings flag, switched by setSettingStatus,
 * shifts every row's front layer right to reveal a back layer with a delete area. Clicks on that
 * area go to the registered OnPartyDeleteListener with the row's item and position.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.base.BaseImageListAdapter;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PartyInvitationAdapter extends BaseImageListAdapter<DataObjectManager.PartyItem> {

    /**
     * When true, getView reveals each row's back layer and offsets its front layer. It is changed
     * through setSettingStatus so the list is redrawn.
     */
    private boolean isSetting;
    private OnPartyDeleteListener mListener;

    /**
     * Receives delete-area clicks; data is the item at pos, read from the adapter at click time.
     */
    public interface OnPartyDeleteListener {
        void onDeleteClick(DataObjectManager.PartyItem data, int pos);
    }


    /**
     * Compared with the host's id in getView; a match shows the localized "you" string instead of
     * the host's name. While this is null, no row matches.
     */
    private String mFacebookId;

    public PartyInvitationAdapter(Context context) {
        super(context);
    }

    public void setSelfFacbookId(String id){
        mFacebookId = id;
    }

    public void setOnPartyDeleteListener(OnPartyDeleteListener listener) {
        this.mListener = listener;
    }

    /**
     * Redraws all visible rows so the new mode's margins and back-layer visibility take effect at
     * once.
     */
    public void setSettingStatus(boolean isSetting) {

        this.isSetting = isSetting;
        notifyDataSetChanged();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row has its child views looked up and its delete listener attached only once; a
        // recycled row reuses both from its tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(this.getContext(), R.layout.list_item_party, null);
            holder.photoImageView = (ImageView) convertView.findViewById(R.id.img_party_item);
            holder.dateTextView = (TextView) convertView.findViewById(R.id.text_party_item_date);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.text_party_item_time);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.text_party_item_name);
            holder.sponsorTextView = (TextView) convertView.findViewById(R.id.text_party_item_sponsor);
            holder.joinNumTextView = (TextView) convertView.findViewById(R.id.text_party_item_join);
            holder.inviteNumTextView = (TextView) convertView.findViewById(R.id.text_party_item_invite);
            holder.joinButton = (Button) convertView.findViewById(R.id.btn_party_item_join);
            holder.inviteButton = (Button) convertView.findViewById(R.id.btn_party_item_invite);
            holder.photoOverlay = convertView.findViewById(R.id.overlay_party_photo);
            holder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.rl_party_item_bottom);
            holder.lineImageView = (ImageView) convertView.findViewById(R.id.line_party_item);

            holder.backLayout = (RelativeLayout) convertView.findViewById(R.id.back_party);
            holder.frontLayout = (RelativeLayout) convertView.findViewById(R.id.front_party);
            holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.rl_party_list_item_delete);
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {

                    // The position is read from the tag instead of being captured. The listener
                    // stays with the view across recycling, but the tag is rewritten on every
                    // bind.
                    int position = (Integer) paramView.getTag();
                    if (mListener != null)
                        mListener.onDeleteClick(getItem(position), position);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DataObjectManager.PartyItem item = this.getItem(position);
        // Runs on every bind, new or recycled, so a delete click reports the position this row
        // currently shows.
        holder.deleteLayout.setTag(Integer.valueOf(position));

        SimpleDateFormat sdfDate = new SimpleDateFormat(getContext().getString(R.string.date_format), Locale.ENGLISH);
        // Two-digit 12-hour time with an AM/PM marker, lowercased below, so 7:05 PM becomes "07:05
        // pm".
        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        Date nowDate = new Date(System.currentTimeMillis());
        String nowDateString = sdfDate.format(nowDate);
        String partyDateString = sdfDate.format(item.partyDate);
        String partyTimeString = sdfTime.format(item.partyDate).toLowerCase(Locale.ENGLISH);

        nowDateString.equals(partyDateString);
        SpannableString sp = new SpannableString(partyDateString);
        // Shrinks the single characters at index 2 and index 5 of the formatted date to 67% of the
        // text size. setSpan throws IndexOutOfBoundsException if the date_format pattern yields
        // fewer than six characters.
        sp.setSpan(new RelativeSizeSpan(0.67f), 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new RelativeSizeSpan(0.67f), 5, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //update UI

        holder.nameTextView.setText(item.nameString);
        // The host line holds the host's name, or "you" when the host's id equals mFacebookId,
        // formatted into the invitation_sponsor string; a canceled party gets a suffix appended.
        String name = item.ownerFriend.id.equals(mFacebookId) ? getContext().getString(R.string.you) : item.ownerFriend.name;
        String partyOwnerString = String.format(getContext().getResources().getString(R.string.invitation_sponsor), name);


        if (item.isCanceled) {
            partyOwnerString = partyOwnerString + getContext().getString(R.string.party_item_cancel);
        }

        holder.sponsorTextView.setText(partyOwnerString);
        holder.dateTextView.setText(sp);
        holder.timeTextView.setText(partyTimeString);
        holder.joinNumTextView.setText(String.valueOf(item.joined));
        holder.inviteNumTextView.setText(String.valueOf(item.invited));
        int grey = getContext().getResources().getColor(R.color.text_party_item_grey);
        int textGrey2 = getContext().getResources().getColor(R.color.text_party_item_grey2);
        int pink = getContext().getResources().getColor(R.color.text_party_item_pink);
        int textWhite = getContext().getResources().getColor(R.color.text_white);
        // Only a party that is neither canceled nor finished gets white text, a pink date and time
        // and the pink divider; every other state gets grey. Both branches set every color because
        // a recycled row keeps the previous item's styling.
        if (!item.isCanceled && !item.isFinished) {
            holder.nameTextView.setTextColor(textWhite);
            holder.sponsorTextView.setTextColor(textWhite);
            holder.joinNumTextView.setTextColor(textWhite);
            holder.inviteNumTextView.setTextColor(textWhite);
            holder.dateTextView.setTextColor(pink);
            holder.timeTextView.setTextColor(pink);
            holder.lineImageView.setImageResource(R.drawable.party_item_line_pink);
        } else {
            holder.nameTextView.setTextColor(textGrey2);
            holder.sponsorTextView.setTextColor(textGrey2);
            holder.joinNumTextView.setTextColor(textGrey2);
            holder.inviteNumTextView.setTextColor(textGrey2);
            holder.dateTextView.setTextColor(grey);
            holder.timeTextView.setTextColor(grey);
            holder.lineImageView.setImageResource(R.drawable.party_item_line_grey);
        }

        // Canceled hides the bottom area, while finished only disables the join and invite
        // buttons. A party that is finished but not canceled therefore still shows the buttons,
        // disabled.
        if (item.isCanceled == true) {
            holder.bottomLayout.setVisibility(View.GONE);
        } else {
            holder.bottomLayout.setVisibility(View.VISIBLE);
        }
        if (item.isFinished) {
            holder.joinButton.setEnabled(false);
            holder.inviteButton.setEnabled(false);
        } else {
            holder.joinButton.setEnabled(true);
            holder.inviteButton.setEnabled(true);
        }

        // image
        holder.photoImageView.setImageResource(R.drawable.restaurant_no_photo);
        displayImage(item.urlString, position, holder, holder.photoImageView, R.drawable.restaurant_no_photo, true);

        //for setting
        FrameLayout.LayoutParams frontLayoutParams = (FrameLayout.LayoutParams) holder.frontLayout.getLayoutParams();
        // getDimension returns pixels as a float, and the cast truncates, so 72.6 becomes 72.
        float someDP = getContext().getResources().getDimension(
                R.dimen.food_map_item_front_offset);
        int i = (int) someDP;
        // Settings mode shows the back layer and shifts the front layer right by that offset,
        // uncovering the delete area beneath. Otherwise the back layer is INVISIBLE and the
        // margins return to zero.
        if (isSetting) {
            holder.backLayout.setVisibility(View.VISIBLE);
            frontLayoutParams.setMargins(i, 0, 0, 0);
        } else {
            holder.backLayout.setVisibility(View.INVISIBLE);
            frontLayoutParams.setMargins(0, 0, 0, 0);
        }
        // Reapplies the changed params so the new margin takes effect in the layout.
        holder.frontLayout.setLayoutParams(frontLayoutParams);

        return convertView;
    }

    /**
     * Holds one row's child views so recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    private class ViewHolder extends ImageViewHolder {

        ImageView photoImageView;
        ImageView lineImageView;
        TextView dateTextView;
        TextView timeTextView;
        TextView nameTextView;
        TextView sponsorTextView;
        TextView joinNumTextView;
        TextView inviteNumTextView;
        Button joinButton;
        Button inviteButton;
        View photoOverlay;
        RelativeLayout bottomLayout;
        RelativeLayout backLayout;
        RelativeLayout frontLayout;
        RelativeLayout deleteLayout;

    }

}
