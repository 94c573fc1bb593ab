/*
 * Lazily created shared Observable that stores the latest RecorderObserverData and pushes it to
 * registered observers.
 */
package com.lge.hifirecorder.listener;

import java.util.Observable;

public class RecorderObservable extends Observable {

    private RecorderObserverData mObserverData;
    private static RecorderObservable sRecorderObservable = null;

    public static RecorderObservable getInstance() {
        if (sRecorderObservable == null) {
            sRecorderObservable = new RecorderObservable();
        }
        return sRecorderObservable;
    }

    public void setObservableData(RecorderObserverData observerData) {
        mObserverData = observerData;

        // notifyObservers does nothing unless the changed flag is set first, and it clears the
        // flag after notifying.
        setChanged();
        notifyObservers(mObserverData);
    }

    public RecorderObserverData getObserverData() {
        return mObserverData;
    }

}
