/*
 * Null-tolerant helpers that read single properties and nested property collections from a message
 * flow node. Single properties are looked up through PropertyCollection.getProperty. Nested
 * elements are matched when a collection's name contains the element id followed by a semicolon,
 * and either the first match or every match is returned in list order.
 */
package org.mule.tooling.model.messageflow.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;

public class PropertyUtils {

  /**
   * A null property, a null value and an empty string all count as empty, but the text "null" does
   * not.
   */
  public static boolean isEmpty(Property property) {
    if (property != null && !StringUtils.isEmpty(property.getValue())) {
      return false;
    }
    return true;
  }

  public static Property getProperty(IMessageFlowNode messageFlowNode, String property) {
    return messageFlowNode.getProperties() != null ? messageFlowNode.getProperties().getProperty(property) : null;
  }

  public static PropertyCollection getFirstNestedElementProperty(IMessageFlowNode messageFlowNode, String nestedElementId) {
    if (messageFlowNode.getProperties() == null) {
      return null;
    }

    List<PropertyCollection> propertyCollections = messageFlowNode.getProperties().getPropertyCollections();
    for (PropertyCollection propertyCollection : propertyCollections) {
      // The appended ";" means the id must be directly followed by a semicolon in the name; for
      // example, id "header" matches "header;0" but not "headers".
      if (propertyCollection.getName().contains(nestedElementId + ";")) {
        return propertyCollection;
      }
    }
    return null;
  }

  public static Property getFirstPropertyStartingWith(PropertyCollection propertyCollection, String prefix) {
    if (propertyCollection == null) {
      return null;
    }
    List<Property> properties = propertyCollection.getProperties();
    for (Property property : properties) {
      if (property.getName().startsWith(prefix)) {
        return property;
      }
    }
    return null;
  }

  /**
   * The collection must be non-null, and a missing property reads as empty.
   */
  public static boolean isEmpty(PropertyCollection propertyCollection, String propertyName) {
    return isEmpty(propertyCollection.getProperty(propertyName));
  }

  public static String getPropertyValue(PropertyCollection propertyCollection, String propertyName) {
    final Property property = propertyCollection.getProperty(propertyName);
    return property == null ? null : property.getValue();
  }

  /**
   * For example, a value of "" with default "x" returns "x", where the two-argument form would
   * return "".
   */
  public static String getPropertyValue(PropertyCollection propertyCollection, String propertyName, String defaultValue) {
    final Property property = propertyCollection.getProperty(propertyName);
    if (isEmpty(property)) {
      return defaultValue;
    } else {
      return property.getValue();
    }
  }

  /**
   * Unlike getFirstNestedElementProperty, the node must have a property collection; an empty list
   * is returned when no name matches.
   */
  public static List<PropertyCollection> getNestedElementProperties(IMessageFlowNode messageFlowNode, String nestedElementId) {
    final List<PropertyCollection> propertyCollections = messageFlowNode.getProperties().getPropertyCollections();
    final List<PropertyCollection> propertyCollectionsToReturn = new ArrayList<PropertyCollection>();
    for (PropertyCollection propertyCollection : propertyCollections) {
      if (propertyCollection.getName().contains(nestedElementId + ";")) {
        propertyCollectionsToReturn.add(propertyCollection);
      }
    }
    return propertyCollectionsToReturn;

  }


}
