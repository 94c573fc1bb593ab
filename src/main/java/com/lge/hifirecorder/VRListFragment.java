/*
 * Shows the recordings found in the media store as an expandable list. Group rows are files and
 * child rows carry bookmark positions, and the list drives playback, search, share, rename,
 * details and deletion. Most UI methods branch on the list mode held in mVRModes: 0 after leaving
 * selection or search, 4 in search, and 1, 3 and 5 as set by onDelete, onShare and
 * switchToSelectMode. updateCursor loads the cursor synchronously through a CursorLoader and
 * registers a content observer on each new cursor, and listupFiles is the central refresh that
 * binds it to the adapter. Helpers, dialogs and observers post commands to mCmdHandler, whose
 * commandProcessing routes them by msg.what to list, player-fragment and confirmed-action
 * handlers. Deletes of more than 10 items go to a shared MultiDeleteTask, which reads its inputs
 * from getElements; initElements clears them.
 */
package com.lge.hifirecorder;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchViewEx;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.TopButtonLayout;

import com.lge.hifirecorder.bookmarkdb.BookmarkHeader;
import com.lge.hifirecorder.bookmarkdb.BookmarkHeader.ListBookmarkHeaderHelper;
import com.lge.hifirecorder.bookmarkdb.VRBookmarkDB;
import com.lge.hifirecorder.bookmarkdb.VRListBookmarkLoader;
import com.lge.hifirecorder.customview.VRExpandableListView;
import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.hifirecorder.utils.ThemeUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRAnimationUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRFileNameUtils;
import com.lge.hifirecorder.utils.VRGlbBookmark;
import com.lge.hifirecorder.utils.VRGlobals;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRModes;
import com.lge.hifirecorder.utils.VRSpecialCarrier;
import com.lge.hifirecorder.utils.VRStorageStatus;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

import java.io.File;
import java.util.ArrayList;

/**
 * The fragment is itself the click, loader, touch, query-text and close listener, so these
 * callbacks all run on this instance and share its fields instead of separate listener objects.
 */
@SuppressWarnings("deprecation")
public class VRListFragment extends Fragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, View.OnTouchListener,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener,
        IVRListFragment {

    private static final String TAG = "VRListFragment";
    /**
     * Static, so it is shared by every instance of the fragment. It is non-null while a background
     * multi-delete exists, and while it is set executeDeleteTask refuses to start another and
     * clearCheckedItem leaves the checks alone. initElements sets it back to null.
     */
    static MultiDeleteTask sDeleteTask;
    /**
     * Folder that makeDefaultDirectoryPath turns into mPath; checkFileExist uses mPath again to
     * decide whether to reload the list or recreate the folder.
     */
    private static String startDir = VRConfig.HIFIRECORDER_DEFAULT_DIR;
    public VRExpandableListView mList = null;
    public VRListWithBookmarkAdapter mAdapter = null;
    public VRListBookmarkLoader mVRListBookmarkLoader = null;
    VRListFragmentElements mElements;
    private LinearLayout mButtonBGLayout;
    private Button mDeleteButton, mShareButton, mRenameButton, mDetailButton;
    /**
     * Path taken from the launching intent's "fullpathname" extra and kept across recreation
     * through the bundle. It is used to find the group to scroll to at start and is returned as an
     * extra when back finishes the activity.
     */
    private String mFullPathName = null;
    /**
     * Read from the intent's "runmode" extra. A value of 3 makes onActivityCreated mark the
     * bookmark header's play position and schedule an expand-and-scroll to the launch file.
     */
    private int mRunMode = 0;
    /**
     * Checked ids kept only for batches larger than 10, so MultiDeleteTask can read them through
     * getElements.
     */
    long[] mids = null;
    /**
     * Handed to the background task through getElements. deleteAll sets it to true and
     * multiFileDelete sets it to false before starting the task.
     */
    boolean mIsDeleteAll = false;
    /**
     * Set by restoreFromBundle and cleared in onResume after restoreListState runs. While it is
     * set, onActivityCreated uses the plain selection scroll and onOptionSearch re-runs the query.
     */
    private boolean mIsSavedInstanceState = false;
    private File mClickFile = null;
    private Uri mAudioUri = null;
    /**
     * Snapshot of the list's checked positions. It is refreshed after every change and pushed into
     * the adapter with setPositionCheck so rows draw the right check state.
     */
    SparseBooleanArray mCheckedItemPositions = null;
    int mCurrentSortBy = 0;
    /**
     * Cursor shown by the adapter. Every replacement goes through closePreviousCursor first, so
     * the observer is unregistered from the old cursor and the old cursor is closed.
     */
    private Cursor mCursor = null;
    /**
     * Holds the query. updateCursor builds it lazily from VRConfig.sListUpSelection and the sort
     * order current at that moment, so setting it to null forces the next updateCursor to pick up
     * a new selection such as a changed search query.
     */
    private CursorLoader mCursorLoader = null;
    /**
     * Group last clicked or found for the launch path. A value of -1 means none, and
     * mScrollHandler then drops every scroll message.
     */
    private int mPos = -1;
    /**
     * Group currently tracked as expanded, or -1 when none. The expand listener sets it and the
     * collapse listener clears it. It is saved as "ExpandedGroup" and reopened by onResume after
     * recreation.
     */
    private int mPreviousExpandedGroupPosition = -1;
    VRModes mVRModes = null;
    VRListDialogs mVRListDialogs = null;
    private VRListMainListener mVRListMainListener = null;
    private VRListActionBarHandler mVRListActionBarHandler = null;
    private VRListUINavigator mVRListUINavigator = null;
    VRListContextMenuHandler mVRListContextMenuHandler = null;
    private BookmarkHeader mBookmarkHeader = null;
    private BookmarkHeader.ListBookmarkHeaderHelper mListBookmarkHeaderHelper = null;
    private DoDialogTask mDoDialogTask;
    private File mPath;
    private int mEnterMode;
    private ArrayList<String> mCheckedData;

    /**
     * Custom action-bar container built by onOptionSearch to host the search view. searchBackKey
     * fades it out when leaving search.
     */
    private View actionbar_view = null;
    private SearchViewEx mSearchView = null;
    /**
     * Latest query text. onResume feeds it back to searcher when the fragment returns in search
     * mode.
     */
    private String mSearchtext = "";
    private TopButtonLayout mTopButtonLayout = null;

    /**
     * Command bus shared with the dialogs, main listener, navigator and context menu helpers,
     * which all receive this handler. Messages that commandProcessing does not recognise fall
     * through to the default Handler.
     */
    Handler mCmdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (false == commandProcessing(msg))
                super.handleMessage(msg);
        }
    };

    /**
     * Registered on each cursor this fragment installs. Because it is built with a null Handler,
     * onChange runs directly on the thread that sends the notification, so it only posts a command
     * and lets mCmdHandler do the cursor work.
     */
    private ContentObserver mContentObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            VRLog.i(TAG, "ContentObserver onChange(" + selfChange + ")");
            VRLog.d(TAG, "mCursor.getCount() = " + mCursor.getCount());
            // Only a cursor of 0 or 1 rows posts the refresh. That is the case in which
            // updateActionBarItem may see the list switch between empty and non-empty.
            if (mCursor.getCount() <= 1) {
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 10, 10002, 0);
            }
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Return true if you want onChange() to be called when the contents
            // are changed during this
            // notification at the top level.
            // Return false if you want the observers to be notified of the
            // change when the change
            // is finished and the URI is notified a last time with a false
            // selfChange argument.
            return true;
        }
    };

    /**
     * Runs scrolls after a delay so the list has laid out new or expanded rows first.
     * setListScroll removes pending 10004 and 10008 messages before posting, so only the newest of
     * those two requests runs.
     */
    private Handler mScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Messages arriving after onDestroy cleared mList, or after mPos was reset to -1 by
            // the top button or resetClickedItemPosition, do nothing.
            if (null == mList || -1 == mPos)
                return;

            switch (msg.what) {
            case 10004:
                int childrenCount = 0;
                if (mAdapter != null) {
                    childrenCount = mAdapter
                            .getChildrenCount(mPos);
                }

                // Scrolls toward the last child of the clicked group, bounded so the group row
                // stays on screen. For example, mPos 4 with 3 children targets 7 with 4 as the
                // bound.
                mList.smoothScrollToPosition(mPos + childrenCount, mPos);
                break;
            case 10005:
                // Selection and trim modes never auto-expand the group.
                if (mVRModes.isMultiselectionMode() || mVRModes.isTrimMode()) {
                    break;
                }

                mList.expandGroup(mPos, true);

                // The follow-up scroll waits 200 ms so the newly expanded children exist. mList is
                // checked again because onDestroy may have cleared it in the meantime.
                mList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mList != null) {
                            mList.smoothScrollToPosition(mPos);
                        }
                    }
                }, 200);

                break;
            case 10008:
                mList.setSelection(mPos);

                break;
            }
        }
    };

    /**
     * What a tap on a group row does depends on the list mode. Mode 0 plays the file. Modes 1 and
     * 3 toggle a check that drives one action button. Mode 5 toggles a check and shows rename and
     * detail only for a single selection. Mode 4 hides the keyboard and plays. Returning true in
     * every case stops the list's own expand or collapse on tap.
     */
    private OnGroupClickListener forListFragmentOnGroupClickListener = new OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                int groupPosition, long id) {
            VRLog.i(TAG, "----- onGroupClick(" + groupPosition + ") -----");

            VRUtils.broadcastLdbLog(getActivity(), "SelectItem", (String) v.getTag(R.string.key_data));

            // The row view stores its file path under the key_data tag. That path becomes the
            // global current path that checkFileExist, playListItem and the dialogs read.
            VRGlobals.setFullPathName((String) v.getTag(R.string.key_data));

            parent.playSoundEffect(SoundEffectConstants.CLICK);

            // A file removed behind the app's back is purged from the media store and the list is
            // reloaded instead of acting on the tap.
            if (checkFileExist() == false)
                return true;

            switch (mVRModes.getListMode()) {
            case 0:
                playListItem(parent, groupPosition);
                break;
            case 1:
            case 3:
                // Only the button for the current single-action mode is enabled or disabled below:
                // share in mode 3, delete in mode 1.
                Button m = mVRModes.isShareMode() ? mShareButton
                        : mDeleteButton;

                boolean allChecked = false;
                CheckedTextView itemCheckBox = (CheckedTextView) v
                        .findViewById(R.id.CheckDelete);
                if (itemCheckBox != null) {
                    int length = mList.getItemCount();
                    // The check box still shows the state from before this tap, so a checked box
                    // means this tap unchecks the item.
                    if (itemCheckBox.isChecked()) {
                        mVRListActionBarHandler.setTalkBackListItem(false,
                                            v);
                        mList.setItemChecked(groupPosition, false);
                    } else {
                        mVRListActionBarHandler.setTalkBackListItem(true,
                                            v);
                        mList.setItemChecked(groupPosition, true);
                    }
                    // Select-all turns on only when every item is checked: with 5 items, 5 checked
                    // turns it on and 4 checked turns it off. The length > 0 test keeps an empty
                    // list from counting as fully checked.
                    if (length > 0 && length == mList.getCheckedItemCount()) {
                        mVRListActionBarHandler.setMultiSelectActionBarChecked(true);
                        mAdapter.setSelectAll(true);
                        allChecked = true;
                    } else {
                        mVRListActionBarHandler.setMultiSelectActionBarChecked(false);
                        mAdapter.setSelectAll(false);
                    }
                }

                VRLog.d(TAG, "groupPosition = " + groupPosition + ""
                        + ", id = " + id);
                mCheckedItemPositions = mList.getCheckedItemPositions();
                if (mCheckedItemPositions != null) {
                    // indexOfValue(true) returns the index of the first true entry, or a negative
                    // value when every stored position is false. That disables the button once
                    // nothing is checked.
                    int size = mCheckedItemPositions.indexOfValue(true);

                    if (size < 0 || size > mList.getItemCount()) {
                        m.setEnabled(false);
                    } else {
                        m.setEnabled(true);
                    }
                }

                mAdapter.setPositionCheck(mCheckedItemPositions);
                mAdapter.notifyDataSetChanged();
                mVRListActionBarHandler.setActionBarSelectedNumber(mList
                        .getCheckedItemCount());
                mVRListActionBarHandler.setTalkBackTitleBar(allChecked,
                        false);

                break;
            case 5:
                boolean allRenameChecked = false;
                CheckedTextView mRenameCheckBox = (CheckedTextView) v
                        .findViewById(R.id.CheckDelete);
                if (mRenameCheckBox != null) {
                    int count = mList.getItemCount();
                    if (mRenameCheckBox.isChecked()) {
                        mVRListActionBarHandler.setTalkBackListItem(false,
                                            v);
                        mList.setItemChecked(groupPosition, false);
                    } else {
                        mVRListActionBarHandler.setTalkBackListItem(true,
                                            v);
                        mList.setItemChecked(groupPosition, true);
                    }
                    if (count > 0 && count == mList.getCheckedItemCount()) {
                        mVRListActionBarHandler.setMultiSelectActionBarChecked(true);
                        mAdapter.setSelectAll(true);
                        allRenameChecked = true;
                    } else {
                        mVRListActionBarHandler.setMultiSelectActionBarChecked(false);
                        mAdapter.setSelectAll(false);
                    }
                }

                VRLog.d(TAG, "groupPosition = " + groupPosition + ""
                        + ", id = " + id);
                mCheckedItemPositions = mList.getCheckedItemPositions();
                if (mCheckedItemPositions != null) {
                    int size = mCheckedItemPositions.indexOfValue(true);

                    if (size < 0 || size > mList.getItemCount()) {
                        mRenameButton.setEnabled(false);
                        mDetailButton.setEnabled(false);
                        mShareButton.setEnabled(false);
                        mDeleteButton.setEnabled(false);
                    } else {
                        // Rename and detail act on exactly one file, so they appear only while one
                        // item is checked. The isShown tests skip the fade when the visibility
                        // would not change.
                        if (mList.getCheckedItemCount() == 1) {
                            if (!mRenameButton.isShown() || !mDetailButton.isShown()) {
                                mRenameButton.setVisibility(View.VISIBLE);
                                mDetailButton.setVisibility(View.VISIBLE);
                                VRAnimationUtils.setFadeAnimation(true, mRenameButton);
                                VRAnimationUtils.setFadeAnimation(true, mDetailButton);
                            }
                        } else {
                            if (mRenameButton.isShown() || mDetailButton.isShown()) {
                                mRenameButton.setVisibility(View.GONE);
                                mDetailButton.setVisibility(View.GONE);
                                VRAnimationUtils.setFadeAnimation(false, mRenameButton);
                                VRAnimationUtils.setFadeAnimation(false, mDetailButton);
                            }
                        }
                        mRenameButton.setEnabled(true);
                        mDetailButton.setEnabled(true);
                        mShareButton.setEnabled(true);
                        mDeleteButton.setEnabled(true);
                    }
                }

                mAdapter.setPositionCheck(mCheckedItemPositions);
                mAdapter.notifyDataSetChanged();
                mVRListActionBarHandler.setActionBarSelectedNumber(mList
                        .getCheckedItemCount());
                mVRListActionBarHandler.setTalkBackTitleBar(
                        allRenameChecked, false);

                break;
            case 4:
                // Hide the softkeyboard
                hideSoftKeyboard(getActivity());
                playListItem(parent, groupPosition);

                break;
            default:
                VRLog.i(TAG,
                        "Current List Mode = " + mVRModes.getListMode());
                break;
            }

            return true;
        }
    };

    /**
     * Child rows are bookmarks. Tapping one opens the parent file at the bookmark's position if
     * that file is not already playing, and in every case sends a seek to that position.
     */
    private OnChildClickListener forListFragmentOnChildClickListener = new OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                int groupPosition, int childPosition, long id) {
            VRLog.i(TAG, "----- onChildClick(" + groupPosition + ", "
                    + childPosition + ") -----");

            // The path that was current before this tap, so a bookmark of a different file
            // restarts playback instead of only seeking.
            String mceFullPathName = VRGlobals.getFullPathName();
            // A group view is built here only to read the parent row's path, location and
            // event-file tags for this group.
            View view = mAdapter.getGroupView(groupPosition, true,
                    null, null);

            mPos = groupPosition;

            VRGlobals.setFullPathName((String) view
                    .getTag(R.string.key_data));
            VRGlobals
                    .setLocation((String) view
                            .getTag(R.string.key_location_file));
            VRGlobals.setEvent((String) view
                    .getTag(R.string.key_event_file));

            if (checkFileExist() == false)
                return true;

            if (VRSpecialCarrier.isCalling(getActivity())) {
                VRAccessUtils
                        .toastMsg(
                                            getActivity(),
                                            R.string.sp_cannot_play_during_call_NORMAL);
                return true;
            }

            // Each child row is expected to carry its bookmark position as a Long under the
            // bookmark_position tag.
            long mceBookmarkPosition = (Long) v
                    .getTag(R.id.bookmark_position);

            // Playback is opened at the bookmark only when nothing is playing, or when the
            // bookmark belongs to a different file than the one current before this tap.
            if (!IVRPlayServiceUtils.isPlayActive()
                    || (mceFullPathName != null && !mceFullPathName
                            .equals(VRGlobals.getFullPathName()))) {
                VRGlbBookmark
                        .setCurrentBookmarkPosition(mceBookmarkPosition);
                mVRListUINavigator.showPlayFragment(
                        VRGlobals.getFullPathName(),
                        1,
                        (int) mceBookmarkPosition);
            }

            Bundle bookmarBundle = new Bundle();
            bookmarBundle.putLong("Position", mceBookmarkPosition);

            // Posts the seek to the command bus, where fragmentCommandProcessing reads "Position"
            // from the bundle and calls seekPlaying on the player.
            VRHandlerUtils.sendCommandMsg(mCmdHandler,
                    8,
                    8006, 0,
                    bookmarBundle);

            setListScroll(true);

            return true;
        }
    };

    /**
     * A finger drag sets the adapter's scroll flag and hides the keyboard, and the idle state
     * clears the flag. Fling does not change the flag, so a fling that follows a drag keeps it set
     * until the list stops.
     */
    private AbsListView.OnScrollListener scrollListner = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int state) {
            if (mAdapter != null && state == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                mAdapter.setScroll(true);
                hideSoftKeyboard(getActivity());
            } else if (mAdapter != null && state == OnScrollListener.SCROLL_STATE_IDLE) {
                mAdapter.setScroll(false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // The top button appears once the first visible row is past position 0 and hides again
            // at the top.
            showTopButton(firstVisibleItem);
        }
    };

    private OnGroupExpandListener forListFragmentOnGroupExpandListener = new OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            VRLog.i(TAG, "----- onGroupExpand(" + groupPosition + ") -----");

            // Turns the group index into a flat list position, which counts the visible children
            // of expanded groups above it.
            int pack = mList
                    .getFlatListPosition(VRExpandableListView
                            .getPackedPositionForGroup(groupPosition));

            int childrenCount = 0;
            if (mAdapter != null) {
                childrenCount = mAdapter.getChildrenCount(groupPosition);
            }

            // If the group and all its children end above the last visible row, a short scroll to
            // groupPosition is enough. Otherwise the list scrolls to the last child, bounded by
            // the group row. Example: flat position 6, 3 children and last visible row 8 gives 9,
            // which is not below 8, so it scrolls to 9 with bound 6.
            if (pack != mList.getLastVisiblePosition()
                    && pack + childrenCount < mList.getLastVisiblePosition()) {
                mList.smoothScrollToPosition(groupPosition, groupPosition);
            } else {
                mList.smoothScrollToPosition(childrenCount + pack, pack);
            }

            mPreviousExpandedGroupPosition = groupPosition;
        }
    };

    private OnGroupCollapseListener forListFragmentOnGroupCollapseListener = new OnGroupCollapseListener() {
        @Override
        public void onGroupCollapse(int groupPosition) {
            VRLog.i(TAG, "----- onGroupExpand(" + groupPosition + ") -----");

            mPreviousExpandedGroupPosition = -1;
        }
    };

    /**
     * A long press on a group row enters selection mode 5 with that row already checked. Child
     * rows return false so the registered context menu can still handle them. Long presses are
     * ignored in selection and attach modes.
     */
    private OnItemLongClickListener forListItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            if (mVRModes.isMultiselectionMode()
                    || VRCheckUtils.isAttachMode(mEnterMode)) {
                return true;
            }

            // Ids from an ExpandableListView are packed positions, and their type bits separate
            // group rows from child rows.
            int type = ExpandableListView.getPackedPositionType(id);

            if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {

                mVRListContextMenuHandler
                        .contextMenuinit(
                                            getActivity(),
                                            mCmdHandler,
                                            mVRListDialogs);

                // The flat position is mapped back to a group index, because expanded children
                // shift flat positions.
                int packedPositionGroup = ExpandableListView
                        .getPackedPositionGroup(mList
                                .getExpandableListPosition(position));

                Log.i(TAG, "onItemLongClick: group click "
                        + packedPositionGroup);

                switchToSelectMode(packedPositionGroup);

                return true;
            } else {
                return false;
            }
        }

    };

    /**
     * After a rotation or other configuration change, when the player is active or idle, the list
     * jumps back to the remembered group, and in the idle case the top button is checked again for
     * the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        VRLog.i(TAG, "-- onConfigurationChanged() START --");
        super.onConfigurationChanged(newConfig);

        if (IVRPlayServiceUtils.isPlayActive()) {
            setListScroll(false);
        } else if (IVRPlayServiceUtils.isIdle()) {
            setListScroll(false);
            if (mList != null)
                showTopButton(mList.getFirstVisiblePosition());
        }
    }

    /**
     * Builds the helper objects once per instance. They share mCmdHandler and mVRModes, and they
     * must exist before onActivityCreated builds the UI that uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VRLog.i(TAG, "-- onCreate() START --");
        VRCheckUtils.setIs12Key(getActivity(), R.bool.bIs12Key);

        setHasOptionsMenu(true);

        mVRModes = new VRModes();
        mVRListDialogs = new VRListDialogs(getActivity(), mCmdHandler);
        mVRListMainListener = new VRListMainListener(getActivity(),
                mCmdHandler);
        mVRListActionBarHandler = new VRListActionBarHandler();
        mVRListUINavigator = new VRListUINavigator();
        mVRListContextMenuHandler = new VRListContextMenuHandler();

        mVRListBookmarkLoader = new VRListBookmarkLoader(getActivity());
    }

    /**
     * All views are looked up through the activity, not this fragment's own view, so the activity
     * layout must contain them. The bottom bar starts hidden and is shown only when a selection
     * mode is entered.
     */
    private void initButtonLayout() {
        mButtonBGLayout = (LinearLayout) getActivity().findViewById(
                R.id.ButtonLayout);
        mDeleteButton = (Button) getActivity().findViewById(
                R.id.listDeleteButton);
        mDeleteButton.setOnClickListener(this);

        mShareButton = (Button) getActivity().findViewById(
                R.id.listShareButton);
        mShareButton.setOnClickListener(this);

        mRenameButton = (Button) getActivity().findViewById(
                R.id.listRenameButton);
        mRenameButton.setOnClickListener(this);

        mDetailButton = (Button) getActivity().findViewById(
                R.id.listDetailButton);
        mDetailButton.setOnClickListener(this);

        mTopButtonLayout = (TopButtonLayout) getActivity().findViewById(
                R.id.top_button);
        mTopButtonLayout.getTopButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks while the top button is hidden are ignored.
                        if (mTopButtonLayout == null
                                || !mTopButtonLayout.isShowing()) {
                            return;
                        }

                        // With three or more rows on screen the list animates to the top.
                        // Otherwise a zero-distance smooth scroll stops any fling and the list
                        // jumps straight to row 0.
                        if (mList.getLastVisiblePosition()
                                - mList.getFirstVisiblePosition() > 1) {
                            mList.smoothScrollToPosition(0);
                        } else {
                            mList.smoothScrollBy(0, 0);
                            mList.setSelection(0);
                        }
                        // Clearing mPos also cancels any pending delayed scroll back to the last
                        // clicked group.
                        mPos = -1;
                    }
                });

        mShareButton.setFocusable(true);
        mDeleteButton.setFocusable(true);

        mButtonBGLayout.setVisibility(View.GONE);
    }

    /**
     * Binds the list and adapter, then hands both to the action-bar handler and navigator. The
     * adapter is created only if it does not exist yet, and it is built with whatever mCursor
     * holds at that point.
     */
    private void initUI() {
        mList = (VRExpandableListView) getActivity().findViewById(
                R.id.file_list);

        // The footer is added only once, so repeated initialisation does not stack footers. It is
        // added as non-selectable.
        if (mList.getFooterViewsCount() == 0) {
            View footerView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.list_footer, mList, false);
            mList.addFooterView(footerView, null, false);
        }

        // The overscroll footer uses the drawable behind the theme's foreground color.
        TypedArray a = getActivity().obtainStyledAttributes(new int[] { android.R.attr.colorForeground });
        mList.setOverscrollFooter(a.getDrawable(0));

        // Resets the sort index that every later query passes to VRUtils.getOrderBy.
        mCurrentSortBy = 0;

        if (mAdapter == null) {
            mAdapter = new VRListWithBookmarkAdapter(getActivity(),
                            mVRModes,
                            mCursor,
                            R.layout.recorder_list_item_with_divider,
                            new String[] {},
                            new int[] {},
                            R.layout.bookmark_list_item_with_divider,
                            new String[] {},
                            new int[] {},
                            mVRListBookmarkLoader);
        }
        // Attach mode is derived from mEnterMode, so the value given to setEnterMode before this
        // point decides it.
        mAdapter.setAttachmode(VRCheckUtils.isAttachMode(mEnterMode));

        mList.setAdapter(mAdapter);

        updateFilterFlag();

        mVRListActionBarHandler.init(getActivity(), mList, mAdapter,
                            mCursor, mVRModes);

        mVRListUINavigator.init(getActivity(), mList, mCmdHandler);

        initButtonLayout();

        // The bookmark header objects come from setBookmarkHeaderData and may still be null at
        // this point.
        mAdapter.setBookmarkHeaderHandlerThread(mBookmarkHeader,mListBookmarkHeaderHelper);
    }

    /**
     * Restores the values written by onSaveInstanceState. The saved checked data is applied later
     * by restoreListState, once the list has been filled.
     */
    private void restoreFromBundle(Bundle bundle) {
        if (bundle != null) {
            mFullPathName = bundle.getString("FullPath_Name");
            mVRModes.setListMode(bundle.getInt("Mode"));
            mCheckedData = bundle.getStringArrayList("Checked_Data");
            mPreviousExpandedGroupPosition = bundle.getInt("ExpandedGroup");

            mVRModes.setTrimMode(bundle.getBoolean("Trim_Mode", false));

            mSearchtext = bundle.getString("");

            // Read and cleared by onResume.
            mIsSavedInstanceState = true;
        }
    }

    /**
     * mkdir creates only the last folder in the path, so the parent must already exist. A failure
     * is silent apart from the missing success log.
     */
    private void makeDefaultDirectoryPath() {
        // Make default directory.
        if (startDir != null) {
            mPath = new File(startDir);
        }

        if (mPath != null && !mPath.exists()
                && VRStorageStatus.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            boolean isDirCreated = mPath.mkdir();
            if (isDirCreated) {
                VRLog.i(TAG, "success path.mkdir() => " + mPath.getAbsolutePath());
            }
        }
    }

    /**
     * The order of these steps matters. The intent supplies the path and run mode, initUI needs
     * the activity's views, the bundle restores the mode before the list is filled, and
     * listupFiles needs the adapter and listeners in place.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        VRLog.v(TAG, "## ListFragment onActivityCreated Start");
        checkIntent(getActivity().getIntent());

        initUI();

        mVRListMainListener.registerExternalStorageListener();

        makeDefaultDirectoryPath();

        restoreFromBundle(savedInstanceState);

        initializeForListView();

        if (mVRModes.isDeleteMode() == false || mVRModes.isShareMode() == false) {
            listupFiles(mCurrentSortBy);

            // When launched with an existing file, the list moves to it. Run mode 3 on a fresh
            // start expands and scrolls after 100 ms; every other case makes a plain selection
            // after 500 ms.
            if (mFullPathName != null && new File(mFullPathName).exists()) {
                mPos = VRListUtils.findGroupPosition(getActivity(), mFullPathName,
                                    mCurrentSortBy);

                if (3 == mRunMode) {
                    // In run mode 3 this dereferences mBookmarkHeader, so setBookmarkHeaderData
                    // must have supplied it before this point.
                    mBookmarkHeader
                            .setCurrentPlayFilePos(mPos);
                }

                if (3 == mRunMode
                        && false == mIsSavedInstanceState) {
                    mScrollHandler
                            .sendEmptyMessageDelayed(
                                                10005,
                                                100);
                } else {
                    mScrollHandler
                            .sendEmptyMessageDelayed(
                                                10008,
                                                500);
                }
            }
        }

        // The loader is attached again only if the LoaderManager kept one from an earlier
        // instance. onCreateLoader then returns the mCursorLoader that listupFiles has just built.
        Loader<Cursor> loader = getLoaderManager().getLoader(0);
        if (loader != null) {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    /**
     * Only inflates the layout. The views inside it are found through the activity in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        VRLog.v(TAG, "## ListFragment onCreateView");
        VRCheckUtils.setIs12Key(getActivity(), R.bool.bIs12Key);
        return inflater.inflate(R.layout.recorder_list, container, false);
    }

    /**
     * Tears down in order: dialogs, then the observer and cursor, then the adapter's cursor, then
     * the loader, then the storage listener.
     */
    @Override
    public void onDestroy() {
        VRLog.v(TAG, "onDestroy");
        mVRListDialogs.dialogDismiss();

        if (mCursor != null) {
            if (mContentObserver != null) {
                // Unregistering before close stops further onChange calls, which read mCursor.
                mCursor.unregisterContentObserver(mContentObserver);
            }
            mCursor.close();
            mCursor = null;
            // With the observer set to null, closePreviousCursor skips unregistering from here on.
            mContentObserver = null;
        }

        if (mAdapter != null) {
            mAdapter.changeCursor(null);
            mAdapter = null;
        }
        if (mCursorLoader != null) {
            VRLog.w(TAG, "mCursorLoader.reset()");
            // Resetting the loader releases its resources before the LoaderManager entry is
            // destroyed.
            mCursorLoader.reset();
            mCursorLoader = null;
        }
        getLoaderManager().destroyLoader(0);
        mList = null;
        mVRListMainListener.unregisterExternalStorageListener();

        super.onDestroy();
    }

    /**
     * A running background delete is cancelled when the fragment pauses, and the adapter resumes
     * the bookmark syncing that executeDeleteTask switched off.
     */
    @Override
    public void onPause() {
        VRLog.v(TAG, "onPause");
        super.onPause();

        if (sDeleteTask != null) {
            sDeleteTask.cancelTask();
            mAdapter.setSkipBookmarkSync(false);
        }
    }

    /**
     * Rebuilds visible state from mVRModes. Selection with an empty list is dropped, delete mode
     * shows the bar, search mode re-runs the saved query, and a restored instance reapplies checks
     * and the expanded group.
     */
    @Override
    public void onResume() {
        VRLog.i(TAG, "-- onResume START --");

        super.onResume();

        getActivity().invalidateOptionsMenu();

        // An empty list leaves nothing to select, so selection mode is left at once.
        if (mList.getItemCount() == 0 && mVRModes.isMultiselectionMode()) {
            disableMultiSelect();
        }

        if (mVRModes.isDeleteMode()) {
            mButtonBGLayout.setVisibility(View.VISIBLE);
            mVRListActionBarHandler.setMultiSelectActionBarVisible(true);
        }

        if (mVRModes.isSearchMode()) {
            mButtonBGLayout.setVisibility(View.GONE);
            mVRListActionBarHandler.setMultiSelectActionBarVisible(false);
            searcher(mSearchtext);
        }

        if (mVRModes.isMultiselectionMode()) {
            mVRListActionBarHandler.setDisplayHomeAsUpEnabled(false);
        }

        if (mIsSavedInstanceState) {
            restoreListState();
            mIsSavedInstanceState = false;
            if (mPreviousExpandedGroupPosition >= 0) {
                VRLog.v(TAG, "expandGroup : " + mPreviousExpandedGroupPosition);
                expandGroup(mPreviousExpandedGroupPosition);
            }
        }

        if (mList != null) {
            mList.requestFocus();
            // While the player container is visible, the list jumps to the group recorded as
            // expanded.
            if (getActivity().findViewById(R.id.play_container).getVisibility() == View.VISIBLE) {
                mList.setSelection(mPreviousExpandedGroupPosition);
            }
            announceNoContentsTalkBack();
        }

        updateFilterFlag();
        mVRListActionBarHandler.updateActionBarItem(mCursor, mEnterMode);

        // The search view gets focus and the keyboard back when the fragment resumes in search
        // mode.
        if (mSearchView != null && mVRModes.isSearchMode()
                && mSearchView.getVisibility() == View.VISIBLE) {
            mSearchView.requestFocus();

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mSearchView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onStart() {
        VRLog.v(TAG, "onStart");

        if (mList != null) {
            // Clears any accessibility delegate set on the list; the 10003 command does the same
            // later.
            mList.setAccessibilityDelegate(null);
            mList.setOnScrollListener(scrollListner);

            // The adapter is resynced with the list's checked positions on every start.
            mCheckedItemPositions = mList.getCheckedItemPositions();
            if (mAdapter != null) {
                mAdapter.setPositionCheck(mCheckedItemPositions);
            }
        }

        // With the player showing and a known group, the list jumps back to that group.
        if (getActivity().findViewById(R.id.play_container)
                .getVisibility() == View.VISIBLE && mPos >= 0)
            setListScroll(false);
        if (mVRListBookmarkLoader != null) {
            // Lets the bookmark loader run again after onStop told it to exit early.
            mVRListBookmarkLoader.setExitTasksEarly(false);
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        VRLog.v(TAG, "onStop");

        if (mVRListBookmarkLoader != null) {
            // Tells the bookmark loader to stop pending work while the fragment is not visible.
            mVRListBookmarkLoader.setExitTasksEarly(true);
        }

        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Building and preparing the menu is left to the action-bar handler, which also receives
        // mEnterMode when the menu is prepared.
        mVRListActionBarHandler.optMenuinit(menu);
        mVRListActionBarHandler.helpCreateOptionsMenu(menu);
        VRLog.i(TAG, "-- onCreateOptionsMenu() END --");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mVRListActionBarHandler.helpPrepareOptionsMenu(menu, mEnterMode);
        VRLog.i(TAG, "-- onPrepareOptionsMenu() END --");
    }

    /**
     * Every query change rebuilds the cursor. The query is stored in VRConfig, the loader is reset
     * and set to null so updateCursor creates one with the new selection, and listeners and
     * adapter are bound again. mCursorLoader must be non-null on entry, since reset is called on
     * it directly.
     */
    void searcher(String query) {
            mVRModes.setListMode(4);
        VRConfig.updateSearchQuery(query, true);
        mAdapter.setsearchText(query);
        mCursorLoader.reset();
        mCursorLoader = null;
        listupFiles(mCurrentSortBy);
        initializeForListView();
    }

    /**
     * Enters search as list mode 4 with an empty query, switches the empty view to the search one
     * and puts a search view into the action bar. After recreation it also runs the query again
     * through searcher.
     */
    void onOptionSearch() {
        VRLog.i(TAG, "-- onOptionSearch() --");

        mVRModes.setListMode(4);
        mSearchtext = "";
        mAdapter.setsearchText(mSearchtext);
        mVRListActionBarHandler.setVisibleActionBarItemForSearch();

        mList.setEmptyView(getActivity().findViewById(R.id.emptySearchLayout));

        // A RelativeLayout that fills the action bar and holds the search view.
        actionbar_view = new RelativeLayout(getActivity());
        actionbar_view.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        initSearchView();

        if (mIsSavedInstanceState) {
            VRLog.i(TAG, "mIsSavedInstanceState is true");
            VRConfig.updateSearchQuery(mSearchtext, true);
            listupFiles(mCurrentSortBy);
            initializeForListView();
            mAdapter.notifyDataSetChanged();
            searcher(mSearchtext);
        }

        VRAnimationUtils.setFadeAnimation(true, actionbar_view);

        getActivity().invalidateOptionsMenu();
    }

    /**
     * Builds the search view from the action bar's themed context. It reaches the inner text field
     * through the platform's search_src_text id, found at runtime, and sets a private IME option
     * string on that field.
     */
    private void initSearchView() {
        mSearchView = new SearchViewEx(getActivity().getActionBar().getThemedContext());
        int id = mSearchView.getContext().getResources()
                .getIdentifier("search_src_text", "id", "android");
        EditText searchPlate = (EditText) mSearchView.findViewById(id);
        String action = "com.lge.android.editmode.noContent";

        searchPlate.setPrivateImeOptions(action);

        mSearchView.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Listeners and IME flags are set up before the view is attached to the action bar.
        setupSearchView();

        ((RelativeLayout) actionbar_view).addView(mSearchView);

        // Home and up are turned off so the custom view takes the whole bar. searchBackKey puts
        // the normal title layout back.
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setCustomView(actionbar_view);

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        // The back button id is resolved from the "com.lge" package at runtime. Stock Android
        // lacks it, so there is no back button and the back key leaves search.
        int id_searchBack = Resources.getSystem()
                .getIdentifier("searchBackButton", "id", "com.lge");
        ImageView mSearchBack = (ImageView) mSearchView
                .findViewById(id_searchBack);
        // The back button exists only where the resource id resolves. Its click leaves search the
        // same way as the home key does.
        if (mSearchBack != null) {
            mSearchBack.setVisibility(View.VISIBLE);
            mSearchBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchBackKey();
                }
            });
        }

        // Focus is requested first so the keyboard opens for the search field.
        mSearchView.requestFocus();
        showSoftKeyboard();
    }

    /**
     * Enters share selection as list mode 3. It stops playback, collapses the open group, warns if
     * bookmarks exist, and shows only the share button, disabled until something is checked. The
     * scroll offset is captured before and restored after, so the switch does not move the list.
     */
    private boolean onShare() {

        int firstVisiblePos = mList.getFirstVisiblePosition();
        View v = mList.getChildAt(0);
        // Pixel offset of the first visible row from the top, or 0 for an empty list.
        int top = v == null ? 0 : v.getTop();

        // Posts the stop-playing command, which fragmentCommandProcessing passes to the player
        // with arg2 0.
        VRHandlerUtils.sendCommandMsg(mCmdHandler,
                                    8,
                                    8003,
                                    0);

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
        collapseGroup(mPreviousExpandedGroupPosition);

        if (VRBookmarkDB
                .haveBookmarks(getActivity())) {
            VRAccessUtils
                    .toastMsg(
                                        getActivity(),
                                        R.string.sp_bookmark_maynot_be_shared_NORMAL);
        }

        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mVRModes.setListMode(3);

        mAdapter.setPositionCheck(mList.getCheckedItemPositions());

        if (mVRListActionBarHandler.isMultiSelectActionBarChecked()) {
            mVRListActionBarHandler.setMultiSelectActionBarChecked(false);
        }

        mVRListActionBarHandler.changeForgroundTitleView();
        mVRListActionBarHandler.setMultiSelectActionBarVisible(true);

        mButtonBGLayout.setVisibility(View.VISIBLE);
        mShareButton.setVisibility(View.VISIBLE);
        mDeleteButton.setVisibility(View.GONE);
        mRenameButton.setVisibility(View.GONE);
        mDetailButton.setVisibility(View.GONE);
        mShareButton.setEnabled(false);

        // Checks left over from an earlier selection are cleared.
        if (mList.getCheckedItemPositions() != null) {
            mList.getCheckedItemPositions().clear();
        }

        mList.setSelectionFromTop(firstVisiblePos, top);

        mVRListActionBarHandler.setActionBarSelectedNumber(0);
        mVRListActionBarHandler.setTalkBackTitleBar(false, false);

        mAdapter.notifyDataSetChanged();

        return true;
    }

    /**
     * With exactly one file, the delete confirmation opens for it directly and no selection mode
     * is entered. The false return lets onOptionsItemSelected reach the superclass. Otherwise it
     * enters delete selection as list mode 1, like onShare but with the delete button.
     */
    private boolean onDelete() {
        int firstVisiblePos = mList.getFirstVisiblePosition();
        View v = mList.getChildAt(0);
        int top = v == null ? 0 : v.getTop();

        if (mCursor != null && mCursor.getCount() == 1) {
            mCursor.moveToFirst();
            int columnIndex = mCursor.getColumnIndexOrThrow("_data");
            // The single row's path becomes the global current path, and its file and media URI
            // are kept for the dialog.
            VRGlobals.setFullPathName(mCursor.getString(columnIndex));
            mClickFile = new File(VRGlobals.getFullPathName());
            mAudioUri = VRListUtils.getAudioUri(getActivity(),
                    VRGlobals
                                        .getFullPathName());

            mVRListDialogs
                    .onSingleDelete(true, VRGlobals.getFullPathName());
            return false;
        }

        VRHandlerUtils.sendCommandMsg(mCmdHandler,
                                    8,
                                    8003,
                                    0);

        // In attach mode the player control is also closed through the 8002 command.
        if (VRCheckUtils.isAttachMode(mEnterMode)) {
            VRHandlerUtils.sendCommandMsg(mCmdHandler,
                                    8,
                                    8002,
                                    0);
        }

        // Entering selection from search drops the search view reference and hides the keyboard.
        if (mVRModes.isSearchMode()) {
            mVRListActionBarHandler.initMultiSelectActionBarLayout();
            hideSoftKeyboard(getActivity());
            mSearchView = null;

        }

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
        collapseGroup(mPreviousExpandedGroupPosition);

        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mVRModes.setListMode(1);

        mAdapter.setPositionCheck(mList.getCheckedItemPositions());

        if (mVRListActionBarHandler.isMultiSelectActionBarChecked()) {
            mVRListActionBarHandler.setMultiSelectActionBarChecked(false);
        }

        mVRListActionBarHandler.changeForgroundTitleView();
        mVRListActionBarHandler.setMultiSelectActionBarVisible(true);
        mShareButton.setVisibility(View.GONE);

        mButtonBGLayout.setVisibility(View.VISIBLE);
        mDeleteButton.setVisibility(View.VISIBLE);
        mRenameButton.setVisibility(View.GONE);
        mDetailButton.setVisibility(View.GONE);
        mDeleteButton.setEnabled(false);

        if (mList.getCheckedItemPositions() != null) {
            mList.getCheckedItemPositions().clear();
        }

        mList.setSelectionFromTop(firstVisiblePos, top);

        mVRListActionBarHandler.setActionBarSelectedNumber(0);
        mVRListActionBarHandler.setTalkBackTitleBar(false, false);

        mAdapter.notifyDataSetChanged();

        return true;
    }

    /**
     * Enters general selection as list mode 5 with all four action buttons shown. A long press
     * passes a position, which is pre-checked with every button enabled. The menu passes -1, which
     * starts with all buttons disabled.
     */
    private boolean switchToSelectMode(int position) {
        Log.i(TAG, "switchToSelectMode: " + position);

        VRHandlerUtils.sendCommandMsg(mCmdHandler,
                                    8,
                                    8003,
                                    0);

        if (VRCheckUtils.isAttachMode(mEnterMode)) {
            VRHandlerUtils.sendCommandMsg(mCmdHandler,
                                    8,
                                    8002,
                                    0);
        }

        if (mVRModes.isSearchMode()) {
            mVRListActionBarHandler.initMultiSelectActionBarLayout();
            hideSoftKeyboard(getActivity());
            mSearchView = null;
        }

        collapseGroup(mPreviousExpandedGroupPosition);

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mVRModes.setListMode(5);

        mAdapter.setPositionCheck(mList.getCheckedItemPositions());

        if (mVRListActionBarHandler.isMultiSelectActionBarChecked()) {
            mVRListActionBarHandler.setMultiSelectActionBarChecked(false);
        }

        mVRListActionBarHandler.changeForgroundTitleView();
        mVRListActionBarHandler.setMultiSelectActionBarVisible(true);

        mButtonBGLayout.setVisibility(View.VISIBLE);
        mShareButton.setVisibility(View.VISIBLE);
        mDeleteButton.setVisibility(View.VISIBLE);
        mRenameButton.setVisibility(View.VISIBLE);
        mDetailButton.setVisibility(View.VISIBLE);
        VRAnimationUtils.setFadeAnimation(true, mShareButton);
        VRAnimationUtils.setFadeAnimation(true, mDeleteButton);
        VRAnimationUtils.setFadeAnimation(true, mRenameButton);
        VRAnimationUtils.setFadeAnimation(true, mDetailButton);

        if (position != -1) {
            mList.setItemChecked(position, true);
            mAdapter.setPositionCheck(mList.getCheckedItemPositions());
            mRenameButton.setEnabled(true);
            mDetailButton.setEnabled(true);
            mShareButton.setEnabled(true);
            mDeleteButton.setEnabled(true);
        } else {
            mShareButton.setEnabled(false);
            mDeleteButton.setEnabled(false);
            mRenameButton.setEnabled(false);
            mDetailButton.setEnabled(false);
        }

        // If the pre-checked item is the only item, select-all is shown as on.
        if (position != -1 && mList.getItemCount() == 1) {
            mVRListActionBarHandler.setMultiSelectActionBarChecked(true);
        }

        // The top button is lifted above the now visible button bar.
        setTopButtonPadding();

        mVRListActionBarHandler.setActionBarSelectedNumber(mList
                .getCheckedItemCount());
        mVRListActionBarHandler.setTalkBackTitleBar(false, false);

        mAdapter.notifyDataSetChanged();

        int scrollPosition = mList.getFirstVisiblePosition();
        // Keeps the list anchored at its first visible row after the mode switch.
        mList.setSelectionFromTop(scrollPosition, 0);

        return true;
    }

    /**
     * Leaves selection, then clears the search query and reloads through resetLoader, and finally
     * requeries again through setCursorLoder.
     */
    void switchBackToNormalMode() {

        disableMultiSelect();
        resetLoader();
        setCursorLoder();
    }

    /**
     * Dispatches the small integer menu ids. If a handler returns true or the item is marked
     * consumed, the superclass never sees it. Share and delete also adjust the top button for the
     * button bar.
     */
    @SuppressLint("NewApi") @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = 0;
        boolean folditemFlag = false;
        boolean hasConsumed = false;

        if (null == mList) {
            return true;
        }
        itemId = item.getItemId();
        switch (itemId) {
        case android.R.id.home: {
            // Outside search, home cancels playback and navigates back. In search, it leaves
            // search.
            if (!mVRModes.isSearchMode()) {

                if (IVRPlayServiceUtils.isPlayActive()) {
                    IVRPlayServiceUtils
                            .cancel(2);
                }
                mVRListUINavigator.goBackOnSearch();
                folditemFlag = false;
            } else {
                searchBackKey();
                folditemFlag = false;
            }
            break;
        }
        case 3:
            folditemFlag = onShare();
            setTopButtonPadding();
            break;
        case 2:
            mVRListDialogs.showFilterDialog();
            break;
        case 5:
            folditemFlag = onDelete();
            setTopButtonPadding();
            break;
        case 6:
            mVRListDialogs.showDeleteAllAlertDialog();
            break;
        case 7:
            // Before going to a new recording, playback is cancelled and the player control is
            // closed.
            if (IVRPlayServiceUtils.isPlayActive()) {
                IVRPlayServiceUtils
                        .cancel(2);
            }
            VRPlayerFragment fragment = (VRPlayerFragment) getFragmentManager()
                    .findFragmentById(R.id.play_container);
            if (fragment != null) {
                fragment.closePlayControl(false);
            }
            mVRListUINavigator.goToNewRecord(mEnterMode, mFullPathName);
            hasConsumed = true;
            break;
        case 8:
            mVRListUINavigator.goToNewRecord(mEnterMode, mFullPathName);
            hasConsumed = true;
            break;
        case 9:
            onOptionSearch();
            break;
        case 10:
            switchToSelectMode(-1);
            break;
        default:
            hasConsumed = false;
            break;
        }

        if (folditemFlag) {
            return true;
        } else if (hasConsumed) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * No context menu appears in selection or attach modes. Otherwise the two global flags are set
     * before the handler builds the menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        VRLog.v(TAG, "onCreateContextMenu");

        if (mVRModes.isMultiselectionMode() || VRCheckUtils.isAttachMode(mEnterMode))
            return;

        VRGlobals.sisContext = true;
        VRGlobals.sionSingleDelete = false;

        mVRListContextMenuHandler
                .contextMenuinit(
                                    getActivity(),
                                    mCmdHandler,
                                    mVRListDialogs);

        mVRListContextMenuHandler.helpCreateContextMenu(menu,
                            menuInfo);
    }

    /**
     * A file missing on disk is handled by checkFileExist before any menu action runs. For item id
     * 0 in search mode, the adapter is bound to the list again first.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (!checkFileExist())
            return true;

        if (item.getItemId() == 0
                && mVRModes.isSearchMode() && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mList.setAdapter(mAdapter);
        }

        if (true == mVRListContextMenuHandler.helpContextItemSelected(item)) {
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Deletes the file on disk first. Only if that succeeds does it stop playback, remove the
     * media-store row and bookmarks, and refresh cursor, adapter and action bar. A failed delete
     * shows an error toast and changes nothing else.
     */
    private void onSingleDeletePositiveClickListener(boolean isContext, String name) {

        try {
            VRUtils.broadcastLdbLog(getContext(), "Delete", null);
            mClickFile = new File(name);
            if (mClickFile != null) {
                VRLog.i(TAG, "mClickFile = " + mClickFile.getPath());
                if (true == mClickFile.delete()) {
                    VRHandlerUtils.sendCommandMsg(mCmdHandler,
                            8,
                            8003,
                            0);
                    ContentResolver contentResolver = getActivity().getContentResolver();
                    mAudioUri = VRListUtils.getAudioUri(getActivity(), name);
                    // The media-store and bookmark removal is wrapped on its own, so a failure
                    // there is logged and the list still refreshes.
                    try {
                        contentResolver.delete(mAudioUri, null, null);
                         VRBookmarkDB.deleteBookmarkDBByAudioID(getActivity(), ContentUris.parseId(mAudioUri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String toastMsg = getResources().getString(
                            R.string.sp_file_deleted_NORMAL);
                    VRAccessUtils.toastMsg(getActivity(), toastMsg);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        updateFilterFlag();
                        // updateCursor closes the old cursor and loads a new one, which
                        // changeCursor then gives to the adapter.
                        updateCursor(mCurrentSortBy);
                        mAdapter.changeCursor(mCursor);

                        mVRListActionBarHandler.updateActionBarItem(mCursor, mEnterMode);
                    }
                    mVRListActionBarHandler.refreshActionBar(mAdapter);
                    getActivity().invalidateOptionsMenu();
                    // Deletes started from the context menu also close that menu, and in attach
                    // mode they close the player control too.
                    if (isContext) {
                            mVRListContextMenuHandler.closeContextMenu();
                        if (VRCheckUtils.isAttachMode(mEnterMode)) {
                            VRHandlerUtils.sendCommandMsg(mCmdHandler,
                                                8,
                                                8002,
                                                0);
                        }
                    }

                } else {
                    VRAccessUtils.toastMsg(getActivity(), getString(R.string.error_delete_file));
                }
            }
        } catch (NullPointerException e) {
            VRLog.e(TAG, "getFullPathName is null");
            VRAccessUtils.toastMsg(getActivity(), getString(R.string.error_delete_file));
        }

    }

    /**
     * Updates select-all and the active button after a tap in a selection mode. It does not toggle
     * the item itself; it reads the checks the list already holds.
     */
    private void handleMultiSelectOnItemClick(View view) {
        mCheckedItemPositions = mList.getCheckedItemPositions();
        CheckedTextView itemCheckBox = (CheckedTextView) view
                .findViewById(R.id.CheckDelete);
        Button button = mDeleteButton;

        if (mVRModes.isShareMode())
            button = mShareButton;
        if (itemCheckBox != null) {
            int length = mList.getItemCount();
            // A checked box here turns the select-all bar off; the adapter's select-all flag is
            // cleared only when no item remains checked.
            if (itemCheckBox.isChecked()) {
                mVRListActionBarHandler.setMultiSelectActionBarChecked(false);
                if (length > 0 && mList.getCheckedItemCount() == 0) {
                    mAdapter.setSelectAll(false);
                }
            } else {
                if (length > 0 && length == mList.getCheckedItemCount()) {
                    mVRListActionBarHandler.setMultiSelectActionBarChecked(true);
                    mAdapter.setSelectAll(true);
                }
            }
        }

        int size = 0;
        if (mCheckedItemPositions != null) {
            size = mCheckedItemPositions.indexOfValue(true);
        }

        if (size < 0 || size > mList.getItemCount()) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
        }

        mAdapter.setPositionCheck(mCheckedItemPositions);
        mAdapter.notifyDataSetChanged();
        mVRListActionBarHandler.setActionBarSelectedNumber(mList.getCheckedItemCount());
    }

    /**
     * Mode decides the click: selection modes update the check UI, list mode 2 opens rename for
     * the global path and drops back to mode 0, and normal or search mode opens the player from
     * the tapped row's tags.
     */
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        VRLog.i(TAG, "onItemClick");
        mPos = position;
        if (checkFileExist() == false)
            return;
        if (mVRModes.isMultiselectionMode()) {
            handleMultiSelectOnItemClick(v);
        } else if (2 == mVRModes.getListMode()) {
            mVRListDialogs.createRenameDialog(VRGlobals.getFullPathName());
            mVRModes.setListMode(0);
        } else if (mVRModes.isNormalMode() || mVRModes.isSearchMode()) {
            VRGlobals.setFullPathName((String) v.getTag(R.string.key_data));
            VRGlobals
                    .setLocation((String) v
                            .getTag(R.string.key_location_file));
            VRGlobals.setEvent((String) v.getTag(R.string.key_event_file));

            mVRListUINavigator.showPlayFragment(
                    VRGlobals.getFullPathName(),
                    1, 0);

            setListScroll(true);
        }
    }

    /**
     * Enables or disables all four bar buttons together.
     */
    private void buttonSetEnabled(boolean state) {
        mRenameButton.setEnabled(state);
        mDetailButton.setEnabled(state);
        mShareButton.setEnabled(state);
        mDeleteButton.setEnabled(state);
    }

    /**
     * Main refresh. It requeries, binds the cursor to the adapter, wires the listeners again,
     * rebuilds selection UI from the list's checks, picks the empty view for the mode and updates
     * the action bar. An empty result dismisses dialogs and leaves selection.
     */
    private void listupFiles(int mode) {

        updateCursor(mode);

        // Trim mode keeps its own title view.
        if (!mVRModes.isTrimMode())
            mVRListActionBarHandler.changeForgroundTitleView();

        if (null == mList) {
            VRLog.e(TAG, "(null == mList)");
            return;
        }

            // Creates the adapter only if initUI has not; otherwise the existing adapter takes the
            // new cursor.
            if (mAdapter == null) {
            mAdapter = new VRListWithBookmarkAdapter(getActivity(), mVRModes,
                            mCursor,
                            R.layout.recorder_list_item_with_divider,
                            new String[] {},
                            new int[] {},
                            R.layout.bookmark_list_item_with_divider,
                            new String[] {},
                            new int[] {},
                            mVRListBookmarkLoader);
        } else {
            mAdapter.notifyDataSetChanged();
            mAdapter.changeCursor(mCursor);
        }

        try {
            // initializeForListView resets the choice mode to none, so selection modes set
            // multiple choice again right after.
            initializeForListView();
            if (mVRModes.isMultiselectionMode()) {
                mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                mButtonBGLayout.setVisibility(View.VISIBLE);
                mVRListActionBarHandler.setMultiSelectActionBarVisible(true);
                buttonSetEnabled(true);

                SparseBooleanArray spa = mList.getCheckedItemPositions();
                if (spa != null) {
                    // size() counts every stored position, checked or since unchecked. A size
                    // equal to the item count turns select-all on, and a size of 0 dismisses
                    // dialogs and disables every button.
                    int size = spa.size();
                    if (mList.getItemCount() > 0
                            && mList.getItemCount() == size) {
                        if (!mVRListActionBarHandler.isMultiSelectActionBarChecked()) {
                            mVRListActionBarHandler.setMultiSelectActionBarChecked(true);
                        }
                    } else {
                        if (mVRListActionBarHandler.isMultiSelectActionBarChecked()) {
                            mVRListActionBarHandler.setMultiSelectActionBarChecked(false);
                        }

                        if (size == 0) {
                            mVRListDialogs.dialogDismiss();
                            buttonSetEnabled(false);
                        }
                    }
                    mVRListActionBarHandler.setActionBarSelectedNumber(size);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // On the first call the no-files view with its tappable plus icon is installed. Later
        // calls hide the current empty view before the empty layout for the mode is set.
        View mEmptyView = mList.getEmptyView();
        if (mEmptyView == null) {
            setupNoFilesView();
            mList.setEmptyView(getActivity().findViewById(
                    R.id.emptyLayout));
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        if (mVRModes.isSearchMode()) {
            mList.setEmptyView(getActivity().findViewById(
                    R.id.emptySearchLayout));
        } else {
            mList.setEmptyView(getActivity().findViewById(
                    R.id.emptyLayout));
        }

        mAdapter.notifyDataSetChanged();
        VRLog.d(TAG, "mList.getItemCount() : " + mList.getItemCount());

        // An empty list cannot stay in selection. Outside selection, the button bar and selection
        // bar are hidden.
        if (mList.getItemCount() == 0) {
            mVRListDialogs.dialogDismiss();
            disableMultiSelect();
        } else if (!mVRModes.isMultiselectionMode()) {
            mButtonBGLayout.setVisibility(View.GONE);
            mVRListActionBarHandler.setMultiSelectActionBarVisible(false);
        }

        mVRListActionBarHandler.updateActionBarItem(mCursor, mEnterMode);
    }

    /**
     * Allows filtering only if the media store holds at least one recording that matches the fixed
     * MIME types, folder patterns and file extensions in this selection. A query error only logs
     * and leaves the flag as it was; the cursor is closed on every path.
     */
    private void updateFilterFlag() {
        Cursor cursor = null;
        try {
            cursor = VRListUtils.query(
                                getActivity(),
                                VRConstants.MEDIA_URI,
                                new String[] { "_id" },
                                "(mime_type= 'audio/3gpp' or mime_type= 'audio/mpeg' or mime_type= 'audio/wav' or mime_type= 'audio/mp4' or mime_type= 'audio/x-wav' or mime_type= 'audio/flac' or mime_type= 'audio/aac' or mime_type= 'audio/amr') and (_data like '%/HDAudioRecorder/my_sounds%' or _data like '%/AudioRecorder/my_sounds%' or _data like '%/VoiceRecorder/my_sounds%') and (substr(_data, -3) = '3gp' or substr(_data, -3) = 'mp4' or substr(_data, -3) = 'm4a' or substr(_data, -3) = 'aac' or substr(_data, -4) = 'flac' or substr(_data, -3) = 'wav' or substr(_data, -3) = 'amr')",
                                null, null);

            mVRListActionBarHandler.isFilterAllowed(cursor != null
                            && cursor.getCount() > 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Shares the checked recordings. No ids shows a toast, more than 2000 checked shows the limit
     * toast, and one checked goes out as ACTION_SEND built from its cursor row. Several checked go
     * through the navigator's multi-share intent. The chooser result returns to onActivityResult
     * with request code 4.
     */
    private void doShareAudioList(long[] audioIds) {
        VRLog.i(TAG, "doShareAudioList");

        if (null == audioIds || 0 == audioIds.length) {
            VRAccessUtils.toastMsg(getActivity(),getString(R.string.no_way_to_share_audio));
        } else {
            SparseBooleanArray checkedItemsPositions = mList.getCheckedItemPositions();
            if (null == checkedItemsPositions || 0 == checkedItemsPositions.size()) {
                VRLog.e(TAG, "0 == checkedItemsPositions.size() or null");
                return;
            } else {
                VRLog.i(TAG, "checkedItemsPositions.size() = " + checkedItemsPositions.size());
                if (2000 < checkedItemsPositions.size()) {
                    String toastMsg = String.format(getString(R.string.sp_limit_exceeded_NORMAL),
                                            2000);

                    VRAccessUtils.toastMsg(getActivity(), toastMsg);
                    return;
                }

                if (checkedItemsPositions.size() == 1) {
                    // The checked list position is used directly as the cursor row, so list
                    // positions and cursor rows must correspond.
                    int columnIndex = mCursor.getColumnIndex("_id");
                    int position = checkedItemsPositions.keyAt(0);
                    mCursor.moveToPosition(position);
                    long audioId = (long) mCursor.getInt(columnIndex);
                    // The share URI is the media-store item URI for that _id.
                    mAudioUri = ContentUris.withAppendedId(VRConstants.MEDIA_URI, audioId);
                    VRLog.i(TAG, "doShareAudioList l" + mAudioUri);
                    doShareAudio(mAudioUri, mCursor);
                } else {
                    try {
                        Intent intent = mVRListUINavigator.getIntentForShareResolver(audioIds, mCursor);
                        startActivityForResult(Intent.createChooser(intent, getText(R.string.sp_share_via_NORMAL)),
                                                    4);
                        VRUtils.setResolverState(true);
                    } catch (ActivityNotFoundException e) {
                        VRAccessUtils.toastMsg(getActivity(), getString(R.string.no_way_to_share_audio));
                    }
                }
            }
        }
    }

    /**
     * Builds a single-item ACTION_SEND with the stream URI plus the row's MIME type and duration,
     * so the cursor must already sit on that row. The path extra is added only when
     * VRConfig.USAGE_EMMC is set. A missing target shows a toast, and the usage log is sent either
     * way.
     */
    public void doShareAudio(Uri audioUri, Cursor cursor) {
        if (null == audioUri) {
            VRAccessUtils.toastMsg(getActivity(), getActivity().getString(R.string.no_way_to_share_audio));
            return;
        }

        String mimetype = null;
        String path = null;
        long duration = 0;

        if (cursor != null) {
            mimetype = cursor.getString(cursor
                                .getColumnIndex("mime_type"));
            duration = cursor.getLong(cursor
                                .getColumnIndex("duration"));
            path = cursor.getString(cursor.getColumnIndex("_data"));
        }

        VRLog.i(TAG, "mimeType = " + mimetype + "Duration = "
                            + duration + "FullPathName = " + path);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // A null cursor leaves the MIME type null.
        share.setType(mimetype);
        share.putExtra(Intent.EXTRA_STREAM, audioUri);
        share.putExtra(Intent.EXTRA_TITLE, getActivity()
                            .getText(R.string.sp_share_via_NORMAL));
        share.putExtra("mimetype", mimetype);
        share.putExtra("duration", duration);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (VRConfig.USAGE_EMMC) {
            share.putExtra("fullpathname", path);
        }
        try {
            startActivityForResult(Intent.createChooser(share, getActivity()
                                .getText(R.string.sp_share_via_NORMAL)),
                                4);

            VRUtils.setResolverState(true);
        } catch (ActivityNotFoundException e) {
            VRLog.i(TAG, "doShareAudio is catch");
            VRAccessUtils.toastMsg(getActivity(), getActivity()
                                .getString(R.string.no_way_to_share_audio));
        } finally {
            VRLog.i(TAG, "doShareAudio is finally");
            VRUtils.broadcastLdbLog(getContext(), "Share", null);
        }
        VRLog.i(TAG, "GO_TO_SHARE, startActivityForResult");

    }


    /**
     * Handles commands with what 10, choosing the action by arg1. 10006 is the full refresh: it
     * closes the context menu, dismisses dialogs in normal mode, drops the loader when arg2 is 1,
     * reloads the list, clears checks, and outside selection re-expands the playing file's group.
     */
    private void listControlCommandProcessing(int arg1, int arg2) {
        if (10001 == arg1) {
            updateActionBar();
        } else if (10002 == arg1) {
            updateActionBarItem();
        } else if (10003 == arg1) {
            removeAccDelegate();
        } else if (10007 == arg1) {
            mVRListContextMenuHandler.closeContextMenu();
        } else if (10006 == arg1) {
            mVRListContextMenuHandler.closeContextMenu();

            if (mVRModes.isNormalMode()) {
                mVRListDialogs.dialogDismiss();
            }

            if (arg2 == 1 && mCursorLoader != null) {
                VRLog.w(TAG, "mCursorLoader.reset()");
                mCursorLoader.reset();
                mCursorLoader = null;
            }
            listupFiles(mCurrentSortBy);

            clearCheckedItem();

            if (!mVRModes.isMultiselectionMode()
                    && (IVRPlayServiceUtils
                            .isPlayActive() || IVRPlayServiceUtils
                            .isIdle())) {
                expandGroup(IVRPlayServiceUtils
                        .getFullPathName());
            }
        }
    }

    /**
     * Forwards commands with what 8 to the player fragment, or to the trimmer for 8007, looked up
     * by container id when the message is handled. Messages are posted and may arrive late, so
     * nothing runs once the activity is gone or finishing.
     */
    private void fragmentCommandProcessing(Message msg) {

        if (getActivity() == null || getActivity().isFinishing() || getFragmentManager() == null) {
            VRLog.d(TAG, " Activity/getFragmentManager() is null or  Activity is finishing");
            return;
        }

        VRPlayerFragment playerFragment = (VRPlayerFragment) getFragmentManager()
                .findFragmentById(R.id.play_container);

        if (8001 == msg.arg1) {
            // Pause is sent only while the player container is visible.
            if (getActivity().findViewById(R.id.play_container).getVisibility() == View.VISIBLE) {
                playerFragment.pausePlaying();
            }
        } else if (8002 == msg.arg1) {
                        // An arg2 of 1 picks the closePlayControl(false) form; any other value
                        // calls the no-argument form.
                        if (msg.arg2 == 1) {
                playerFragment
                        .closePlayControl(false);
            } else {
                playerFragment.closePlayControl();
            }
        } else if (8003 == msg.arg1) {
            playerFragment.stopPlaying(msg.arg2);
        } else if (8004 == msg.arg1) {
            // Missing bundle keys fall back to null for "FullPath_Name" and 0 for "Mode" and
            // "Position".
            Bundle showPlayFragmentBundle = msg.getData();

            playerFragment
                    .showPlayFragment(
                                        showPlayFragmentBundle
                                                .getString("FullPath_Name"),
                                        showPlayFragmentBundle
                                                .getInt("Mode",
                                                                    0),
                                        showPlayFragmentBundle.getInt(
                                                            "Position",
                                                            0));
        } else if (8005 == msg.arg1) {
            playerFragment
                    .fillPlayerInfoFieldForTrim(VRGlobals
                                            .getFullPathName());
        } else if (8006 == msg.arg1) {
            Bundle seekPlayingBundle = msg.getData();

            playerFragment
                    .seekPlaying(
                            seekPlayingBundle
                                .getLong(
                                    "Position",
                                    0L),
                                    true);
        } else if (8007 == msg.arg1) {
            VRTrimmerFragment trimmerFragment = (VRTrimmerFragment) getFragmentManager()
                    .findFragmentById(R.id.trim_container);
            // The trim path is stored as the global current path before the trimmer opens it at
            // position 0.
            Bundle startTrimBundle = msg.getData();
            VRGlobals.setFullPathName(startTrimBundle
                    .getString("FullPath_Name"));
            trimmerFragment
                    .showTrimmerFragment(
                                        VRGlobals.getFullPathName(),
                                        0L);
        }
    }

    /**
     * Carries out confirmed actions posted with what 9. They cover single delete from its bundle,
     * single-file delete through VRListUtils, multi delete of checked ids, delete all, cancelling
     * the background delete, an adapter refresh, and return to normal mode.
     */
    private void alertCommandProcessing(Message msg) {
        if (9001 == msg.arg1) {

            Bundle showSingleDeleteBundle = msg.getData();

            onSingleDeletePositiveClickListener(
                            showSingleDeleteBundle.getBoolean("IsContextMenu", false),
                                            showSingleDeleteBundle.getString("FullPath_Name"));
        } else if (9002 == msg.arg1) {

            VRListUtils.singleFileDelete(getActivity(), mCursor, mList);
            initDeleteMode(1);
        } else if (9003 == msg.arg1) {
            multiFileDelete(mList.getCheckedItemIds());
        } else if (9004 == msg.arg1) {

            deleteAll();
        } else if (9005 == msg.arg1) {
            if (sDeleteTask != null) {
                sDeleteTask.cancelTask();
                mAdapter.setSkipBookmarkSync(false);
            }
        } else if (9006 == msg.arg1) {
            mAdapter.notifyDataSetChanged();
        } else if (9007 == msg.arg1) {
            switchBackToNormalMode();
        }

    }

    /**
     * Routes by msg.what. It returns false only for unknown groups, so the Handler's default
     * handling runs for those. what 6 with arg1 6003 asks the navigator to launch the recorder
     * with arg2.
     */
    private boolean commandProcessing(Message msg) {
        VRLog.d(TAG, "commandProcessing(" + msg.what + ", " + msg.arg1
                + ", " + msg.arg2 + ") START --");

        boolean isProcessed = true;

        if (6 == msg.what
                && 6003 == msg.arg1) {
            mVRListUINavigator.launchHifiRecorder(msg.arg2);

        } else if (10 == msg.what) {
            listControlCommandProcessing(msg.arg1, msg.arg2);
        } else if (8 == msg.what) {
            fragmentCommandProcessing(msg);
        } else if (9 == msg.what) {
            alertCommandProcessing(msg);
        } else {
            isProcessed = false;
        }

        return isProcessed;
    }

    /**
     * The action bar is shown again while the selection bar is meant to be visible.
     */
    private void updateActionBar() {
        if (mVRListActionBarHandler.isMultiSelectActionBarVisible()) {
            getActivity().getActionBar().show();
        }
    }

    /**
     * Compares the shown cursor with a fresh query and reloads only when the shown cursor is empty
     * and one row now exists, or the shown cursor has rows and none remain. Example: shown 3 and
     * now 0 reloads; shown 3 and now 2 does not.
     */
    @SuppressLint("NewApi") private void updateActionBarItem() {
        Cursor cursor = null;
        try {
            if (null == mCursor)
                return;
            cursor = VRListUtils.query(
                                                getActivity(),
                                                VRConstants.MEDIA_URI,
                                                VRConstants.PROJECTION,
                                                VRConfig.sListUpSelection,
                                                null,
                                                null);

            if (cursor != null
                    && ((mCursor.getCount() <= 0 && cursor.getCount() == 1) || (mCursor
                                        .getCount() >= 1 && cursor.getCount() == 0))) {
                VRLog.d(TAG, "mCursor.requery();");

                closePreviousCursor();
                // loadInBackground runs the query synchronously on the calling thread here.
                mCursor = mCursorLoader.loadInBackground();
                mCursor.registerContentObserver(mContentObserver);
                mAdapter.changeCursor(mCursor);
                updateFilterFlag();
                mVRListActionBarHandler.updateActionBarItem(mCursor, mEnterMode);
                mVRListActionBarHandler.refreshActionBar(mAdapter);
                mVRListDialogs.dialogDismiss();
                getActivity().invalidateOptionsMenu();
            }
            announceNoContentsTalkBack();

        } catch (SQLiteException e) {
            if (e instanceof SQLiteFullException) {
                VRLog.e(TAG, "couldn't requery() because of SQLiteFullException");
            }
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void removeAccDelegate() {
        if (mList != null) {
            mList.setAccessibilityDelegate(null);
        }
    }

    /**
     * Bottom-bar buttons. Delete runs the confirmation task, share shares the checked ids, and
     * rename and detail read the _data path at the list's checked position and open the matching
     * action for it.
     */
    @Override
    public void onClick(View v) {
        if (mList == null)
            return;

        if (v == mDeleteButton) {
            VRUtils.broadcastLdbLog(getContext(), "Delete", null);

            executeDoDialogTask();

        } else if (v == mShareButton) {
            VRUtils.broadcastLdbLog(getContext(), "Share", null);
            doShareAudioList(mList.getCheckedItemIds());
        } else if (v == mRenameButton) {
            VRUtils.broadcastLdbLog(getContext(), "Rename", null);

            if (mCursor != null && mCursor.getCount() >= mList.getCheckedItemPosition()) {
                mCursor.moveToPosition(mList.getCheckedItemPosition());
                int col_index = mCursor.getColumnIndexOrThrow("_data");

                mVRListContextMenuHandler
                        .contextMenuinit(
                                            getActivity(),
                                            mCmdHandler,
                                            mVRListDialogs);

                mVRListContextMenuHandler.onContextRenameId(mCursor
                                        .getString(col_index));
            }
        } else if (v == mDetailButton) {
            VRUtils.broadcastLdbLog(getContext(), "Details", null);

            if (mCursor != null && mCursor.getCount() >= mList.getCheckedItemPosition()) {
                mCursor.moveToPosition(mList.getCheckedItemPosition());
                int col_index = mCursor.getColumnIndexOrThrow("_data");

                mVRListContextMenuHandler
                        .contextMenuinit(
                                            getActivity(),
                                            mCmdHandler,
                                            mVRListDialogs);

                mVRListContextMenuHandler.onContextFileInfoId(mCursor
                                        .getString(col_index));
            }
        }
    }

    /**
     * Up to 10 items are deleted inline: each file with its bookmarks, then every media-store row
     * matching the list selection in one delete. More than 10 are handed to the background task
     * with mIsDeleteAll set. A failed file delete is logged and the loop goes on.
     */
    private void deleteAll() {
        VRLog.i(TAG, "deleteAll");

        int length = 0;

        if (mList == null || mCursor == null) {
            VRLog.e(TAG, "(null == mList) || (null == mCursor)");
            return;
        }

        length = mList.getItemCount();
        if (0 == length) {
            VRLog.e(TAG, "0 == length");
            return;
        }
        mCursor.moveToFirst();

        // Example: 8 items are deleted in this method, while 11 start MultiDeleteTask.
        if (length > 10) {
            mIsDeleteAll = true;
            executeDeleteTask();
        } else {
            int col_index = mCursor.getColumnIndexOrThrow("_data");
            int colIndexId = mCursor.getColumnIndexOrThrow("_id");
            ContentResolver contentResolver = getActivity()
                    .getContentResolver();
            for (int i = 0; i < length; i++) {
                String path = "";
                long audioId = 0;
                File file = null;

                try {
                    mCursor.moveToPosition(i);
                    path = mCursor.getString(col_index);
                    audioId = mCursor.getLong(colIndexId);

                    if (path != null) {
                        file = new File(path);

                        if (file.delete()) {
                            VRLog.i(TAG, "file.delete success, path = " + file.getAbsolutePath());
                            VRBookmarkDB.deleteBookmarkDBByAudioID(getActivity(), audioId);

                        } else {
                            VRLog.e(TAG, "file.delete fail!!!! = " + file.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // One delete call removes every media-store row that matches the current list
                // selection.
                contentResolver.delete(VRConstants.MEDIA_URI, VRConfig.sListUpSelection, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            initDeleteMode(length);
        }
    }

    /**
     * Common end of deletes: toast, leave selection, reload and requery the cursor, and let the
     * adapter sync bookmarks again.
     */
    @Override
    public void initDeleteMode(int length) {
        String toastMsg = getResources().getString(R.string.sp_file_deleted_NORMAL);
        VRAccessUtils.toastMsg(getActivity(), toastMsg);
        disableMultiSelect();
        resetLoader();
        setCursorLoder();
        mAdapter.setSkipBookmarkSync(false);
    }

    /**
     * Deletes the checked items. With 10 ids or fewer it walks the checked positions, deleting
     * each file and then its media-store row by _id, and the bookmarks only when a row was
     * removed; succeededCount stops the loop once it reaches ids.length. Larger batches store ids
     * and positions for MultiDeleteTask.
     */
    private void multiFileDelete(long[] ids) {
        VRLog.i(TAG, "multiFileDelete");
        VRUtils.broadcastLdbLog(getContext(), "Delete", null);

        int idCount = 0;

        ContentResolver contentResolver = null;
        File file = null;

        SparseBooleanArray checkedItemPositions = mList.getCheckedItemPositions();
        if (null == checkedItemPositions || 0 == checkedItemPositions.size()) {
            VRLog.e(TAG, "0 == checkedItemsPositions.size() or null");
            return;
        }

        if (null == ids) {
            VRLog.e(TAG, "null == ids");
            return;
        }

        idCount = ids.length;
        if (idCount == 0) {
            VRLog.e(TAG, "0 == ids.length");
            return;
        }

        if (mCursor == null) {
            VRLog.e(TAG, "null == mCursor");
            return;
        }

        if (idCount <= 10) {
            contentResolver = getActivity().getContentResolver();
            int col_index = mCursor.getColumnIndexOrThrow("_data");
            int columnIndexId = mCursor.getColumnIndexOrThrow("_id");

            int succeededCount = 0;
            for (int i = 0; i < checkedItemPositions.size(); i++) {
                int position = checkedItemPositions.keyAt(i);
                // Positions stored but since unchecked are skipped.
                if (checkedItemPositions.get(position)) {
                    if (succeededCount >= ids.length) {
                        break;
                    }

                    VRLog.i(TAG, "Cursor size = " + mCursor.getCount());

                    try {
                        mCursor.moveToPosition(position);
                        String path = mCursor.getString(col_index);
                        int audioId = mCursor.getInt(columnIndexId);

                        if (path != null) {
                            file = new File(path);
                            if (file.delete()) {
                                int nDelete = contentResolver.delete(VRConstants.MEDIA_URI,
                                                                    "_id"
                                                                    + " = " + String.valueOf(audioId),
                                                                    null);

                                if (nDelete > 0) {
                                    VRBookmarkDB.deleteBookmarkDBByAudioID(getActivity(), audioId);
                                    succeededCount++;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                VRLog.i(TAG, "position = " + checkedItemPositions.keyAt(i));
            }
            initDeleteMode(succeededCount);

        } else {
            mids = ids;
            mCheckedItemPositions = checkedItemPositions;
            mIsDeleteAll = false;
            executeDeleteTask();
        }
    }

    /**
     * Handles the result from the share chooser. Any code except 4 and 5 ends selection mode. Code
     * 1 or 2 shows the attachment size toast, 3 the MMS limit dialog, 5 the enable-app dialog with
     * the returned intent, and 0 with data starts that intent.
     */
    private void handleResultCodes(int resultCode, Intent data) {
        if (resultCode != 4
                && resultCode != 5
                && mVRModes.isMultiselectionMode()) {
            disableMultiSelect();
        }

        if (resultCode == 1
                || resultCode == 2) {
            VRAccessUtils.toastMsg(getActivity(),getString(R.string.message_compose_attachment_size));
        } else if (resultCode == 3) {
            mVRListDialogs.showMmsLimitAlertDialog();
        } else if (resultCode == 5) {
            mVRListDialogs.showEnableAppAlertDialog(data);
        } else if (resultCode == 0 && data != null) {
            try {
                startActivity(data);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * For request 2, result codes 6006 and 6003 are passed up to the activity, which then
     * finishes. Request 4 is the share chooser: it restores the play service remote control before
     * the result is handled.
     */
    @SuppressLint("NewApi") @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        VRLog.i(TAG, "onActivityResult " + resultCode);

        switch (requestCode) {
        case 2:
            if (resultCode == 6006) {
                getActivity().setResult(6006,
                                            data);
                getActivity().finish();
            } else if (6003 == resultCode) {
                VRLog.i(TAG, "VRConstants.Command.ReturnValue.RESULT_APK_EXIT : APK exit");
                getActivity().setResult(resultCode, data);
                getActivity().finish();
            }
            break;
        case 4:
            VRLog.i(TAG, "VRConstants.RequestCode.REQUEST_RESOLVER");
            IVRPlayServiceUtils.setPlayServiceRemoteControl();
            handleResultCodes(resultCode, data);

            break;
        default:
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * D-pad down from the focused list moves focus to the active action button in selection mode,
     * but only when that button is enabled. In every other case it returns false so the caller
     * handles the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode && !mDeleteButton.isFocused() &&
            !mShareButton.isFocused() && mList.isFocused()) {

            if (mVRModes.isMultiselectionMode()) {
                Button m = mVRModes.isShareMode() ?
                        mShareButton: mDeleteButton;

                if (m.isEnabled()) {
                    m.requestFocus();

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * In selection mode, the menu key triggers the enabled action button. A tracked, uncancelled
     * back key first leaves selection, then leaves search, and otherwise finishes with result 6001
     * carrying mFullPathName when it is set.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_MENU == keyCode
            && mVRModes.isMultiselectionMode()) {
            if (mVRModes.isShareMode() && mShareButton.isEnabled()) {
                doShareAudioList(mList.getCheckedItemIds());
            } else if (mVRModes.isDeleteMode() && mDeleteButton.isEnabled()) {
                executeDoDialogTask();
            }
        }

        if (event.isTracking()
            && !event.isCanceled()) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                if (mVRModes.isMultiselectionMode()) {
                    disableMultiSelect();
                    return true;
                } else if (mVRModes.isSearchMode()) {
                    searchBackKey();
                    return true;
                } else {
                    Intent resultIntent = new Intent();

                    if (mFullPathName != null) {
                        VRLog.i(TAG, "mFullPathName : " + mFullPathName);
                        resultIntent.putExtra("fullpathname", mFullPathName);
                    }
                    getActivity().setResult(6001, resultIntent);
                    getActivity().finish();
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * Leaves search. It sets mode 0, fades the custom bar out, restores the title-bar layout and
     * the selection bar layout, hides the keyboard and reloads without a query. In trim mode it
     * also calls setVisibleActionBarAll(false).
     */
    private void searchBackKey() {
        mVRModes.setListMode(0);

        VRAnimationUtils.setFadeAnimation(false, actionbar_view);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setCustomView(R.layout.record_custom_titlebar);
        mVRListActionBarHandler.initMultiSelectActionBarLayout();
        hideSoftKeyboard(getActivity());
        resetLoader();
        if (mVRModes.isTrimMode()) {
            setVisibleActionBarAll(false);
        }

        mSearchView = null;
    }

    /**
     * Clears the stored query, then drops the loader so listupFiles builds one with the plain
     * selection. mCursorLoader must be non-null when this is called.
     */
    private void resetLoader() {
        VRConfig.updateSearchQuery("", false);

        mCursorLoader.reset();
        mCursorLoader = null;
        listupFiles(mCurrentSortBy);
    }

    /**
     * A dialog task still executing is cancelled before a new one starts.
     */
    private void executeDoDialogTask() {

        if (mDoDialogTask != null
                && mDoDialogTask.getExecuteStatus()) {
            mDoDialogTask.cancelTask();
        }
        mDoDialogTask = new DoDialogTask(this);

        mDoDialogTask.execute();
    }

    /**
     * Starts the background delete only when none exists. Adapter bookmark syncing stays off until
     * initDeleteMode, onPause or a 9005 cancel turns it back on.
     */
    private void executeDeleteTask() {

        if (sDeleteTask == null) {
            sDeleteTask = new MultiDeleteTask(this);
            sDeleteTask.execute();

            mAdapter.setSkipBookmarkSync(true);
        }
    }

    /**
     * An empty "fullpathname" extra is treated the same as a missing one.
     */
    private void checkIntent(Intent intent) {
        mFullPathName = null;
        if (intent != null) {
            mFullPathName = intent.getStringExtra("fullpathname");
            mRunMode = intent.getIntExtra("runmode", 0);
            if (mFullPathName != null && mFullPathName.length() == 0) {
                mFullPathName = null;
            }

            VRLog.i(TAG, "mFullPathName => " + mFullPathName);
        }
    }

    /**
     * Leaves any selection mode. In search the list mode stays as it is; otherwise it becomes 0.
     * All checks are cleared, choice mode is set to none, and the bar and selection bar are
     * hidden.
     */
    private void disableMultiSelect() {

        if (null == mList) {
            return;
        }

        VRLog.i(TAG, "disablemultiSelectList");
        if (!mVRModes.isSearchMode()) {
            mVRListActionBarHandler.initMultiSelectActionBarLayout();
            mVRModes.setListMode(0);
        }

        mVRListActionBarHandler.changeForgroundTitleView();
        if (mCheckedItemPositions != null) {
            mCheckedItemPositions.clear();
        }

        // Each position is unchecked before clearChoices, so both the list and its state array end
        // empty.
        for (int i = 0; i < mList.getItemCount(); i++) {
            mList.setItemChecked(i, false);
        }

        mList.clearChoices();
        mList.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // If an item layout with a LayoutTransition is found, a listener reloads the list through
        // resetLoader each time one of its transitions ends.
        ViewGroup viewGroup = (ViewGroup) mList.findViewById(R.id.list_item_layout);
        if (viewGroup != null) {
            LayoutTransition layoutTransition = viewGroup.getLayoutTransition();
            layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(LayoutTransition transition,
                                ViewGroup viewGroup, View cursor,
                                int transitionType) {

                }

                @Override
                public void endTransition(LayoutTransition transition,
                                ViewGroup viewGroup, View view, int transitionType) {
                    if (mAdapter != null) {
                        resetLoader();
                    }

                }
            });
            mAdapter.notifyDataSetChanged();
        }

        if (mAdapter != null) {
            mAdapter.setSelectAll(false);
        }

        mVRListActionBarHandler.updateActionBarItem(mCursor, mEnterMode);
        setTopButtonPadding();
        mButtonBGLayout.setVisibility(View.GONE);
        mVRListActionBarHandler.setMultiSelectActionBarVisible(false);
    }

    /**
     * Closes the current cursor and loads a new one synchronously through the loader, then
     * registers the observer on it. It returns without touching the cursor while
     * VRStorageStatus.isMediaPresent() is true. On a query error it logs and returns after
     * closePreviousCursor has already run.
     */
    private void updateCursor(int mode) {

        VRLog.i(TAG, "getExternalStorageState() : "
            + VRStorageStatus.getExternalStorageState());
        if (VRStorageStatus.isMediaPresent()) {
            VRLog.i(TAG, "MEDIA UNMOUNDTED and UMS IS RUNNING!!!");
            return;
        } else {
            // The sort order is used only when the loader is first built.
            String sortOrder = VRUtils.getOrderBy(mode);
            try {
                closePreviousCursor();
                // Both branches load from the loader and register the observer; they differ only
                // in whether the loader is built first.
                if (mCursorLoader == null) {
                    mCursorLoader = new CursorLoader(getActivity(), VRConstants.MEDIA_URI,
                                    VRConstants.PROJECTION,
                                    VRConfig.sListUpSelection,
                                    null,
                                    sortOrder);
                    mCursor = mCursorLoader.loadInBackground();
                    mCursor.registerContentObserver(mContentObserver);
                } else {
                    mCursor = mCursorLoader.loadInBackground();
                    mCursor.registerContentObserver(mContentObserver);
                }
            } catch (Exception e) {
                VRLog.i(TAG, "DB connection error maybe sd card unmounted.");
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Saves the path, list mode, trim flag, the list's checked data and the expanded group, which
     * restoreFromBundle reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        VRLog.i(TAG, "-- onSaveInstanceState() START --");
        super.onSaveInstanceState(outState);

        // store file name here
        outState.putString("FullPath_Name", mFullPathName);
        outState.putInt("Mode", mVRModes.getListMode());

        outState.putBoolean("Trim_Mode", mVRModes.isTrimMode());
        outState.putStringArrayList("Checked_Data",
                VRListUtils
                                .getCheckedData(mList));
        outState.putInt("ExpandedGroup",
                            mPreviousExpandedGroupPosition);
    }

    public void restoreSearchListState() {
        onOptionSearch();
    }

    /**
     * Only selection and search modes need restoring. Search re-enters through onOptionSearch.
     * Selection reloads the list, switches to multiple choice, checks the saved items again,
     * rebuilds the bar for share or delete, and sets select-all when every item is checked.
     */
    private void restoreListState() {
        VRLog.i(TAG, "-- restoreListState() START --");
        if (!(mVRModes.isMultiselectionMode() ||
                mVRModes.isSearchMode())) {
            VRLog.i(TAG, "!(SHARE_MODE == mModeState || DELETE_MODE == mModeState) return");
            return;
        }
        if (mVRModes.isSearchMode()) {
            restoreSearchListState();
        } else {
            listupFiles(mCurrentSortBy);

            if (mList != null) {

                try {
                    int itemCnt = mList.getItemCount();

                    mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    mCheckedItemPositions = mList.getCheckedItemPositions();
                    if (mAdapter != null) {
                        mAdapter.setPositionCheck(mCheckedItemPositions);
                    }
                    // The checked data saved earlier is applied to the freshly filled list.
                    VRListUtils.setCheckedData(mList, mCheckedData);

                    int checkedItemCnt = 0;
                    if (mList.getCheckedItemIds() != null) {
                        checkedItemCnt = mList.getCheckedItemCount();
                        mVRListActionBarHandler.setActionBarSelectedNumber(checkedItemCnt);
                    }

                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();

                        mVRListActionBarHandler.changeForgroundTitleView();
                        mVRListActionBarHandler.setMultiSelectActionBarVisible(true);
                        mButtonBGLayout.setVisibility(View.VISIBLE);

                        if (mVRModes.isShareMode()) {
                            restoreStateOnShareMode(checkedItemCnt);
                        } else if (mVRModes.isDeleteMode()) {
                            restoreStateOnDeleteMode(checkedItemCnt);
                        }

                        if (checkedItemCnt > 0 && itemCnt == checkedItemCnt) {
                            mVRListActionBarHandler.setMultiSelectActionBarChecked(true);
                            mAdapter.setSelectAll(true);
                        } else {
                            mVRListActionBarHandler.setMultiSelectActionBarChecked(false);
                            mAdapter.setSelectAll(false);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forces list mode 3 and shows only the share button, enabled when at least one item was
     * checked again.
     */
    private void restoreStateOnShareMode(int checkedItemCnt) {
            mVRModes.setListMode(3);
        mShareButton.setVisibility(View.VISIBLE);
        mDeleteButton.setVisibility(View.GONE);
        if (checkedItemCnt > 0) {
            mShareButton.setEnabled(true);
        } else {
            mShareButton.setEnabled(false);
        }
    }

    /**
     * Forces list mode 1 and shows only the delete button, enabled when at least one item was
     * checked again.
     */
    private void restoreStateOnDeleteMode(int checkedItemCnt) {
            mVRModes.setListMode(1);
        mShareButton.setVisibility(View.GONE);
        mDeleteButton.setVisibility(View.VISIBLE);
        if (checkedItemCnt > 0) {
            mDeleteButton.setEnabled(true);
        } else {
            mDeleteButton.setEnabled(false);
        }
    }

    /**
     * After a refresh in selection mode it clears every check unless a background delete exists,
     * then disables the mode's buttons. In mode 5 all four stay visible but disabled.
     */
    private void clearCheckedItem() {
        if (!mVRModes.isMultiselectionMode()) {
            return;
        }

        if (sDeleteTask == null && mList != null) {
            try {
                mList.clearChoices();
                mCheckedItemPositions = mList.getCheckedItemPositions();
                if (mAdapter != null) {
                    mAdapter.setSelectAll(false);
                    mAdapter.setPositionCheck(mCheckedItemPositions);
                }

                mVRListActionBarHandler.setMultiSelectActionBarChecked(false);
                mVRListActionBarHandler.setActionBarSelectedNumber(mList.getCheckedItemCount());

                if (mVRModes.isShareMode())
                    mShareButton.setEnabled(false);
                else if (mVRModes.isDeleteMode())
                    mDeleteButton.setEnabled(false);
                else {
                    mRenameButton.setVisibility(View.VISIBLE);
                    mDetailButton.setVisibility(View.VISIBLE);
                    mShareButton.setVisibility(View.VISIBLE);
                    mDeleteButton.setVisibility(View.VISIBLE);

                    mRenameButton.setEnabled(false);
                    mDetailButton.setEnabled(false);
                    mShareButton.setEnabled(false);
                    mDeleteButton.setEnabled(false);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * true posts the scroll that shows the clicked group with its children, and false posts a
     * plain jump; both fire after 100 ms.
     */
    private void setListScroll(boolean b) {
        VRLog.i(TAG, "-- setListScroll() --");
        if (mList == null) {
            return;
        }

        mScrollHandler.removeMessages(10004);
        mScrollHandler.removeMessages(10008);

        if (b == true) {
            mScrollHandler
                    .sendEmptyMessageDelayed(
                                        10004,
                                        100);
        } else {
            mScrollHandler
                    .sendEmptyMessageDelayed(
                                        10008,
                                        100);
        }
    }

    /**
     * Hiding the keyboard needs a window token: the focused view's, otherwise the search view's,
     * otherwise that of a new view that is not attached to any window.
     */
    private void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                activity.getCurrentFocus() == null ?
                (mSearchView != null ? mSearchView.getWindowToken() :
                        new View(activity).getWindowToken()) :
                        activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Does nothing without a search view; otherwise it toggles the keyboard for it.
     */
    private void showSoftKeyboard() {
        if (mSearchView == null) return;

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Entry mode used for attach checks and passed to the action-bar handler and the navigator.
     */
    public void setEnterMode(int enterMode) {
        VRLog.d(TAG, "-- setEnterMode(" + enterMode + ")");

        mEnterMode = enterMode;
    }

    /**
     * Does nothing until a loader exists. Otherwise it requeries, binds the adapter to the new
     * cursor, and updates the filter flag and action bar.
     */
    @Override
    public void setCursorLoder() {
        VRLog.i(TAG, "-- setCursorLoder() --");

        if (mCursorLoader == null) {
            return;
        }
        updateCursor(mCurrentSortBy);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mAdapter.changeCursor(mCursor);
        }

        updateFilterFlag();
        mVRListActionBarHandler.updateActionBarItem(mCursor, mEnterMode);
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Returns the already built loader instead of creating one, so the result is whatever
     * mCursorLoader holds at that moment.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        VRLog.i(TAG, "-- onCreateLoader() --");
        return mCursorLoader;
    }

    /**
     * The adapter takes the loaded cursor, and mCursor is then read back from the adapter so both
     * point to the same cursor, with the observer registered on it.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        VRLog.i(TAG, "-- onLoadFinished() --");
        if (mAdapter != null) {
            mAdapter.changeCursor(cursor);
            mAdapter.notifyDataSetChanged();
            mCursor = mAdapter.getCursor();
            mCursor.registerContentObserver(mContentObserver);
        }
    }

    /**
     * Detaches the cursor from the adapter and the observer from the cursor, and leaves mCursor
     * null.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        VRLog.i(TAG, "-- onLoaderReset() --");

        if (mAdapter != null) {
            mAdapter.changeCursor(null);
            mAdapter.notifyDataSetChanged();
        }

        if (mCursor != null) {
            // Unregister the listener.
            mCursor.unregisterContentObserver(mContentObserver);
            mCursor = null;
        }
    }

    /**
     * Forwards list touches to the activity and returns false so the list still handles them
     * itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        VRLog.i(TAG, "-- onTouch() --");
        if (null != getActivity()) {
            getActivity().onTouchEvent(event);
        }
        return false;
    }

    /**
     * Clearing the clicked group also stops later scroll messages from acting on it.
     */
    public void resetClickedItemPosition() {
        mPos = -1;
    }

    /**
     * Normally the '+' in the empty hint becomes a tinted add icon sized to the text and made
     * clickable to start a new recording. When VRConfig.sfromCallLog is set, the hint is hidden
     * and a generic empty message is shown.
     */
    private void setupNoFilesView() {
        VRLog.d(TAG, "setupNoContactsView() : ");

        if (!VRConfig.sfromCallLog) {
            /* Change listup_empty string */
            TextView emptyText = (TextView) getActivity().findViewById(R.id.emptyText);
            String str = getActivity().getResources().getString(R.string.sp_tab_to_record, "+");
            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
            int startIndexToLink = str.indexOf("+");

            Drawable mAddIcon = getResources().getDrawable(R.drawable.ic_add);
            mAddIcon.setTint(ThemeUtils.getColorAccentFromTheme(getActivity()));
            int tIconSize = (int) emptyText.getTextSize();
            mAddIcon.setBounds(0, 0, tIconSize, tIconSize);

            // indexOf gives -1 when '+' is missing, and the > 0 test also rules out a '+' at index
            // 0.
            if (startIndexToLink > 0) { // link only when string contains "+"
                ImageSpan fs = new ImageSpan(mAddIcon,
                        ImageSpan.ALIGN_BASELINE);
                ssb.setSpan(fs, startIndexToLink, startIndexToLink + 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        textView.playSoundEffect(SoundEffectConstants.CLICK);
                        mVRListUINavigator.goToNewRecord(mEnterMode,
                                        mFullPathName);
                    }
                };

                ssb.setSpan(clickableSpan, startIndexToLink,
                        startIndexToLink + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            // Make the view responsive to clicks.
            }
            // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent
            // highlight hides the press color.
            emptyText.setMovementMethod(LinkMovementMethod.getInstance());
            emptyText.setHighlightColor(Color.TRANSPARENT);
            emptyText.setFocusable(false);
            emptyText.setText(ssb, BufferType.SPANNABLE);

            TextView noContents = (TextView) getActivity().findViewById(R.id.noContent);
            noContents.setText(getActivity().getResources().getString(R.string.sp_no_record_files));
        } else {
            TextView emptyText = (TextView) getActivity().findViewById(R.id.emptyText);
            emptyText.setVisibility(View.GONE);

            TextView noContents = (TextView) getActivity().findViewById(R.id.noContent);
            noContents.setText(getActivity().getResources().getString(R.string.emptyText));
        }

    }

    /**
     * Only when the list is empty, sends one accessibility announcement with the title, no-files
     * text and record hint joined by " , ".
     */
    public void announceNoContentsTalkBack() {
        if (mList != null) {
            if (mList.getItemCount() == 0) {
                VRLog.i(TAG, "announceNoContentsTalkBack" + mList.getItemCount());
                String str1 = getString(R.string.sp_recorded_files_NORMAL);
                String str2 = getString(R.string.sp_no_record_files);
                String str3 = getString(R.string.sp_tab_to_record, "+");
                String text = str1 + " , " + str2 + " , " + str3;
                VRAccessUtils.accessibility(getContext(), text, AccessibilityEvent.TYPE_ANNOUNCEMENT);
            }
        }
    }

    /**
     * Checks the file at the global current path. If it is gone, its media-store row and bookmarks
     * are removed, a toast is shown, and the list is reloaded; if the default folder has vanished
     * while storage is mounted, the folder is recreated first and the reload happens only if that
     * succeeds. Callers stop handling the click when this returns false.
     */
    private boolean checkFileExist() {
        boolean ret = VRFileNameUtils
                            .doesFileExist(VRGlobals.getFullPathName());
        if (ret == false) {
            VRLog.i(TAG, "File is not exist!!!!!");
            ContentResolver cr = getActivity().getContentResolver();
            mAudioUri = VRListUtils.getAudioUri(getActivity(),
                   VRGlobals
                                        .getFullPathName());
            try {
                cr.delete(mAudioUri, null, null);
                VRBookmarkDB.deleteBookmarkDBByAudioID(getActivity(), ContentUris.parseId(mAudioUri));
            } catch (Exception e) {
                e.printStackTrace();
            }

            String message = getString(R.string.exception_no_file_selected);

            VRAccessUtils.toastMsg(getActivity(),message);

            if (mPath != null) {
                if (mPath.exists()
                    && VRStorageStatus.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    listupFiles(mCurrentSortBy);
                } else if (!mPath.exists()
                    && VRStorageStatus.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    boolean result = mPath.mkdir();
                    if (result) {
                        listupFiles(mCurrentSortBy);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * The observer is unregistered and the cursor closed only if it is not already closed; mCursor
     * itself keeps its reference.
     */
    private void closePreviousCursor() {
        if (mCursor != null) {
            // Unregister the listener.
            if (mContentObserver != null) {
                mCursor.unregisterContentObserver(mContentObserver);
            }

            // Close the Cursor
            if (!mCursor.isClosed()) {
                mCursor.close();
            }
        }
    }

    /**
     * Negative positions such as -1 are ignored. The tracker is cleared only when a group was
     * actually collapsed.
     */
    private void collapseGroup(int position) {
        if (position >= 0
                && mList.isGroupExpanded(position)) {
            mList.collapseGroup(position);

            mPreviousExpandedGroupPosition = -1;
        }
    }

    /**
     * Finds the group for the path in the current sort order and collapses it.
     */
    public void collapseGroup(String fullPathName) {
        int groupPos = VRListUtils.findGroupPosition(getActivity(), fullPathName, mCurrentSortBy);
        collapseGroup(groupPos);
    }

    /**
     * Groups are never expanded in attach or trim mode, and negative or already expanded positions
     * are ignored. The expand listener then records the group.
     */
    private void expandGroup(int groupPos) {
        if (VRCheckUtils.isAttachMode(mEnterMode)
            || mVRModes.isTrimMode()) {
            return;
        }

        if (groupPos >= 0 && !mList.isGroupExpanded(groupPos)) {
            mList.expandGroup(groupPos);
        }
    }

    /**
     * Keeps at most one group open by collapsing the previous one before a different group is
     * expanded.
     */
    public void expandGroup(String fullPathName) {
        int groupPos = VRListUtils.findGroupPosition(getActivity(), fullPathName, mCurrentSortBy);

        if (mPreviousExpandedGroupPosition != groupPos) {
            collapseGroup(mPreviousExpandedGroupPosition);
        }
        expandGroup(groupPos);
    }

    /**
     * Wires the context menu, touch forwarding and all the list listeners, installs the empty view
     * on first use, binds the adapter again and sets choice mode to none. Callers in selection
     * mode must set multiple choice again afterwards.
     */
    private void initializeForListView() {
        if (mList != null) {
            registerForContextMenu(mList);
            mList.setOnTouchListener(this);

            mList.setOnGroupClickListener(forListFragmentOnGroupClickListener);
            mList.setOnChildClickListener(forListFragmentOnChildClickListener);
            mList.setOnGroupExpandListener(forListFragmentOnGroupExpandListener);
            mList.setOnGroupCollapseListener(forListFragmentOnGroupCollapseListener);
            mList.setOnItemLongClickListener(forListItemLongClickListener);

            if (mList.getEmptyView() == null) {
                setupNoFilesView();
                mList.setEmptyView(getActivity().findViewById(
                        R.id.emptyLayout));
            }

            mList.setAdapter(mAdapter);
            mList.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
    }

    // SearchView init / setting Code
    private void setupSearchView() {

        // Query text changes go to onQueryTextChange, which runs the search again on every edit.
        mSearchView.setQueryHint(getString(R.string.hifi_search_hint));
        mSearchView.setBackgroundColor(ThemeUtils.getColorBackgroundMaterialLight(getContext()));
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
        mSearchView.onActionViewExpanded();
        mSearchView.setIconifiedByDefault(true);
        // Search action, with full-screen and extract UI turned off so the keyboard does not cover
        // the list.
        mSearchView.setImeOptions(
                EditorInfo.IME_ACTION_SEARCH |
                EditorInfo.IME_FLAG_NO_FULLSCREEN |
                EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus opens the keyboard for the search view.
                    if (hasFocus) {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.showSoftInput(v, 0);

                    }
                }
        });
        mSearchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The menu key's down event is consumed inside the search view.
                switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * In selection mode the bottom padding adds the button-bar height so the top button sits above
     * the bar, and visibility is then checked again.
     */
    private void setTopButtonPadding() {
        if (mTopButtonLayout == null || getActivity() == null) {
            return;
        }

        if (mVRModes.isMultiselectionMode()) {
            mTopButtonLayout.setPadding(mTopButtonLayout.getPaddingLeft(), mTopButtonLayout.getPaddingTop(), mTopButtonLayout.getPaddingRight(),
                    (int) (getActivity().getResources().getDimension(R.dimen.top_button_padding) + getActivity().getResources().getDimension(R.dimen.hig_buttonbar_height)));
        } else {
            mTopButtonLayout.setPadding(mTopButtonLayout.getPaddingLeft(), mTopButtonLayout.getPaddingTop(), mTopButtonLayout.getPaddingRight(),
                    (int) getActivity().getResources().getDimension(R.dimen.top_button_padding));
        }

        showTopButton(mList.getFirstVisiblePosition());
    }

    /**
     * Ignored in trim mode or during a call. Otherwise it opens the player for the global path,
     * records the group, marks it in the bookmark header, collapses any other open group and
     * schedules the reveal scroll.
     */
    private void playListItem(ExpandableListView parent, int groupPosition) {
        if (mVRModes.isTrimMode()) {
            return;
        }

        if (VRSpecialCarrier.isCalling(getActivity())) {
            VRAccessUtils.toastMsg(getActivity(),R.string.sp_cannot_play_during_call_NORMAL);
            return;
        }

        mVRListUINavigator.showPlayFragment(VRGlobals.getFullPathName(),
                                1, -1);

        mPos = groupPosition;

        if (mBookmarkHeader != null) {
            mBookmarkHeader.setCurrentPlayFilePos(mPos);
        }

        if (mPreviousExpandedGroupPosition != groupPosition) {
            collapseGroup(mPreviousExpandedGroupPosition);
        }

        setListScroll(true);
    }

    /**
     * Above the first row the button shows, except in trim mode; at the top it hides.
     */
    private void showTopButton(int firstVisibleItem) {
        if (firstVisibleItem > 0) {
            if (!mVRModes.isTrimMode() && mTopButtonLayout != null && !mTopButtonLayout.isShowing()) {
                mTopButtonLayout.show();
            }
        } else {
            if (mTopButtonLayout != null && mTopButtonLayout.isShowing()) {
                mTopButtonLayout.hide();
            }
        }
    }

    /**
     * In search the search items stay visible, and focus goes to the search view unless trim mode
     * clears it. Outside search the handler shows or hides everything for the entry mode.
     */
    public void setVisibleActionBarAll(boolean isVisibleTitle) {
        if (mVRModes.isSearchMode()) {
            mVRListActionBarHandler.setVisibleActionBarItemForSearch();

            if (mVRModes.isTrimMode()) {
                mSearchView.clearFocus();
            } else {
                mSearchView.requestFocus();
                showSoftKeyboard();
            }
        } else {
            mVRListActionBarHandler.setVisibleActionBarAll(isVisibleTitle, mEnterMode);
        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Each change runs the whole query again through searcher. Errors are only logged, and
     * returning false keeps the SearchView's default handling.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        VRLog.i(TAG, "onQueryTextChange = " + newText);

        try {
            mSearchtext = newText;
            mAdapter.setsearchText(mSearchtext);
            searcher(mSearchtext);
        } catch (Exception e) {
            VRLog.e(TAG, e.toString());
        }
        return false;
    }

    /**
     * Submitting only hides the keyboard, because results already follow every change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        return false;
    }

    /**
     * Returning false keeps the default close behaviour.
     */
    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Snapshot of the state MultiDeleteTask needs. A new object is made on each call, holding
     * references to the same list, ids and checked positions.
     */
    @Override
    public VRListFragmentElements getElements() {
        mElements = new VRListFragmentElements();
        mElements.mActivty = getActivity();
        mElements.mList = mList;
        mElements.mVRListDialogs = mVRListDialogs;
        mElements.mVRModes = mVRModes;
        mElements.mIds = mids;
        mElements.mCheckedItemPositions = mCheckedItemPositions;
        mElements.mCurrentSortBy = mCurrentSortBy;
        mElements.mIsDeleteAll = mIsDeleteAll;
        return mElements;
    }

    /**
     * Clears the task reference, ids and positions so a later background delete can start.
     */
    @Override
    public void initElements() {
        sDeleteTask = null;
        mids = null;
        mCheckedItemPositions = null;
    }

    /**
     * The helper is also passed to the dialogs if they already exist.
     */
    public void setBookmarkHeaderData(BookmarkHeader bookmarkHeader, ListBookmarkHeaderHelper listbookmarkHeaderHelper) {
        mBookmarkHeader = bookmarkHeader;
        mListBookmarkHeaderHelper = listbookmarkHeaderHelper;
        if (mVRListDialogs != null) {
            mVRListDialogs.setListBookmarkHeaderHelper(mListBookmarkHeaderHelper);
        }
    }

    /**
     * In selection mode it refreshes only when something is checked, no background delete is
     * executing and the row count has changed. Otherwise it checks whether the global current file
     * still has a media-store row; if not, it dismisses dialogs and returns to mode 0 outside
     * search, and then it posts the full refresh.
     */
    public void onDataChanged() {
        VRLog.w(TAG, "Data Change!!");
        if (mVRModes.isMultiselectionMode()) {
            if ((mList != null && mList.getCheckedItemCount() <= 0)) {
                VRLog.v(TAG, "getCheckedItemCount() == 0 : Data Change!! -skip-");
                return;
            } else if (sDeleteTask != null && sDeleteTask.getExecuteStatus()) {
                VRLog.v(TAG, "sDeleteTask excuted : Data Change!! -skip-");
                return;
            }

            if (mCursor != null) {
                Cursor cursor = null;
                try {
                    cursor = VRListUtils.query(
                                    getActivity(),
                                    VRConstants.MEDIA_URI,
                                    VRConstants.PROJECTION,
                                    VRConfig.sListUpSelection,
                                    null,
                                    null);

                    if (cursor != null) {
                        VRLog.i(TAG, "mCursor.getCount() = " + mCursor.getCount() + ", cursor.getCount() = " + cursor.getCount());
                        // Example: 12 rows shown and 11 now posts the refresh and dismisses any
                        // dialog.
                        if (mCursor.getCount() != cursor.getCount()) {
                            VRHandlerUtils.sendCommandMsg(mCmdHandler,
                                    10,
                                    10006, 0);

                            mVRListDialogs.dialogDismiss();
                        }
                    }
                } catch (SQLiteException e) {
                    if (e instanceof SQLiteFullException) {
                        VRLog.e(TAG, "SQLiteFullException");
                    }
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else {
            // With no activity, a finishing one or no current path, the full refresh is posted
            // without the file check.
            if (getActivity() == null
                || getActivity().isFinishing() || VRGlobals.getFullPathName() == null) {
                VRLog.i(TAG, "onDataChanged return_VRGlobals.getFullPathName() = " + VRGlobals.getFullPathName() +
                        "_getActivity().isFinishing() = " + (getActivity() != null && getActivity().isFinishing()) +
                        "_getActivity() = " + getActivity());


                VRHandlerUtils.sendCommandMsg(mCmdHandler,
                        10,
                        10006, 0);
                return;
            }
            Cursor cursor = null;
            // Looks up the current file by its exact _data path.
            String MIME_SELECTION = "_data=?";

            String[] args = new String[] { VRGlobals.getFullPathName() };
            String[] projection = new String[] { "_data" };

            ContentResolver contentResolver = getActivity()
                    .getContentResolver();

            if (contentResolver != null) {
                try {

                    cursor = contentResolver.query(
                                        VRConstants.MEDIA_URI,
                                        projection,
                                        MIME_SELECTION,
                                        args,
                                        null);

                    if (cursor != null) {
                        if (cursor.getCount() == 0) {
                            VRLog.e(TAG, "File does not exist or modified!");
                            mVRListDialogs.dialogDismiss();
                            if (!mVRModes.isSearchMode()) {
                                mVRModes
                                        .setListMode(0);
                            }
                        }
                    }

                    VRHandlerUtils.sendCommandMsg(mCmdHandler,
                            10,
                            10006, 0);

                } catch (SQLiteFullException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        // Every path except the early returns ends with the no-contents announcement, which speaks
        // only if the list is empty.
        announceNoContentsTalkBack();
    }
}
