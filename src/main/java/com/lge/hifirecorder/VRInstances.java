/*
 * Static holders that share one Trimmer and one VRMediaEditorHelper across components; each getter
 * returns null until its setter runs, and each set replaces the previous reference.
 */
package com.lge.hifirecorder;

import com.lge.hifirecorder.trim.Trimmer;

public class VRInstances {
    private static Trimmer sTrimmer;
    private static VRMediaEditorHelper sEditor;

    public static Trimmer getTrimmingInstance() {
        return sTrimmer;
    }

    public static void setTrimmingInstance(Trimmer trimInstance) {
        VRInstances.sTrimmer = trimInstance;
    }

    public static VRMediaEditorHelper getEditorSaveInstance() {
        return sEditor;
    }

    public static void setEditorSaveInstance(VRMediaEditorHelper editorInstance) {
        VRInstances.sEditor = editorInstance;
    }
}
