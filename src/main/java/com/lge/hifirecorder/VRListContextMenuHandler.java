/*
 * Backs the context menus and details dialog of an expandable recording list. Long-pressing a
 * group row builds a delete, rename and details menu for the file whose path is tagged on that
 * row. Long-pressing a child row builds a single bookmark-rename menu. The selected item then goes
 * to `VRListDialogs` or to the command handler. The creation step stores the clicked file,
 * bookmark fields and the global full path, and the selection step reads them later, so a menu
 * must be created before its item is handled. The details dialog is filled from one MediaStore row
 * looked up by the file's path.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRDurationUtils;
import com.lge.hifirecorder.utils.VRFileDB;
import com.lge.hifirecorder.utils.VRFileDbUtils;
import com.lge.hifirecorder.utils.VRGlobals;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRTimerUtils;
import com.lge.utils.VRLog;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public class VRListContextMenuHandler {

    private static final String TAG = "VRListContextMenuHandler";

    /**
     * Bookmark position read from the child row's tag; it is passed unchanged to the bookmark
     * rename dialog.
     */
    private long mPos;
    /**
     * Stays -1 until a child (bookmark) menu has been created; afterwards it holds that child's
     * list id.
     */
    private long mBookmarkId = -1;
    private CharSequence mBookmarkName;

    private Activity mContext = null;
    private Handler mCmdHandler = null;
    private VRListDialogs mVRListDialogs = null;
    /**
     * File behind the last group menu or details request; delete, details, size and path all read
     * it, so it must be set before those run.
     */
    private File mClickFile = null;
    /**
     * Absolute path of `mClickFile`, refreshed on every details request and used both as the
     * MediaStore query key and as the displayed path.
     */
    private String mClickFileFullName;
    /**
     * Last menu built, kept so `closeContextMenu` can dismiss it from outside.
     */
    ContextMenu mContextMenu = null;

    /**
     * Must run before any other method, since menu handling and dialogs use the context, the
     * command handler and the dialogs object stored here.
     */
    void contextMenuinit(Activity context, Handler cmdHandler,
            VRListDialogs vrListDialogs) {
        mContext = context;
        mCmdHandler = cmdHandler;
        mVRListDialogs = vrListDialogs;
    }

    /**
     * Uses the packed position type to pick the group (file) or child (bookmark) menu builder; any
     * other type leaves the menu empty but still remembered.
     */
    void helpCreateContextMenu(ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo) {
        ExpandableListView.ExpandableListContextMenuInfo contextInfo =
                (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        int type =
                ExpandableListView.getPackedPositionType(contextInfo.packedPosition);
        if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            oncreateGroupContextMenu(menu, contextInfo);
        } else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            oncreateChildContextMenu(menu, contextInfo);
        }
        mContextMenu = menu;
    }

    /**
     * Item ids 1, 3 and 4 come from the group menu and 6 from the child menu. Returning false for
     * any other id lets the usual Android menu handling go on.
     */
    boolean helpContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1: // delete
            // Deletes the file stored when the group menu was built, not the row under the finger
            // at selection time.
            mVRListDialogs.onSingleDelete(true, mClickFile.getAbsolutePath());
            break;
        case 3: // rename
            onContextRenameId();
            break;
        case 4: // details
            onContextFileInfoId();
            break;
        case 6: // bookmark rename
            onContextBookmarkRenameId();
            break;
        default:
            return false;
        }
        return true;
    }

    /**
     * Clearing the reference after closing makes a second call do nothing.
     */
    void closeContextMenu() {
        if (mContextMenu != null) {
            VRLog.w(TAG, "contextMenu.close()");
            mContextMenu.close();
            mContextMenu = null;
        }
    }

    private void oncreateGroupContextMenu(ContextMenu menu, ExpandableListView.ExpandableListContextMenuInfo info) {

        String title = "";
        View target = info.targetView;
        if (target == null) {
            return;
        }
        // The global path is set from the row tag before the null check, so a row without a tag
        // leaves the global path null.
        VRGlobals.setFullPathName((String) target.getTag(R.string.key_data));
        final TextView titletextView = (TextView) target.findViewById(R.id.file_name);
        title +=  titletextView.getText();

        if (VRGlobals.getFullPathName() == null) {
            return;
        }
        mClickFile  = new File(VRGlobals.getFullPathName());
        // The three items are added only if the file still exists on disk; otherwise the menu
        // stays empty and has no header.
        if (mClickFile != null && mClickFile.exists()) {
            // Item ids here must match the cases in `helpContextItemSelected`; the order values 1,
            // 2 and 4 set the display order.
            menu.add(0, 1, 1, R.string.dele_title);
            menu.add(0, 3, 2, R.string.list_context_menu_rename);
            menu.add(0, 4, 4, R.string.sp_details_NORMAL);
            menu.setHeaderTitle(title);
        }
    }

    private void oncreateChildContextMenu(ContextMenu menu, ExpandableListView.ExpandableListContextMenuInfo info) {

        View target = info.targetView;
        if (target == null) {
            return;
        }
        // Both tags are unboxed from `Long`, so the child row must carry `Long` values under these
        // keys.
        mPos = (Long) target.getTag(R.id.bookmark_position);
        TextView textView = (TextView) target.findViewById(R.id.bookmark_name);

        long id = (Long) target.getTag(R.string.key_data);
        // The full path is resolved from the audio id so that later dialogs share the same global
        // path as the group menu.
        VRGlobals.setFullPathName(VRFileDbUtils.
        getFullPathNameFromAudioId(mContext, id));
        mBookmarkId = info.id;
        mBookmarkName = textView.getText();
        menu.setHeaderTitle(mBookmarkName);
        menu.add(0, 6, 0, R.string.list_context_menu_rename);
    }

    /**
     * Entry point for callers outside the menu: a null path does nothing, otherwise the global
     * path is set first because the private overload reads it.
     */
    public void onContextRenameId(String fullPathName) {
        if (fullPathName != null) {
            VRGlobals.setFullPathName(fullPathName);
            onContextRenameId();
        }
    }

    /**
     * Sends the handler command first, then turns off remote control, then opens the rename dialog
     * on the current global path.
     */
    private void onContextRenameId() {
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 8, 8001, 0);

        IVRPlayServiceUtils.setRemoteControl(false);
        mVRListDialogs.createRenameDialog(VRGlobals.getFullPathName());
    }

    private void onContextBookmarkRenameId() {
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 8, 8001, 0);

        IVRPlayServiceUtils.setRemoteControl(false);
        mVRListDialogs.createBookmarkRenameDialog(
                mBookmarkId, mBookmarkName, mPos);
    }
    /**
     * `formatFileSize` turns the byte count into a readable unit string, for example 2048000 bytes
     * becomes about "2.05 MB" or "1.95 MB" depending on the platform.
     */
    private void setFileSizeTextView(final View layout){

            TextView sizeTextView = (TextView) layout.findViewById(R.id.click_file_size);
            long lenFile = mClickFile.length();
            String strSize = Formatter.formatFileSize(mContext, lenFile);
            sizeTextView.setText(mContext.getResources().getString(R.string.size) + strSize);
        }



    /**
     * The "date" line prefers a recording time found in `rtim`; the "last modified" line always
     * uses `lastModifiedDate` in milliseconds. Any exception is printed and leaves the remaining
     * fields as they are.
     */
    private void setFileDateTimeTextView(final View layout, long lastModifiedDate, String rtim) {
        boolean isRtiMeta = false;
        String localeDate;
        String localeTime;
        TextView lastModDateTextView = (TextView)layout.findViewById(R.id.last_modified_date);
        TextView dateTextView = (TextView)layout.findViewById(R.id.click_file_date);
        try {

                if (rtim != null && !rtim.isEmpty()) {
                    // Braces and double quotes are stripped before splitting on ':', so
                    // {"rtim":"1500"} becomes "rtim:1500", splits into ["rtim", "1500"], and gives
                    // 1500 seconds, which is 1500000 ms.
                    String rtiMeta = rtim.replaceAll("[\\{\\}\"]", "");
                    VRLog.i(TAG, "rtiM : " + rtiMeta);
                    String [] str = rtiMeta.split(":");
                    if (str[0].equalsIgnoreCase("rtim")) {
                        isRtiMeta = true;
                        long recordedDate = (Long.parseLong(str[1])) * 1000;
                        String recordedLocaleDate = DateFormat.getDateFormat(mContext).format(new Date(recordedDate));
                        String recordedLocaleTime = DateFormat.getTimeFormat(mContext).format(new Date(recordedDate));
                        // For the "iw" language the time is wrapped in U+202A (left-to-right
                        // embedding) and U+202C (pop directional formatting), so it reads left to
                        // right inside right-to-left text.
                        if ("iw".equals(Locale.getDefault().getLanguage())) {
                            recordedLocaleTime = "\u202a" + recordedLocaleTime + "\u202c";
                        }
                        dateTextView.setText(mContext.getResources().getString(R.string.date)
                            + recordedLocaleDate + " " + recordedLocaleTime);
                    }
                }
                localeDate = DateFormat.getDateFormat(mContext).format(new Date(lastModifiedDate));
                localeTime = DateFormat.getTimeFormat(mContext).format(new Date(lastModifiedDate));

                if ("iw".equals(Locale.getDefault().getLanguage())) {
                    String LTR_DOLLAR = "\u202a";
                    String NIETO = "\u202c";
                    localeTime = LTR_DOLLAR + localeTime + NIETO;
                }

                // The modified date fills the "date" line only when no `rtim` value was applied
                // above.
                if (!isRtiMeta) {
                    dateTextView.setText(mContext.getResources().getString(R.string.date)
                        + localeDate + " " + localeTime);
                }
                lastModDateTextView.setText(mContext.getResources().getString(R.string.last_modified_date)
                        + localeDate + " " + localeTime);

        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    private void setFileTypeTextView(final View layout, String mimeType){
        TextView typeTextView = (TextView) layout.findViewById(R.id.click_file_type);

        // A null MIME type shows as an empty value after the "type" label, not as "null".
        if (mimeType == null) {
            mimeType = "";
        }
        VRLog.i(TAG, "type : " + mimeType);
        typeTextView.setText(mContext.getResources().getString(R.string.type) + mimeType);
    }

    private void setFileNameStorageTextView(final View layout, String title){

        TextView nameTv = (TextView) layout.findViewById(R.id.click_file_name);
        // The label and title are separated by one space; the path line below uses ": " instead.
        nameTv.setText(mContext.getResources().getString(R.string.dialog_file_info_title) + " " + title);

        TextView pathTv = (TextView) layout.findViewById(R.id.click_file_storage);
        // In RTL languages the path is shown without its leading character
        if((nameTv.length() > 1) && VRCheckUtils.isRTLLanguage()) {
            pathTv.setText(mContext.getResources().getString(R.string.sp_details_path_NORMAL) + ": " + mClickFileFullName.substring(1));
        }
        else{
            pathTv.setText(mContext.getResources().getString(R.string.sp_details_path_NORMAL) + ": " + mClickFileFullName);
        }
    }

    /**
     * `duration` is in seconds. From one hour up it uses the h/m/s format: 3725 gives h=1, m=2,
     * s=5. Below that it uses minutes and seconds: 125 gives 2 and 5.
     */
    private void setFileDurationTextView(final View layout, int duration){
        TextView durationTextView = (TextView) layout.findViewById(R.id.click_file_duration);
        String timerFormatted;

            if (duration >= 3600) {
                int h = duration / 3600;
                int m = (duration - h * 3600) / 60;
                int s = duration - (h * 3600 + m * 60);
                timerFormatted = String.format(mContext.getResources().getString(R.string.timer_format), h, m, s);
            } else {
                timerFormatted = String.format(mContext.getResources().getString(R.string.timer_format_small),
                        duration / 60 % 60, duration % 60);
            }

        durationTextView.setText(mContext.getResources().getString(R.string.duration) + ": " + timerFormatted);
        // The content description uses a spoken time phrase instead of the digit format, for
        // accessibility services.
        durationTextView.setContentDescription(mContext.getResources().getString(R.string.duration)
            + " " + VRTimerUtils.makeTimeDescription(mContext, duration));

    }

    /**
     * Sets both the global path and `mClickFile` before delegating, because the private overload
     * reads `mClickFile` directly; a null path does nothing.
     */
    public void onContextFileInfoId(String fullPathName) {
        if (fullPathName != null) {
            VRGlobals.setFullPathName(fullPathName);
            mClickFile  = new File(VRGlobals.getFullPathName());
            onContextFileInfoId();
        }
    }

    /**
     * Reads one MediaStore row matching the file's exact path, fills the inflated details layout
     * and shows it. With no matching row it shows a "No data" toast. If the provider lacks a
     * column or a step throws, it only logs and no dialog appears.
     */
    private void onContextFileInfoId() {
        IVRPlayServiceUtils.setRemoteControl(false);

        mClickFileFullName = mClickFile.getAbsolutePath();
        int duration = 0;
        String[] projection = new String[] {
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.TITLE,
            "voicerecorder_info",
            "voicerecorder_meta"
        };
        String selection = MediaStore.Audio.Media.DATA + "=?";
        String[] selo = new String[] { mClickFileFullName };
        Uri uri = VRFileDB.getStorageSpecifcUri(mClickFileFullName);
        Cursor cursor = VRListUtils.query(mContext, uri, projection, selection, selo, null);
        long lastModifiedDate = 0;
        String mimeType = null;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int dateIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED);
                int typeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
                int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                int fileNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                int userInfoIndex = cursor.getColumnIndexOrThrow("voicerecorder_info");
                int RtiMeta       = cursor.getColumnIndexOrThrow("voicerecorder_meta");
                lastModifiedDate = cursor.getLong(dateIndex);
                // `DATE_MODIFIED` is stored in seconds, so it is multiplied by 1000 to get the
                // milliseconds `Date` expects.
                lastModifiedDate = lastModifiedDate * 1000;
                String rtiMeta = cursor.getString(RtiMeta);
                mimeType = cursor.getString(typeIndex);
                String userInfo = cursor.getString(userInfoIndex);
                duration = cursor.getInt(durationIndex);
                // The stored duration is in milliseconds; integer division turns it into whole
                // seconds, so 59999 becomes 59.
                duration = duration / 1000;
                String mFileNameOnly = cursor.getString(fileNameIndex);
                // A non-null stored value that rounds to 0 seconds is measured again from the file
                // itself and divided by 1000 in the same way.
                if (duration == 0 && cursor.getString(durationIndex) != null) {
                    long duration_ms = (int) VRDurationUtils.getDuration(new File(mClickFileFullName)) / 1000;
                    duration = (int) duration_ms;
                }
                LayoutInflater mFactory = (LayoutInflater) mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                View layout = mFactory.inflate(R.layout.file_info_dialog, null);
                setFileSizeTextView(layout);
                setFileDateTimeTextView(layout,  lastModifiedDate, rtiMeta);
                setFileTypeTextView(layout, mimeType);
                setFileNameStorageTextView(layout, mFileNameOnly);
                setUserInfoTextView(layout, userInfo);
                setFileDurationTextView(layout,duration);
                mVRListDialogs.showDetailsDialog(layout);
            } else {
                VRAccessUtils.toastMsg(mContext, "No data");
            }
        } catch (Exception e) {
            VRLog.i(TAG, "Cursor exception while fetching file information");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * `userInfo` holds "location~event", split at the first '~'. "Park~Meeting" shows both,
     * "~Meeting" hides the location, and a value with no '~' hides both. Nothing is shown unless
     * tags are supported.
     */
    private void setUserInfoTextView(final View layout, String userInfo) {
        VRLog.i(TAG, "User info:" + userInfo);
        TextView event = null;
        TextView location = null;
        location = (TextView) layout.findViewById(R.id.location);
        event = (TextView) layout.findViewById(R.id.event);

        if (userInfo != null && !userInfo.isEmpty() && VRConfig.IS_TAG_SUPPORTS) {
            int mEmptyEvent = userInfo.indexOf("~");

            if (mEmptyEvent == -1 ) {
                location.setVisibility(View.GONE);
                event.setVisibility(View.GONE);
            } else {
                String lacationName = userInfo.substring(0, mEmptyEvent);

                if (lacationName.isEmpty()) {
                    location.setVisibility(View.GONE);
                } else {
                    location.setVisibility(View.VISIBLE);
                    location.setText(mContext.getResources().getString(R.string.sp_location_NORMAL)
                                           +": " + lacationName);
                }
                // Everything after the first '~' is the event, so later '~' characters stay in the
                // event name.
                String eventName = userInfo.substring(mEmptyEvent + 1, userInfo.length());
                if (eventName.isEmpty()) {
                    event.setVisibility(View.GONE);
                } else {
                    event.setVisibility(View.VISIBLE);
                    event.setText(mContext.getResources().getString(R.string.sp_event_NORMAL)
                             + ": " + eventName);
                }
            }
        } else {
            location.setVisibility(View.GONE);
            event.setVisibility(View.GONE);
        }
    }
}
