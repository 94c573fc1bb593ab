/*
 * Lets the user attach an event name and a location address to recording metadata. Both values are
 * stored in the MetaInfoUtils singleton and shown on two buttons, each with its own clear button.
 * An event click needs calendar permission and takes events from EventInfo, either directly or
 * through a list dialog. A location click needs fine location permission and starts a static
 * LocationUpdateTask, which polls LocationInfo once a second until a status above -1 appears or a
 * timer forces 2. onPostExecute reports errors and refreshes the button from LocationInfo's
 * address, and onPause cancels a running search.
 */
package com.lge.hifirecorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.lge.app.permission.RequestPermissionsHelper;
import com.lge.hifirecorder.info.EventInfo;
import com.lge.hifirecorder.info.LocationInfo;
import com.lge.hifirecorder.utils.EulaUtils;
import com.lge.hifirecorder.utils.NetworkUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRPackageUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.MetaInfoUtils;
import com.lge.utils.VRLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TagActivity extends DynamicActionBarActivity implements
        View.OnClickListener, DualWindowListener {
    private static final String TAG = "TagActivity";
    private Button mEventButton = null;
    private Button mLocationButton = null;
    private ImageButton mClearEventButton = null;
    private ImageButton mClearLocationButton = null;
    private LinearLayout mLocationLayout = null;
    private ProgressBar mProgressBar = null;

    /**
     * Created in onCreate only when VRConfig.IS_SUPPORT_LOCATION is set; the location paths below
     * are reached only under that same flag.
     */
    private LocationInfo mLocationInfo;
    private final String EMPTY_STRING = "";
    private static final int REQUEST_CHECK_SETTINGS = 0x10;

    /**
     * Allows one search at a time across all instances. While it is non-null,
     * locationButtonClickHandler ignores clicks; onPostExecute, onCancelled and onPause set it
     * back to null.
     */
    public static LocationUpdateTask sLocationUpdateTask = null;
    private int mAppID = 0;
    /**
     * Forces location status 2 after VRConstants.sLOCATION_LIMIT_TIME. It is static so a new
     * search or cancelTask can stop the previous timer before it fires.
     */
    private static Timer stimer = null;

    /**
     * Both intervals are in milliseconds and are used only by createLocationRequest for the
     * settings check.
     */
    private static final long RECORDING_TIME_INTERVAL_DEFAULT = 1000L;
    private static final long RECORDING_TIME_FASTEST_INTERVAL_DEFAULT = 1000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The display and app ID let VRDualDisplayManager call onNewLaunchListener on this
        // activity; the ID is 0 when the intent carries no appID.
        mAppID = getIntent().getIntExtra("appID", 0);
        VRDualDisplayManager.registerListener(this,
                VRPackageUtils.getCurentDisplayId(this), mAppID);
        setContentView(R.layout.add_tag_layout);
        setActionBar();
        initLayout();
        if (VRConfig.IS_SUPPORT_LOCATION) {
            mLocationInfo = new LocationInfo(TagActivity.this);
            // The API client is built here only if permission is already granted;
            // LocationUpdateTask waits for it to report connected before starting the status
            // check.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mLocationInfo.buildGoogleApiClient();
            }
        }
    }

    private void setActionBar() {
        setUpActionBar();
        setUpTitle(R.string.sp_tag_title);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Registered again because the display ID may differ after the configuration change.
        VRDualDisplayManager.registerListener(this,
                VRPackageUtils.getCurentDisplayId(this), mAppID);

        // Re-reads windowBackground from the current theme so the window gets the drawable for the
        // new configuration; nothing is set if the theme gives none.
        Window window = this.getWindow();
        int[] attrs = { android.R.attr.windowBackground };
        TypedArray ta = this.obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);

        if (window != null && drawableFromTheme != null) {
            window.setBackgroundDrawable(drawableFromTheme);
        }
    }

    private void initLayout() {
        mEventButton = (Button) findViewById(R.id.event_button);
        mClearEventButton = (ImageButton) findViewById(R.id.event_clear_button);
        // Restores an event name stored earlier, so reopening the screen shows it with its clear
        // button; an empty name shows the add label instead.
        String eventInfo = MetaInfoUtils.getInstance().getEventName();
        if (!eventInfo.isEmpty()) {
            mClearEventButton.setVisibility(View.VISIBLE);
            mEventButton.setText(eventInfo);
            mEventButton.setContentDescription("" + eventInfo);
        } else {
            mClearEventButton.setVisibility(View.GONE);
            mEventButton.setText(R.string.task_add_tag);
            mEventButton.setContentDescription(getResources().getString(
                    R.string.sp_add_event));
        }

        mClearEventButton.setOnClickListener(this);
        mEventButton.setOnClickListener(this);

        mLocationLayout = (LinearLayout) findViewById(R.id.location_layout);
        if (VRConfig.IS_SUPPORT_LOCATION) {
            mProgressBar = (ProgressBar) findViewById(R.id.progress_location);
            mLocationButton = (Button) findViewById(R.id.location_button);
            mClearLocationButton = (ImageButton) findViewById(R.id.location_clear_button);
            String location = MetaInfoUtils.getInstance().getAddress();
            if (!location.isEmpty()) {
                mClearLocationButton.setVisibility(View.VISIBLE);
                mLocationButton.setText(location);
                mLocationButton.setContentDescription("" + location);
            } else {
                mClearLocationButton.setVisibility(View.GONE);
                mLocationButton.setText(R.string.task_add_tag);
                mLocationButton.setContentDescription(getResources()
                        .getString(R.string.sp_add_location));
            }
            mLocationButton.setOnClickListener(this);
            mClearLocationButton.setOnClickListener(this);
        } else {
            // Without location support the whole row is hidden and its child views are never
            // looked up, so they stay null.
            mLocationLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        // Checked on every resume, before super.onResume, so a EULA prompt can appear whenever the
        // activity returns to the foreground.
        EulaUtils.requestEulaIfNeeded(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (VRConfig.IS_SUPPORT_LOCATION) {
            // Updates stop whenever the screen leaves the foreground. A running search is also
            // cancelled and its progress UI hidden, so the static task does not finish later
            // against a paused screen.
            mLocationInfo.stopLocationUpdates(true);
            if (sLocationUpdateTask != null
                    && sLocationUpdateTask.getExecuteStatus()) {
                sLocationUpdateTask.cancelTask();
                sLocationUpdateTask = null;
                mProgressBar.setVisibility(View.GONE);
                mClearLocationButton.setVisibility(View.GONE);
            }
        }
        super.onPause();
    }

    public void onClick(View v) {
        VRLog.i(TAG, "-- onClick() START --");
        switch (v.getId()) {
        case R.id.event_button:
            // Request code 1 sends the permission result back to eventButtonClickHandler through
            // onRequestPermissionsResult.
            if (checkSelfPermission(Manifest.permission.READ_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[] { Manifest.permission.READ_CALENDAR }, 1);
            } else {
                eventButtonClickHandler();
            }
            break;

        case R.id.event_clear_button:
            // Clearing writes an empty string rather than null, which matches the isEmpty checks
            // in initLayout.
            MetaInfoUtils.getInstance().setEventName(EMPTY_STRING);
            mEventButton.setText(R.string.task_add_tag);
            mEventButton.setContentDescription(getResources().getString(
                    R.string.sp_add_event));
            mClearEventButton.setVisibility(View.GONE);
            break;

        case R.id.location_button:
            addLocation();
            break;

        case R.id.location_clear_button:
            MetaInfoUtils.getInstance().setAddress(EMPTY_STRING);
            mLocationButton.setText(R.string.task_add_tag);
            mLocationButton.setContentDescription(getResources().getString(
                    R.string.sp_add_location));
            mClearLocationButton.setVisibility(View.GONE);
            break;

        default:
            VRLog.e(TAG, "unknown button id");
            break;
        }
    }

    private void addLocation() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 is matched in onRequestPermissionsResult to continue with
            // locationButtonClickHandler.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    0);
        } else {
            locationButtonClickHandler();
        }
    }

    private void eventButtonClickHandler() {
        VRLog.e(TAG, "eventButtonClickHandler START");
        String event = EMPTY_STRING;
        ArrayList<String> eventsList = EventInfo.getInstance().getEventInfo(
                this);
        VRUtils.broadcastLdbLog(this, "GetEvent", null);
        // A single event is applied at once with no dialog, several events open showEventsDialog,
        // and an empty list only shows a toast and leaves the stored event unchanged.
        if (eventsList.size() == 1) {
            event = eventsList.get(0);
            mEventButton.setText(event);
            String message = String.format(
                    getResources().getString(
                            R.string.sp_acc_update_event),
                    mEventButton.getText());
            mEventButton.setContentDescription(message);
            mClearEventButton.setVisibility(View.VISIBLE);

            MetaInfoUtils.getInstance().setEventName(event);
        } else if (eventsList.size() > 1) {
            showEventsDialog(eventsList);
        } else if (eventsList.size() <= 0) {
            String noEventMsg = getResources().getString(
                    R.string.sp_no_events_in_calendar_NORMAL);
            VRAccessUtils.toastMsg(this, noEventMsg);
        }
    }

    public void showEventsDialog(final ArrayList<String> eventsList) {
        VRLog.i(TAG, "-- showEventsDialog() START --");
        // Copied to an array because setItems takes one; the click callback indexes it with which,
        // the tapped row, so tapping the second row gives which = 1.
        final String[] eventArray = eventsList
                .toArray(new String[eventsList.size()]);
        String title = this.getString(R.string.sp_event_NORMAL);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (builder != null) {
            builder.setTitle(title)
                    .setItems(eventArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mEventButton.setText(eventArray[which]);
                            String message = String.format(
                                    TagActivity.this.getResources().getString(
                                            R.string.sp_acc_update_event),
                                    mEventButton.getText());
                            mEventButton.setContentDescription(message);
                            mClearEventButton.setVisibility(View.VISIBLE);

                            MetaInfoUtils.getInstance().setEventName(
                                    eventArray[which]);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null);
            // The dismiss listener is attached after show because show returns the Dialog; the
            // listener only logs.
            Dialog dia = builder.show();

            dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    VRLog.i(TAG, "showAlertDialog dismissed");
                }
            });

        }
    }

    private void locationButtonClickHandler() {
        // Clicks during a running search are ignored because the static task is still non-null.
        if (sLocationUpdateTask == null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mClearLocationButton.setVisibility(View.GONE);

            // Reset status and start LocationUpdateTask
            mLocationInfo.setLocationStatus(-1);
            // The status must be reset before executing: the task's loop ends as soon as the
            // status is above -1, so a value left from an earlier search would end it on the first
            // pass.
            sLocationUpdateTask = new LocationUpdateTask(TagActivity.this);
            sLocationUpdateTask.execute();
        }
    }

    /**
     * Called from onPostExecute with the activity itself, and the address comes from this
     * instance's LocationInfo. A non-empty address is shown and stored in MetaInfoUtils; an empty
     * one resets both the button and the stored address.
     */
    void processLocationGUI(TagActivity mActivity) {
        String location = mLocationInfo.getAddress();
        if (!location.isEmpty()) {
            mActivity.mLocationButton.setText(location);
            String message = String
                    .format(mActivity.getResources().getString(
                            R.string.sp_acc_update_location),
                            location);
            mActivity.mLocationButton.setContentDescription(message);

            // Stores the button text, which at this point equals the address just set.
            MetaInfoUtils.getInstance().setAddress(
                    mActivity.mLocationButton.getText().toString());
            mActivity.mProgressBar.setVisibility(View.GONE);
            mActivity.mClearLocationButton.setVisibility(View.VISIBLE);
        } else {
            mActivity.mLocationButton.setText(mActivity.getResources()
                    .getString(R.string.task_add_tag));
            mActivity.mLocationButton.setContentDescription(mActivity
                    .getResources().getString(R.string.sp_add_location));
            MetaInfoUtils.getInstance().setAddress(mActivity.EMPTY_STRING);
            mActivity.mProgressBar.setVisibility(View.GONE);
            mActivity.mClearLocationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only results 2 and 3 choose a message. For 2 the dialog appears only when
     * NetworkUtils.getLocationMode returns 1; otherwise the method returns without showing
     * anything. In this file it is called only below Android P.
     */
    void showNetworkExceptionDialog(final Context target, Integer result) {
        String title = "";
        String message = "";

        if (result == 2) {
            if (NetworkUtils.getLocationMode(target) == 1) {
                VRLog.i(TAG, "NetworkUtils.getLocationMode(target) == 1");
                title = target.getString(R.string.gps_setting_title);
                message = target
                        .getString(R.string.sp_unavailable_location_service_by_device_sensor);
            } else {
                return;
            }
        } else if (result == 3) {
            VRLog.i(TAG, "result == VRConstants.LocationStatus.LOCATION_NOT_ENABLED");
            title = target.getString(R.string.gps_setting_title);
            message = target.getString(R.string.gps_setting);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(target);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(target.getString(R.string.sp_settings_NORMAL),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Both branches open the location source settings screen; the second also
                        // adds the NEW_TASK and SINGLE_TOP flags.
                        if (NetworkUtils.getLocationMode(target) == 1) {
                            goToLocationModeSettings();
                        } else {
                            goToLocationSettings();
                        }
                    }
                });
        builder.setNegativeButton(target.getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Built on WeakAsyncTask, whose callbacks receive the TagActivity as a parameter;
     * onPostExecute checks that it is not null, destroyed or finishing before touching views.
     */
    private static final class LocationUpdateTask extends WeakAsyncTask<Intent, Void, Integer, TagActivity> {
        private boolean mIsProcessing = false;
        private boolean mCanceled = false;

        public LocationUpdateTask(TagActivity target) {
            super(target);
        }

        @Override
        protected void onPreExecute(TagActivity activity) {
            mIsProcessing = true;
            super.onPreExecute(activity);
        }

        @Override
        protected Integer doInBackground(TagActivity target,
                                         Intent... arg0) {
            VRLog.i(TAG, "-- Location Search Start --");
            // A timer left from an earlier search is cancelled so that only this search's limit
            // can set status 2.
            if (stimer != null) {
                stimer.cancel();
                stimer = null;
            }
            stimer = new Timer();
            TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {
                    VRLog.e(TAG,
                                    "LimitTime over in LocationUpdateTask");
                    // Forcing status 2 makes the polling loop return on its next pass, so a search
                    // that never gets a result still ends after the limit time.
                    target.mLocationInfo.setLocationStatus(2);
                }
            };

            stimer.schedule(timerTask, VRConstants.sLOCATION_LIMIT_TIME);
            boolean isCheckLocationStatus = false;
            // Polls once a second. After the API client reports connected, checkLocationStatus is
            // started once on its own thread, and the loop returns the first status above -1. If
            // the client never connects, only the timer or cancelTask ends the loop, and
            // cancelTask makes it return -1.
            while (!mCanceled) {
                if (target.mLocationInfo.isGoogleApiClientConnected()
                        && !isCheckLocationStatus) {
                    isCheckLocationStatus = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            target.mLocationInfo.checkLocationStatus();
                        }
                    }).start();
                }
                if (target.mLocationInfo.getLocationStatus() > -1) {
                    VRLog.i(TAG,
                            "LocationUpdateTask result = "
                                    + target.mLocationInfo.getLocationStatus());
                    if (stimer != null) {
                        stimer.cancel();
                        stimer = null;
                    }
                    return target.mLocationInfo.getLocationStatus();
                }
                try {
                    // cancel(true) in cancelTask interrupts this sleep; the exception is caught
                    // and the loop then re-checks mCanceled.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return -1;
        }

        @Override
        protected void onPostExecute(final TagActivity mActivity, Integer result) {
            if (mActivity != null
                    && !mActivity.isDestroyed()
                    && !mActivity.isFinishing()) {
                // Result 0 shows no message and 1 shows a no-network toast. Results 2 and 3 go to
                // the settings check on Android P and later, or to showNetworkExceptionDialog
                // before it. Other non-zero values, including -1, show nothing.
                if (result != 0) {
                    if (result == 1) {
                        String toastMsg = mActivity
                                .getResources()
                                .getString(
                                        R.string.sp_no_network_connection_NORMAL);
                        VRAccessUtils.toastMsg(
                                mActivity.getApplicationContext(),
                                toastMsg);
                    } else if (result == 2
                            || result == 3) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            mActivity.checkGPSStatusAfterPOS();
                        } else {
                            mActivity.showNetworkExceptionDialog(mActivity, result);
                        }
                    }
                }
                // Runs whatever the result, so the button matches LocationInfo's current address,
                // empty or not.
                mActivity.processLocationGUI(mActivity);
                mActivity.mLocationInfo.stopLocationUpdates(false);
            }
            // Cleared even when the activity is gone, so a later screen can start a new search.
            mIsProcessing = false;
            sLocationUpdateTask = null;
        }

        /**
         * True from onPreExecute until onPostExecute or onCancelled; onPause cancels a task only
         * while it is in this state.
         */
        public boolean getExecuteStatus() {
            return mIsProcessing;
        }

        /**
         * Sets the flag first so the loop exits, and stops the limit timer before it can force
         * status 2. It then cancels with interruption to wake the sleeping loop.
         */
        public void cancelTask() {
            mCanceled = true;
            if (stimer != null) {
                stimer.cancel();
                stimer = null;
            }
            this.cancel(true);
        }

        @Override
        protected void onCancelled() {
            mIsProcessing = false;
            sLocationUpdateTask = null;
            super.onCancelled();
        }

    }

    /**
     * Asks the settings client whether a high-accuracy request can be met. If it cannot and the
     * failure is resolvable, the system resolution dialog starts with REQUEST_CHECK_SETTINGS, and
     * onActivityResult retries addLocation on RESULT_OK. Success and other failures lead to
     * nothing further.
     */
    private void checkGPSStatusAfterPOS() {
        LocationRequest locationRequest = createLocationRequest(new LocationRequest());
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(TagActivity.this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
            }
        });

        task.addOnFailureListener(TagActivity.this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (!(e instanceof ResolvableApiException)) {
                    return;
                }
                try {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    resolvable.startResolutionForResult(TagActivity.this,
                            REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException sendEx) {
                }
            }
        });
    }

    /**
     * Fills the given request in place with 1000 ms intervals and high accuracy, then returns that
     * same object.
     */
    private LocationRequest createLocationRequest(LocationRequest locationRequest) {
        locationRequest.setInterval(RECORDING_TIME_INTERVAL_DEFAULT);
        locationRequest.setFastestInterval(RECORDING_TIME_FASTEST_INTERVAL_DEFAULT);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    private void goToLocationModeSettings() {
        Intent callLocationServiceIntent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(callLocationServiceIntent);
    }

    private void goToLocationSettings() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {

        // Codes 0 and 1 are the ones passed by addLocation and the event button; any other code is
        // ignored.
        switch (requestCode) {
            case 0:
                if (!RequestPermissionsHelper.handlePermissionRequestResult(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        true,
                        new VRUIProvider())) {
                    // permission is granted so proceed further
                    locationButtonClickHandler();
                }
                break;

            case 1:
                if (!RequestPermissionsHelper.handlePermissionRequestResult(this,
                        new String[]{Manifest.permission.READ_CALENDAR},
                        true,
                        new VRUIProvider())) {
                    // permission is granted so proceed further
                    eventButtonClickHandler();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the EULA result for request 10001 is not accepted, the activity sets result 10005 and
        // finishes; the checks below still run because there is no return.
        if (requestCode == 10001) {
            if (!EulaUtils.isEulaAccepted(data)) {
                setResult(10005);
                finish();
            }
        }

        VRLog.d(TAG, "onActivityResult: requestCode is " + requestCode);
        VRLog.d(TAG, "onActivityResult: resultCode = " + resultCode + " ::  data is "
                + (data != null ? data.getAction() : null));

        // The user accepted the resolution dialog from checkGPSStatusAfterPOS, so the search
        // starts again through addLocation's permission check.
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == Activity.RESULT_OK) {
            VRLog.d(TAG, "onActivityResult: OK Turn On Location");
            addLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onCreate and onConfigurationChanged.
        VRDualDisplayManager.removeListener(this);
    }

    @Override
    public void onNewLaunchListener(int newAppID) {
        VRLog.d(TAG, "onNewLaunchListener");
        // When VRDualDisplayManager reports a new launch, this screen finishes and its task is
        // removed; newAppID is not used.
        finishAndRemoveTask();
    }
}
