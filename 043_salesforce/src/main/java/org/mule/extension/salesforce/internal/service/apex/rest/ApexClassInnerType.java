/*
 * Parses an Apex type string once, in the constructor, into two flags and a generic type. One flag
 * marks a list (List<...> or a [] array) and the other a map (Map<K, V>); the generic type is the
 * element or value type they wrap. A plain name keeps itself as its generic type. The list check
 * runs before the map check, and date detection is computed on demand from the original string.
 */
package org.mule.extension.salesforce.internal.service.apex.rest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;

public class ApexClassInnerType {

  private static final String SOBJECT_LIST = "(List)[ ]*(<)([a-zA-Z0-9 <>,_]*)(>)";
  private static final String SOBJECT_MAP = "(Map)[ ]*(<)([a-zA-Z0-9 _]*),([a-zA-Z0-9 <>,_]*)(>)";
  private static final String SOBJECT_ARRAY = "([a-zA-Z0-9 _]*)(\\[[ ]*\\])";
  private static final String DATE_TYPE = "(Date|Datetime|Time)";
  /**
   * Groups 1 to 4 belong to the List<...> alternative and groups 5 to 6 to the array alternative,
   * so either group 3 or group 5 holds the element type, depending on which alternative matched.
   */
  private static final Pattern LIST_PATTERN = Pattern.compile(SOBJECT_LIST + "|" + SOBJECT_ARRAY);
  private static final Pattern DATE_PATTERN = Pattern.compile(DATE_TYPE);
  private static final Pattern SOBJECT_MAP_PATTERN = Pattern.compile(SOBJECT_MAP);

  private final String type;
  private boolean isList;
  private boolean isMap;
  private String genericType;

  private ApexClassInnerType(final String type) {
    this.type = type;

    this.genericType = type;
    // The null check comes after the assignments, so a null type never reaches the matchers and
    // fails here with a SalesforceException.
    if (type == null) {
      throw new SalesforceException(getClass() + " type to be parsed is null!");
    }

    Matcher listMatcher = LIST_PATTERN.matcher(type);
    if (listMatcher.find()) {
      this.isList = true;
      if (listMatcher.group(3) != null) {
        // For example "List< Contact >" gives the trimmed generic type "Contact".
        this.genericType = listMatcher.group(3).trim();
      } else if (listMatcher.group(5) != null) {
        // For example "Contact[]" gives the generic type "Contact".
        this.genericType = listMatcher.group(5).trim();
      }
    } else {
      Matcher mapMatcher = SOBJECT_MAP_PATTERN.matcher(type);
      if (mapMatcher.find()) {
        this.isMap = true;
        // Only the value type is kept: "Map<String, Account>" yields "Account", and the key type
        // is dropped.
        this.genericType = mapMatcher.group(4).trim();
      }
    }
  }

  public static ApexClassInnerType parse(final String type)
  {
    return new ApexClassInnerType(type);
  }

  public String getGenericType()
  {
    return this.genericType;
  }

  public boolean isList()
  {
    return this.isList;
  }

  public boolean isMap()
  {
    return this.isMap;
  }

  public boolean isDate()
  {
    // Checks the original type, not the generic type, and find() matches anywhere, so "List<Date>"
    // also reports true.
    Matcher m = DATE_PATTERN.matcher(this.type);
    return m.find();
  }

}
