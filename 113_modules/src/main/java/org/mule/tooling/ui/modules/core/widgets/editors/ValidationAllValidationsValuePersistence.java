/*
 * Decides whether a nested validations element gets a store id, and which stored definition it
 * maps back to. getId yields "@" + id + ";0" only when the new properties hold at least one child
 * collection whose name lacks the "auxiliary;" prefix. adjust returns the first definition whose
 * name starts with VALIDATIONS_ID_PREFIX. Both conversion methods return null.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractValuePersistence;

public final class ValidationAllValidationsValuePersistence extends AbstractValuePersistence {

  public final static String AUXILIARY_PROPERTY_PREFIX = "auxiliary;";
  public final static String VALIDATIONS_NAMESPACE = "http://www.garletia.org/schema/mule/validation/validations";
  public final static String VALIDATIONS_ID_PREFIX = "@" + VALIDATIONS_NAMESPACE + ";";

  @Override
  public String getId(PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String id) {
    // A null map, a map with no child collections, or one whose children are all auxiliary gives
    // null, so nothing is stored for it.
    if (newProperties == null || (getPersistenceProperties(newProperties).isEmpty()))
      return null;
    return getId(id);
  }

  private List<String> getPersistenceProperties(PropertyCollectionMap propertyCollection) {
    // Names of the child collections that are not auxiliary
    List<String> persistenceProperties = new ArrayList<String>();
    // Only child collection names are checked here; plain properties of the map do not count.
    Map<String, PropertyCollectionMap> children = propertyCollection.getPropertyCollections();
    Set<String> collectionNames = children.keySet();
    for (String name : collectionNames) {
      if (!name.startsWith(AUXILIARY_PROPERTY_PREFIX))
        persistenceProperties.add(name);
    }
    return persistenceProperties;
  }

  protected static String getId(String nodeId) {
    String storeId = null;
    if (StringUtils.isNotBlank(nodeId)) {
      // Example: nodeId "x" gives "@x;0". A null, empty or whitespace-only id leaves storeId null.
      storeId = '@' + nodeId + ";0";
    }
    return storeId;
  }

  @Override
  public PropertyCollection adjust(List<PropertyCollection> definitions, String id) {
    for (PropertyCollection propertyCollection : definitions) {
      // The first matching name wins. With no match, a fresh empty PropertyCollection is returned
      // instead of null.
      if (propertyCollection.getName().startsWith(VALIDATIONS_ID_PREFIX))
        return propertyCollection;
    }
    return new PropertyCollection();
  }

  @Override
  public String convertModelToXML(String model) {
    return null;
  }

  @Override
  public String convertXMLToModel(String xml) {
    return null;
  }

}
