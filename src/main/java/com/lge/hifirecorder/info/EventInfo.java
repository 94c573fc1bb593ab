/*
 * Lists the titles of calendar event instances that are in progress right now, read from the
 * calendar provider for today only. getInstance hands out one lazily created shared object.
 * getEventInfo builds a one-day Instances query, then getEventInfoToDisplay walks the cursor and
 * keeps each row whose start and end minutes bracket the current minute of the day.
 */
package com.lge.hifirecorder.info;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.Time;

import com.lge.hifirecorder.R;
import com.lge.utils.VRLog;

import java.util.ArrayList;

public class EventInfo {
    static final String TAG = "EventInfo";

    private static EventInfo sEventInfo = null;

    public static EventInfo getInstance() {
        if (sEventInfo == null) {
            sEventInfo = new EventInfo();
        }
        return sEventInfo;
    }

    public ArrayList<String> getEventInfo(Context context) {
        ArrayList<String> eventInfo = new ArrayList<>();

        Time time;
        time = new Time();
        time.setToNow();

        long mDtstartMillis = 0;
        long mDtendMillis = 0;

        final String[] INSTANCES_PROJECTION = new String[]{
                CalendarContract.Instances.TITLE,                 // 0
                CalendarContract.Instances.START_MINUTE,          // 1
                CalendarContract.Instances.END_MINUTE             // 2
        };

        Cursor eventCursor = null;

        // Start and end are both today's Julian day, so the by-day URI covers exactly one day;
        // despite their names these hold day numbers, not milliseconds.
        mDtstartMillis = Time.getJulianDay(time.toMillis(false), time.gmtoff);
        mDtendMillis = mDtstartMillis;

        Uri.Builder builder = CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon();
        ContentUris.appendId(builder, mDtstartMillis);
        ContentUris.appendId(builder, mDtendMillis);

        try {
            eventCursor = context.getContentResolver().query(builder.build(),
                    INSTANCES_PROJECTION, null /* selection */, null /* selectionArgs */, null);
            // Minutes since local midnight, the same scale as START_MINUTE and END_MINUTE: at
            // 14:30 this is 870, so an event from 13:00 (780) to 15:00 (900) is kept.
            long currentTime = time.hour * 60 + time.minute;

            eventCursor.moveToFirst();
            if (eventCursor.getCount() > 0) {
                eventInfo = getEventInfoToDisplay(context, eventCursor, currentTime, eventInfo);
            }
        } catch (SQLiteException ex) {
            VRLog.e(TAG, "Couldn't retrieve DB because of SQLiteException");
        } catch (Exception ex) {
            // any other failure returns the events collected so far
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
                eventCursor = null;
            }
        }
        return eventInfo;
	}

    /**
     * Appends to the given list and returns that same list; rows are visited from position 0, and
     * the loop stops when a move fails or the position reaches the row count.
     */
    private ArrayList<String> getEventInfoToDisplay(Context context, Cursor calendarCursor, long currentTime, ArrayList<String> eventInfo) {
        VRLog.e(TAG, "calendarCursor size:" + calendarCursor.getCount());
        int location = 0;

        while (true) {
            boolean isMoveOk = calendarCursor.moveToPosition(location);
            if (!isMoveOk)
                break;
            long startMinute = calendarCursor.getLong(1);
            long endMinute = calendarCursor.getLong(2);
            if (startMinute <= currentTime && endMinute >= currentTime) {
                VRLog.e(TAG, "calendarCursor name:" + calendarCursor.getString(0));
                String calendarName = calendarCursor.getString(0);
                // A null or empty title is shown as the empty_event string resource, so every
                // matching event adds exactly one entry.
                if (calendarName == null || calendarName.equals(""))
                    calendarName = context.getResources().getString(R.string.empty_event);
                eventInfo.add(calendarName);
            }
            location++;
            if (location >= calendarCursor.getCount())
                break;
        }

        return eventInfo;
    }
}
