// Stand-in for outside code (the DataMapper plug-in): com.garletia.mule.datamapper.ui.utils.QNameUtils, with the members its callers use.
package com.garletia.mule.datamapper.ui.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Field names of a mapping: characters a field name can't hold are kept escaped as _xHHHH_. */
public class QNameUtils {

  private static final Pattern ESCAPED = Pattern.compile("_x([0-9A-Fa-f]{4})_");

  public static String unEscapeName(String name) {
    if (name == null) {
      return null;
    }
    Matcher matcher = ESCAPED.matcher(name);
    StringBuffer result = new StringBuffer();
    while (matcher.find()) {
      matcher.appendReplacement(result, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
    }
    matcher.appendTail(result);
    return result.toString();
  }
}
