package org.mule.extension.salesforce.internal.mapper;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date conversions between the web-service objects (Calendar) and the objects handed to the application
 * (LocalDateTime, in the calendar's own time zone).
 */
public final class MappingUtil {

  private MappingUtil() {}

  public static LocalDateTime calendarToLocalDateTime(Calendar calendar) {
    if (calendar == null) {
      return null;
    }
    return LocalDateTime.ofInstant(calendar.toInstant(), calendar.getTimeZone().toZoneId());
  }

  public static Calendar localDateTimeToCalendar(LocalDateTime localDateTime) {
    if (localDateTime == null) {
      return null;
    }
    return GregorianCalendar.from(localDateTime.atZone(ZoneId.systemDefault()));
  }
}
