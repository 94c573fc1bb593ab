/*
 * Plays Android's part for VRService in tests that launch the app's screens. install builds a
 * controller without creating the service and registers one binder per bind action. created() runs
 * onCreate lazily, the first time a client queries a binder's interface or deliverStarts hands
 * over a start. All three share the statics, so install must run before the others in each test;
 * it also clears the creation flag and the start id.
 */
package com.lge.hifirecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Android's part in the app's own service, which Robolectric leaves to the test: it creates VRService
 * when the app first starts or uses it, answers bindService for the IVRService and IVRRemoteService
 * actions with the binders VRService.onBind returns, and delivers the app's startService calls to
 * onStartCommand. Unbinding does not report a disconnect, as on a phone.
 */
public final class ServiceHost {

    /**
     * Set by install; while null, deliverStarts skips every start and service() returns null.
     */
    private static ServiceController<VRService> sController;
    /**
     * Keeps onCreate to a single call across binder queries and starts.
     */
    private static boolean sCreated;
    /**
     * Pre-incremented on each delivery, so the first start id handed to onStartCommand is 1.
     */
    private static int sStartId = 0;

    private ServiceHost() { }

    /**
     * Registers the service for the app's two bind intents; as on a phone, it is created when the app
     * first starts it or uses a binder it bound.
     */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
        sController = Robolectric.buildService(VRService.class);
        sCreated = false;
        sStartId = 0;
        ComponentName component = new ComponentName(app, VRService.class);
        // Each intent carries only an action and the package, matching the app's bind intents.
        for (String action : new String[] {IVRService.class.getName(), IVRRemoteService.class.getName()}) {
            Intent intent = new Intent(action).setPackage(app.getPackageName());
            // The registered binder holds no service; the first interface query creates VRService,
            // so a bind by itself never runs onCreate.
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, component, new Binder() {
                @Override
                public IInterface queryLocalInterface(String descriptor) {
                    // onBind runs on every query, with the intent captured for this action, and
                    // its binder supplies the real interface.
                    return created().onBind(intent).queryLocalInterface(descriptor);
                }
            });
        }
    }

    private static VRService created() {
        if (!sCreated) {
            sCreated = true;
            sController.create();
        }
        return sController.get();
    }

    /** Hands every startService the app made since the last call to VRService.onStartCommand. */
    public static void deliverStarts() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Drains the queue, so each recorded startService is delivered at most once; starts for
        // other components are consumed and dropped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (sController != null && started.getComponent() != null
                    && VRService.class.getName().equals(started.getComponent().getClassName())) {
                created().onStartCommand(started, 0, ++sStartId);
            }
        }
    }

    public static VRService service() {
        // Never creates the service, so it can return an instance whose onCreate has not run.
        return sController == null ? null : sController.get();
    }
}
