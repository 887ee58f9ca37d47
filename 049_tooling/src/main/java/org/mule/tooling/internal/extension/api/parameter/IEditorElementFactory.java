/*
 * Contract for turning a FieldDescriptor into the editor element for one parameter, given parent
 * and parameter names, the shared generation Context and stereotypes.
 */
package org.mule.tooling.internal.extension.api.parameter;

import java.util.List;

import org.mule.tooling.client.api.extension.model.StereotypeModel;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.extension.api.generation.Context;

public interface IEditorElementFactory {



  /**
   * create editor element for given FieldDescriptor
   */
  BaseChildEditorElement createEditor(String parentName, String parameterName,
                                      FieldDescriptor fieldDescriptor, Context context,
                                      List<StereotypeModel> stereotypes);
}
