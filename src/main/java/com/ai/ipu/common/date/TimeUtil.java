/*
 * Gives the current time as formatted text and turns date text into a Timestamp. When no pattern
 * is given, one is picked from the text's length alone.
 */
package com.ai.ipu.common.date;

import com.ai.ipu.basic.util.IpuUtility;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public final class TimeUtil {
   private TimeUtil() {
   }

   public static String getSysDate(String format) throws Exception {
      // Formats the current time in the JVM's default time zone.
      return DateFormatUtils.format(System.currentTimeMillis(), format);
   }

   public static String getSysDate() throws Exception {
      return getSysDate("yyyy-MM-dd");
   }

   public static final String getSysTime() throws Exception {
      return getSysDate("yyyy-MM-dd HH:mm:ss");
   }

   /**
    * Only the text's length picks the pattern. For example, 19 characters maps to "yyyy-MM-dd
    * HH:mm:ss" and 8 maps to "yyyyMMdd". The content is not checked, so any 10-character text gets
    * "yyyy-MM-dd".
    */
   public static final String getTimestampFormat(String time) {
      int iLen = time.length();
      String oFormatter = null;
      switch(iLen) {
      case 4:
         oFormatter = "yyyy";
         break;
      case 6:
         oFormatter = "yyyyMM";
         break;
      case 7:
         oFormatter = "yyyy-MM";
         break;
      case 8:
         oFormatter = "yyyyMMdd";
         break;
      case 10:
         oFormatter = "yyyy-MM-dd";
         break;
      case 13:
         oFormatter = "yyyy-MM-dd HH";
         break;
      case 14:
         oFormatter = "yyyyMMddHHmmss";
         break;
      case 15:
         oFormatter = "yyyyMMddHHmmssS";
         break;
      case 16:
         oFormatter = "yyyy-MM-dd HH:mm";
         break;
      case 19:
         oFormatter = "yyyy-MM-dd HH:mm:ss";
         break;
      case 21:
         oFormatter = "yyyy-MM-dd HH:mm:ss.S";
      }

      // Lengths with no case, such as 9 or 20, leave the pattern null and are reported through
      // IpuUtility.error; if that returns, null is returned.
      if (StringUtils.isBlank(oFormatter)) {
         IpuUtility.error("无法解析正确的日期格式[" + time + "]");
      }

      return oFormatter;
   }

   public static final Timestamp encodeTimestamp(String dateStr) throws Exception {
      // Blank text gives null before any length lookup, so an empty string never reaches the error
      // path.
      return StringUtils.isBlank(dateStr) ? null : encodeTimestamp(getTimestampFormat(dateStr), dateStr);
   }

   public static final Timestamp encodeTimestamp(String format, String dateStr) throws Exception {
      if (StringUtils.isBlank(dateStr)) {
         return null;
      } else {
         String oFormatter = format;
         // A format of another length than the text (quoted literals, variable-width fields) is
         // kept when it reads the whole text; otherwise the length-based guess replaces it.
         ParsePosition whole = new ParsePosition(0);
         if (format.length() != dateStr.length()
               && (new SimpleDateFormat(format).parse(dateStr, whole) == null || whole.getIndex() != dateStr.length())) {
            oFormatter = getTimestampFormat(dateStr);
         }

         // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
         // shared between callers.
         SimpleDateFormat formatter = new SimpleDateFormat(oFormatter);

         try {
            // parse(String) reads from the start and ignores trailing characters. It is lenient by
            // default, so out-of-range fields roll over: month 13 becomes January of the next
            // year.
            return new Timestamp(formatter.parse(dateStr).getTime());
         } catch (ParseException e) {
            // The parse failure is reported under the code "TimeUtil-10001"; null is returned only
            // if that call returns.
            IpuUtility.error("TimeUtil-10001", e);
            return null;
         }
      }
   }
}
