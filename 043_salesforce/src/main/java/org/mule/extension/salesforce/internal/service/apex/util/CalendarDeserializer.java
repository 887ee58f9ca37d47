/*
 * Gson deserializer that reads a time-only string in HH:mm:ss.SSS form into a calendar. The
 * pattern has no date fields, so the date parts come out as January 1, 1970, in the default time
 * zone. For example, "13:45:30.250" yields 13:45:30.250 on that day.
 */
package org.mule.extension.salesforce.internal.service.apex.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarDeserializer implements JsonDeserializer<Calendar> {

  private static final String DATE_TIME_FORMAT = "HH:mm:ss.SSS";

  @Override
  public GregorianCalendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    String stringDate = json.getAsString();
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT);

    try {
      // Text that does not match the pattern raises a JsonParseException naming both the input and
      // the pattern.
      cal.setTime(sdf.parse(stringDate));
    } catch (ParseException e) {
      throw new JsonParseException("Unable to parse: " + stringDate + " with pattern: " + DATE_TIME_FORMAT, e);
    }
    return (GregorianCalendar) cal;
  }
}
