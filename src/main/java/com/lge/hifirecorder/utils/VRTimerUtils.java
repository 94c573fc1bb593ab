/*
 * Formats recording times for display: milliseconds or seconds become clock strings, spoken
 * descriptions, remaining-time phrases and signed sync offsets, built from string and plural
 * resources. Each formatter returns a fixed fallback without touching resources when the context
 * is null. markText colors part of an already formatted HH:MM:SS string.
 */
package com.lge.hifirecorder.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.lge.hifirecorder.R;
import com.lge.utils.VRLog;

import java.text.DecimalFormat;

public class VRTimerUtils {
    private static final String TAG = "VRTimerUtils";

    /**
     * With isRoundUp, adding 500 ms before the integer division rounds to the nearest second (1499
     * ms gives 1, 1500 ms gives 2); without it, leftover milliseconds are dropped.
     */
    public static String getTimerFormatMills(Context context, long timeMills,
            boolean isRoundUp, boolean isMinuteMode) {
        VRLog.i(TAG, "getTimerFormatMills(" + timeMills + ", " + isRoundUp + ", " + isMinuteMode + ")");

        if (isRoundUp) {
            return getTimerFormat(context, (timeMills+500L)/1000L, isMinuteMode);
        }
        else {
            return getTimerFormat(context, timeMills/1000L, isMinuteMode);
        }
    }

    /**
     * In minute mode hours are never split out, so minutes can exceed 59 and the short format is
     * always used: 3725 s gives 62 minutes 5 seconds. Otherwise 3725 s gives 1 h 2 min 5 s in the
     * three-field format. The hour field appears only when it is nonzero.
     */
    private static String getTimerFormat(Context context, long timeSeconds, boolean isMinuteMode) {
        VRLog.i(TAG, "getTimerFormat(" + timeSeconds + ", " + isMinuteMode + ")");

        long hour = 0L;
        long minute = 0L;
        long second = 0L;

        String timerFormat = "00:00";

        if (context != null ) {
            if (isMinuteMode) {
                minute = timeSeconds / 60L;
                second = timeSeconds % 60L;

                hour = 0L;
            }
            else {
                hour = timeSeconds / 3600L;
                minute = (timeSeconds / 60L) % 60L;
                second = timeSeconds % 60L;
            }

            if (0L < hour) {
                timerFormat = String.format(context.getResources().getString(R.string.timer_format), hour, minute, second);
            }
            else {
                timerFormat = String.format(context.getResources().getString(R.string.timer_format_small), minute, second);
            }
        }

        VRLog.i(TAG, timerFormat + " = getTimerFormat(" + timeSeconds + ")");
        return timerFormat;
    }

    /**
     * The sign is removed before formatting and added back afterwards, so -1234 ms becomes 1.234
     * s, formats as 1.23 sec, and is then prefixed to -1.23 sec. With a null context, negative
     * input still puts the minus sign on the 0.00 fallback.
     */
    public static String getSyncTimeFormat(Context context, long syncTime) {
        VRLog.i(TAG, "getTimerFormat(" + syncTime + ")");

        String timerFormat = "0.00";
        boolean positive = (0 <= syncTime) ? true : false;
        syncTime = Math.abs(syncTime);

        if (context != null) {
            DecimalFormat formater = new DecimalFormat("0.00");
            double second = (double)syncTime/1000.0;

            timerFormat = formater.format(second) + " sec";
        }

        if (false == positive) {
            timerFormat = "-" + timerFormat;
        }

        VRLog.i(TAG, timerFormat + " = getSyncTimeFormat(" + timerFormat + ")");
        return timerFormat;
    }

    /**
     * Unlike the private overload, this always uses the hour field, and hours do not wrap, so
     * 90000 s gives 25 hours 0 minutes 0 seconds.
     */
    public static String getTimerFormat(Context context, long timeSeconds) {
        long hour = 0L;
        long minute = 0L;
        long second = 0L;

        String timerFormat = "00:00:00";

        if (context != null) {
            hour = timeSeconds / 3600L;
            minute = (timeSeconds / 60L) % 60L;
            second = timeSeconds % 60L;

            timerFormat = String.format(context.getResources().getString(R.string.timer_format), hour, minute, second);
        }

        VRLog.i(TAG, timerFormat + " = getTimerFormat(" + timeSeconds + ")");
        return timerFormat;
    }

    /**
     * Shows only the largest unit. When at least one hour remains it shows whole hours and drops
     * the minutes (5400 s gives 1 hour); otherwise it shows minutes. Under a minute, the minute
     * plural is used with 0, so 30 s reads as 0 minutes. The count is cast to int to pick the
     * plural form.
     */
    public static String getRemainingTimerFormat(Context context, long  timeSeconds){
        long hour = 0L;
        long minute = 0L;
        String timerFormat = "";

        if (context != null) {
            hour = timeSeconds / 3600L;
            minute = (timeSeconds / 60L) % 60L;

            if (hour >= 1) {
                timerFormat = String.format(
                                context.getResources().getQuantityString(R.plurals.sp_remain_time_in_hours, (int) hour), hour);
            } else if (minute >= 1) {
                timerFormat = String.format(
                    context.getResources().getQuantityString(R.plurals.sp_remain_time_in_minutes, (int) minute), minute);
            }else{
                timerFormat = String.format(
                        context.getResources().getQuantityString(R.plurals.sp_remain_time_in_minutes, (int) minute), minute);
            }
        }

        VRLog.i(TAG, timerFormat + " = getRemainingTimerFormat(" + timeSeconds + ")");
        return timerFormat;
    }

    /**
     * Three fields are used from 3600 s up, so 3725 s gives 1, 2, 5; below that only minutes and
     * seconds, so 125 s gives 2, 5. A null context yields an empty string.
     */
    public static String makeTimeDescription(Context mParent, long timeInSeconds) {
        String description = "";
        if (mParent != null) {
            String format_minute_second = mParent.getString(R.string.STR_lgeVideoplayer_minute_second);
            if (timeInSeconds >= 3600) {
                String format_hour_minute_second = mParent.getString(R.string.STR_lgeVideoplayer_hour_minute_second);
                long hour = timeInSeconds / 3600;
                timeInSeconds = timeInSeconds % 3600;
                long minute = timeInSeconds / 60;
                long second = timeInSeconds % 60;
                description = String.format(format_hour_minute_second, hour, minute, second);
            }
            else {
                long minute = timeInSeconds / 60;
                long second = timeInSeconds % 60;
                description = String.format(format_minute_second, minute, second);
            }
        }

        return description;
    }

  // Colors the text from the first non-zero field of "HH:MM:SS" to its end
  public static SpannableStringBuilder markText(Context context, String str, long second) {

      // str should be the HH:MM:SS text for the same second value and at least 8 characters long,
      // because the span always runs from offset 0, 3 or 6 to offset 8.
      SpannableStringBuilder style = new SpannableStringBuilder(str);

      if(context==null)
          return style;

      long hour = second / 3600L;
      long minute = (second / 60L) % 60L;
      int color = context.getResources().getColor(R.color.vr_recording_time_progress, context.getTheme());

      // Example: 125 s has no hours and 2 minutes, so coloring starts at offset 3 and covers
      // 02:05.
      if (hour > 0) {
          setSpan(style, color, 0);
      } else if (minute > 0) {
          setSpan(style, color, 3);
      } else {
          setSpan(style, color, 6);
      }

      return style;
  }

  /**
   * The span always ends at 8, the end of HH:MM:SS, and SPAN_EXCLUSIVE_EXCLUSIVE leaves text
   * inserted at either edge uncolored. A string shorter than 8 characters makes setSpan throw.
   */
  private static void setSpan(SpannableStringBuilder style, int color, int start) {
      style.setSpan(
              new ForegroundColorSpan(color),
              start,
              8,
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

}
