/*
 * Converts an HTTP Date header into epoch milliseconds by slicing fixed character positions, then
 * shifting hour and minute by the device's current UTC offset before handing the fields to a
 * Calendar.
 */
package com.dalrator.service.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

   /**
    * Expects the fixed-width form "Ddd, DD Mon YYYY HH:MM:SS GMT": day at 5-6, month abbreviation
    * at 8-10, year at 12-15, time at 17-24; shorter input throws StringIndexOutOfBoundsException.
    */
   public static long parseDateFromResponseHeader(String dateString) {
      int day = Integer.parseInt(dateString.substring(5, 7));
      int month = getMonth(dateString.substring(8, 11));
      int year = Integer.parseInt(dateString.substring(12, 16));

      int hour = Integer.parseInt(dateString.substring(17, 19));
      hour = handleHour(hour);
      int minute = handleMinute(Integer.parseInt(dateString.substring(20, 22)));
      int second = Integer.parseInt(dateString.substring(23, 25));
      Calendar gmtCal = Calendar.getInstance();
      gmtCal.set(year, month, day, hour, minute, second);

      return gmtCal.getTimeInMillis();
   }

   public static String[] weeks = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
   public static String[] months = {"january", "february", "march", "april", "may", "june", "july", "august", "september", "october", "november", "december"};

   /**
    * Returns the zero-based month Calendar expects by capitalising each full name and checking it
    * contains the abbreviation, so "Mar" matches "March" and gives 2; no match gives 0.
    */
   private static int getMonth(String monthStr) {
      for (int i = 0; i < months.length; i++) {
         String monthName = months[i].charAt(0) + "";
         monthName = (monthName.toUpperCase()) + months[i].substring(1);
         if (monthName.contains(monthStr)) {
            return i;
         }
      }
      return 0;
   }


   /**
    * Applies the sign and hours of the "Z" pattern, so "+0800" adds 8; the default lenient
    * Calendar rolls hours outside 0-23 into the adjacent day.
    */
   private static int handleHour(int hour) {
      String timeZoneStr = new SimpleDateFormat("Z").format(new Date());
      String sign = timeZoneStr.substring(0, 1);
      int differHour = Integer.parseInt(timeZoneStr.substring(1, 3));
      if ("+".equals(sign)) {
         hour += differHour;
      } else if ("-".equals(sign)) {
         hour -= differHour;
      }
      return hour;
   }

   /**
    * Uses the offset's minute digits, so "-0530" subtracts 30.
    */
   private static int handleMinute(int minute) {
      String timeZoneStr = new SimpleDateFormat("Z").format(new Date());
      int differMinute = Integer.parseInt(timeZoneStr.substring(3, 5));
      return "-".equals(timeZoneStr.substring(0, 1)) ? minute - differMinute : minute + differMinute;
   }
}
