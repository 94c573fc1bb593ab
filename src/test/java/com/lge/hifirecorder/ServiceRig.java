/*
 * Builds VRService as a bound client reaches it: the IVRService intent must resolve to VRService
 * through the manifest. The service is then created with that intent, and clients get their
 * interfaces from onBind per action. Each rig resets the process-wide statics in ServiceInfo,
 * RecorderInfo and several utility classes before creating the service and again in destroy, so
 * every construction must be paired with destroy. Helpers record through the binder while feeding
 * the metadata shadow a duration, query the media store, and pump the main looper until a
 * condition such as a status value holds.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import com.lge.hifirecorder.appshortcuts.DynamicShortcutsUtils;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRMediabuttonUtils;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * VRService as Android runs it for a bound client: the bind intent resolved through the manifest,
 * the service created, onBind answered per action. The service keeps its state in statics, which
 * outlive a test in Robolectric's shared sandbox, so each rig starts from the state of a fresh
 * process and leaves it so.
 */
final class ServiceRig {

    /**
     * Bind intents are scoped to this package name rather than app.getPackageName().
     */
    static final String PACKAGE = "com.lge.hifirecorder";

    /**
     * The shared Robolectric application, which tests also use to register receivers and read
     * preferences.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in the constructor, so its onCreate has run before any binder call.
     */
    final VRService service;
    private final ServiceController<VRService> mController;

    ServiceRig() {
        // Reset before creation, so statics left by an earlier test cannot reach the new service's
        // onCreate.
        resetProcessState();
        Host.user();
        Host.addPhoneStorage();
        Intent intent = bindIntent(IVRService.class.getName());
        // Resolving through the manifest makes a renamed action or a missing intent filter fail
        // here rather than later.
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        assertEquals(VRService.class.getName(), info.serviceInfo.name);
        // The service is created with the bind intent but never bound or started; clients call
        // onBind directly through recorder() and remote().
        mController = Robolectric.buildService(VRService.class, intent).create();
        service = mController.get();
    }

    static Intent bindIntent(String action) {
        return new Intent(action).setPackage(PACKAGE);
    }

    /** What bindService(Intent("com.lge.hifirecorder.IVRService")) hands the client. */
    IVRService recorder() {
        // For a binder in the same process, asInterface returns the service's own object, so calls
        // run synchronously on the test thread.
        return IVRService.Stub.asInterface(service.onBind(bindIntent(IVRService.class.getName())));
    }

    /** What bindService(Intent("com.lge.hifirecorder.IVRRemoteService")) hands the client. */
    IVRRemoteService remote() {
        IBinder binder = service.onBind(bindIntent(IVRRemoteService.class.getName()));
        return IVRRemoteService.Stub.asInterface(binder);
    }

    /** Records through the binder and tells the phone's metadata reader how long the take will be. */
    String record(IVRService svc, int enterMode, long durationMs) throws Exception {
        // record must answer 3 at once; the path is read only afterwards, once the recording has
        // started.
        assertEquals(3, svc.record(enterMode));
        String path = svc.getFullPathName();
        // Registers durationMs under the take's path, so a duration read of that file after the
        // stop returns it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return path;
    }

    /** True when the media store lists a recording at this path. */
    boolean inMediaStore(String path) {
        // Matches the exact path string on the _data column.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "_data=?", new String[] {path}, null)) {
            // Exactly one row counts; a null cursor, no row or duplicate rows all give false.
            return c != null && c.getCount() == 1;
        }
    }

    /** Runs the main looper, letting background tasks (the recording's stop task) finish, until done. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Fails after 15 s of wall time, reporting the status seen then.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; service status " + ServiceInfo.sServiceStatus);
            }
            // Each pass runs the queued main-thread messages, then sleeps 10 ms so background
            // threads can post their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs whatever was posted together with the change that made the condition
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void awaitStatus(int status) throws InterruptedException {
        await(() -> ServiceInfo.sServiceStatus == status);
    }

    void destroy() {
        // The service is destroyed before the reset, so onDestroy sees the state the test left.
        mController.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        resetProcessState();
    }

    /** The statics as a freshly started process has them. */
    static void resetProcessState() {
        // Recorder and player are released before being dropped, so no instance from a previous
        // test stays open.
        if (ServiceInfo.sRecorder != null) {
            ServiceInfo.sRecorder.release();
        }
        if (ServiceInfo.sPlayer != null) {
            ServiceInfo.sPlayer.release();
        }
        ServiceInfo.sRecorder = null;
        ServiceInfo.sPlayer = null;
        // Status 2 is the idle value the tests wait for after a stop.
        ServiceInfo.sServiceStatus = 2;
        ServiceInfo.sEnterMode = 1;
        ServiceInfo.sFullPathName = null;
        ServiceInfo.sLastErrorCode = 0;
        ServiceInfo.sStorageIndex = 0;
        ServiceInfo.sMountStatus = 0;
        ServiceInfo.sMaxLimitRecordingSize = 0;
        RecorderInfo.sRecordingMode = 0;
        VRConfig.CONFIG_CONSTANT_IS_INITIALIZED = false;
        VRMediabuttonUtils.setReceiveMediaButton(false);
        IVRRecordServiceUtils.setVRRecordService(null);
        DynamicShortcutsUtils.nullifyObject();
        // the keypad is read by the app's screens, not yet in a fresh process
        try {
            // The field is private, so it is reset by reflection; if it is renamed, the
            // AssertionError makes the failure visible instead of leaving the old value in place.
            java.lang.reflect.Field is12Key = VRCheckUtils.class.getDeclaredField("sIs12Key");
            is12Key.setAccessible(true);
            is12Key.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
