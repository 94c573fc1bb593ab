/*
 * Builds, updates and dispatches the recorder's options menu for an activity.
 * helpCreateOptionsMenu adds each item once under a fixed id. helpPrepareOptionsMenu then shows,
 * hides or enables those items from the enter mode, a resource status passed in, the static
 * RecorderInfo recording and device flags, and the preset checks. helpOptionsItemSelected maps a
 * chosen id either to a synchronous message on the command handler or to a dialog or started
 * activity. The command handler comes from optMenuinit and the action bar flag from
 * setmIsActionbarEnabled, both set after construction.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.UserManager;
import android.view.Menu;
import android.view.MenuItem;

import com.lge.hifirecorder.help.HelpListActivity;
import com.lge.hifirecorder.ui.UIHelperManager;
import com.lge.hifirecorder.utils.NetworkUtils;
import com.lge.hifirecorder.utils.QHelpUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

public class VRecorderOptionsMenuHandler {
    private static final String TAG = "RecorderOptMenuManager";
    /**
     * Stays null until optMenuinit is called; the list, studio and mic items send their commands
     * through it.
     */
    private Handler mCmdHandler = null;
    private VRecorderPreferences mVRecorderPreferences = null;
    private VRTimerSettingDialog mVRTimerSettingDialog;
    private Context mContext = null;
    /**
     * When false, the non-attach branch of helpPrepareOptionsMenu hides every item, and
     * handleStudioModeMenuUI will not reshow the effects item.
     */
    private boolean mIsActionbarEnabled = true;
    private int mAppId = 0;

    public VRecorderOptionsMenuHandler(Context context, VRecorderPreferences vrecPref,
            UIHelperManager uiHelperManager, int appId) {
        mVRecorderPreferences = vrecPref;
        mVRTimerSettingDialog = new VRTimerSettingDialog(context, uiHelperManager);
        mContext = context;
        mAppId = appId;
    }

    public void optMenuinit(Handler handler) {
        mCmdHandler = handler;
    }

    /**
     * Items 3010, 3007 and 3002 always sit on the bar with icons, and the rest go to the overflow.
     * The tag item 3009 is added only when tags are supported; otherwise later lookups of that id
     * find nothing and do nothing.
     */
    void helpCreateOptionsMenu(Menu menu) {
        VRLog.i(TAG, "-- onCreateOptionsMenu() START --");
        menu.add(0, 3010, 0, R.string.sp_mic_selection)
            .setIcon(R.drawable.mic_image).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 3007, 1, R.string.sp_studiomode_on_NORMAL)
            .setIcon(R.drawable.mr_menu_image).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 3002, 2, R.string.goto_list)
            .setIcon(R.drawable.list_image).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 3008, 3, R.string.timer)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        if (VRConfig.IS_TAG_SUPPORTS) {
            menu.add(0, 3009, 4, R.string.sp_tag_title)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        menu.add(0, 3011, 5, R.string.sp_pref_category_title_effects)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 3006, 6, R.string.sp_settings_NORMAL)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 3012, 6, R.string.sp_help_NORMAL)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    boolean helpPrepareOptionsMenu(Menu menu, int resourceStatus) {

        // Enter mode 3 returns before any visibility change, so items keep the state they were
        // created with or last prepared with.
        if (3 == mVRecorderPreferences.getEnterMode()) {
            VRLog.d(TAG, "onPrepareOptionsMenu() VRConstants.EnterMode.TEST_MODE => return true --");
            return true;
        } else if (VRCheckUtils.isAttachMode(mVRecorderPreferences.getEnterMode())) {
            if (3 == resourceStatus ||
                4 == resourceStatus) {
                setVisibleActionBarItem(menu, 3002, false);
            } else {
                setVisibleActionBarItem(menu, 3002, true);
            }
            setVisibleActionBarItem(menu, 3010, false);
            setVisibleActionBarItem(menu, 3007, false);
            setVisibleActionBarItem(menu, 3006, false);
            setVisibleActionBarItem(menu, 3008, false);
            setVisibleActionBarItem(menu, 3009, false);
            setVisibleActionBarItem(menu, 3011, false);
            setVisibleActionBarItem(menu, 3012, false);
        } else {
            // Effects starts visible only in recording mode 1; later steps may hide it again.
            if (RecorderInfo.sRecordingMode == 1) {
                setVisibleActionBarItem(menu, 3011, true);
            } else {
                setVisibleActionBarItem(menu, 3011, false);
            }
            // Statuses 3 and 4, recording mode 2, or a disabled action bar each hide every item.
            if (3 == resourceStatus ||
                4 == resourceStatus ||
                RecorderInfo.sRecordingMode == 2 ||
                !mIsActionbarEnabled) {
                VRLog.d(TAG, "onPrepareOptionsMenu() VRConstants.VRecResourceStatus.RECORDING => return true --");
                setVisibleActionBarItem(menu, 3002, false);
                setVisibleActionBarItem(menu, 3007, false);
                setVisibleActionBarItem(menu, 3010, false);
                setVisibleActionBarItem(menu, 3006, false);
                setVisibleActionBarItem(menu, 3008, false);
                setVisibleActionBarItem(menu, 3009, false);
                setVisibleActionBarItem(menu, 3011, false);
                setVisibleActionBarItem(menu, 3012, false);
            } else if (2 == resourceStatus || 5 == resourceStatus) {
                setEnableActionBarItem(menu, 3002, true);
                setVisibleActionBarItem(menu, 3007, true);

                // The ASMR check guards both alternatives: the mic item shows for an earphone with
                // a mic in a recording mode other than 1, or for USB. For example, an earphone
                // with a mic in mode 1 and no USB gives false, while USB gives true in any mode
                // unless the preset is ASMR.
                if (!VRCheckUtils.isPresetASMRMode()
                        && ((RecorderInfo.sIsEarphonePlugged == 1)
                                        && (RecorderInfo.sIsEarphonehasMic == 1)
                                        && (RecorderInfo.sRecordingMode != 1)
                        || (RecorderInfo.sIsUsbPlugged == 1))) {
                    setVisibleActionBarItem(menu, 3010, true);
                } else {
                    setVisibleActionBarItem(menu, 3010, false);
                }
                setVisibleActionBarItem(menu, 3006, true);
                setVisibleActionBarItem(menu, 3008, true);
                setVisibleActionBarItem(menu, 3009, true);
                setVisibleActionBarItem(menu, 3012, true);
            } else {
                // Any other status only disables the list item and leaves the visibility of the
                // rest as the previous preparation set it.
                VRLog.d(TAG, "onPrepareOptionsMenu() VRConstants.VRecResourceStatus.ERROR => return true --");
                setEnableActionBarItem(menu, 3002, false);
            }
        }

        // These run after the status branches, so the studio title and the preset rules override
        // what was set above. The preset rules run twice, because handleStudioModeMenuUI also ends
        // with them.
        handleStudioModeMenuUI(menu, resourceStatus);
        handleNormalPresetModeMenu(menu);

        // This check runs last, so for the vendor named here, without HiFi support and for a
        // non-system user, settings stays hidden whatever the branches above chose.
        UserManager userManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        if(VRConfig.VENDER.equalsIgnoreCase("MTK") && !VRConfig.supportHiFiMode(mContext) &&!userManager.isSystemUser()) {
        	setVisibleActionBarItem(menu, 3006, false);
        }
        return true;
    }

    /**
     * The normal preset hides studio, effects and mic, while concert and ASMR hide only studio.
     * Without HiFi recording support the help item is hidden as well.
     */
    private void handleNormalPresetModeMenu(Menu menu) {
        if (VRCheckUtils.isPresetNormalMode()) {
            setVisibleActionBarItem(menu, 3007, false);
            setVisibleActionBarItem(menu, 3011, false);
            setVisibleActionBarItem(menu, 3010, false);
        } else if (VRCheckUtils.isPresetConcertMode() || VRCheckUtils.isPresetASMRMode()) {
            setVisibleActionBarItem(menu, 3007, false);
        }

        if(!VRConfig.sSupportHifiRecording) {
            setVisibleActionBarItem(menu, 3012, false);
        }
    }

    /**
     * Item 3007 switches between its on and off title and icon by whether sRecordingMode is 0.
     * With a nonzero mode, effects is hidden in statuses 3 and 4, in mode 2, or when the stored
     * mic index is 2. Otherwise it is shown only with the bar enabled and outside attach mode. For
     * example, mode 1, status 2, mic index 0, bar enabled and not attach shows effects, unless the
     * normal preset then hides it.
     */
    private void handleStudioModeMenuUI(Menu menu, int resourceStatus) {
        MenuItem item = menu.findItem(3007);
        if (item != null) {
            if (RecorderInfo.sRecordingMode == 0) {
                item.setTitle(R.string.sp_studiomode_on_NORMAL);
                item.setIcon(R.drawable.mr_menu_image);
            } else {
                item.setTitle(R.string.sp_studiomode_off_NORMAL);
                item.setIcon(R.drawable.mr_remove_menu_image);

                if (3 == resourceStatus || 4 == resourceStatus
                        || RecorderInfo.sRecordingMode == 2) {
                    setVisibleActionBarItem(menu, 3011, false);
                } else {
                    int micSetting = VRUtils.getMicSettingIndex(mContext, "micvalue_preference");
                    if (micSetting == 2) {
                        setVisibleActionBarItem(menu, 3011, false);
                    } else {
                        if(mIsActionbarEnabled && !VRCheckUtils.isAttachMode(mVRecorderPreferences.getEnterMode())) {
                            setVisibleActionBarItem(menu, 3011, true);
                        }
                    }
                }
            }
        }

        handleNormalPresetModeMenu(menu);
    }

    /**
     * A null menu or an id not in the menu is ignored, so callers can name items that were never
     * added.
     */
    private void setEnableActionBarItem(Menu menu, int itemID, boolean enabled) {
        VRLog.d(TAG, "-- setEnableActionBarItem( menu, " + itemID + ", " + enabled + ") START --");
        if (menu != null) {
            MenuItem item = menu.findItem(itemID);
            if (item != null) {
                item.setEnabled(enabled);
            }
        }
    }

    /**
     * Handles a null menu and a missing id the same way as setEnableActionBarItem, but changes
     * visibility instead.
     */
    private void setVisibleActionBarItem(Menu menu, int itemID, boolean visible) {
        VRLog.d(TAG, "-- setVisibleActionBarItem( menu, " + itemID + ", " + visible + ") START --");
        if (menu != null) {
            MenuItem item = menu.findItem(itemID);
            if (item != null) {
                item.setVisible(visible);
            }
        }
    }

    /**
     * Returns true for each id handled here and false for any other, so the caller can treat that
     * item as unhandled.
     */
    boolean helpOptionsItemSelected(MenuItem item, Context context) {
        int type = item.getItemId();
        switch (type) {
            case 3002:
                // List, studio and mic all send command 3 with the item id as argument, which
                // leaves the handler to tell them apart.
                VRHandlerUtils.sendCommandMsgSync(mCmdHandler, 3, item.getItemId(), 0);
                break;
            case 3007:
                VRHandlerUtils.sendCommandMsgSync(mCmdHandler, 3, item.getItemId(), 0);
                break;
            case 3010:
                VRHandlerUtils.sendCommandMsgSync(mCmdHandler, 3, item.getItemId(), 0);
                break;
            case 3008:
                mVRTimerSettingDialog.showTimerSettingsDialog(context);
                break;
            case 3011:
                // The context must be an Activity because it is cast for startActivityForResult.
                // Effects, tag, settings and the fallback help all pass the app id and use request
                // code 6.
                Intent inteffect = new Intent(context, EffectsActivity.class);
                inteffect.putExtra("appID", mAppId);
                ((Activity) context).startActivityForResult(inteffect, 6);
                break;
            case 3009:
                Intent i = new Intent(context, TagActivity.class);
                i.putExtra("appID", mAppId);
                ((Activity) context).startActivityForResult(i, 6);
                break;
            case 3006:
                Intent intent = new Intent(context, SettingsActivity.class);
                intent.putExtra("appID", mAppId);
                ((Activity) context).startActivityForResult(intent, 6);
                break;
                
            case 3012:
            	// Quick help opens only when it is supported and the network is enabled, and it
            	// starts without a result. Otherwise the local help list opens like the other
            	// screens.
            	if (QHelpUtils.isSupportQuickHelp(context) && NetworkUtils.checkNetworkEnabled(context)) {
					context.startActivity(QHelpUtils.makeIntentToQHelp(context, "audiorecorder_helplist"));
				} else {
					Intent helpPager = new Intent(context, HelpListActivity.class);
					helpPager.putExtra("appID", mAppId);
					((Activity) context).startActivityForResult(helpPager, 6);
				}
                break;

            default:
                return false;
        }
        return true;
    }

    public void setmIsActionbarEnabled(boolean mIsActionbarEnabled) {
        this.mIsActionbarEnabled = mIsActionbarEnabled;
    }
}
