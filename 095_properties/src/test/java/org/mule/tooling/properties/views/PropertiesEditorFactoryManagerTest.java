/*
 * Tests which properties editor the manager returns for an edit part. The manager reads its
 * contributions from the extension registry, so managerWith builds it while
 * Platform.getExtensionRegistry is statically mocked; each contribution is a mocked configuration
 * element yielding an editor and a priority. The tests cover the built-in editor for each kind of
 * part, a contributed editor answering first for the parts it handles, and which nested container
 * types the entity editor accepts.
 */
package org.mule.tooling.properties.views;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mule.tooling.messageflow.editpart.CommentEditPart;
import org.mule.tooling.messageflow.editpart.MuleConfigurationEditPart;
import org.mule.tooling.messageflow.editpart.NestedContainerEditPart;
import org.mule.tooling.messageflow.editpart.PatternEditPart;
import org.mule.tooling.messageflow.editpart.SplitterEditPart;
import org.mule.tooling.messageflow.editpart.UnknownEditPart;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.properties.editor.CommentElementPropertiesEditor;
import org.mule.tooling.properties.editor.EntityEditPartPropertiesEditor;
import org.mule.tooling.properties.editor.IPropertiesEditor;
import org.mule.tooling.properties.editor.SplitterEditPartPropertiesEditor;
import org.mule.tooling.properties.editor.UnknownElementPropertiesEditor;

/**
 * The view opens the editor the manager picks for the selected edit part: the contributions to
 * org.mule.tooling.properties.editparteditor first, by priority, then the built-in editors.
 */
class PropertiesEditorFactoryManagerTest {

  /**
   * The static mock closes with the try block, so the manager only sees these contributions if it
   * reads them while being constructed.
   */
  private static PropertiesEditorFactoryManager managerWith(IConfigurationElement... contributions) {
    IExtensionRegistry registry = mock(IExtensionRegistry.class);
    when(registry.getConfigurationElementsFor("org.mule.tooling.properties.editparteditor")).thenReturn(contributions);
    try (MockedStatic<Platform> platform = mockStatic(Platform.class)) {
      platform.when(Platform::getExtensionRegistry).thenReturn(registry);
      return new PropertiesEditorFactoryManager();
    }
  }

  /**
   * The element creates the given editor for its "class" attribute and reports priority as the raw
   * string.
   */
  private static IConfigurationElement contribution(IPropertiesEditor<?> editor, String priority) throws Exception {
    IConfigurationElement element = mock(IConfigurationElement.class);
    when(element.createExecutableExtension("class")).thenReturn(editor);
    when(element.getAttribute("priority")).thenReturn(priority);
    return element;
  }

  @Test
  void eachSelectedElementGetsTheBuiltInEditorOfItsKind() {
    // No contributions, so only built-in editors can answer.
    PropertiesEditorFactoryManager manager = managerWith();

    assertInstanceOf(EntityEditPartPropertiesEditor.class, manager.getFactoryFor(mock(PatternEditPart.class)));
    assertInstanceOf(SplitterEditPartPropertiesEditor.class, manager.getFactoryFor(mock(SplitterEditPart.class)));
    assertInstanceOf(CommentElementPropertiesEditor.class, manager.getFactoryFor(mock(CommentEditPart.class)));
    assertInstanceOf(UnknownElementPropertiesEditor.class, manager.getFactoryFor(mock(UnknownEditPart.class)));
    // the configuration itself has no editor: the view shows its default message
    assertNull(manager.getFactoryFor(mock(MuleConfigurationEditPart.class)));
  }

  @Test
  void aContributedEditorIsAskedBeforeTheBuiltInOnes() throws Exception {
    IPropertiesEditor<?> contributed = mock(IPropertiesEditor.class);
    // The contributed editor claims only pattern edit parts, so a splitter part must still fall
    // through to its built-in editor.
    when(contributed.handles(org.mockito.ArgumentMatchers.any())).thenAnswer(i -> i.getArgument(0) instanceof PatternEditPart);

    PropertiesEditorFactoryManager manager = managerWith(contribution(contributed, "10"));

    assertSame(contributed, manager.getFactoryFor(mock(PatternEditPart.class)));
    assertInstanceOf(SplitterEditPartPropertiesEditor.class, manager.getFactoryFor(mock(SplitterEditPart.class)));
  }

  @Test
  void ofTheNestedContainersOnlyTheErrorHandlerHasAnEditor() {
    // Tested on its own, without going through the manager.
    EntityEditPartPropertiesEditor<?> editor = new EntityEditPartPropertiesEditor<>();

    // The two container types differ only in their last segment: error-handler is accepted and
    // processors is refused.
    assertTrue(editor.handles(nestedContainer("http://www.garletia.org/schema/mule/core/error-handler")));
    assertFalse(editor.handles(nestedContainer("http://www.garletia.org/schema/mule/core/processors")));
  }

  private static NestedContainerEditPart nestedContainer(String type) {
    // The edit part's entity is a container mock whose getType returns the given string.
    NestedContainer container = mock(NestedContainer.class);
    when(container.getType()).thenReturn(type);
    NestedContainerEditPart editPart = mock(NestedContainerEditPart.class);
    when(editPart.getEntity()).thenReturn(container);
    return editPart;
  }
}
