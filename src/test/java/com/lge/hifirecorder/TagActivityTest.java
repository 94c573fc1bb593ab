/*
 * Drives TagActivity against a fake phone: a calendar provider with one all-day event, a
 * LocationManager with GPS on, and a Geocoder shadow that returns one fixed address. The @After
 * step clears the event name and address in the MetaInfoUtils singleton, because it keeps tags
 * from one screen, and one test, to the next. open builds the screen with appID 0, and tap clicks
 * a view and then idles the main looper. The first test follows the tags from the screen into a
 * WAV recording, its media-store row and the list's Details dialog. The other tests cover tags
 * from an earlier visit, a refused permission and location turned off.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import com.lge.hifirecorder.utils.VRSettingsUtils;
import com.lge.utils.MetaInfoUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Tag screen (menu 3009) adds today's calendar event and the current place, shows and clears
 * them; the next recording carries them (user-message-tag in the file, voicerecorder_info in its media
 * row). Without the location permission or with location off the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TagActivityTest.PhoneGeocoder.class)
public class TagActivityTest {

    /**
     * The address line the geocoder returns and the event title the calendar holds; both must
     * appear unchanged on the buttons and joined together in the recording's tag.
     */
    private static final String PLACE = "1 Main Street, Springfield";
    private static final String EVENT = "Team meeting";

    private final Context mApp = RuntimeEnvironment.getApplication();
    private LocationManager mLocation;
    private TagActivity mActivity;

    @Before
    public void phone() {
        Host.user();
        // the phone's calendar: one event today, all day long
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        // The list is static, so it is cleared to keep events from another test from adding up.
        Calendar.sEvents.clear();
        // Start minute 0 and end minute 1439 (24*60-1) make the event span the whole of today,
        // whatever the time of day.
        Calendar.sEvents.add(new Object[] {EVENT, 0, 24 * 60 - 1});
        // location on, and the place the geocoder names for it
        mLocation = mApp.getSystemService(LocationManager.class);
        // Location is enabled as a whole and for GPS, the provider the simulated fix comes from.
        shadowOf(mLocation).setLocationEnabled(true);
        shadowOf(mLocation).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, PLACE);
        // Static like the calendar list, so it is cleared before the one address is added.
        PhoneGeocoder.sAddresses.clear();
        PhoneGeocoder.sAddresses.add(address);
    }

    @After
    public void noTags() {
        // Empty strings are what the clear buttons leave, as
        // tagsOfAnEarlierVisitAreShownAndCleared checks.
        MetaInfoUtils.getInstance().setAddress("");
        MetaInfoUtils.getInstance().setEventName("");
    }

    private void open() {
        Intent intent = new Intent(mApp, TagActivity.class).putExtra("appID", 0);
        mActivity = Robolectric.buildActivity(TagActivity.class, intent).setup().get();
        // Runs the work the screen posted during setup before the test looks at any view.
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        mActivity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eventAndPlaceAreAddedAndTheNextRecordingCarriesThem() throws Exception {
        open();
        // Tapping the event button reads today's events from the calendar provider and shows the
        // title.
        tap(R.id.event_button);
        assertEquals(EVENT, text(R.id.event_button));

        tap(R.id.location_button);
        // simulateLocation only reaches registered listeners, so the test waits until the screen
        // has asked for updates.
        assertTrue("asked for fixes",
                StudioRig.await(() -> !shadowOf(mLocation).getLocationUpdateListeners().isEmpty()));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.0);
        fix.setTime(System.currentTimeMillis());
        shadowOf(mLocation).simulateLocation(fix);
        // The geocoder shadow turns any position into PLACE; the button shows it once the lookup
        // is done.
        assertTrue("place shown", StudioRig.await(() -> PLACE.equals(text(R.id.location_button))));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.location_clear_button).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.event_clear_button).getVisibility());
        // The screen is finished before the recording, but the tags stay in MetaInfoUtils for the
        // service.
        mActivity.finish();

        // recorded as WAV (the Settings choice), which keeps the recorder's tag in the file
        VRSettingsUtils.write(mApp, "fileformat_preference", 1);
        // Called after the preference is written, so the recorder created next uses the new
        // format.
        VRSettingsUtils.setFileProperties(mApp);
        ServiceRig rig = new ServiceRig();
        IVRService svc = rig.recorder();
        String path = rig.record(svc, 1, 1000);
        // One second of simulated recording before the stop.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        svc.stop(0);
        // Saving finishes off the test thread, so the test polls until the path has a media row.
        ServiceRig.await(() -> rig.inMediaStore(path));
        // The tag is the place and then the event, joined by a tilde, for example "1 Main Street,
        // Springfield~Team meeting".
        String tag = PLACE + "~" + EVENT;
        // ISO-8859-1 maps each byte to one char, so the ASCII tag can be searched for in the raw
        // bytes of the file.
        assertTrue("user-message-tag in the file",
                new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1).contains(tag));
        try (Cursor c = mApp.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"voicerecorder_info"}, "_data=?", new String[] {path}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(tag, c.getString(0));
        }
        // The service is released before the list screen is set up.
        rig.destroy();

        // Details of the recording: long-press its row in the list, then Details
        ListScreen.setUpDevice();
        VRListPlayActivity list = ListScreen.launch(ListScreen.listIntent()).get();
        ListScreen.longPressRow(list, path);
        list.findViewById(R.id.listDetailButton).performClick();
        ListScreen.settle();
        AlertDialog details = ListScreen.dialog();
        // endsWith leaves room for a label in front of each value in the Details dialog.
        assertTrue(((TextView) details.findViewById(R.id.location)).getText().toString().endsWith(PLACE));
        assertTrue(((TextView) details.findViewById(R.id.event)).getText().toString().endsWith(EVENT));
    }

    @Test
    public void tagsOfAnEarlierVisitAreShownAndCleared() {
        // Tags set directly in MetaInfoUtils play the part of an earlier visit; the screen must
        // show them when it opens.
        MetaInfoUtils.getInstance().setAddress(PLACE);
        MetaInfoUtils.getInstance().setEventName(EVENT);
        open();
        assertEquals(EVENT, text(R.id.event_button));
        assertEquals(PLACE, text(R.id.location_button));

        tap(R.id.event_clear_button);
        tap(R.id.location_clear_button);
        // Once a tag is cleared, its button falls back to the add-tag string.
        String none = mApp.getString(R.string.task_add_tag);
        assertEquals(none, text(R.id.event_button));
        assertEquals(none, text(R.id.location_button));
        assertEquals("", MetaInfoUtils.getInstance().getEventName());
        assertEquals("", MetaInfoUtils.getInstance().getAddress());
    }

    @Test
    public void locationRefusedOrOffIsExplained() {
        // With fine location denied, the location tap must make the screen ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        tap(R.id.location_button);
        ShadowActivity.PermissionsRequest asked = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // The request is answered as denied; the screen must then explain, in a dialog, why it
        // needs the permission.
        mActivity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals(mApp.getString(R.string.activity_reason_for_request_permissions),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // granted, but location is off: the location settings are offered
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(mLocation).setLocationEnabled(false);
        tap(R.id.location_button);
        // With location off, the screen starts an IntentSender request; sending it must open the
        // location source settings.
        assertTrue("settings offered", StudioRig.await(() -> shadowOf(mActivity).getLastIntentSenderRequest() != null));
        shadowOf(mActivity).getLastIntentSenderRequest().send();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /** The phone's calendar provider: the Instances of a day range (CalendarContract.Instances.CONTENT_BY_DAY_URI). */
    public static class Calendar extends ContentProvider {
        /** title, start minute, end minute of today's events */
        static final List<Object[]> sEvents = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A by-day Instances URI has the path instances/whenbyday/start/end, so a size of 4
            // with "whenbyday" at index 1 picks out that form.
            List<String> path = uri.getPathSegments();
            Time now = new Time();
            now.setToNow();
            // Today as a Julian day number at the local offset, the same unit as the URI's start
            // and end days.
            long today = Time.getJulianDay(now.toMillis(false), now.gmtoff);
            MatrixCursor cursor = new MatrixCursor(projection);
            // Rows come back only when the requested day range includes today; otherwise the
            // cursor is empty but still has the projection's columns.
            if (path.size() == 4 && "whenbyday".equals(path.get(1))
                    && Long.parseLong(path.get(2)) <= today && today <= Long.parseLong(path.get(3))) {
                for (Object[] event : sEvents) {
                    MatrixCursor.RowBuilder row = cursor.newRow();
                    for (String column : projection) {
                        // Each projected column gets the title, the start minute or the end minute
                        // from the event; any other column is null.
                        row.add(CalendarContract.Instances.TITLE.equals(column) ? event[0]
                                : CalendarContract.Instances.START_MINUTE.equals(column) ? event[1]
                                : CalendarContract.Instances.END_MINUTE.equals(column) ? event[2] : null);
                    }
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are ignored: nothing is stored and no rows are reported as changed.
         */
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

    /** The phone's geocoder: names the test's place for any position. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Static, so the shadow instance Robolectric creates and the test work on the same list.
         */
        static final List<Address> sAddresses = new ArrayList<>();

        /**
         * Reports a geocoder as present, so callers go ahead with the lookup.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates are ignored and the list is copied; maxResults caps the count, so 5
            // still gives the one address.
            return new ArrayList<>(sAddresses.subList(0, Math.min(maxResults, sAddresses.size())));
        }
    }
}
