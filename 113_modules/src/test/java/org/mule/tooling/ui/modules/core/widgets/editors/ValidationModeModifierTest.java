/*
 * Each check mocks an editor whose helper differs only by its id. It asks
 * ValidationI18nValueModifier.getModifiedValue what value to load, given the element's properties
 * and the editor's current value. The three radio ids get "true" or "false" depending on whether
 * the reference property or a nested i18n collection is present. Any other id gets its value back
 * unchanged.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.jupiter.api.Test;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

/**
 * The radio booleans that say how a validation's i18n is given load the choice the element
 * already makes: none, a reference to a global configuration, or a nested one.
 */
class ValidationModeModifierTest {

  private final ValidationI18nValueModifier modifier = new ValidationI18nValueModifier();

  private String loaded(String editorId, PropertyCollectionMap properties, String value) {
    IFieldEditor editor = mock(IFieldEditor.class);
    // Only the id varies between editors; the Boolean type and the false flag are the same for
    // all.
    when(editor.getHelper()).thenReturn(new AttributeHelper(editorId, Boolean.class, false));
    return modifier.getModifiedValue(editor, null, properties, value);
  }

  @Test
  void theRadioOfTheElementsChoiceIsSelected() {
    PropertyCollectionMap none = new PropertyCollectionMap();
    // With neither a reference nor a nested collection, i18nNone alone is selected.
    assertEquals("true", loaded("i18nNone", none, ""));
    assertEquals("false", loaded("i18nGlobalRef", none, ""));

    PropertyCollectionMap reference = new PropertyCollectionMap();
    reference.addProperty(ValidationI18nValueModifier.I18N_REFERENCE_PROPERTY_ID, "messages");
    assertEquals("true", loaded("i18nGlobalRef", reference, ""));
    assertEquals("false", loaded("i18nNone", reference, ""));

    // A nested collection under the prefix plus "0" is added to a map that already holds a
    // reference. i18nNested is then selected and i18nGlobalRef is not, so the nested form outranks
    // the reference.
    reference.addPropertyCollection(ValidationI18nValueModifier.I18N_ID_PREFIX + "0", new PropertyCollectionMap());
    assertEquals("true", loaded("i18nNested", reference, ""));
    assertEquals("false", loaded("i18nGlobalRef", reference, ""));
  }

  @Test
  void otherEditorsKeepTheirValue() {
    // "locale" is not one of the radio ids, so the current value "kept" passes through.
    assertEquals("kept", loaded("locale", new PropertyCollectionMap(), "kept"));
  }
}
