/*
 * The fixture is an EnumHelper for a "table" field whose provider "tables" depends on the
 * prerequisites "config" and "schema". A mocked editor returns that helper, for a mocked node
 * whose type names a select element. One test builds request keys from property collections and
 * checks a hit and a miss in the shared ValueProviderCache singleton. The other gives the helper a
 * key part and checks which level of a nested answer becomes the enum options.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mule.tooling.client.api.value.Value;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

/**
 * A value provider's answer is cached under the request key that the editor's current values make,
 * and the options shown are the level of the answer that the key parts point at.
 */
class ValueProviderOptionsTest {

  private final EnumHelper helper = new EnumHelper("table", String.class, false, false, Collections.emptyList());
  private final IFieldEditor editor = mock(IFieldEditor.class);
  private final IMessageFlowNode node = mock(IMessageFlowNode.class);

  ValueProviderOptionsTest() {
    helper.setProviderName("tables");
    // The values of these prerequisites are read from the properties into the key, so changing
    // either one gives a different key.
    helper.setPrerequisites(Arrays.asList("config", "schema"));
    when(editor.getHelper()).thenReturn(helper);
    when(node.getType()).thenReturn("http://www.garletia.org/schema/mule/db/select");
  }

  /**
   * A collection holding only the two prerequisite values.
   */
  private static PropertyCollection properties(String config, String schema) {
    PropertyCollection properties = new PropertyCollection();
    properties.addProperty("config", config);
    properties.addProperty("schema", schema);
    return properties;
  }

  @Test
  void sameInputsReuseTheCachedAnswerAndOtherInputsAskAgain() {
    Set<Value> answer = Collections.singleton(new Value("orders", "Orders", "table", Collections.emptySet()));
    ValueProviderKey key = ValueProviderUtils.createValueProviderRequestKey(editor, node, properties("db1", "public"), helper);
    ValueProviderCache.getInstance().put(key, answer);

    ValueProviderKey sameInputs = ValueProviderUtils.createValueProviderRequestKey(editor, node, properties("db1", "public"), helper);
    // assertSame: the cache returns the very set that was stored under an equal key.
    assertSame(answer, ValueProviderCache.getInstance().get(sameInputs));
    assertEquals("tables", sameInputs.getProviderName());

    ValueProviderKey otherSchema = ValueProviderUtils.createValueProviderRequestKey(editor, node, properties("db1", "sales"), helper);
    // Only schema differs ("public" vs "sales"), which is enough for an unequal key and a cache
    // miss.
    assertNull(ValueProviderCache.getInstance().get(otherSchema));
  }

  @Test
  void keyPartsWalkDownTheAnswer() {
    Value orders = new Value("orders", "Orders", "table", Collections.emptySet());
    Value items = new Value("items", "Items", "table", Collections.emptySet());
    // The answer has one top-level value, the schema "public", whose children are the two tables.
    Value publicSchema = new Value("public", "public", "schema", new LinkedHashSet<>(Arrays.asList(orders, items)));
    Set<Value> answer = Collections.singleton(publicSchema);
    // With key part "schema", the schema property's value picks the top-level value with that id,
    // and that value's children become the options.
    helper.setKeyParts(Collections.singletonList("schema"));

    List<EnumOption> options = ValueProviderUtils.generateEnumOptionsList(properties("db1", "public"), helper, answer);
    // The LinkedHashSet keeps orders before items, so the order of the options is checked too.
    assertEquals(Arrays.asList("orders", "items"), options.stream().map(option -> option.value).collect(Collectors.toList()));

    // "sales" matches no top-level value, so the options list is empty.
    assertTrue(ValueProviderUtils.generateEnumOptionsList(properties("db1", "sales"), helper, answer).isEmpty());
  }
}
