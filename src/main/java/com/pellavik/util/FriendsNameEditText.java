/*
 * An edit field holding a comma-separated list of invitee names, where a leading run of Facebook
 * friends shown in blue is followed by names the user typed. currentFBPoint marks where the blue
 * prefix ends, and getFriends splits the text there: entries before it come from mFriends and text
 * after it becomes virtual friends. An input filter turns any deletion into removal of the whole
 * name around the caret through handleDelete, and it blocks edits inside the prefix guarded by
 * previousFBPoint. Focus and caret changes add or strip a trailing separator, and every rewrite
 * goes through setSpannableString so the blue span follows currentFBPoint.
 */
package com.pellavik.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.apis.DataObjectManager.FacebookFriend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class FriendsNameEditText extends EditText {
    /**
     * Chosen Facebook friends. Because this is a HashSet, names are rebuilt in the set's iteration
     * order, not in the order they were added.
     */
    private HashSet<FacebookFriend> mFriends = new HashSet<FacebookFriend>();
    /**
     * Length of the blue prefix before the most recent addFacebookFriend; the input filter refuses
     * edits that start before it.
     */
    private int previousFBPoint = 0;
    /**
     * Length of the text prefix made of Facebook names, each followed by ", ".
     */
    private int currentFBPoint = 0;
    /**
     * A second separator loaded from a string resource and treated everywhere like ','.
     */
    private String chineseColon;

    public FriendsNameEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FriendsNameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FriendsNameEditText(Context context) {
        super(context);
        init();
    }
    
    public ArrayList<FacebookFriend> getFriends(){
        ArrayList<FacebookFriend> friends = new ArrayList<DataObjectManager.FacebookFriend>();
        for(FacebookFriend facebookFriend : mFriends)
            friends.add(facebookFriend);
        
        // Only text past currentFBPoint is parsed. For example, "Ann, Bob, tom, jay " with
        // currentFBPoint 10 leaves "tom, jay ", which gives virtual friends "tom" and "jay" with
        // id "-1".
        String current = getText().toString();
        int length = current.length();
        String subString = "";
        if( currentFBPoint < length){
            subString = current.substring(currentFBPoint);
        }
        
        if(!subString.trim().isEmpty()){
            try {
                // Both separators are unified to ',' before splitting, and blank pieces from
                // doubled or trailing separators are skipped.
                subString = subString.replace(chineseColon, ",");
                String [] strings = subString.split(",");
                for(int i=0;i<strings.length;i++){
                    if(strings[i].trim().isEmpty())
                        continue;
                    FacebookFriend tempFriend = new FacebookFriend();
                    tempFriend.id = "-1";
                    tempFriend.name = strings[i].trim();
                    tempFriend.thumbnail = null;
                    tempFriend.isVirtual = true;
                    tempFriend.status = 0;
                    friends.add(tempFriend);
                }
            } catch (Exception e) {
                
            }
        }
        return friends;
    }
    
    private void init() {
        chineseColon = getResources().getString(R.string.chinese_colon);
        if (!isInEditMode()) {
            this.setTypeface(AppApplication.getDemiBoldFont(getContext().getAssets()));
            this.setIncludeFontPadding(true);
        }
        
        this.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                toggleKeybordVisibility(hasFocus);
            }
        });

        InputFilter filter = new InputFilter() { 
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 

                int length = end-start;
                int dlength = dend-dstart;
                
                // No new characters and a non-empty replaced range means a deletion. handleDelete
                // rewrites the whole text itself, removing the full entry around the caret, and
                // the filter returns an empty replacement.
                if(dlength>0 && length==0){// delete
                    handleDelete((EditText)FriendsNameEditText.this, FriendsNameEditText.this.getText().toString());
                    return "";
                }
                
                // Changes touching the region before previousFBPoint are refused with an empty
                // replacement. The exception is an empty dest, as when the text is set anew, which
                // is accepted unchanged.
                if (dstart<previousFBPoint||dend<previousFBPoint){
                    if(dest.toString().equals(""))
                        return null;
                    return "";
                }
                return null;
            } 
        };       
        this.setFilters(new InputFilter[]{filter});
    }
    
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if(selStart == selEnd) // Only want to see cursor, not multi-select.
        {
            // A separator is added automatically only while the view is activated; activation is
            // not set in this class.
            if (this.isActivated()){
                autoAddColon();
            }
        }
    }
    
    /**
     * Losing focus strips trailing separators; gaining focus adds ", " so the next name can be
     * typed straight away.
     */
    public void toggleKeybordVisibility(boolean hasFocus){
        if(!hasFocus){
            autoDeleteColon();
        }else{
            autoAddColon();
        }
    }
    
    private void autoDeleteColon(){
        int length;
        String currentString = getText().toString().trim();
        length = currentString.length();
        // Example: "Ann, Bob, " trims to "Ann, Bob,", loses the comma and becomes "Ann, Bob " with
        // the caret at its end.
        while (length > 0 && (currentString.charAt(length-1) == ',' || currentString.charAt(length-1) == chineseColon.charAt(0))){
            currentString = currentString.substring(0,length-1);
            length = currentString.length();
        }
        currentString += " ";
        setSpannableString(currentString);
        setSelection(currentString.length());
    }
    
    private void autoAddColon(){
        // Acts only with the caret at the very end, so editing in the middle is left alone. Empty
        // text stays empty; otherwise "Ann " becomes "Ann, ".
        if(this.getSelectionEnd()==this.getText().toString().length()){
            int length;
            String currentString = getText().toString().trim();
            length = currentString.length();
            if(length>0){
                while (length > 0 && (currentString.charAt(length-1) == ',' || currentString.charAt(length-1) == chineseColon.charAt(0))){
                    currentString = currentString.substring(0,length-1);
                    length = currentString.length();
                }
                currentString += ", ";
            }
            setSpannableString(currentString);
            setSelection(currentString.length());
        }
    }

    private void handleDelete(EditText editText, String currentText) {
        int currentStart = editText.getSelectionStart();
        int currentEnd = editText.getSelectionEnd();
        
        // first scans left from just before the caret to the separator ending the previous entry,
        // or reaches -1. second scans right to the separator ending the current entry, or reaches
        // the text length.
        int first = currentStart-1;
        int second = currentEnd;
        
        for(;first>=0&&currentText.charAt(first)!=','&&currentText.charAt(first) !=chineseColon.charAt(0);first--){}
        int originalPos = first;
        for(;second<currentText.length()&&currentText.charAt(second)!=','&&currentText.charAt(second) !=chineseColon.charAt(0);second++){}
        
        String firstString = "";
        String secondString = "";
        
        // Example: "Ann, Bob, tom" with the caret after "Bob" gives first 3 and second 8, so
        // firstString is "Ann", secondString is "tom" and the result is "Ann, tom"; one keystroke
        // removes the whole name. A separator at index 0 leaves firstString empty because the test
        // is first > 0.
        if(first>0)
            firstString = currentText.substring(0, first).trim();
        if(second+1<currentText.length())
            secondString = currentText.substring(second+1).trim();
        
        String finalString;
        
        if(firstString.length()>0 && secondString.length()>0)
            finalString = firstString + ", " + secondString;
        else if (firstString.length()>0)
            finalString = firstString;
        else
            finalString = secondString;

        // Must run before the text is set, since it drops removed friends from mFriends and
        // recomputes the currentFBPoint that setSpannableString uses for the span.
        updateFacebookFriendsStatus(finalString);
        
        int finalTextLength = finalString.length();
        // A trailing ',' left in the joined text is swapped for chineseColon.
        if(finalTextLength>0 && (finalString.charAt(finalTextLength-1)==','||finalString.charAt(finalTextLength-1)==chineseColon.charAt(0)))
            finalString = finalString.substring(0,finalTextLength-1) + chineseColon;
        
        setSpannableString(finalString);
        
        int finalLength = editText.getText().toString().length();
        
        // The caret goes back to where the preceding separator stood, clamped to the new text; in
        // the example above it lands at 3, right after "Ann".
        if(originalPos<0)
            originalPos = 0;
        if(originalPos>finalLength)
            originalPos = finalLength;
        
        editText.setSelection(originalPos);
    }

    /**
     * A friend is kept only if some trimmed entry of the text equals its name exactly, so deleting
     * "Bob" removes Bob from mFriends. currentFBPoint becomes the length of the kept names, each
     * followed by ", ".
     */
    private void updateFacebookFriendsStatus(String finalString) {
        String[] strings = finalString.replace(chineseColon, ", ").split(",");
        String facebookString = "";
        Iterator<FacebookFriend> it = mFriends.iterator();
        while ( it.hasNext() ){
            FacebookFriend type = it.next();
            boolean exist = false;   
            for(int i=0;i<strings.length;i++){
                if( strings[i].trim().equals(type.name) ){
                    exist = true;
                    break;
                }
            }
            if( !exist ){
                it.remove();
            } else{
                facebookString += type.name + ", ";
            }
        }
        currentFBPoint = facebookString.length();
    }
    
    public void addNormalFriend()
    {
        Utility.hideKeyboard(getContext(),this);
        
        String currentString = getText().toString().trim();
        int length = currentString.length();
        while (length > 0 && (currentString.charAt(length-1) == ',' || currentString.charAt(length-1) == chineseColon.charAt(0))){
            currentString = currentString.substring(0,length-1);
            length = currentString.length();
        }
        // Unlike autoAddColon, this adds ", " even to empty text and leaves the caret after it,
        // ready for a typed name.
        currentString += ", ";
        setSpannableString(currentString);
        setSelection(currentString.length());
        
        Utility.showKeyboard(getContext(), this);
    }

    public void addFacebookFriend(FacebookFriend friend) {
        // Set membership decides duplicates; a friend already present leaves the text untouched.
        if (!mFriends.contains(friend)){
            // Keeping the old boundary lets the input filter guard the names that were there
            // before this one.
            previousFBPoint = currentFBPoint;
            mFriends.add(friend);
            // Read before currentFBPoint is updated. A text shorter than currentFBPoint gives
            // an empty typed part.
            String currentText = getText().toString();
            String normalString = currentText.substring(Math.min(currentFBPoint, currentText.length())).trim();
            String facebookString = "";
            // The blue prefix is rebuilt from the whole set. For example, with {Ann}, text "Ann,
            // tom" and currentFBPoint 5, adding Bob gives "Ann, Bob, tom " (set order may differ)
            // and currentFBPoint 10.
            for(FacebookFriend facebookFriend : mFriends)
                facebookString += facebookFriend.name + ", ";
            currentFBPoint = facebookString.length();
            setSpannableString(facebookString + normalString + " ");
        }
    }
    
    private void setSpannableString(String textString)
    {
        Spannable spannable = new SpannableString(textString);
        // Colors the range from 0 to the smaller of the text length and currentFBPoint.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge uncolored, and no span is added
        // when the prefix is empty.
        if(currentFBPoint>0)
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_invitation_name_blue)), 0, (textString.length()<currentFBPoint)?textString.length():currentFBPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannable, BufferType.SPANNABLE);
    }
    
    public void setFriendList(ArrayList<FacebookFriend> friends){
        mFriends.clear();
        previousFBPoint = 0;
        // previousFBPoint is reset to 0, so the filter guards nothing until the next
        // addFacebookFriend.
        currentFBPoint = 0;
        String facebookString = "";
        String normalString = "";
        for (FacebookFriend facebookFriend : friends){
            // Virtual friends go after the blue prefix so getFriends parses them back as typed
            // names; real friends already in the set are skipped.
            if (facebookFriend.isVirtual){
                normalString += facebookFriend.name + ", ";
            } else{
                if (!mFriends.contains(facebookFriend)){
                    mFriends.add(facebookFriend);
                    facebookString += facebookFriend.name + ", ";
                }
            }
        }
        
        currentFBPoint = facebookString.length();
        setSpannableString(facebookString + normalString);
    }
}
