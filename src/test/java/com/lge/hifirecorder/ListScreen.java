package com.lge.hifirecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRGlbBookmark;
import com.lge.hifirecorder.utils.VRGlobals;
import com.lge.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The list/player screen as the tests drive it: the user who accepted the EULA, recordings made
 * on the phone (files under AudioRecorder/my_sounds plus their media-store rows), the phone's
 * media player, and VRListPlayActivity started the way the recorder starts it.
 */
final class ListScreen {

    /** Every recording plays for this long on the test device. */
    static final int DURATION_MS = 10000;

    private ListScreen() { }

    /** The user, the app's own service, and a media player that plays every file. */
    static void setUpDevice() {
        setUpPhone();
        Host.acceptEula();
        Host.grantPermissions();
    }

    /** The phone without the user's part (the EULA and permissions are left to the test). */
    static void setUpPhone() {
        Host.registerProviders();
        // The phone's shared storage, where the recordings are, and the app's own service.
        Host.phone();
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        // The app keeps these statics for the process; each test starts as a fresh process.
        VRConfig.CONFIG_CONSTANT_IS_INITIALIZED = false;
        IVRPlayServiceUtils.setVRPlayService(null);
        IVRPlayServiceUtils.setVRPlayServiceBound(false);
        IVRRecordServiceUtils.setVRRecordService(null);
        PlayerInfo.sFullPathName = null;
        PlayerInfo.sEnterMode = 1;
        VRGlobals.sisContext = false;
        VRGlobals.sionSingleDelete = false;
        VRGlobals.resetFullPathName();
        VRGlbBookmark.resetCurrentBookmarkPosition();
    }

    static File folder(String sub) {
        File dir = new File(Environment.getExternalStorageDirectory(), sub);
        dir.mkdirs();
        return dir;
    }

    /** A recording in AudioRecorder/my_sounds, modified at the given second. */
    static String record(String fileName, long modifiedSeconds) throws IOException {
        return record(folder("AudioRecorder/my_sounds"), fileName, modifiedSeconds);
    }

    static String record(File dir, String fileName, long modifiedSeconds) throws IOException {
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(fileName.endsWith(".wav") ? wav() : new byte[1024]);
        }
        file.setLastModified(modifiedSeconds * 1000L);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        v.put(MediaStore.Audio.Media.TITLE, fileName.substring(0, fileName.lastIndexOf('.')));
        v.put(MediaStore.Audio.Media.MIME_TYPE, mimeType(fileName));
        v.put(MediaStore.Audio.Media.SIZE, file.length());
        v.put(MediaStore.Audio.Media.DURATION, DURATION_MS);
        v.put(MediaStore.Audio.Media.IS_MUSIC, 0);
        v.put(MediaStore.Audio.Media.DATE_ADDED, modifiedSeconds);
        v.put(MediaStore.Audio.Media.DATE_MODIFIED, modifiedSeconds);
        app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        String path = file.getAbsolutePath();
        readableByMediaFramework(path);
        return path;
    }

    /** What the phone's media framework reads from a recording: one audio track, its length. */
    static void readableByMediaFramework(String path) {
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat(mimeType(path), 8000, 1), wav());
        ShadowMediaMetadataRetriever.addMetadata(path,
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(DURATION_MS));
    }

    /** A WAV recording of DURATION_MS: 8 kHz mono 16-bit, a quiet tone. */
    private static byte[] wav() {
        int samples = 8 * DURATION_MS;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 2 * samples)
                .order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (3000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        return b.array();
    }

    private static String mimeType(String fileName) {
        if (fileName.endsWith(".wav")) {
            return "audio/x-wav";
        } else if (fileName.endsWith(".flac")) {
            return "audio/flac";
        } else if (fileName.endsWith(".amr")) {
            return "audio/amr";
        } else if (fileName.endsWith(".3gp")) {
            return "audio/3gpp";
        }
        return "audio/mp4";
    }

    static long audioId(String path) {
        Uri uri = CommonUtils.getUriFromFullPathName(app(), path);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    static void bookmark(String path, String name, long positionMs) {
        ContentValues v = new ContentValues();
        v.put("audio_id", audioId(path));
        v.put("name", name);
        v.put("position", positionMs);
        app().getContentResolver().insert(CommonUtils.CONTENT_URI, v);
    }

    /** The recorder's list menu (5003): entermode 1, no file. */
    static Intent listIntent() {
        Intent intent = new Intent();
        intent.setClassName(app(), "com.lge.hifirecorder.VRListPlayActivity");
        intent.putExtra("isRecordOrOptionMenu", false);
        intent.putExtra("fullpathname", "");
        intent.putExtra("entermode", 1);
        return intent;
    }

    static ActivityController<VRListPlayActivity> launch(Intent intent) {
        ActivityController<VRListPlayActivity> controller =
                Robolectric.buildActivity(VRListPlayActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** Lets the main looper, the service's starts and the list's loads run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.deliverStarts();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the phone's clock. */
    static void elapse(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    static ExpandableListView list(VRListPlayActivity activity) {
        return (ExpandableListView) activity.findViewById(R.id.file_list);
    }

    /** The paths of the list's rows (groups), top first. */
    static String[] rows(VRListPlayActivity activity) {
        ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();
        String[] paths = new String[adapter.getGroupCount()];
        for (int i = 0; i < paths.length; i++) {
            View row = adapter.getGroupView(i, false, null, list(activity));
            paths[i] = (String) row.getTag(R.string.key_data);
        }
        return paths;
    }

    /** Taps the row of a recording, as the user does. */
    static void tapRow(VRListPlayActivity activity, String path) {
        ExpandableListView list = list(activity);
        String[] paths = rows(activity);
        for (int i = 0; i < paths.length; i++) {
            if (path.equals(paths[i])) {
                View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
                list.performItemClick(row, list.getFlatListPosition(
                        ExpandableListView.getPackedPositionForGroup(i)), list.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no row for " + path);
    }

    /** A row's view as the list shows it (the list lays out every row in these tests). */
    static View shownRow(VRListPlayActivity activity, int flatPosition) {
        ExpandableListView list = list(activity);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.getChildAt(flatPosition - list.getFirstVisiblePosition());
    }

    /** Long-presses the row of a recording: the list enters its selection mode with it checked. */
    static void longPressRow(VRListPlayActivity activity, String path) {
        ExpandableListView list = list(activity);
        String[] paths = rows(activity);
        for (int i = 0; i < paths.length; i++) {
            if (path.equals(paths[i])) {
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i));
                list.getOnItemLongClickListener().onItemLongClick(list, shownRow(activity, flat), flat,
                        list.getItemIdAtPosition(flat));
                settle();
                return;
            }
        }
        throw new AssertionError("no row for " + path);
    }

    /** Chooses an item of the list's options menu, which must offer it. */
    static void chooseMenu(VRListPlayActivity activity, int itemId) {
        Menu menu = optionsMenu(activity);
        MenuItem item = menu.findItem(itemId);
        if (item == null || !item.isVisible()) {
            throw new AssertionError("the menu does not offer item " + itemId);
        }
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        settle();
    }

    static Menu optionsMenu(VRListPlayActivity activity) {
        activity.invalidateOptionsMenu();
        settle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Waits for work the app does on its background threads (AsyncTask) to come back. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            settle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("the app did not finish its background work");
        }
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button, as the user does. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        settle();
    }

    static VRPlayerFragment player(VRListPlayActivity activity) {
        return (VRPlayerFragment) activity.getFragmentManager().findFragmentById(R.id.play_container);
    }

    static boolean playerShown(VRListPlayActivity activity) {
        return activity.findViewById(R.id.play_container).getVisibility() == View.VISIBLE;
    }

    static int status() {
        return IVRPlayServiceUtils.getServiceStatus();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
