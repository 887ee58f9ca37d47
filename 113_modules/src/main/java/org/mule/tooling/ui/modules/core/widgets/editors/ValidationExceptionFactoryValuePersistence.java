/*
 * Decides whether an exception-factory nested element gets a store id, and which stored definition
 * it maps to. getId returns "@" + id + ";0" only when the new properties contain at least one
 * property whose key lacks the "auxiliary;" prefix. adjust returns the first definition named with
 * the exception-factory schema prefix, or an empty collection.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractValuePersistence;

public final class ValidationExceptionFactoryValuePersistence extends AbstractValuePersistence {

  public final static String AUXILIARY_PROPERTY_PREFIX = "auxiliary;";

  @Override
  public String getId(PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String id) {
    // A null map, or one whose property keys are all auxiliary, yields null and nothing is stored.
    if (newProperties == null || (getPersistenceProperties(newProperties).isEmpty()))
      return null;
    return getId(id);
  }

  private List<String> getPersistenceProperties(PropertyCollectionMap propertyCollection) {
    // Names of the properties that are not auxiliary
    List<String> persistenceProperties = new ArrayList<String>();
    // Only direct property keys are scanned; child property collections are ignored.
    Set<String> collectionNames = propertyCollection.getPropertiesMap().keySet();
    for (String name : collectionNames) {
      if (!name.startsWith(AUXILIARY_PROPERTY_PREFIX))
        persistenceProperties.add(name);
    }
    return persistenceProperties;
  }

  protected static String getId(String nodeId) {
    String storeId = null;
    if (StringUtils.isNotBlank(nodeId)) {
      // Example: nodeId "f" gives "@f;0"; a blank id gives null.
      storeId = '@' + nodeId + ";0";
    }
    return storeId;
  }

  @Override
  public PropertyCollection adjust(List<PropertyCollection> definitions, String id) {
    for (PropertyCollection propertyCollection : definitions) {
      // The first definition with this prefix wins; later matches are never seen.
      if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/validation/exception-factory;"))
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
