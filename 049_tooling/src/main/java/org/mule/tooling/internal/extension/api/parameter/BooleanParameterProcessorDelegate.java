/*
 * Factory whose plain fallback editor is a BooleanEditor carrying the descriptor's common
 * attributes; all special cases are handled by the base class.
 */
package org.mule.tooling.internal.extension.api.parameter;

import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.BooleanEditor;
import org.mule.tooling.extension.api.generation.Context;

public class BooleanParameterProcessorDelegate extends BaseEditorElementFactory {


  @Override
  public BaseChildEditorElement doCreateEditor(FieldDescriptor fieldDescriptor, Context context) {
    BooleanEditor editor = new BooleanEditor();
    setCommonAttributes(editor, fieldDescriptor);
    return editor;
  }

}
