/*
 * Shows the recording presets as a navigation drawer list and switches the preset when a row is
 * tapped. The status callback drives it: status 1 builds the drawer through initView and
 * initLayout, and status 2 and 3 lock or unlock it. Every list position is turned into a mode id
 * by indexing the key set of the inherited mModeMap, so the adapter rows, the title and the click
 * handler all depend on the order that getRecordingModes gives the map. A tap closes the drawer at
 * once, then after a short delay runs updatePresetSelector and pushes the new preset to the record
 * service.
 */
package com.lge.hifirecorder.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.hifirecorder.IActivityTransporter;
import com.lge.hifirecorder.R;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRUtils;

/**
 * Drawer-based PresetSelector; it also acts as the list's item-click listener, set in initLayout.
 */
public class NavigationDrawerPresetSelector extends PresetSelector implements
        AdapterView.OnItemClickListener {

    /**
     * Stays null until initLayout runs, which is why the status handlers check it before calling
     * hide, show or dismiss.
     */
    private DrawerLayout mDrawerLayout = null;
    ActionBarDrawerToggle mDrawerToggle;
    LayoutInflater mInflater;
    private ListView mDrawerList;
    /**
     * Sizes read from dimension resources in initLayout and applied to the toggle's arrow
     * drawable.
     */
    private int mThickness;
    private int mMidleBarSize;
    private int mBarGap;

    /**
     * Milliseconds between closing the drawer on a tap and running the preset switch.
     */
    private static final int CLICK_DELAY = 300;

    public NavigationDrawerPresetSelector(Activity activity,
            IActivityTransporter activityTransporter) {
        mContext = activity;
        mActivityTransporter = activityTransporter;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    void setSelectedItem() {
    }

    @Override
    void presetSelectorStatusChange(int status) {
        // In attach mode the title is cleared and the status value is ignored, so the drawer is
        // never built or toggled.
        if (VRCheckUtils.isAttachMode(mActivityTransporter
                .getRecordingEnterMode())) {
            mContext.getActionBar().setTitle(null);
        } else {
            // 1 builds the drawer, 2 locks it, 3 unlocks it, and any other value closes any open
            // drawer; 2 and 3 do nothing before the first build.
            switch (status) {
            case 1:
                initView();
                break;
            case 2:
                if (mDrawerLayout != null && mDrawerToggle != null) {
                    hide();
                }
                break;
            case 3:
                if (mDrawerLayout != null && mDrawerToggle != null) {
                    show();
                }
                break;

            default:
                if (mDrawerLayout != null) {
                    dismiss();
                }
                break;
            }
        }

    }

    @Override
    void hide() {
        // With record service status 3 or 5, or in freeform or multi-window mode, the up
        // affordance is turned off as well; otherwise it stays visible even though the drawer is
        // locked.
        if (((mActivityTransporter.getRecordServiceStatus() == 3) || (mActivityTransporter
                .getRecordServiceStatus() == 5))
                || (VRUtils.isFreeformOrMultiWindowMode(mContext))) {
            mContext.getActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            mContext.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mContext.getActionBar().setHomeButtonEnabled(false);

        // Locking closed keeps the drawer from being swiped open while hidden; show undoes this by
        // unlocking.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerToggle.onDrawerStateChanged(DrawerLayout.STATE_DRAGGING);

        mDrawerList.setVisibility(View.GONE);
    }

    @Override
    void dismiss() {
        mDrawerLayout.closeDrawers();
    }

    @Override
    void initView() {
        initLayout();
    }

    @Override
    void show() {
        // Any of these conditions sends the call to hide instead, so show can never unlock the
        // drawer during record service status 3 or 5 or in a windowed mode.
        if (VRUtils.isFreeformOrMultiWindowMode(mContext)
                || (mActivityTransporter.getRecordServiceStatus() == 3)
                || (mActivityTransporter.getRecordServiceStatus() == 5)) {
            hide();
            return;
        } else {
            mContext.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mContext.getActionBar().setHomeButtonEnabled(true);

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerToggle.onDrawerStateChanged(DrawerLayout.STATE_IDLE);

        mDrawerList.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean drawerItemSelected(MenuItem item) {
        // The toggle consumes only the home-button item; when it does, the action bar is turned
        // off and the options menu rebuilt, and true is returned so the caller stops handling the
        // item.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            mActivityTransporter.setActionBarEnabled(false);
            mContext.invalidateOptionsMenu();
            return true;
        }
        return false;
    }

    /**
     * Renders each preset label, but takes the text and icon from the mode id at the row's
     * position rather than from the string in the array.
     */
    private class PresetAdapter extends ArrayAdapter<String> {
        public PresetAdapter(Context context, String[] items) {
            super(context, R.layout.preset_list_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflated rows keep their ViewHolder in the tag, so recycled rows skip the view
            // lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.preset_list_item_with_divider, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            setContent(holder, position);
            return convertView;
        }

        private void setContent(ViewHolder holder, int position) {
            // Recycled rows may still be bold from an earlier selected row, so the typeface is
            // reset before the selected row is made bold again.
            holder.presetName.setTypeface(holder.presetName.getTypeface(),
                    Typeface.NORMAL);

            int color;
            // mNavPosition is the list index of the current preset, so only that row gets the
            // selection color and bold text.
            if (position == mNavPosition) {
                color = mContext.getResources().getColor(
                        R.color.nav_select_color,
                        mContext.getTheme());
                holder.presetName.setTypeface(holder.presetName.getTypeface(),
                        Typeface.BOLD);
            } else {
                color = mContext.getResources().getColor(
                        R.color.drawer_preset_item_color,
                        mContext.getTheme());
            }
            holder.presetName.setTextColor(color);

            Drawable d = null;

            // Position indexes the key set in insertion order: with ASMR support the keys are 0,
            // 3, 1, 2, so row 1 shows the ASMR entry; without it, row 1 shows mode 1.
            switch ((Integer) mModeMap.keySet().toArray()[position]) {
            case 0:
                holder.presetName.setText(R.string.sp_audio_effect_PrDdefault);
                d = mContext.getResources().getDrawable(R.drawable.ic_voice,
                        mContext.getTheme());
                break;
            case 1:
                holder.presetName.setText(R.string.sp_recording_mode_concert);
                d = mContext.getResources().getDrawable(R.drawable.ic_concert,
                        mContext.getTheme());
                break;
            case 2:
                holder.presetName.setText(R.string.sp_filename_category_X07);
                d = mContext.getResources().getDrawable(R.drawable.ic_music_eq,
                        mContext.getTheme());
                break;
            case 3:
                holder.presetName.setText(R.string.sp_recording_mode_asmr);
                d = mContext.getResources().getDrawable(R.drawable.ic_asmr,
                        mContext.getTheme());
                break;
            default:
                break;
            }

            // A mode id outside 0 to 3 leaves d null, so the row keeps whatever icon its recycled
            // view already had.
            if (d != null) {
                // The icon is tinted with the same color as the label so both match the selected
                // or unselected state.
                DrawableCompat.setTint(d, color);
                holder.presetImage.setImageDrawable(d);
            }
        }
    }

    static class ViewHolder {
        TextView presetName;
        ImageView presetImage;
        ImageView dividerImage;

        public ViewHolder(View v) {
            presetName = (TextView) v.findViewById(R.id.presetText);
            presetImage = (ImageView) v.findViewById(R.id.presetImage);
            dividerImage = (ImageView) v.findViewById(R.id.list_divider);
        }
    }

    private void initLayout() {
        // Dimensions come back as float pixels and are truncated to int.
        mThickness = (int) mContext.getResources().getDimension(
                R.dimen.drawer_nav_up_thickness);
        mMidleBarSize = (int) mContext.getResources().getDimension(
                R.dimen.drawer_nav_up_middle_bar_size);
        mBarGap = (int) mContext.getResources().getDimension(
                R.dimen.drawer_nav_up_bar_gap);

        // The map has to be rebuilt before getNavigationSelection looks up the current preset's
        // index in it.
        String[] modeArray = getRecordingModes();
        getNavigationSelection();

        mDrawerLayout = (DrawerLayout) mContext.findViewById(R.id.drawer_layout);
        // drawer layout(new navigation drawer)

        mDrawerToggle = new ActionBarDrawerToggle(mContext, mDrawerLayout,
                R.string.sp_Drawer_Navigation_Open,
                R.string.sp_Drawer_Navigation_Close) {

            // Offset 0 means the drawer has closed fully and 1 that it has opened fully; at those
            // two points the open flag and action bar state are stored on the transporter and the
            // menu is rebuilt, while offsets in between change nothing.
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (slideOffset == 0) {
                    mActivityTransporter.setDrawerOpen(false);
                    mActivityTransporter.setActionBarEnabled(true);
                    mContext.invalidateOptionsMenu();
                } else if (slideOffset == 1) {
                    mActivityTransporter.setDrawerOpen(true);
                    mActivityTransporter.setActionBarEnabled(false);
                    mContext.invalidateOptionsMenu();
                }
            }

        };

        // Reopens the drawer when the transporter still records it as open.
        if (mActivityTransporter.isDrawerOpen())
            mDrawerLayout.openDrawer(Gravity.START);

        DrawerArrowDrawable arrowDrawable = mDrawerToggle
                .getDrawerArrowDrawable();

        arrowDrawable.setBarThickness(mThickness);
        arrowDrawable.setArrowShaftLength(mMidleBarSize);
        arrowDrawable.setGapSize(mBarGap);

        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Called after the listener is attached so the arrow drawable matches the drawer's present
        // open or closed state.
        mDrawerToggle.syncState();

        mDrawerList = (ListView) mContext.findViewById(R.id.left_drawer);

        // Rows follow the order of modeArray, which is the map's value order, so row i lines up
        // with key i of mModeMap.
        PresetAdapter adapter = new PresetAdapter(mContext, modeArray);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setSelection(mNavPosition);

        mDrawerList.setOnItemClickListener(this);
        // Applies the lock state and the title for the preset found by getNavigationSelection.
        enableNavigationDrawer(mNavPosition);
    }

    public void enableNavigationDrawer(int position) {
        // Returns early until initLayout has created the drawer and the toggle.
        if (mDrawerLayout == null || mDrawerToggle == null) {
            return;
        }

        // The service status picks hide or show, and show checks the windowed modes again on its
        // own.
        if ((mActivityTransporter.getRecordServiceStatus() == 3)
                || (mActivityTransporter.getRecordServiceStatus() == 5)) {
            hide();
        } else {
            show();
        }

        mContext.getActionBar().setDisplayShowTitleEnabled(true);
        setTitle(position);

    }

    private void setTitle(int position) {
        // A position of -1 (the preset is not in mModeMap) and a mode id outside 0 to 3 leave the
        // title unchanged.
        if (position < 0) {
            return;
        }
        switch ((Integer) mModeMap.keySet().toArray()[position]) {
        case 0: {
            mContext.setTitle(R.string.sp_audio_effect_PrDdefault);
            break;
        }
        case 1: {
            mContext.setTitle(R.string.sp_recording_mode_concert);
            break;
        }
        case 2: {
            mContext.setTitle(R.string.sp_filename_category_X07);
            break;
        }
        case 3: {
            mContext.setTitle(R.string.sp_recording_mode_asmr);
            break;
        }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Title, action bar and drawer flags change right away, while the preset switch itself
        // waits CLICK_DELAY ms.
        mDrawerList.setSelection(position);
        mDrawerLayout.closeDrawer(mDrawerList);
        setTitle(position);
        mActivityTransporter.setActionBarEnabled(true);
        mContext.invalidateOptionsMenu();
        mActivityTransporter.setDrawerOpen(false);

        // The Handler is bound to the looper of the thread taking the click, so the switch runs on
        // that same thread after the delay.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The tapped position maps to a mode id through the key set, just as in the
                // adapter; each case logs its preset and switches with eventStatus true, so the UI
                // helper is always inflated again.
                switch ((Integer) mModeMap.keySet().toArray()[position]) {
                case 0: {
                    VRUtils.broadcastLdbLog(mContext, "Preset_Normal", null);
                    updatePresetSelector(0, true);
                    break;
                }
                case 1: {
                    VRUtils.broadcastLdbLog(mContext, "Preset_Concert", null);
                    updatePresetSelector(1, true);
                    break;
                }
                case 2: {
                    VRUtils.broadcastLdbLog(mContext, "Preset_Custom", null);
                    updatePresetSelector(2, true);
                    break;
                }
                case 3: {
                    VRUtils.broadcastLdbLog(mContext, "Preset_asmr", null);
                    updatePresetSelector(3, true);
                    break;
                }
                }
                // Runs for every tap, including an unknown mode id, and sends whatever preset mode
                // the transporter now holds.
                IVRRecordServiceUtils
                        .updatePresetInfo(mActivityTransporter
                                .getPresetMode());
            }
        }, CLICK_DELAY);
    }
}
