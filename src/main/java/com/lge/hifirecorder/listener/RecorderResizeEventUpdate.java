/*
 * Relays window-state changes to the app's size-change listeners. Each instance creates its own
 * RecorderObservable and registers itself on it. notifyUiReSizeAttachEvent packs the states into a
 * RecorderObserverData and delivers it back to this object's update, which refreshes the dynamic
 * shortcuts and then calls every listener in a static list shared by all instances.
 * removeEventUpdate detaches the instance again.
 */
package com.lge.hifirecorder.listener;

import android.content.Context;

import com.lge.hifirecorder.appshortcuts.DynamicShortcutsUtils;
import com.lge.utils.VRLog;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class RecorderResizeEventUpdate implements Observer {
    private RecorderObservable mObservable;

    /**
     * Static, so registrations outlive any one instance and every instance notifies the same
     * listeners.
     */
    private static ArrayList<SizeChangeListener> sSizeChangeListener = new ArrayList<SizeChangeListener>();

    private Context mContext;
    private String TAG = RecorderResizeEventUpdate.class.getSimpleName();

    public RecorderResizeEventUpdate(Context context) {
        this.mContext = context;
        mObservable = new RecorderObservable();
        VRLog.d(TAG, "Which is registered " + RecorderResizeEventUpdate.this);
        mObservable.addObserver(this);
    }

    public void notifyUiReSizeAttachEvent(int eventType, boolean status, boolean resizeState, boolean switchingState, boolean multiWindowState) {
        if (mObservable != null) {
            VRLog.d(TAG , "notifyUiReSizeAttachEvent " + RecorderResizeEventUpdate.this);
            RecorderObserverData observerData = new RecorderObserverData();
            observerData.setEventType(eventType);
            observerData.setFreeFormState(status);
            observerData.setResizeState(resizeState);
            observerData.setSwitchingState(switchingState);
            observerData.setMultiWindowState(multiWindowState);
            mObservable.setObservableData(observerData);
        }
    }

    /**
     * Duplicates are not added; an already registered listener still yields true.
     */
    public static boolean registerSizeChangeListener(SizeChangeListener listener) {
        if (sSizeChangeListener.contains(listener)) {
            return true;
        }
        return sSizeChangeListener.add(listener);
    }

    /**
     * Returns true when the listener was not registered, and false after removing it.
     */
    public static boolean unRegisterSizeChangeListener(SizeChangeListener listener) {
        if (!sSizeChangeListener.contains(listener)) {
            return true;
        }
        sSizeChangeListener.remove(listener);
        return false;
    }

    @Override
    public void update(Observable observable, Object observerData) {
        // Anything other than a RecorderObserverData coming from a RecorderObservable is ignored.
        if ((observable instanceof RecorderObservable) && (observerData instanceof RecorderObserverData)) {
            VRLog.d(TAG, "update all listener " + RecorderResizeEventUpdate.this);
            RecorderObserverData md = (RecorderObserverData) observerData;
            DynamicShortcutsUtils.getInstance(mContext).updateShortCutFreeFormStatus(md);
            for (SizeChangeListener listener : sSizeChangeListener) {
                listener.sizeChangeListener(md);
            }
        }
    }

    public void removeEventUpdate() {
        VRLog.d(TAG, "Which is removed " + RecorderResizeEventUpdate.this);
        if (mObservable != null) {
            mObservable.deleteObserver(this);
        }
    }

}
