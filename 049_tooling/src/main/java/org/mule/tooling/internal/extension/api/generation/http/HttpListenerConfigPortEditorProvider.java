/*
 * Supplies the HTTP listener port editor, an integer field that starts at 8081 and is always
 * filled.
 */
package org.mule.tooling.internal.extension.api.generation.http;

import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.IntegerEditor;
import org.mule.tooling.extension.api.IFieldEditorProvider;

public class HttpListenerConfigPortEditorProvider implements IFieldEditorProvider{

  @Override
  public BaseChildEditorElement getTemplate() {
    IntegerEditor integerEditor = new IntegerEditor();
    integerEditor.setDefaultValue(8081);
    integerEditor.setAlwaysFill(true);
    return integerEditor;
  }

}
