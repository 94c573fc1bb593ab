/*
 * Binds a two-level expandable list. Each group row is a recording from a cursor of audio media
 * columns, and each child row is one of that recording's bookmarks, queried per group from the
 * bookmark provider in position order. Group binding fills in the name, format icon, size and
 * duration, location and event tags and search highlighting, shows checkboxes in multiselection
 * mode, and syncs the expander button with the bookmark loader. Expanding a group through its
 * button first collapses the previously expanded group and points the bookmark header at the file;
 * collapsing stops the header thread. The header and helper from setBookmarkHeaderHandlerThread
 * must be set before a group is expanded or a bookmark deleted, because onGroupExpanded and the
 * delete listener use them.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.lge.hifirecorder.bookmarkdb.BookmarkHeader;
import com.lge.hifirecorder.bookmarkdb.VRBookmarkDB;
import com.lge.hifirecorder.bookmarkdb.VRListBookmarkLoader;
import com.lge.hifirecorder.customview.ExpandImageView;
import com.lge.hifirecorder.customview.SlidingFrameLayout;
import com.lge.hifirecorder.customview.SlidingLayoutTransition;
import com.lge.hifirecorder.customview.VRExpandableListView;
import com.lge.hifirecorder.utils.ThemeUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRFileNameUtils;
import com.lge.hifirecorder.utils.VRGlobals;
import com.lge.hifirecorder.utils.VRModes;
import com.lge.hifirecorder.utils.VRTimerUtils;
import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

import java.util.Date;
import java.util.TimeZone;

/**
 * getGroupView and both bind methods are overridden, so the constructor's groupLayout and the
 * from/to column mappings are never applied; only childLayout is used, through super.newChildView.
 */
public class VRListWithBookmarkAdapter extends SimpleCursorTreeAdapter {
    public static final String TAG = "VRBookmarkListAdapter";
    private Activity mActivity = null;
    private VRModes mVRModes = null;
    private boolean mSelectAll = false;
    /**
     * Keyed by group cursor position and read only when mSelectAll is false; while it is null, a
     * recycled row keeps its previous checkbox state.
     */
    private SparseBooleanArray mCheckedItems;
    /**
     * Highlighted in the file name, location and event only while search mode is on; null or empty
     * disables highlighting.
     */
    private String mSearchText;
    /**
     * Rows bound while this is true have their sliding layout transition switched off, so the
     * checkbox slides in without animation.
     */
    private boolean mIsScrollable = false;
    private VRListBookmarkLoader mVRListBookmarkLoader;
    /**
     * The last group expanded, or -1 before any expansion; onExpandButton collapses it before
     * expanding another, so expansion through the button keeps one group open.
     */
    int mPrevExpandedGroupPos = -1;

    /**
     * When set, bindGroupView skips the child count query, passes -1 to the expander, and tells
     * the bookmark loader the bookmarks are not visible.
     */
    private boolean isAttachmode = false;
    /**
     * When set, bindGroupView makes no loadBookmark call at all.
     */
    private boolean mSkipBookmarkSync = false;

    private BookmarkHeader mBookmarkHeader;
    BookmarkHeader.ListBookmarkHeaderHelper mListBookmarkHeaderHelper;
    /**
     * Set by getChildView just before the superclass binds the child, so bindChildView reads the
     * value for the group it is binding.
     */
    private boolean isGroupLastItem = false;

    /**
     * Read only while binding, so visible rows change only once they are rebound.
     */
    public void setsearchText(String serachText) {
        this.mSearchText = serachText;
    }

    public String getSearchText() {
        return this.mSearchText;
    }

    /**
     * Column indices into the group cursor, refreshed on each changeCursor; a null cursor leaves
     * them at their previous values, or at 0 initially.
     */
    private int mFilenameIdx;
    private int mFileDataIdx;
    private int mInformationIdx;
    private int mDurationIdx;
    private int mSizeIdx;
    private int mMimeTypeIdx;

    boolean needToRotate;

    /**
     * getColumnIndices throws IllegalArgumentException if the cursor lacks any of its six columns.
     */
    VRListWithBookmarkAdapter(Activity activity, VRModes vrModes, Cursor cursor, int groupLayout,
                     String[] groupFrom, int[] groupTo,
                     int childLayout,
                     String[] childFrom, int[] childTo, VRListBookmarkLoader vrListBookmarkLoader) {
        super(activity, cursor, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
        mActivity = activity;
        mVRModes = vrModes;
        getColumnIndices(cursor);
        mVRListBookmarkLoader = vrListBookmarkLoader;
    }

    private void getColumnIndices(Cursor cursor) {
        if (cursor != null) {
            mFilenameIdx = cursor.getColumnIndexOrThrow("_display_name");
            mFileDataIdx = cursor.getColumnIndexOrThrow("_data");
            mInformationIdx = cursor.getColumnIndexOrThrow("voicerecorder_info");
            mDurationIdx = cursor.getColumnIndexOrThrow("duration");
            mSizeIdx = cursor.getColumnIndexOrThrow("_size");
            mMimeTypeIdx = cursor.getColumnIndexOrThrow("mime_type");
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Indices are read again because a new cursor may order its columns differently.
        super.changeCursor(cursor);
        getColumnIndices(cursor);
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        VRLog.d("VRBookmarkListAdapter", "bindChildView()");
        // The tag is the holder that newChildView attached to this recycled child row.
        BookmarkViewHolder mBookmarkViewHolder = (BookmarkViewHolder) view.getTag();
        long jAudioId = cursor.getLong(cursor.getColumnIndexOrThrow("audio_id"));

        // Keyed tags hold the audio id and the millisecond position without replacing the holder
        // stored in the plain tag.
        view.setTag(R.string.key_data, jAudioId);

        String bookmarkname = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        mBookmarkViewHolder.bookmarkName.setText(bookmarkname);

        long position = cursor.getLong(cursor.getColumnIndexOrThrow("position"));
        view.setTag(R.id.bookmark_position, position);
        // Position is stored in milliseconds; for example, 3725000 ms becomes 3725 s, which
        // makeTimeString splits into 1, 2 and 5 for the timer format.
        mBookmarkViewHolder.bookmarkPosition.setText((makeTimeString(context, position / 1000)));
        // The delete button carries the bookmark's row id and position in keyed tags, which
        // mOnClickListener reads back to delete it.
        mBookmarkViewHolder.mDeleteButton.setTag(R.string.bookmark_id_key,
                cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        mBookmarkViewHolder.mDeleteButton.setTag(R.string.bookmark_pos_key,
                cursor.getLong(cursor.getColumnIndexOrThrow("position")));
        mBookmarkViewHolder.mDeleteButton.setOnClickListener(mOnClickListener);

        // In trim mode the button stops taking clicks; the listener also checks the mode itself.
        if (mVRModes.isTrimMode()) {
            mBookmarkViewHolder.mDeleteButton.setClickable(false);
        } else {
            mBookmarkViewHolder.mDeleteButton.setClickable(true);
        }

        // Only the last bookmark of the last recording drops its divider, so the list ends
        // without a trailing separator. (The vendor framework's row foregrounds are not set: stock
        // Android lacks them, and the list's own selector shows presses.)
        if (isLastChild && isGroupLastItem) {
            mBookmarkViewHolder.divider.setVisibility(View.GONE);
        } else {
            mBookmarkViewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the row whose _data path equals PlayerInfo.sFullPathName, outside trim mode, shows the
     * indicator. Play state 4 shows and starts the play animation, 6 shows the pause animation and
     * stops it, and any other state hides it. Every hidden case resets the image, so a recycled
     * row does not keep a running animation.
     */
    private void setAnimationState(Cursor cursor, ListViewHolder listViewHolder) {
        String audioPath = cursor.getString(mFileDataIdx);

        if (PlayerInfo.sFullPathName != null &&
                audioPath.equals(PlayerInfo.sFullPathName)
                && (!mVRModes.isTrimMode())) {
            if (4 == VRGlobals.getPlayState()) {
                listViewHolder.playingAnimation.setVisibility(View.VISIBLE);
                listViewHolder.playingAnimation.setImageResource(DrawableCache.getPlayerDrawables(mActivity).getAnimationPlayDrawable());
                AnimationDrawable anim = (AnimationDrawable) listViewHolder.playingAnimation.getDrawable();
                anim.start();
            } else if (6 == VRGlobals.getPlayState()) {
                listViewHolder.playingAnimation.setVisibility(View.VISIBLE);
                listViewHolder.playingAnimation.setImageResource(DrawableCache.getPlayerDrawables(mActivity).getAnimationPauseDrawable());
                AnimationDrawable anim = (AnimationDrawable) listViewHolder.playingAnimation.getDrawable();
                anim.stop();
            } else {
                listViewHolder.playingAnimation.setImageResource(DrawableCache.getPlayerDrawables(mActivity).getListStatusPlayDrawable());
                listViewHolder.playingAnimation.setVisibility(View.GONE);
            }
        } else {
            listViewHolder.playingAnimation.setImageResource(DrawableCache.getPlayerDrawables(mActivity).getListStatusPlayDrawable());
            listViewHolder.playingAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Colours only the first case-insensitive match in the theme accent. For example, pattern "ab"
     * against "xAbyab" gives begin 1 and end 3, so only "Ab" is coloured; no match or an empty
     * pattern returns the text unstyled.
     */
    private SpannableStringBuilder markText(Context context, String pattern, String search) {
        SpannableStringBuilder builder = new SpannableStringBuilder(search);

        // A null pattern becomes empty so the equals check below cannot throw.
        if (pattern == null || pattern.equals("")) {
            pattern = "";
        }

        int color = ThemeUtils.getColorAccentFromTheme(context);
        if (!pattern.equals("")) {
            int begin = search.toLowerCase().indexOf(pattern.toLowerCase());
            if (begin < 0) {
                return builder;
            }
            int end = begin + pattern.length();
            builder.setSpan(new ForegroundColorSpan(color), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        VRLog.d("VRBookmarkListAdapter", "bindGroupView()");
        // Any exception during binding is logged and the row is left partly bound.
        try {
            ListViewHolder listViewHolder = (ListViewHolder) view.getTag();
            // The key_data tag on the group row holds the recording's file path.
            view.setTag(R.string.key_data, cursor.getString(mFileDataIdx));

            SlidingLayoutTransition transition = (SlidingLayoutTransition) listViewHolder.list_layout.getLayoutTransition();

            if (mIsScrollable) {
                transition.enableTransition(false);
            } else {
                transition.enableTransition(true);
            }
            // Select-all overrides the per-position map, and the checkbox column is hidden outside
            // multiselection mode.
            if (mVRModes.isMultiselectionMode()) {
                VRLog.d("VRBookmarkListAdapter", "Its MultiSelectMode");
                listViewHolder.checkboxSlidingLayout.setVisibility(View.VISIBLE);
                if (mSelectAll == true) {
                    listViewHolder.checkBox.setChecked(true);
                } else {
                    // getGroupView gets this cursor from getGroup, so its position equals the
                    // group position used as the key in mCheckedItems.
                    int position = cursor.getPosition();
                    if (mCheckedItems != null) {
                        VRLog.d("VRBookmarkListAdapter", "mCheckedItems.get(position) = " + mCheckedItems.get(position));
                        listViewHolder.checkBox.setChecked(mCheckedItems.get(position));
                    }
                }
            } else {
                listViewHolder.checkboxSlidingLayout.setVisibility(View.GONE);
            }

            String filename = cursor.getString(mFilenameIdx);
            String fileName = null;
            // A null display name skips the name, format, size, tags, description and play
            // indicator, so those views keep whatever the recycled row last showed.
            if (filename != null) {
                fileName = VRFileNameUtils.getFileNameWithoutExtention(filename);
                setSearchText(context, listViewHolder.filename, fileName);
                String durationSizeDescription = setFileSizeDuration(context, listViewHolder, cursor);
                String mimeTypeDescription = setMimeType(context, listViewHolder,
                        cursor.getString(mFileDataIdx), cursor.getString(mMimeTypeIdx));
                String eventLocationDescription = setEventLocationInfo(listViewHolder, view,
                        cursor.getString(mInformationIdx), fileName, context);

                // Fields are joined with commas into the row's spoken description, which is
                // applied only in multiselection mode.
                String generalDescription = fileName + ","
                        + mimeTypeDescription + ","
                        + durationSizeDescription + ","
                        + eventLocationDescription;
                setMultiSelectionContentDescription(context, listViewHolder, view, generalDescription);

                setAnimationState(cursor, listViewHolder);
            }

            if (mVRModes.isTrimMode()) {
                listViewHolder.mExpanderButton.setEnabled(false);
            } else {
                listViewHolder.mExpanderButton.setEnabled(true);
            }

            // -1 tells the expander the count is unknown and avoids a provider query on every bind
            // in attach or multiselection mode.
            int childCount = -1;
            if (!isAttachmode && !mVRModes.isMultiselectionMode())
                childCount = getChildCount(cursor);
            listViewHolder.mExpanderButton.setChildren(childCount);
            listViewHolder.mExpanderButton.setmIsExpanded(isExpanded);
            if (!mSkipBookmarkSync) {
                VRListBookmarkLoader.LoadData loadData = mVRListBookmarkLoader.makeLoadData(cursor);
                // Bookmarks are reported invisible in attach or multiselection mode, which also
                // matches the -1 child count above.
                boolean isVisible = isAttachmode || mVRModes.isMultiselectionMode() ? false : true;
                mVRListBookmarkLoader.loadBookmark(loadData, isVisible, isExpanded, listViewHolder.mExpanderButton);
            }
            // The last group drops its divider when it is collapsed or has no bookmarks; when it
            // is expanded with children, its last child hides the divider in bindChildView
            // instead.
            if (cursor.isLast() && (!isExpanded || (childCount == 0))) {
                listViewHolder.divider.setVisibility(View.GONE);
            } else {
                listViewHolder.divider.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            VRLog.d("VRBookmarkListAdapter", "Exception: " + e.toString());
        }
    }

    /**
     * Runs a fresh query through getChildrenCursor and closes that cursor itself; it returns 0
     * when the cursor is null or the query throws.
     */
    protected int getChildCount(Cursor cursor) {
        int childCount = 0;
        Cursor c = null;

        try {
            c = getChildrenCursor(cursor);
            if (c != null) {
                childCount = c.getCount();
            }
        } catch (Exception e) {
            VRLog.d("VRBookmarkListAdapter", "Exception: " + e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return childCount;
    }

    /**
     * Picks the format icon and format name from the MIME type. .3gp is told apart from other M4A
     * types only by the path's extension, and any unmatched type gets the AMR icon with the first
     * attach format name. It returns an empty description and leaves the icon unchanged if the
     * path or type is null.
     */
    private String setMimeType(Context context, ListViewHolder listViewHolder, String audioPath, String mimeType) {
        String fileFormatDescription = "";
        if (audioPath != null && mimeType != null) {
            String fileFormat;
            if (mimeType.equals("audio/flac")) {
                listViewHolder.mMimeTypeIcon.setImageDrawable(DrawableCache.getPlayerDrawables(context)
                        .getListFLACDrawable());
                fileFormat = context.getResources().getStringArray(
                        R.array.file_format_names)[2];
            } else if (VRConfig.isWavFileMimeType(mimeType)) {
                listViewHolder.mMimeTypeIcon.setImageDrawable(DrawableCache.getPlayerDrawables(context)
                        .getListWavDrawable());
                fileFormat = context.getResources().getStringArray(
                        R.array.file_format_names)[1];
            } else if (VRConfig.isM4aFileMimeType(mimeType)) {
                // A path without a dot makes substring throw; the catch in bindGroupView logs it.
                String extension = audioPath.substring(audioPath.lastIndexOf("."));
                if (extension.equals(".3gp")) {
                    listViewHolder.mMimeTypeIcon.setImageDrawable(DrawableCache.getPlayerDrawables(context)
                            .getList3GPDrawable());
                    fileFormat = context.getResources().getString(R.string.sp_3gpp_file_format);
                } else {
                    listViewHolder.mMimeTypeIcon.setImageDrawable(DrawableCache.getPlayerDrawables(context)
                            .getListM4ADrawable());
                    fileFormat = context.getResources().getStringArray(
                            R.array.file_format_names)[0];
                }
            } else {
                listViewHolder.mMimeTypeIcon.setImageDrawable(DrawableCache.getPlayerDrawables(context)
                        .getListAMRDrawable());
                fileFormat = context.getResources().getStringArray(
                        R.array.attach_file_format_names)[0];
            }

            fileFormatDescription = context.getResources().getString(R.string.sp_format_file, fileFormat);
            listViewHolder.mMimeTypeIcon.setContentDescription(fileFormatDescription);
        }
        return fileFormatDescription;
    }

    /**
     * The info column holds "location~event" split at the first tilde. For example, "Park~Lunch"
     * shows both, "~Lunch" hides the location, and text without a tilde hides both rows. The
     * location and event tags are set on the view only when a tilde is present, and the returned
     * text is used for accessibility.
     */
    private String setEventLocationInfo(ListViewHolder listViewHolder, View view, String information,
                                        String fileName, Context context) {
        String contentTextLocation = "";
        String contentTextEvent = "";
        if (information != null && !information.isEmpty() && VRConfig.IS_TAG_SUPPORTS) {
            int cutPos = information.indexOf("~");
            if (cutPos == -1) { //not exist event, location
                listViewHolder.locationLayout.setVisibility(View.GONE);
                listViewHolder.eventLayout.setVisibility(View.GONE);
            } else {
                String location = information.substring(0, cutPos);
                if (location.isEmpty()) {
                    listViewHolder.locationLayout.setVisibility(View.GONE);
                } else {
                    listViewHolder.locationLayout.setVisibility(View.VISIBLE);
                    setSearchText(context, listViewHolder.location, location);
                    contentTextLocation = context.getResources().getString(R.string.sp_location_NORMAL) + ","
                        + location + ",";
                }
                // Any further tildes stay inside the event text.
                String event = information.substring(cutPos + 1, information.length());
                view.setTag(R.string.key_location_file, location);
                view.setTag(R.string.key_event_file, event);
                if (event.isEmpty()) {
                    listViewHolder.eventLayout.setVisibility(View.GONE);
                } else {
                    listViewHolder.eventLayout.setVisibility(View.VISIBLE);
                    setSearchText(context, listViewHolder.event, event);
                    contentTextEvent = context.getResources().getString(R.string.sp_event_NORMAL) + ","
                        + event;
                }
            }
        } else {
            listViewHolder.locationLayout.setVisibility(View.GONE);
            listViewHolder.eventLayout.setVisibility(View.GONE);
        }
        return contentTextLocation + contentTextEvent;
    }

    /**
     * Outside multiselection mode the row's content description is left as it was.
     */
    private void setMultiSelectionContentDescription(Context context, ListViewHolder listViewHolder,
                                                     View view, String generalDescription) {
        if (mVRModes.isMultiselectionMode()) {
            if (listViewHolder.checkBox != null && listViewHolder.checkBox.isChecked()) {
                view.setContentDescription(context.getString(R.string.sp_checked) + ","
                        + context.getString(R.string.sp_checkbox) + "," + generalDescription);
            } else {
                view.setContentDescription(context.getString(R.string.sp_unchecked) + ","
                        + context.getString(R.string.sp_checkbox) + "," + generalDescription);
            }
        }
    }

    /**
     * Duration is in milliseconds. The visible text reads "size / duration", while the spoken form
     * uses whole seconds; for example, 90500 ms becomes 90 s.
     */
    private String setFileSizeDuration(Context context, ListViewHolder listViewHolder, Cursor cursor) {
        long duration = cursor.getLong(mDurationIdx);
        long sizeInBytes = cursor.getLong(mSizeIdx);
        String durationText = VRTimerUtils.getTimerFormatMills(context, duration, false, false);
        String sizeText = Formatter.formatFileSize(context, sizeInBytes);
        listViewHolder.mFileDurationSize.setText(sizeText + " / " + durationText);
        String fileDurationSizeDescription = sizeText + " " + VRTimerUtils.makeTimeDescription(mActivity, duration/1000);
        listViewHolder.mFileDurationSize.setContentDescription(fileDurationSizeDescription);
        return fileDurationSizeDescription;
    }

    /**
     * String.valueOf turns a null text into the string "null" before highlighting.
     */
    private void setSearchText(Context context, TextView textView, String text) {
        if (mVRModes.isSearchMode() && (mSearchText != null)
                && (!mSearchText.equals(""))) {
            SpannableStringBuilder builder
                    = markText(context, mSearchText, String.valueOf(text));
            textView.setText(builder);
        } else {
            textView.setText(text);
        }
    }

    @Override
    public View newChildView(Context context, Cursor cursor,
                             boolean isLastChild, ViewGroup parent) {
        VRLog.d("VRBookmarkListAdapter", "newChildView()");
        // The superclass inflates childLayout, and the holder stored as the tag saves later
        // findViewById lookups in bindChildView.
        View v = super.newChildView(context, cursor, isLastChild, parent);
        BookmarkViewHolder holder = new BookmarkViewHolder();
        holder.bookmarkName = (TextView) v.findViewById(R.id.bookmark_name);
        holder.bookmarkPosition = (TextView) v.findViewById(R.id.bookmark_position);
        holder.mDeleteButton = (ImageView) v.findViewById(R.id.delete_button);
        holder.divider = (ImageView) v.findViewById(R.id.list_divider);
        holder.bookmarkLayout = (LinearLayout) v.findViewById(R.id.bookmark_layout);
        v.setTag(holder);
        return v;
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        VRLog.d("VRBookmarkListAdapter", "getChildrenCursor()");
        long jAudioId = groupCursor.getLong(groupCursor.getColumnIndexOrThrow("_id"));
        String whereClause = "(audio_id=" + jAudioId + ")";
        String[] projection = new String[] { "_id",
                                             "audio_id",
                                             "name",
                                             "position"};
        String orderBy = "position ASC";
        Cursor cursor = mActivity.getContentResolver().query(CommonUtils.CONTENT_URI, projection,
                                                             whereClause, null, orderBy);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Shifts both times by the zone offset in effect now, then compares whole-day numbers. For
     * example, with a +9 h offset (32400000 ms), 20:00 UTC counts as the next local day.
     */
    private boolean isSameDate(long date1, long date2) {
        int tzOffset = 0; // in milliseconds
        try {
            tzOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (date1 + tzOffset) / TIME_OF_DAY_IN_MILLIS == (date2 + tzOffset) / TIME_OF_DAY_IN_MILLIS;
    }

    private String makeTimeString(Context context, long secs) {
        String durationformat = context.getString(R.string.timer_format);
        // Splits seconds into hours, minutes and seconds; for example, 3725 becomes 1, 2, 5.
        return String.format(durationformat, secs / 60 / 60, secs / 60 % 60,
                secs % 60);
    }

    /**
     * Takes seconds and shows only the time for today, or only the date for any other day.
     */
    private String makeDateTimeString(Context context, long timeInSeconds) {
        long timeInMilliseconds = timeInSeconds * 1000;
        if (isSameDate(timeInMilliseconds, System.currentTimeMillis()))
            return DateFormat.getTimeFormat(context).format(new Date(timeInMilliseconds));
        else
            return DateFormat.getDateFormat(context).format(
                    new Date(timeInMilliseconds));
    }

    /**
     * Read only during bindGroupView, so it takes effect when rows are rebound.
     */
    public void setSelectAll(boolean select) {
        VRLog.d("VRBookmarkListAdapter", "setSelectAll(" + select + ")");
        mSelectAll = select;
    }

    public void setPositionCheck(SparseBooleanArray checkedItems) {
        VRLog.d("VRBookmarkListAdapter", "setPositionCheck(" + checkedItems + ")");
        mCheckedItems = checkedItems;
    }

    public void setScroll(boolean isScrollable) {
        this.mIsScrollable = isScrollable;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        if (mBookmarkHeader != null) {
            mBookmarkHeader.setCurrentExpanedFilePos(groupPosition);
            mBookmarkHeader.quitHeaderThread();
            mBookmarkHeader.setCurrentExpanedFilePos(-1);
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // mBookmarkHeader is used here without a null check, so it must already be set. getGroup
        // supplies the path and type used to initialise the header.
        super.onGroupExpanded(groupPosition);
        mPrevExpandedGroupPos = groupPosition;

        mBookmarkHeader.setCurrentExpanedFilePos(mPrevExpandedGroupPos);
        Cursor cursor = getGroup(groupPosition);
        if (cursor != null) {
            initBookmarkHeader(cursor.getString(mFileDataIdx), cursor.getString(mMimeTypeIdx));
        }
    }

    /**
     * Installs a new SlidingLayoutTransition on the item layout, which bindGroupView later casts
     * and toggles; the row root is used as the parent layout.
     */
    private ListViewHolder getViewHolder(View view) {
        ListViewHolder listViewHolder = new ListViewHolder();

        listViewHolder.checkBox = (CheckedTextView) view.findViewById(R.id.CheckDelete);
        listViewHolder.playingAnimation = (ImageView) view.findViewById(R.id.playing_view);
        listViewHolder.filename = (TextView) view.findViewById(R.id.file_name);
        listViewHolder.mFileDurationSize = (TextView) view.findViewById(R.id.file_duration_size);
        listViewHolder.mMimeTypeIcon = (ImageView) view.findViewById(R.id.image_file_format);
        listViewHolder.location = (TextView) view.findViewById(R.id.location_text);
        listViewHolder.event = (TextView) view.findViewById(R.id.event_text);
        listViewHolder.list_layout = (LinearLayout) view.findViewById(R.id.list_item_layout);
        listViewHolder.eventLayout = (LinearLayout) view.findViewById(R.id.event_layout);
        listViewHolder.locationLayout = (LinearLayout) view.findViewById(R.id.location_layout);
        listViewHolder.divider = (ImageView) view.findViewById(R.id.list_divider);
        listViewHolder.checkboxSlidingLayout = (SlidingFrameLayout) view.findViewById(R.id.checkboxSlidingLayout);
        listViewHolder.list_layout.setLayoutTransition(new SlidingLayoutTransition());
        listViewHolder.mExpanderButton = (ExpandImageView) view.findViewById(R.id.expander_icon);
        // FIXME casting can be wrong
        listViewHolder.list_parent_layout = (LinearLayout) view;
        return listViewHolder;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View groupView, final ViewGroup parent) {
        Cursor cursor = getGroup(groupPosition);

        if (groupView == null) {
            groupView = LayoutInflater.from(mActivity).inflate(R.layout.recorder_list_item_with_divider, null);
            ListViewHolder holder = getViewHolder(groupView);
            groupView.setTag(holder);
        }

        ListViewHolder listViewHolder = (ListViewHolder) groupView.getTag();
        // A new listener is set on each bind and captures groupPosition and isExpanded as they
        // were at bind time, so a click acts on that state.
        listViewHolder.mExpanderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExpandButton(groupPosition, isExpanded, view, parent);
            }
        });

        if (isExpanded) {
            // The spoken label describes what a tap will do: fold when expanded, unfold when
            // collapsed.
            listViewHolder.mExpanderButton.setContentDescription(mActivity.getResources()
                    .getString(R.string.sp_fold_bookmark));
        } else {
            listViewHolder.mExpanderButton.setContentDescription(mActivity.getResources()
                    .getString(R.string.sp_unfold_bookmark));
        }

        bindGroupView(groupView, mActivity, cursor, isExpanded);
        return groupView;
    }

    /**
     * The parent must be a VRExpandableListView, since it is cast to one for every collapse or
     * expand.
     */
    private void onExpandButton(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        VRLog.d("VRBookmarkListAdapter", "-- onExpandButton -- mGroupPosition" + groupPosition );

        if (isExpanded) {
            ((VRExpandableListView) parent).collapseGroup(groupPosition);
        } else {
            // This branch is not executed for trimedit mode
            if (mPrevExpandedGroupPos >= 0) {
                ((VRExpandableListView) parent).collapseGroup(mPrevExpandedGroupPos);
            }
            ((VRExpandableListView) parent).expandGroup(groupPosition);
        }
    }

    /**
     * Does nothing in trim or multiselection mode. Otherwise it resolves the recording's relative
     * path from the bookmark's URI, removes the bookmark at its position from the header helper
     * and then from the database, and finally refreshes the list.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!mVRModes.isTrimMode() && !mVRModes.isMultiselectionMode()) {
                Long bookmarkPos = (Long) view.getTag(R.string.bookmark_pos_key);
                Long bookmarkId = (Long) view.getTag(R.string.bookmark_id_key);
                VRLog.d(TAG, "deleteBookmarkDB("+bookmarkPos+")");
                Uri deleleBookmarkUri = ContentUris.withAppendedId(
                        CommonUtils.CONTENT_URI, bookmarkId);

                String path = CommonUtils.getRelativeAudioPath(mActivity, deleleBookmarkUri);

                mListBookmarkHeaderHelper.deleteBookmarkAtPos(path, bookmarkPos);

                VRBookmarkDB.deleteBookmarkDBbyPos(mActivity, bookmarkId, bookmarkPos);
                VRListWithBookmarkAdapter.this.notifyDataSetChanged();
            }
        }
    };

    /**
     * Child row views cached by newChildView.
     */
    private static class BookmarkViewHolder {
        TextView bookmarkName;
        private TextView bookmarkPosition;
        private ImageView mDeleteButton;
        private ImageView divider;
        private LinearLayout bookmarkLayout;
    }

    /**
     * Group row views cached by getViewHolder and reused through the group row's tag.
     */
    private static class ListViewHolder {
        private CheckedTextView checkBox;
        private ImageView playingAnimation;
        private TextView filename;
        TextView mFileDurationSize;
        ImageView mMimeTypeIcon;
        TextView location;
        TextView event;
        LinearLayout locationLayout;
        LinearLayout eventLayout;
        LinearLayout list_layout;
        LinearLayout list_parent_layout;
        private ExpandImageView mExpanderButton;
        SlidingFrameLayout checkboxSlidingLayout;
        private ImageView divider;
    }

    /**
     * Does nothing until setBookmarkHeaderHandlerThread has supplied a header; the header is
     * initialised before the helper gets the new file.
     */
    private void initBookmarkHeader(String audioPath, String mimeType) {
        if (mBookmarkHeader != null) {
            mBookmarkHeader.init();

            mListBookmarkHeaderHelper.setmAudioFilePath(audioPath, mimeType);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Records whether this child belongs to the final group, so bindChildView can drop the
        // list's trailing divider.
        isGroupLastItem = groupPosition == getGroupCount() - 1;
        return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    /**
     * Read on every group bind; it affects the child count, the loader's visibility flag and the
     * isVisible value.
     */
    void setAttachmode(boolean attachmode) {
        isAttachmode = attachmode;
    }

    /**
     * While true, group binding makes no call to the bookmark loader.
     */
    void setSkipBookmarkSync(boolean skipBookmarkSync) {
        mSkipBookmarkSync = skipBookmarkSync;
    }

    /**
     * Both objects are used together: the header on expand and collapse, and the helper on expand
     * and bookmark deletion.
     */
    void setBookmarkHeaderHandlerThread(BookmarkHeader headerThread, BookmarkHeader.ListBookmarkHeaderHelper headerHelper) {
        mBookmarkHeader = headerThread;
        mListBookmarkHeaderHelper = headerHelper;
    }

    /**
     * One day in milliseconds, 86400000, the divisor isSameDate uses to turn times into day
     * numbers.
     */
    private static final long TIME_OF_DAY_IN_MILLIS = (1000 * 60 * 60 * 24);
}
