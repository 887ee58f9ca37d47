/*
 * Turns the generic maps an operation receives into Metadata API objects by reflection. Each map
 * key names a property whose public one-argument setter is found. The map value is converted to
 * that setter's parameter type, recursing into nested maps and lists. Separately, a package.xml
 * manifest is parsed with DOM into the unpackaged package of a retrieve request.
 */
package org.mule.extension.salesforce.internal.metadata.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.extension.salesforce.internal.service.soap.MetadataType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.sforce.soap.metadata.Metadata;
import com.sforce.soap.metadata.PackageTypeMembers;
import com.sforce.soap.metadata.RetrieveRequest;

/**
 * Builds the Metadata API objects of a request from the maps the operations receive, through the setters of the
 * generated classes: a map value fills a nested object, a list fills an array, a text fills an enumeration.
 */
public final class MetadataServiceUtil {

  private MetadataServiceUtil() {}

  /**
   * One new metadata object per map, in list order; an empty list gives an empty array.
   */
  public static Metadata[] getMetadataObjects(MetadataType metadataType, List<Map<String, Object>> objects)
      throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    List<Metadata> result = new ArrayList<>();
    for (Map<String, Object> object : objects) {
      Metadata metadata;
      try {
        // A SalesforceException from the type lookup is rethrown as InvocationTargetException so
        // the method keeps the reflection exceptions in its signature.
        metadata = (Metadata) metadataType.getMetadataObject();
      } catch (SalesforceException e) {
        throw new InvocationTargetException(e, e.getMessage());
      }
      populate(metadata, object);
      result.add(metadata);
    }
    return result.toArray(new Metadata[0]);
  }

  /**
   * Entries are applied in the map's iteration order; one key with no matching setter stops the
   * whole object with NoSuchMethodException.
   */
  private static void populate(Object target, Map<String, Object> values)
      throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      Method setter = findSetter(target.getClass(), entry.getKey());
      setter.invoke(target, convert(entry.getValue(), setter.getParameterTypes()[0]));
    }
  }

  private static Method findSetter(Class<?> type, String property) throws NoSuchMethodException {
    // The first character of the key is upper-cased: "fullName" looks for "setFullName". An empty
    // key fails in charAt.
    String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
    for (Method method : type.getMethods()) {
      // When several one-argument setters share the name, the first that getMethods returns is
      // used, so the conversion target depends on that order.
      if (method.getName().equals(name) && method.getParameterCount() == 1 && Modifier.isPublic(method.getModifiers())) {
        return method;
      }
    }
    throw new NoSuchMethodException(type.getSimpleName() + " has no property " + property);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object convert(Object value, Class<?> target)
      throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    if (value == null) {
      // A null for a primitive parameter becomes that primitive's default, read out of a fresh
      // one-element array (0 for int, false for boolean); for any other type it stays null.
      return target.isPrimitive() ? Array.get(Array.newInstance(target, 1), 0) : null;
    }
    if (target.isArray()) {
      // A single non-collection value is wrapped, so a string given for a String[] property
      // becomes a one-element array; each item is converted to the component type.
      Collection<Object> items = value instanceof Collection ? (Collection<Object>) value : List.of(value);
      Object array = Array.newInstance(target.getComponentType(), items.size());
      int i = 0;
      for (Object item : items) {
        Array.set(array, i++, convert(item, target.getComponentType()));
      }
      return array;
    }
    if (target.isInstance(value)) {
      return value;
    }
    // Everything below converts from the value's text form: an Integer 5 for a long setter becomes
    // "5", then Long 5. Unparsable text throws NumberFormatException.
    String text = String.valueOf(value);
    if (target == boolean.class || target == Boolean.class) {
      return Boolean.valueOf(text);
    }
    if (target == int.class || target == Integer.class) {
      return Integer.valueOf(text);
    }
    if (target == long.class || target == Long.class) {
      return Long.valueOf(text);
    }
    if (target == double.class || target == Double.class) {
      return Double.valueOf(text);
    }
    if (target == String.class) {
      return text;
    }
    // The text must equal the constant's Java name exactly, or Enum.valueOf throws
    // IllegalArgumentException.
    if (target.isEnum()) {
      return Enum.valueOf((Class<? extends Enum>) target, text);
    }
    // A map is turned into a new object of the target type through its public no-argument
    // constructor, then filled by the same populate call.
    if (value instanceof Map) {
      try {
        Object nested = target.getConstructor().newInstance();
        populate(nested, (Map<String, Object>) value);
        return nested;
      } catch (InstantiationException e) {
        throw new InvocationTargetException(e, e.getMessage());
      }
    }
    throw new IllegalArgumentException("Cannot set a " + value.getClass().getSimpleName() + " as " + target.getSimpleName());
  }

  /**
   * Reads a package manifest (package.xml: types with their members and name, and a version) into the request's
   * unpackaged content; a manifest without version takes the API version.
   */
  public static void setUnpackaged(RetrieveRequest retrieveRequest, InputStream unpackaged, Double apiVersion) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // A manifest that contains a DOCTYPE declaration is rejected with a parse error, which
      // surfaces below as a SalesforceException.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Document document = factory.newDocumentBuilder().parse(unpackaged);
      List<PackageTypeMembers> types = new ArrayList<>();
      String version = null;
      // Only direct children of the root are read, matched by local name so any namespace prefix
      // works; other elements are ignored, and a repeated version element keeps the last one.
      NodeList children = document.getDocumentElement().getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        Node node = children.item(i);
        if (node instanceof Element && "types".equals(node.getLocalName())) {
          types.add(readTypes((Element) node));
        } else if (node instanceof Element && "version".equals(node.getLocalName())) {
          version = node.getTextContent().trim();
        }
      }
      com.sforce.soap.metadata.Package pkg = new com.sforce.soap.metadata.Package();
      pkg.setTypes(types.toArray(new PackageTypeMembers[0]));
      // With no version element, the API version is written as text; 58.0 becomes "58.0".
      pkg.setVersion(version != null ? version : String.valueOf(apiVersion));
      retrieveRequest.setUnpackaged(pkg);
    } catch (ParserConfigurationException | SAXException | IOException e) {
      throw new SalesforceException("The unpackaged manifest cannot be read: " + e.getMessage(), e);
    }
  }

  /**
   * Collects every members text of one types element in order; a missing name element leaves the
   * name null.
   */
  private static PackageTypeMembers readTypes(Element typesElement) {
    List<String> members = new ArrayList<>();
    String name = null;
    NodeList children = typesElement.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node node = children.item(i);
      if (node instanceof Element && "members".equals(node.getLocalName())) {
        members.add(node.getTextContent().trim());
      } else if (node instanceof Element && "name".equals(node.getLocalName())) {
        name = node.getTextContent().trim();
      }
    }
    PackageTypeMembers packageTypeMembers = new PackageTypeMembers();
    packageTypeMembers.setMembers(members.toArray(new String[0]));
    packageTypeMembers.setName(name);
    return packageTypeMembers;
  }
}
