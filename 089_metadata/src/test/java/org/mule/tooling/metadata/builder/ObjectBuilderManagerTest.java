/*
 * Drives the shared object builder manager with an Order metadata of two fields, id and customer,
 * plus one property collection keyed customer. It then checks the entries under the root item. The
 * manager is a single shared instance, and both setters must run before createRootItem reads them.
 */
package org.mule.tooling.metadata.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mule.common.metadata.DefaultDefinedMapMetaDataModel;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultMetaDataField;
import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.tooling.model.messageflow.PropertyCollection;

/**
 * The object builder starts each entry of the object from the node's entry of the same key, and an
 * entry becomes the attributes of its element, its blank ones left out.
 */
class ObjectBuilderManagerTest {

  @Test
  void entriesStartFromTheNodesEntriesAndBecomeElementAttributes() {
    // Field order here fixes the child order: entries[0] is id and entries[1] is customer.
    DefaultMetaData order = new DefaultMetaData(new DefaultDefinedMapMetaDataModel(List.of(
        new DefaultMetaDataField("id", new DefaultSimpleMetaDataModel(DataType.NUMBER)),
        new DefaultMetaDataField("customer", new DefaultSimpleMetaDataModel(DataType.STRING))), "Order"));
    PropertyCollection customer = new PropertyCollection();
    customer.addProperty("key", "customer");
    customer.addProperty("value-ref", "ann");

    ObjectBuilderManager.INSTANCE.setMetadata(order);
    ObjectBuilderManager.INSTANCE.setPropertyCollections(List.of(customer));
    // Children are read right after the root is created, from the state the two setters left on
    // the shared instance.
    IMetadataItem[] entries = ObjectBuilderManager.INSTANCE.createRootItem().getChildren();

    // No collection has key id, so its entry holds only the key. The customer entry takes the
    // value-ref from the matching collection.
    assertEquals(Map.of("key", "id"), entries[0].asMap());
    assertEquals(Map.of("key", "customer", "value-ref", "ann"), entries[1].asMap());
    // Setting a value adds a value attribute, and attributes never set stay out of the map.
    entries[0].setValue("7");
    assertEquals(Map.of("key", "id", "value", "7"), entries[0].asMap());
  }
}
