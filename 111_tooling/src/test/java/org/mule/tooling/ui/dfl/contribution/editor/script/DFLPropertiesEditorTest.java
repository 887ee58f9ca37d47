/*
 * Checks which nodes the DataWeave properties editor claims. A node counts as a transform only
 * when its entity's type is the ee core transform element, and any argument that is not an edit
 * part is refused.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.jupiter.api.Test;
import org.mule.tooling.messageflow.editpart.PatternEditPart;
import org.mule.tooling.model.messageflow.PatternNode;

class DFLPropertiesEditorTest {

  /**
   * Builds a mocked edit part whose entity reports the given type, so handles sees nothing but
   * that type string.
   */
  private static PatternEditPart node(String type) {
    PatternNode entity = mock(PatternNode.class);
    when(entity.getType()).thenReturn(type);
    PatternEditPart part = mock(PatternEditPart.class);
    when(part.getEntity()).thenReturn(entity);
    return part;
  }

  @Test
  void theMappingEditorEditsTransformMessageComponentsOnly() {
    DFLPropertiesEditor editor = new DFLPropertiesEditor();

    assertTrue(editor.handles(node("http://www.garletia.org/schema/mule/ee/core/transform")));
    assertFalse(editor.handles(node("http://www.garletia.org/schema/mule/core/set-payload")));
    // handles takes any object, so a plain string must be answered with false rather than failing
    // on a cast.
    assertFalse(editor.handles("not an edit part"));
  }
}
