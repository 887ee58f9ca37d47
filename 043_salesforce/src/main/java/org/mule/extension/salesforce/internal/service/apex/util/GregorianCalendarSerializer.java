/*
 * Gson serializer that writes a GregorianCalendar as a JSON string. A calendar whose date is
 * January 1, 1970 is treated as a time value and written as HH:mm:ss.SSS; any other date gets the
 * full date-time with millis and a zone offset such as +0000.
 */
package org.mule.extension.salesforce.internal.service.apex.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class GregorianCalendarSerializer implements JsonSerializer<GregorianCalendar> {

  public static final String FORMAT_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
  public static final String FORMAT_TIME = "HH:mm:ss.SSS";

  @Override
  public JsonElement serialize(GregorianCalendar cal, Type typeOfSrc, JsonSerializationContext context) {

    SimpleDateFormat fmt = null;

    final int year = cal.get(Calendar.YEAR);
    final int month = cal.get(Calendar.MONTH);
    final int day = cal.get(Calendar.DAY_OF_MONTH);

    // Only the date fields are checked, so a real timestamp on that day is also written without
    // its date.
    if (year == 1970 && month == 0 && day == 1) {
      fmt = new SimpleDateFormat(FORMAT_TIME);
    } else {
      fmt = new SimpleDateFormat(FORMAT_DATE_TIME);
    }

    // Formats in the calendar's own time zone rather than the JVM default.
    fmt.setCalendar(cal);
    String dateFormatted = fmt.format(cal.getTime());
    return new JsonPrimitive(dateFormatted);
  }
}
