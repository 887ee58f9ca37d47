// Stand-in for outside code: the Salesforce Metadata API binding of XmlValues.
package com.sforce.soap.metadata;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import com.sforce.ws.bind.XmlObject;

/** Reads the simple values of an answer element. */
final class XmlValues {

  private XmlValues() {}

  static String text(XmlObject object, String name) {
    Object value = object.getField(name);
    return value == null ? null : String.valueOf(value);
  }

  static boolean bool(XmlObject object, String name) {
    return Boolean.parseBoolean(text(object, name));
  }

  static int integer(XmlObject object, String name) {
    String text = text(object, name);
    return text == null ? 0 : Integer.parseInt(text);
  }

  static Calendar calendar(XmlObject object, String name) {
    String text = text(object, name);
    return text == null ? null : java.util.GregorianCalendar.from(java.time.ZonedDateTime.parse(text));
  }

  static List<XmlObject> children(XmlObject object, String name) {
    List<XmlObject> result = new ArrayList<>();
    Iterator<XmlObject> children = object.getChildren(name);
    while (children.hasNext()) {
      result.add(children.next());
    }
    return result;
  }

  static String[] texts(XmlObject object, String name) {
    List<String> result = new ArrayList<>();
    for (XmlObject child : children(object, name)) {
      result.add(child.getValue() == null ? null : String.valueOf(child.getValue()));
    }
    return result.toArray(new String[0]);
  }

  static Error[] errors(XmlObject object) {
    List<Error> result = new ArrayList<>();
    for (XmlObject child : children(object, "errors")) {
      result.add(new Error(child));
    }
    return result.toArray(new Error[0]);
  }
}
