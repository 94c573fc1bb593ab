package com.lge.hifirecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Android's part in the app's own service, which Robolectric leaves to the test: it creates VRService,
 * answers bindService for the IVRService and IVRRemoteService actions with the binders VRService.onBind
 * returns, and delivers the app's startService calls to onStartCommand. Unbinding does not report a
 * disconnect, as on a phone.
 */
public final class ServiceHost {

    private static ServiceController<VRService> sController;
    private static int sStartId = 0;

    private ServiceHost() { }

    /** Creates the service and registers its two binders for the app's bind intents. */
    public static VRService install() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
        sController = Robolectric.buildService(VRService.class).create();
        sStartId = 0;
        ComponentName component = new ComponentName(app, VRService.class);
        for (String action : new String[] {IVRService.class.getName(), IVRRemoteService.class.getName()}) {
            Intent intent = new Intent(action).setPackage(app.getPackageName());
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, component,
                    sController.get().onBind(intent));
        }
        return sController.get();
    }

    /** Hands every startService the app made since the last call to VRService.onStartCommand. */
    public static void deliverStarts() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (sController != null && started.getComponent() != null
                    && VRService.class.getName().equals(started.getComponent().getClassName())) {
                sController.get().onStartCommand(started, 0, ++sStartId);
            }
        }
    }

    public static VRService service() {
        return sController == null ? null : sController.get();
    }
}
