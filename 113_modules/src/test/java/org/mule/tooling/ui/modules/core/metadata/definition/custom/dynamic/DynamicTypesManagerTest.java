package org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.DynamicObject;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.ElementDynamicObject;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.ElementListDynamicObject;

/**
 * The map editor reopens a saved map: each field's type, saved as the editor saves it (a number with the offered
 * type's annotation) and wrapped as the tree presenter wraps it, finds its entry among the types the editor offers.
 */
class DynamicTypesManagerTest {

  @Test
  void aSavedFieldFindsTheEntryOfItsType() {
    DynamicTypesManager manager = DynamicTypesManager.newInstance();

    for (String number : new String[] {"long", "integer"}) {
      DynamicObject offered = manager.getType(number).getModel();
      DynamicObject saved = new DynamicObject(new BaseTypeBuilder(MetadataFormat.JAVA).numberType()
          .with(offered.getType().getAnnotation(TypeAnnotation.class).get()).build());
      assertEquals(number, manager.getTypeFromParameterType(saved).getId());
    }
    assertEquals("element", manager.getTypeFromParameterType(new ElementDynamicObject()).getId());
    assertEquals("lostofelement", manager.getTypeFromParameterType(new ElementListDynamicObject()).getId());
  }
}
