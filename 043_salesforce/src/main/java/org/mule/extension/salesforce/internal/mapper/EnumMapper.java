/*
 * Translates a constant of one enum type into the constant of another enum whose toString matches
 * ignoring case, returning null when the input is null or nothing matches.
 */
package org.mule.extension.salesforce.internal.mapper;

import java.util.EnumSet;
import java.util.Set;

public class EnumMapper<T extends Enum<T>, U extends Enum<U>> {

  private Set<U> destinationEnumValues;

  public EnumMapper(Class<U> destinationEnumClass) {
    destinationEnumValues = EnumSet.allOf(destinationEnumClass);
  }


  public U map(T originEnumValue) {
    U enumValueResult = null;

    if (originEnumValue != null)  {
      for (U destinationEnumValue : destinationEnumValues) {
        // The scan follows the EnumSet's declaration order and stops at the first match.
        if (originEnumValue.toString().equalsIgnoreCase(destinationEnumValue.toString())) {
          enumValueResult = destinationEnumValue;
          break;
        }
      }
    }

    return enumValueResult;
  }
}
