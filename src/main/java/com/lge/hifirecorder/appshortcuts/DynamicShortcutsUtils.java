/*
 * Publishes and maintains the app's launcher shortcuts through ShortcutManager, from a singleton
 * created lazily. The constructor reads the Hi-Fi support and app-icon visibility flags, then
 * prebuilds three ShortcutInfo objects: normal recording, custom recording and the recordings
 * list. createShortcuts publishes two or three of them, depending on Hi-Fi support. The disable
 * and update methods match live shortcuts to the prebuilt ones by id. updateShortCutFreeFormStatus
 * turns window-state events into a flag that disables the custom shortcut. Each public method
 * returns early when the app icon is hidden, and in that case the ShortcutInfo fields are never
 * built.
 */
package com.lge.hifirecorder.appshortcuts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.ShortcutActivity;
import com.lge.hifirecorder.VRListPlayActivity;
import com.lge.hifirecorder.listener.RecorderObserverData;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.utils.VRLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DynamicShortcutsUtils {

    private static final String TAG = DynamicShortcutsUtils.class.getSimpleName();

    /**
     * Created by getInstance with the first caller's context, and kept until nullifyObject clears
     * it.
     */
    private static DynamicShortcutsUtils sDynamicShortcutsUtils;

    private Context mContext;

    private ShortcutManager mShortcutManager;

    private final String NORMAL_DYNAMIC_SHORTCUT_ID = "normal_recording";
    private final String CUSTOM_DYNAMIC_SHORTCUT_ID = "custom_recording";
    private final String RECORDINGS_DYNAMIC_SHORTCUT_ID = "recordings_list";

    private ShortcutInfo mNormal;
    private ShortcutInfo mCustom;
    private ShortcutInfo mRecordingList;

    /**
     * Set once in the constructor; it decides whether the custom shortcut is published and which
     * label the normal shortcut uses.
     */
    private boolean isSupportHifiRecording = false;
    /**
     * Set by updateShortCutFreeFormStatus and also read by createShortcuts, so a shortcut set
     * published while resizing or in free-form still has the custom entry disabled.
     */
    private boolean mDisableShortcutByResize = false;

    /**
     * When false, prepareShortcuts builds nothing and every public method returns before touching
     * ShortcutManager.
     */
    private boolean isAppIconVisible = true;

    // Private constructor, in order to use singleton.
    private DynamicShortcutsUtils(Context context) {
        mContext = context;
        mShortcutManager = mContext.getSystemService(ShortcutManager.class);
        isSupportHifiRecording = VRConfig.supportHiFiMode(context);

        // Must be read before prepareShortcuts runs, because that method checks this flag first.
        isAppIconVisible = VRCheckUtils.isAppIconVisible(mContext);

        //prepare dynamic shortcuts
        prepareShortcuts();
    }

    /**
     * Creates an Intent that launches an Activity
     * @param cls Activity class to be launched.
     * @param extraCode an integer to be merged to the intent.
     */
    private Intent createIntent(Class cls, int extraCode) {
        Intent intent = new Intent(mContext, cls);
        intent.setAction(Intent.ACTION_VIEW);
        // The codes used by prepareShortcuts are 1 for normal, 2 for custom and 0 for the
        // recordings list.
        intent.putExtra("shortcutCode", extraCode);
        intent.putExtra("fromShortcut", true);
        // NEW_TASK allows the activity to start from the launcher context, and CLEAR_TASK replaces
        // any existing task for it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    // Creates dynamic shortcuts
    public void createShortcuts() {
        if (!isAppIconVisible) {
            return;
        }
        // Without Hi-Fi, only normal and list are added; with Hi-Fi, all three are added in that
        // order.
        if (!isSupportHifiRecording) {
            mShortcutManager.addDynamicShortcuts(Arrays.asList(mNormal, mRecordingList));
        } else {
            mShortcutManager.addDynamicShortcuts(Arrays.asList(mNormal, mCustom, mRecordingList));
        }
        VRLog.i(TAG, "create shortCut");
        // A resize or free-form state recorded earlier disables the custom shortcut again, right
        // after publishing.
        if (mDisableShortcutByResize) {
            disableCustomShortcut();
        }
    }

    public void disableCustomShortcut() {
        if (!isAppIconVisible) {
            return;
        }
        VRLog.i(TAG, "disableCustomShortcut");
        if (mShortcutManager == null) {
            return;
        }

        // Collects the custom id with a case-insensitive match; if it is not published, an empty
        // list is passed on.
        List<String> shortcutIds = new ArrayList<>();
        for (ShortcutInfo shortcutInfo : mShortcutManager.getDynamicShortcuts()) {
            if ((shortcutInfo != null)
                    && (shortcutInfo.getId().equalsIgnoreCase(CUSTOM_DYNAMIC_SHORTCUT_ID))) {
                shortcutIds.add(shortcutInfo.getId());
            }
        }
        // The custom shortcut gets the incompatible-app message here, unlike the background-record
        // message used by the other disable paths.
        mShortcutManager.disableShortcuts(shortcutIds,
                mContext.getString(R.string.recentapps_incompatible_app_message));
    }

    /**
     * disable all dynamic shortcuts and the pinned shortcuts that are not enabled
     */
    public void disableShortcuts() {
        if (!isAppIconVisible) {
            return;
        }
        if (mShortcutManager == null) {
            return;
        }
        VRLog.i(TAG, "disableShortcuts");
        List<String> shortcutIds = new ArrayList<>();

        // Every dynamic id is collected, whatever its current state.
        for (ShortcutInfo shortcutInfo : mShortcutManager.getDynamicShortcuts()) {
            if (shortcutInfo != null) {
                shortcutIds.add(shortcutInfo.getId());
            }
        }

        // Pinned shortcuts that are still enabled are left alone; only pinned ones that are
        // already disabled are included, so they take this call's message.
        for (ShortcutInfo shortcutInfo : mShortcutManager.getPinnedShortcuts()) {
            if ((shortcutInfo != null) && !shortcutInfo.isEnabled()) {
                VRLog.i(TAG, "disable pinned" + shortcutInfo.getId());
                shortcutIds.add(shortcutInfo.getId());
            }
        }

        mShortcutManager.disableShortcuts(shortcutIds,
                mContext.getResources().getString(R.string.sp_background_record));
    }

    /**
     * update all dynamic shortcuts and the pinned shortcuts that are not enabled
     */
    public void updateShortcuts() {
        if (!isAppIconVisible) {
            return;
        }
        if (mShortcutManager == null) {
            return;
        }
        VRLog.i(TAG, "updateShortcuts");
        List<ShortcutInfo> shortcutInfos = new ArrayList<>();
        ShortcutInfo tempInfo;

        // Each dynamic shortcut is replaced by the prebuilt ShortcutInfo with the same id; unknown
        // ids map to null and are skipped.
        for (ShortcutInfo shortcutInfo : mShortcutManager.getDynamicShortcuts()) {
            if (shortcutInfo != null) {
                tempInfo = updateShortcutInfo(shortcutInfo.getId());
                VRLog.i(TAG, "updateShortcuts dynamic");
                if (tempInfo != null) {
                    shortcutInfos.add(tempInfo);
                }
            }
        }

        // Disabled pinned shortcuts are sent the same prebuilt info as their dynamic counterparts.
        for (ShortcutInfo shortcutInfo : mShortcutManager.getPinnedShortcuts()) {
            if ((shortcutInfo != null) && !shortcutInfo.isEnabled()) {
                VRLog.i(TAG, "updateShortcuts pinned" + shortcutInfo.getId());
                tempInfo = updateShortcutInfo(shortcutInfo.getId());
                if (tempInfo != null) {
                    shortcutInfos.add(tempInfo);
                }
            }
        }

        mShortcutManager.updateShortcuts(shortcutInfos);
    }

    /**
     * Exact string match, unlike the case-insensitive check in disableCustomShortcut; returns null
     * for an unknown id.
     */
    private ShortcutInfo updateShortcutInfo(String id){
        ShortcutInfo updateInfo = null;
        switch (id) {
            case NORMAL_DYNAMIC_SHORTCUT_ID:
                updateInfo = mNormal;
                break;
            case CUSTOM_DYNAMIC_SHORTCUT_ID:
                updateInfo = mCustom;
                break;
            case RECORDINGS_DYNAMIC_SHORTCUT_ID:
                updateInfo = mRecordingList;
                break;
            default:
                break;
        }
        return updateInfo;
    }

    private void prepareShortcuts() {
        if (!isAppIconVisible) {
            return;
        }
        VRLog.i(TAG, "prepareShortcuts");
        // The label comes from getNormalShortcutToken, and all three shortcuts share
        // sp_background_record as their disabled message.
        mNormal = new ShortcutInfo.Builder(mContext, NORMAL_DYNAMIC_SHORTCUT_ID)
                .setShortLabel(getNormalShortcutToken())
                .setLongLabel(getNormalShortcutToken())
                .setIcon(Icon.createWithResource(mContext,R.drawable.app_shortcut_voicerecorder_normal))
                .setDisabledMessage(mContext.getResources().getString(R.string.sp_background_record))
                .setIntent(createIntent(ShortcutActivity.class, 1))
                .build();

        mCustom = new ShortcutInfo.Builder(mContext, CUSTOM_DYNAMIC_SHORTCUT_ID)
                .setShortLabel(mContext.getResources().getString(R.string.sp_custom_record))
                .setLongLabel(mContext.getResources().getString(R.string.sp_custom_record))
                .setIcon(Icon.createWithResource(mContext,R.drawable.app_shortcut_voicerecorder_custom))
                .setDisabledMessage(mContext.getResources().getString(R.string.sp_background_record))
                .setIntent(createIntent(ShortcutActivity.class, 2))
                .build();

        // Unlike the other two, this shortcut opens VRListPlayActivity directly rather than
        // ShortcutActivity.
        mRecordingList = new ShortcutInfo.Builder(mContext, RECORDINGS_DYNAMIC_SHORTCUT_ID)
                .setShortLabel(mContext.getResources().getString(R.string.sp_list_shortcut))
                .setLongLabel(mContext.getResources().getString(R.string.sp_list_shortcut))
                .setIcon(Icon.createWithResource(mContext,R.drawable.app_shortcut_voicerecorder_voice_list))
                .setDisabledMessage(mContext.getResources().getString(R.string.sp_background_record))
                .setIntent(createIntent(VRListPlayActivity.class, 0))
                .build();
    }

    private String getNormalShortcutToken() {
        String token = "";
        // Without Hi-Fi, the normal shortcut is labelled as a plain new recording; with Hi-Fi, it
        // is labelled normal, to contrast with the custom shortcut.
        if (!isSupportHifiRecording) {
            token =  mContext.getResources().getString(R.string.sp_new_recording_NORMAL);
        } else {
            token =  mContext.getResources().getString(R.string.sp_normal_record);
        }
        return token;
    }

    /**
     * The context from the first call is kept, and later arguments are ignored until nullifyObject
     * runs; the next call after that rebuilds everything and rereads both flags.
     */
    public static DynamicShortcutsUtils getInstance(Context context) {
        if (sDynamicShortcutsUtils == null) {
            sDynamicShortcutsUtils = new DynamicShortcutsUtils(context);
        }

        return sDynamicShortcutsUtils;
    }

    public static void nullifyObject() {
        if (sDynamicShortcutsUtils != null) {
            sDynamicShortcutsUtils = null;
        }
    }

    public void updateShortCutFreeFormStatus(RecorderObserverData recorderObserverData) {

        // Null data leaves the flag as it was, but the check at the end still runs.
        if (recorderObserverData != null) {
            int eventType = recorderObserverData.getEventType();
            VRLog.i(TAG, "updateShortCutFreeFormStatus eventType = " + eventType);

            // 100 and 300 check resize/switching state, 200 checks free-form state only
            switch (eventType) {
                // Events 100 and 300 set the flag when free-form or multi-window is combined with
                // resizing or switching; for example, multi-window true, resize false and
                // switching true fails the third test and sets the flag in the fourth.
                case 100:
                case 300:

                    if (recorderObserverData.getFreeFormState()
                            && recorderObserverData.getResizeState()) {
                        mDisableShortcutByResize = true;
                    } else if (recorderObserverData.getFreeFormState()
                            && recorderObserverData.getSwitchingState()) {
                        mDisableShortcutByResize = true;
                    } else if (recorderObserverData.getMultiWindowState()
                            && recorderObserverData.getResizeState()) {
                        mDisableShortcutByResize = true;
                    } else if (recorderObserverData.getMultiWindowState()
                            && recorderObserverData.getSwitchingState()) {
                        mDisableShortcutByResize = true;
                    } else {
                        mDisableShortcutByResize = false;
                    }

                    break;
                // Event 200 sets the flag from the free-form state alone, ignoring resize and
                // switching.
                case 200:
                    if (recorderObserverData.getFreeFormState()) {
                        mDisableShortcutByResize = true;
                    } else {
                        mDisableShortcutByResize = false;
                    }
                    break;
                // Any other event code clears the flag.
                default:
                    mDisableShortcutByResize = false;
                    break;
            }

            VRLog.i(TAG, "disableShortCut due to resize? = " + mDisableShortcutByResize);
        }

        // This path only disables; clearing the flag does not re-enable the custom shortcut here.
        if (mDisableShortcutByResize) {
            disableCustomShortcut();
        }
    }
}
