/*
 * Wraps a compiled XMLBeans schema type system and hands out its top-level element declarations as
 * MuleSchemaGlobalElement wrappers.
 */
package org.mule.tooling.mule.xml.schemas;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaTypeSystem;

public class MuleSchemaTypeSystem {

  private SchemaTypeSystem schemaTypeSystem;

  public MuleSchemaTypeSystem(SchemaTypeSystem schemaTypeSystem) {
    super();
    this.schemaTypeSystem = schemaTypeSystem;
  }

  /**
   * Builds a new array on each call, with one wrapper per global element in the order the type
   * system returns them, and an empty array if there are none.
   */
  public MuleSchemaGlobalElement[] globalElements() {
    List<MuleSchemaGlobalElement> muleSchemaGlobalElements = new ArrayList<MuleSchemaGlobalElement>();
    SchemaGlobalElement[] globalElements = this.schemaTypeSystem.globalElements();
    for (SchemaGlobalElement schemaGlobalElement : globalElements) {
      muleSchemaGlobalElements.add(new MuleSchemaGlobalElement(schemaGlobalElement));
    }
    return muleSchemaGlobalElements.toArray(new MuleSchemaGlobalElement[0]);
  }

}
