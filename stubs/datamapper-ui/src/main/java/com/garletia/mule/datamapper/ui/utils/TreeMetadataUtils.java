// Stand-in for outside code (the DataMapper plug-in): com.garletia.mule.datamapper.ui.utils.TreeMetadataUtils, with the members its callers use.
package com.garletia.mule.datamapper.ui.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import com.garletia.mule.datamapper.ui.editor.metadata.model.XPath;
import com.garletia.mule.datamapper.ui.graph.IMetadataAccessor;
import com.garletia.mule.datamapper.ui.graph.IMetadataAssociation;
import com.garletia.mule.datamapper.ui.graph.impl.DataStructure;
import com.garletia.mule.datamapper.ui.graph.impl.MetadataRuleAdaptor;
import com.tordarel.gui.model.FieldMetadata;
import com.tordarel.gui.model.GraphMetadata;

/**
 * Helpers over the metadata tree of a mapping. A record's properties give its path in the document ({@code xpath}, such
 * as {@code ns:root/items/item}), the namespaces declared at its root ({@code xmlns:prefix} to the URI) and how it occurs
 * ({@code dataStructure}, OBJECT when not given); a field named {@code @name} is an attribute; a field whose name starts
 * with {@code __} is the graph's own; a field with an {@code xpath} property is a rule.
 */
public class TreeMetadataUtils {

  private static final String XPATH_PROPERTY = "xpath";
  private static final String DATA_STRUCTURE_PROPERTY = "dataStructure";
  private static final String XMLNS = "xmlns";

  /** The namespaces in scope at a path (URI to prefix): those declared at it and at its ancestors, the nearest winning. */
  public static Map<String, String> getNamesSpacesDeclared(XPath xpath) {
    Map<String, String> declared = new LinkedHashMap<String, String>();
    for (XPath step = xpath; step != null; step = step.getParentPath()) {
      for (Map.Entry<String, String> entry : step.getNamespaces().entrySet()) {
        if (!declared.containsKey(entry.getKey())) {
          declared.put(entry.getKey(), entry.getValue());
        }
      }
    }
    return declared;
  }

  public static DataStructure getDataStructure(GraphMetadata metadata) {
    String structure = metadata.getRecordProperties().getProperty(DATA_STRUCTURE_PROPERTY);
    return structure == null ? DataStructure.OBJECT : DataStructure.valueOf(structure);
  }

  public static List<FieldMetadata> getFields(GraphMetadata metadata) {
    return metadata.getFields();
  }

  public static String getFieldLabel(FieldMetadata field) {
    return field.getName();
  }

  public static boolean isInternalField(FieldMetadata field) {
    return field.getName().startsWith("__");
  }

  public static boolean isRule(FieldMetadata field) {
    return new MetadataRuleAdaptor(field).getXPath() != null;
  }

  /** The field (not a rule) a script names, an attribute by its name without {@code @}; null when none. */
  public static FieldMetadata getField(GraphMetadata metadata, String name) {
    FieldMetadata field = getFieldOrRule(metadata, name);
    return field == null || isRule(field) ? null : field;
  }

  /** The field or rule a script names, an attribute by its name without {@code @}; null when none. */
  public static FieldMetadata getFieldOrRule(GraphMetadata metadata, String name) {
    for (FieldMetadata field : metadata.getFields()) {
      if (field.getName().equals(name) || field.getName().equals("@" + name)) {
        return field;
      }
    }
    return null;
  }

  /** The path of a record in its document, null when its properties give none. */
  public static XPath getMetadataXPath(GraphMetadata metadata) {
    String path = metadata.getRecordProperties().getProperty(XPATH_PROPERTY);
    if (path == null) {
      return null;
    }
    XPath xpath = XPath.fromString(path);
    XPath root = xpath;
    while (root != null && root.getParentPath() != null) {
      root = root.getParentPath();
    }
    for (String property : metadata.getRecordProperties().stringPropertyNames()) {
      if (property.equals(XMLNS) || property.startsWith(XMLNS + ":")) {
        root.getNamespaces().put(metadata.getRecordProperties().getProperty(property),
                                 property.equals(XMLNS) ? "" : property.substring(XMLNS.length() + 1));
      }
    }
    return xpath;
  }

  /** The path of a field: its step under its record's path; null for a field of no record. */
  public static XPath getFieldXPath(FieldMetadata field) {
    GraphMetadata record = field.getParentMetadata();
    if (record == null) {
      return null;
    }
    XPath recordPath = getMetadataXPath(record);
    if (recordPath == null) {
      recordPath = new XPath(new QName(record.getName()), null);
    }
    boolean attribute = field.getName().startsWith("@");
    String name = attribute ? field.getName().substring(1) : field.getName();
    int colon = name.indexOf(':');
    String prefix = colon > 0 ? name.substring(0, colon) : null;
    QName qName = prefix != null ? new QName("", name.substring(colon + 1), prefix) : new QName(name);
    return new XPath(recordPath, qName, prefix, attribute);
  }

  /** The associations by the depth of their output record's path, outer records first, in order otherwise. */
  public static List<IMetadataAssociation> sortAssociationsByOutputMetadataLevel(List<IMetadataAssociation> associations,
                                                                                 IMetadataAccessor<?> outputMetadata) {
    List<IMetadataAssociation> sorted = new ArrayList<IMetadataAssociation>(associations);
    sorted.sort(Comparator.comparingInt(association -> level(getMetadataXPath(association.getOutput()))));
    return sorted;
  }

  private static int level(XPath path) {
    int level = 0;
    for (XPath step = path; step != null; step = step.getParentPath()) {
      level++;
    }
    return level;
  }
}
