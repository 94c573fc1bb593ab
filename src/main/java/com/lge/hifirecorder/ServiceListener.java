/*
 * Binds two services in the recorder application package as soon as it is constructed: one for
 * recorder control and one that calls back with commands. When the remote service connects, a
 * callback is registered that forwards each command to whichever of three handlers are set.
 * stopServiceListener must be called to unregister that callback, tell the recorder service
 * whether to clear all, and unbind both connections.
 */
package com.lge.hifirecorder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.utils.VRLog;

public class ServiceListener {
	private static final String TAG = "ServiceListener";
	private static final String HIFI_PACKAGE_NAME = "com.lge.hifirecorder";
	
	private final Context mContext;
	/**
	 * Set and cleared by the remote connection callbacks; gates the cleanup block in
	 * stopServiceListener.
	 */
	private boolean isRemoteServiceConnected;
	/**
	 * Set after both bindService calls whatever they return, so both connections are unbound
	 * exactly once.
	 */
	private boolean mIsServiceBound;
	/**
	 * Null until the connection arrives and reset to null on disconnect; callers must check before
	 * use.
	 */
	private IVRService mRecorderServiceBinder;
	private IVRRemoteService mRemoteServiceBinder;
	private Handler mWaveControlHandler;
	private Handler mStudioEditorHandler = null;
    private Handler mStudioModeHandler = null;
    
    /**
     * Binding starts here, so every instance needs a matching stopServiceListener call to release
     * both connections.
     */
    public ServiceListener(Context context) {
        mContext = context;
        bindServices(mContext);
    }

    public void setWaveControlHandler(Handler handler){
		this.mWaveControlHandler = handler;
	}

    private void bindServices(Context context) {

        // bind recorder service in Hifi application
        Intent recorderServiceIntent = new Intent(IVRService.class.getName());
        // Naming the package makes the intent explicit; bindService rejects implicit service
        // intents on newer platform versions.
        recorderServiceIntent.setPackage(HIFI_PACKAGE_NAME);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        context.bindService(recorderServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // bind remote service in Hifi application
        final Intent intent = new Intent(IVRRemoteService.class.getName());
        intent.setPackage(HIFI_PACKAGE_NAME);
        context.bindService(intent, remoteServiceConnection, Context.BIND_AUTO_CREATE);
        mIsServiceBound = true;
    }

	private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                IBinder boundService) {
        	mRecorderServiceBinder = IVRService.Stub
                    .asInterface(boundService);
        	VRLog.i(TAG, "serviceConnection onServiceConnected()");          
        }

        public void onServiceDisconnected(ComponentName className) {
        	VRLog.i(TAG, "serviceConnection onServiceDisconnected()");
            if (mRecorderServiceBinder != null) {
            	mRecorderServiceBinder = null;
            }
        }
    };

	private ServiceConnection remoteServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			isRemoteServiceConnected = true;
			mRemoteServiceBinder = IVRRemoteService.Stub.asInterface(binder);
			// isRemoteServiceConnected is set even if the binder is null.
			if (mRemoteServiceBinder != null && remoteServiceCallback != null) {
				try {
					VRLog.i(TAG, "remoteServiceConnection onServiceConnected()");
					// A RemoteException is only printed, leaving the connection up but with no
					// commands delivered.
					mRemoteServiceBinder.registerCallback(remoteServiceCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			isRemoteServiceConnected = false;
			VRLog.i(TAG, "remoteServiceConnection onServiceDisconnected()");
			if (mRemoteServiceBinder != null) {
				mRemoteServiceBinder = null;
			}
		}
	};

	/**
	 * Field initializers run before the constructor body, so this callback exists before
	 * bindServices can trigger a connection. Each set handler receives the same command, what and
	 * where values; a null handler is passed over.
	 */
	private IVRRemoteServiceCallback remoteServiceCallback = new IVRRemoteServiceCallback.Stub() {    
        @Override
        public void callbackCommand(int command, int what, int where) throws RemoteException {
            if (mWaveControlHandler != null) {
    			VRLog.d(TAG, "callbackCommand()");
    			VRHandlerUtils.sendCommandMsg(mWaveControlHandler, command, what, where);
    		}
            if (mStudioEditorHandler != null){
				VRLog.d(TAG, "studio editor callbackCommand()");
				VRHandlerUtils.sendCommandMsg(mStudioEditorHandler, command, what, where);
			}
            if (mStudioModeHandler != null) {
				VRLog.d(TAG, "studio mode callbackCommand()");
				VRHandlerUtils.sendCommandMsg(mStudioModeHandler, command, what, where);
			}
        }
    };

    public void stopServiceListener() {
    	VRLog.i(TAG, "--stopServiceListener ()");
    	// The callback and clear status are handled only if the remote connection is up; both
    	// bindings are released whenever they are held, and a second call does nothing.
    	if (isRemoteServiceConnected) {
			if (mRemoteServiceBinder != null) {
				try {
					mRemoteServiceBinder.unregisterCallback(remoteServiceCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			if (mRecorderServiceBinder != null) {
				try {
				    // The status is read from RecorderInfo, a class distinct from ServiceInfo even
				    // though both have a field named sServiceStatus. Example: status 2 sends
				    // false, status 3 sends true.
				    VRLog.i(TAG, "--stopServiceListener ()" + RecorderInfo.sServiceStatus);
					// clear all only when the service status is not 0, 1 or 2
					if (2 == RecorderInfo.sServiceStatus
							|| 1 == RecorderInfo.sServiceStatus
							|| 0 == RecorderInfo.sServiceStatus) {
						mRecorderServiceBinder.setClearAllStatus(false);
					} else {
						mRecorderServiceBinder.setClearAllStatus(true);
					}

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			// Cleared here so a repeated call skips unregistering and the clear-all request.
			isRemoteServiceConnected = false;
		}

		if (mIsServiceBound) {
			// unbindService throws for a connection that is not bound, which is why this runs only
			// while mIsServiceBound is set.
			mContext.unbindService(remoteServiceConnection);
			mContext.unbindService(serviceConnection);
			mIsServiceBound = false;
		}
	}

    /**
     * Passing null stops commands from reaching studio mode.
     */
    public void setStudioModeHandler(Handler handler) {
		this.mStudioModeHandler = handler;
	}
    
    public void setStudioEditorHandler(Handler handler) {
		this.mStudioEditorHandler = handler;
	}
}
