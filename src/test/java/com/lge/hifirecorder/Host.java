/*
 * Static helpers that prepare Robolectric's environment before an app test runs. registerProviders
 * binds the media and bookmark providers to their authorities, phone() adds shared storage and
 * installs ServiceHost, and user() adds an accepted EULA and granted permissions. They only
 * register things with Robolectric, so they have to run before the code under test first resolves
 * these authorities or checks storage or permissions.
 */
package com.lge.hifirecorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.lge.hifirecorder.bookmarkdb.BookmarkProvider;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.MediaStoreProvider;

/**
 * The host's part for the start and the tests: the system providers this host lacks, the app's own
 * provider, the phone's storage and Android's part in the app's own service (ServiceHost), and, for
 * tests only, the user who accepted the EULA and granted the runtime permissions.
 */
public final class Host {

    private Host() { }

    /**
     * Android's media provider as the phone has it (stand-in in stubs/), and the app's own provider,
     * created at process start on the main thread, as on a phone.
     */
    public static void registerProviders() {
        // Authority media is the one MediaStore URIs use, so the app's MediaStore queries reach
        // this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The bookmark provider gets the authority the tests' bookmark URIs are built on.
        Robolectric.setupContentProvider(BookmarkProvider.class, "com.lge.hifirecorder");
    }

    /** The phone's built-in shared storage: primary, not removable, mounted, 8 GB free. */
    public static void addPhoneStorage() {
        Application app = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        // 8 GB expressed in blocks of ShadowStatFs.BLOCK_SIZE, e.g. 2,097,152 blocks of 4096
        // bytes, which fits an int.
        int blocks = (int) (8L * 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        // Total, free and available blocks: twice 8 GB in all with 8 GB free and available, and
        // the same for the data directory.
        ShadowStatFs.registerStats(root, 2 * blocks, blocks, blocks);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2 * blocks, blocks, blocks);
        // The volume's paths are the same directory whose stats are registered above, so the
        // volume and its free space describe one storage.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume(
                "emulated;0", root, root, "Internal shared storage", true, false, true, false, false,
                0L, Process.myUserHandle(), null, null, Environment.MEDIA_MOUNTED));
    }

    /** The phone: its shared storage, and Android's part in the app's own service (created, bindable). */
    public static void phone() {
        addPhoneStorage();
        ServiceHost.install();
    }

    /** The user accepted the EULA: the EULA app's provider answers agreement = 1 for this package. */
    public static void acceptEula() {
        // Kept apart from registerProviders so a test can leave the EULA unanswered, as
        // ListCallRecordingsTest does.
        Robolectric.setupContentProvider(AcceptedEula.class, "com.lge.eula.contentprovider");
    }

    /** The user granted every runtime permission the app asks for. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CALENDAR,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Everything a job's test begins behind: providers, the accepted EULA, the granted permissions. */
    public static void user() {
        registerProviders();
        acceptEula();
        grantPermissions();
    }

    /** What the EULA app stores once the user has accepted: one row, agreement = 1. */
    public static class AcceptedEula extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI, projection or selection, gets the same single row
            // with agreement 1, so any agreement lookup finds the package accepted.
            MatrixCursor cursor = new MatrixCursor(new String[] {"package_name", "agreement"});
            cursor.addRow(new Object[] {"com.lge.hifirecorder", 1});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups and writes do nothing: insert returns null and update and delete report
            // 0 rows, so the accepted answer never changes.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
