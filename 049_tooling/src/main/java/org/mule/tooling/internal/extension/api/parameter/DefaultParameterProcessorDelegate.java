/*
 * Factory whose plain fallback editor is a StringEditor carrying the descriptor's common
 * attributes; all special cases are handled by the base class.
 */
package org.mule.tooling.internal.extension.api.parameter;

import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.StringEditor;
import org.mule.tooling.extension.api.generation.Context;

public class DefaultParameterProcessorDelegate extends BaseEditorElementFactory {


  @Override
  protected BaseChildEditorElement doCreateEditor(FieldDescriptor fieldDescriptor, Context context) {
    StringEditor editor = new StringEditor();
    setCommonAttributes(editor, fieldDescriptor);
    return editor;
  }
}
