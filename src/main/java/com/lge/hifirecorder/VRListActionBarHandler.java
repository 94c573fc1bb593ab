/*
 * Drives the recording list's options menu (new record, search, filter, delete, share, select) and
 * a custom multi-select title bar in the action bar. The required call order is: init, which
 * builds the title bar; helpCreateOptionsMenu, which adds the items; and optMenuinit, which stores
 * the menu. The show/enable helpers look items up in that stored menu. helpPrepareOptionsMenu then
 * applies rules in sequence from storage id, call-log origin, list contents and VRModes flags. The
 * select-all checkbox keeps list check state, adapter, selected count, bottom buttons and TalkBack
 * text in step.
 */
package com.lge.hifirecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.hifirecorder.customview.TitleBarView;
import com.lge.hifirecorder.customview.VRExpandableListView;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRModes;
import com.lge.utils.VRLog;

public class VRListActionBarHandler {

    private static final String TAG = "VRListActionBarHandler";
    /**
     * Must be an Activity with an action bar, because it is cast to Activity for the title bar and
     * button lookups.
     */
    private Context mContext = null;
    /**
     * Null until optMenuinit runs; while it is null, every visibility and enable helper does
     * nothing.
     */
    private Menu mOptionMenu = null;
    private VRListWithBookmarkAdapter mAdapter = null;
    private ListView mlist = null;
    /**
     * Captured once in init and used by helpPrepareOptionsMenu when the list is empty;
     * refreshActionBar reads the adapter's current cursor instead.
     */
    private Cursor mCursor = null;
    private VRModes mVRModes = null;
    /**
     * Item ids used when adding items and when finding them again; the helpers skip any id with no
     * item in the stored menu.
     */
    private static final int NEW_RECORD = 7;
    private static final int SHARE = 3;
    private static final int DELETEALL_MENU = 6;
    private static final int DELETE_MENU = 5;
    private static final int FILTER = 2;
    private static final int SEARCH = 9;
    private static final int SELECT = 10;
    private TitleBarView mTitleBar;
    /**
     * Set through isFilterAllowed; the filter item appears only when both this flag and
     * VRConfig.sIsFilterAllowed are true.
     */
    private boolean mIsFilterEnabled;
    
    /**
     * Must run before any title-bar method, because it creates mTitleBar through
     * initMultiSelectActionBarLayout.
     */
    void init(Context context, ListView list, VRListWithBookmarkAdapter adp, Cursor cur, VRModes vRmodes) {
        this.mContext = context;
        this.mAdapter = adp;
        this.mlist = list;
        this.mCursor = cur;
        this.mVRModes = vRmodes;
        initMultiSelectActionBarLayout();
    }

    void optMenuinit(Menu menu) {
        this.mOptionMenu = menu;
    }

    /**
     * The third argument of menu.add is the order, so items appear as new record, search, filter,
     * delete, share, select. Items set to SHOW_AS_ACTION_NEVER go to the overflow menu.
     */
    void helpCreateOptionsMenu(Menu menu) {

        String strNew = mContext.getResources().getString(R.string.sp_new_record_NORMAL);
        String strShare = mContext.getResources().getString(R.string.list_menu_item_share);
        String strDelete = mContext.getResources().getString(R.string.list_menu_item_delete);
        String strSearch = mContext.getResources().getString(R.string.menu_search);
        String strFilter = mContext.getResources().getString(R.string.menu_filter);
        String strSelect = mContext.getResources().getString(R.string.btn_select);

        if (!mVRModes.isMultiselectionMode()) {
            menu.add(0, NEW_RECORD, 1, strNew).setIcon(R.drawable.add_image).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // mlist must be a VRExpandableListView for this cast; with zero items no search item
            // is added at all.
            if ((mlist != null && ((VRExpandableListView)mlist).getItemCount() != 0)) { 
                menu.add(0, SEARCH, 2, strSearch).setIcon(R.drawable.search_image).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        if(VRConfig.sIsFilterAllowed){
            if (mIsFilterEnabled) {
                menu.add(0, FILTER, 3, strFilter).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
        
        // Search mode puts delete directly on the bar; otherwise it sits in the overflow.
        if (mVRModes.isSearchMode()) {
            menu.add(0, DELETE_MENU, 4, strDelete).setIcon(R.drawable.delete_image).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.add(0, DELETE_MENU, 4, strDelete).setIcon(R.drawable.delete_image).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        menu.add(0, SHARE, 5, strShare).setIcon(R.drawable.ic_t_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        

        menu.add(0, SELECT, 6, strSelect).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    /**
     * Steps run in order and later ones win. Attach mode's settings for NEW_RECORD and FILTER are
     * overwritten by the call-log branch and then refreshActionBar. Trim mode runs last and hides
     * everything.
     */
    void helpPrepareOptionsMenu (Menu menu, int storageId) {
        if(VRCheckUtils.isAttachMode(storageId)) {
            setVisibleActionBar(FILTER, true);
            setVisibleActionBar(DELETE_MENU, true);
            setVisibleActionBar(SHARE, false);
            setVisibleActionBar(NEW_RECORD, true);
            setVisibleActionBar(SELECT, false);
        }
        if(VRConfig.sfromCallLog){
            setVisibleActionBar(NEW_RECORD, false);
            setVisibleActionBar(FILTER, false);
        }else{
            setVisibleActionBar(NEW_RECORD, true);
            setVisibleActionBar(FILTER, true);
        }

        refreshActionBar(mAdapter);

        // Evaluated as (non-empty list) OR search mode, so search mode takes this branch even when
        // mlist is null or empty.
        if (mlist != null && ((VRExpandableListView)mlist).getItemCount() != 0 || mVRModes.isSearchMode()) {
            // In delete, share, search or select mode the bar items are disabled and hidden;
            // setVisibleActionBarAll still keeps delete visible while searching.
            if ((mVRModes.isDeleteMode()) || (mVRModes.isShareMode()) || (mVRModes.isSearchMode()) || (mVRModes.isSelectMode())) {
                setEnabledActionBarItemAll(false, storageId);
                setVisibleActionBarAll(false, storageId);
            } else {
                setEnabledActionBarItemAll(true, storageId);
            }
        }else{
            updateActionBarItem(mCursor, storageId);
        }
        if (mVRModes.isTrimMode()) {
            setVisibleActionBarAll(false, storageId);
        }
    }

    void setVisibleActionBarItemForSearch() {
        setVisibleActionBar(DELETEALL_MENU, false);
        setVisibleActionBar(NEW_RECORD, false);
        setVisibleActionBar(FILTER, false);
    }
   
    /**
     * mesgState is the storage id passed on to the attach-mode check; a null or empty cursor
     * disables the items.
     */
    void updateActionBarItem(Cursor cursor, int mesgState) {
        VRLog.i(TAG, "updateActionBarItem()");
        if (cursor != null && cursor.getCount() != 0) {
            setEnabledActionBarItemAll(true, mesgState);
        } else {
            setEnabledActionBarItemAll(false, mesgState);
        }
    }
    
    private void setEnabledActionBarItemAll(boolean bEnabled, int mesgState) {
	// Attach mode always disables share, whatever bEnabled is.
	if (VRCheckUtils.isAttachMode(mesgState)) {
        setEnabledActionBarItem(SHARE, false);
        setEnabledActionBarItem(DELETEALL_MENU, false);
    }
        else{
        setEnabledActionBarItem(SHARE, bEnabled);
        setEnabledActionBarItem(DELETEALL_MENU, bEnabled);
        }
    // Delete follows bEnabled except in two cases. While searching with results it is forced on,
    // e.g. text "a" with 3 matches enables it even if bEnabled is false. Trim mode always forces
    // it off.
    if (mVRModes.isSearchMode() && mAdapter != null && isSearchDelete() && !mVRModes.isTrimMode()) {
            setEnabledActionBarItem(DELETE_MENU, true);
        } else if(mVRModes.isTrimMode()){
            setEnabledActionBarItem(DELETE_MENU, false);
        }
        else {
            setEnabledActionBarItem(DELETE_MENU, bEnabled);
        }
        setEnabledActionBarItem(SEARCH, bEnabled);
    }

    void setVisibleActionBarAll(boolean bVisible, int mesgState) {
    	if (VRCheckUtils.isAttachMode(mesgState)) {
        setVisibleActionBar(SHARE, false);
        }
        else{
        setVisibleActionBar(SHARE, bVisible);
        }
        // While searching, delete stays visible even when everything else is hidden.
        if(mVRModes.isSearchMode()) {
            setVisibleActionBar(DELETE_MENU, true);
        }
        else {
            setVisibleActionBar(DELETE_MENU, bVisible);
        }
        setVisibleActionBar(NEW_RECORD, bVisible);
        setVisibleActionBar(SEARCH, bVisible);
        setVisibleActionBar(FILTER, bVisible);
    setVisibleActionBar(SELECT, bVisible);
    }

    private void setEnabledActionBarItem(int menu_id, boolean bEnabled) {
        VRLog.i(TAG, "setEnabledActionBarItem() index = " + menu_id + " bEnabled = " + bEnabled);
        if (mOptionMenu != null) {
            MenuItem item = mOptionMenu.findItem(menu_id);
            if (item != null) {
                item.setEnabled(bEnabled);
            }
        }
    }

    private void setVisibleActionBar(int menu_id, boolean bVisible) {
        VRLog.i(TAG, "setVisibleActionBar() index = " + menu_id + " bVisible = " + bVisible);
        if (mOptionMenu != null) {
            MenuItem item = mOptionMenu.findItem(menu_id);
            // setVisible is called only when the state actually changes.
            if (item != null && (bVisible != item.isVisible())) {
                VRLog.i(TAG, "Setting Visiblity");
                item.setVisible(bVisible);
            }
        }
    }
    void refreshActionBar(VRListWithBookmarkAdapter adp) {
        Cursor cursor = null;
    if (adp != null) {
        cursor = adp.getCursor();
    }
        // Only a non-null cursor with no rows hides these items; a null adapter or cursor leaves
        // them as they are.
        if (null != cursor && cursor.getCount() <= 0) {
            setVisibleActionBar(DELETE_MENU, false);
            setVisibleActionBar(SHARE, false);
            setVisibleActionBar(SEARCH, false);
        setVisibleActionBar(SELECT, false);
    }
        // Filter visibility is recomputed on every refresh from the call-log flag and both allow
        // flags, overriding earlier calls.
        setVisibleActionBar(FILTER, (!VRConfig.sfromCallLog && VRConfig.sIsFilterAllowed && mIsFilterEnabled) ? true : false);
    }

    /*
     * For Mutli-Select activation, TitleBarView screen pops up with SELECT_ALL check box and Number of items selected. This API will initialize the TitleBarView.
     */
    public void initMultiSelectActionBarLayout() {
        // The custom view layout's root must be a TitleBarView, because getCustomView is cast to
        // it below.
        ActionBar actionBar = ((Activity) mContext).getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setCustomView(R.layout.record_custom_titlebar);
        
        mTitleBar = (TitleBarView)((Activity) mContext).getActionBar().getCustomView();
        // By default, number of items currently selected will be 0.
        mTitleBar.setSelectedNumber(0);
        mTitleBar.setTitle(R.string.audiorecorder_normal);


        // Logic of the action performed on SELECT_ALL checkbox
        mTitleBar.setOnCheckBoxClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bottom action buttons are looked up on each click from the activity's current
                // layout.
                Button bt_delete = ((Button)((Activity) mContext).findViewById(R.id.listDeleteButton));
                Button bt_share = ((Button)((Activity) mContext).findViewById(R.id.listShareButton));
                Button bt_details = ((Button)((Activity) mContext).findViewById(R.id.listDetailButton));
                Button bt_rename = ((Button)((Activity) mContext).findViewById(R.id.listRenameButton));
                if (mlist != null){
                    // With zero items no check state changes, but the count and TalkBack text
                    // below are still refreshed.
                    int ItemCount = ((VRExpandableListView)mlist).getItemCount();
                    if(ItemCount != 0){
                        // Toggles: an unchecked box checks every row from 0 to ItemCount-1 and
                        // marks the adapter as select-all; a checked box clears them.
                        if (!mTitleBar.isChecked()) {
                            mTitleBar.setChecked(true);
                            for (int i = 0; i < ItemCount; i++) {
                                mlist.setItemChecked(i, true);
                            }
                            mAdapter.setSelectAll(true);
                            mAdapter.notifyDataSetChanged();
                            if(mVRModes.isSelectMode()){
                                // In select mode, rename and details are hidden when more than one
                                // item is checked and shown enabled for exactly one.
                                if(ItemCount > 1){
                                    bt_rename.setVisibility(View.GONE);
                                    bt_details.setVisibility(View.GONE);
                                }else{
                                    bt_rename.setVisibility(View.VISIBLE);
                                    bt_details.setVisibility(View.VISIBLE);
                                    bt_rename.setEnabled(true);
                                    bt_details.setEnabled(true);
                                }
                                bt_delete.setEnabled(true);
                                bt_share.setEnabled(true);
                            }
                            else if(mVRModes.isDeleteMode()){
                                bt_delete.setEnabled(true);
                            }
                            else if(mVRModes.isShareMode()){
                                bt_share.setEnabled(true);
                            }
                        }else {
                            mTitleBar.setChecked(false);
                            for (int i = 0; i < ItemCount; i++) {
                                mlist.setItemChecked(i, false);
                            }
                            mAdapter.setSelectAll(false);
                            mAdapter.notifyDataSetChanged();
                            // After clearing, select mode keeps rename and details visible but
                            // disables all four buttons.
                            if(mVRModes.isSelectMode()){
                                bt_rename.setVisibility(View.VISIBLE);
                                bt_details.setVisibility(View.VISIBLE);
                                bt_rename.setEnabled(false);
                                bt_details.setEnabled(false);
                                bt_delete.setEnabled(false);
                                bt_share.setEnabled(false);
                            }
                            else if(mVRModes.isDeleteMode()){
                                bt_delete.setEnabled(false);
                            }
                            else if(mVRModes.isShareMode()){
                                bt_share.setEnabled(false);
                            }
                        }
                    }
                    // Reads the count back from the list's checked items rather than from
                    // ItemCount.
                    mTitleBar.setSelectedNumber(mlist.getCheckedItemCount());
                    setTalkBackTitleBar(mTitleBar.isChecked(),true);
                }
            }
        });

        // Title bar is not visible when user has not enabled the multiselect mode
        mTitleBar.setVisibility(View.GONE);
        ((Activity) mContext).getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setDisplayHomeAsUpEnabled(boolean bUp) {
        ((Activity) mContext).getActionBar().setDisplayHomeAsUpEnabled(bUp);
    }

    /**
     * Does nothing before init creates the title bar. The description is checked or unchecked,
     * then checkbox, then the selected-count text, joined by commas; it is spoken aloud only when
     * announce is true.
     */
    public void setTalkBackTitleBar(boolean bChecked, boolean announce) {
        if (mTitleBar != null) {
            Resources res = mContext.getResources();
            View v = mTitleBar.findViewById(R.id.SelectAllLayout);
            if (bChecked) {
                v.setContentDescription(res.getString(R.string.sp_checked) + "," + res.getString(R.string.sp_checkbox) + ","
                        + mTitleBar.getSelectedNumberText());
                if (announce) {
                    v.announceForAccessibility(res.getString(R.string.sp_checked) + "," + res.getString(R.string.sp_checkbox) + ","
                            + mTitleBar.getSelectedNumberText());
                }
            } else {
                v.setContentDescription(res.getString(R.string.sp_unchecked) + "," + res.getString(R.string.sp_checkbox) + ","
                        + mTitleBar.getSelectedNumberText());
                if (announce) {
                    v.announceForAccessibility(res.getString(R.string.sp_unchecked) + "," + res.getString(R.string.sp_checkbox) + ","
                            + mTitleBar.getSelectedNumberText());
                }
            }
        }
    }

    /**
     * Builds the row's description from its child views, so the row must contain all six views
     * used here; the description is always announced.
     */
    public void setTalkBackListItem(boolean bChecked, View view) {
        if (view != null) {
            Resources res = mContext.getResources();
            String fileName = ((TextView) view.findViewById(R.id.file_name)).getText().toString();
            String location = ((TextView) view.findViewById(R.id.location_text)).getText().toString();
            // Location and event get their label prefix only when non-empty; empty ones still add
            // a comma, so a row with neither ends in ",,".
            if (!location.isEmpty()) {
                location = res.getString(R.string.sp_location_NORMAL) + "," + location;
            }
            String event = ((TextView) view.findViewById(R.id.event_text)).getText().toString();
            if (!event.isEmpty()) {
                event = res.getString(R.string.sp_event_NORMAL) + "," + event;
            }
            String filetype = ((ImageView) view.findViewById(R.id.image_file_format)).getContentDescription().toString();
            String fileInfo = ((TextView) view.findViewById(R.id.file_duration_size)).getContentDescription().toString();
            if (bChecked) {
                String talkback = res.getString(R.string.sp_checked) + "," + res.getString(R.string.sp_checkbox) + "," + fileName + ","
                        + filetype + "," + fileInfo + "," + location + "," + event;
                view.setContentDescription(talkback);
                view.announceForAccessibility(talkback);
            } else {
                String talkback = res.getString(R.string.sp_unchecked) + "," + res.getString(R.string.sp_checkbox) + "," + fileName + ","
                        + filetype + "," + fileInfo + "," + location + "," + event;
                view.setContentDescription(talkback);
                view.announceForAccessibility(talkback);
            }
        }
    }

    /**
     * This and the following title-bar accessors need init to have run first.
     */
    public void setMultiSelectActionBarVisible(boolean bVisible) {
        if (bVisible) {
            mTitleBar.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.GONE);
        }
    }

    public void setMultiSelectActionBarChecked(boolean bChecked) {
        mTitleBar.setChecked(bChecked);
    }

    public boolean isMultiSelectActionBarChecked() {
        return mTitleBar.isChecked();
    }

    public void setActionBarSelectedNumber(int number) {
        mTitleBar.setSelectedNumber(number);
    }

    public boolean isMultiSelectActionBarVisible() {
        return mTitleBar.getVisibility() == View.VISIBLE;
    }
    /**
     * Hands the current list mode and the activity's action bar to the title bar.
     */
    public void changeForgroundTitleView() {
        mTitleBar.changeForgroundTitleView(mVRModes.getListMode(), ((Activity) mContext).getActionBar(), (Activity) mContext);
    }
    
    public void isFilterAllowed(boolean islistFilterAllowed){
        mIsFilterEnabled = islistFilterAllowed;
    }

    /**
     * True only when search text is non-null and non-empty and the adapter's cursor has at least
     * one row.
     */
    private boolean isSearchDelete() {
        return mAdapter.getSearchText()!=null && (mAdapter.getCursor() != null && mAdapter.getCursor().getCount() > 0)
                && !mAdapter.getSearchText().isEmpty();

    }
}
