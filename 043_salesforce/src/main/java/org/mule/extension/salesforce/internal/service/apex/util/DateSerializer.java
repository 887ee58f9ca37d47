package org.mule.extension.salesforce.internal.service.apex.util;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Writes a Date as an Apex REST date-time, in the format of GregorianCalendarSerializer.
 */
public class DateSerializer implements JsonSerializer<Date> {

  @Override
  public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive(new SimpleDateFormat(GregorianCalendarSerializer.FORMAT_DATE_TIME).format(date));
  }
}
