/*
 * Turns raw values into display strings: byte counts into B, KB, MB or GB, millisecond durations
 * into clock form, and profile field values by key and format, falling back to toString.
 */
package com.dordavel.channel.plugin.android.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dordavel.com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.dordavel.com.google.i18n.phonenumbers.Phonenumber;

import java.math.BigDecimal;
import java.util.Locale;

public class FormatUtils {

  public static String formatFileSize(long size) {
    // Units step by 1000, not 1024. For example, 999 gives "999B" and 1500 gives "1.5KB". Because
    // the KB check uses <=, 1000000 still gives "1000.0KB".
    if (size < 1000) {
      return String.format(Locale.US, "%dB", size);
    }

    if (size <= 1000000) {
      return String.format(Locale.US, "%.1fKB", size / 1000.0);
    }

    if (size <= 1000000000) {
      return String.format(Locale.US, "%.1fMB", size / 1000000.0);
    }

    return String.format(Locale.US, "%.1fGB", size / 1000000000.0);
  }

  @Nullable
  public static String formatDuration(@Nullable Long duration) {
    // Null and zero both give null, and leftover milliseconds are dropped. For example, 3725500
    // becomes 3725 s, so h=1, m=2, s=5 and the result is "1:02:05"; 65000 gives "1:05".
    if (duration == null || duration.equals(0L)) return null;

    long seconds = duration / 1000;

    long h = seconds / 3600;
    long m = (seconds % 3600) / 60;
    long s = seconds % 60;

    return h > 0 ?
        String.format(Locale.ENGLISH, "%d:%02d:%02d", h, m, s) :
        String.format(Locale.ENGLISH, "%d:%02d", m, s);
  }

  public static String formatUserProfile(String key, String fieldFormat, @Nullable Object value) {
    if ("mobileNumber".equals(key) && value instanceof String) {
      PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

      try {
        // Any parse or format exception is swallowed. The String then skips the later type checks
        // and is returned as-is by toString.
        Phonenumber.PhoneNumber numberProto = phoneUtil.parse(value.toString(), "");
        return phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
      } catch (Exception ignored) {
      }
    }

    if ("date".equals(fieldFormat) && value instanceof Long) {
      String formatted = TimeUtils.formatDatetime((Long) value);
      // An empty formatted date falls through, so the Long ends up as its plain number.
      if (!TextUtils.isEmpty(formatted)) {
        return formatted;
      }
    }

    if ("boolean".equals(fieldFormat) && value instanceof Boolean) {
      return (Boolean) value ? ResUtils.getString("ch.profile_form.boolean.yes") :
          ResUtils.getString("ch.profile_form.boolean.no");
    }

    // Null reaches here only when no branch above matched. It becomes an empty string rather than
    // "null".
    if (value == null) {
      return "";
    }

    // Whole doubles lose their ".0": 3.0 gives "3", 1.0E7 "10000000", while 2.5 stays "2.5".
    if (value instanceof Double) {
      BigDecimal numberValue = new BigDecimal(value.toString());
      String doubleToString = numberValue.toPlainString();

      if (doubleToString.endsWith(".0")) {
        return doubleToString.replace(".0", "");
      } else {
        return doubleToString;
      }
    }

    return value.toString();
  }
}
