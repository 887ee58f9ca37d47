/*
 * Builds the editor for the HTTP listener host field: a drop-down offering all interfaces or
 * localhost, which also accepts typed values and starts filled with the all-interfaces choice.
 */
package org.mule.tooling.internal.extension.api.generation.http;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.EnumEditor;
import org.mule.tooling.editor.model.element.Option;
import org.mule.tooling.extension.api.IFieldEditorProvider;

public class HttpListenerConfigHostEditorProvider implements IFieldEditorProvider {

  private static final String ALL_INTERFACES_VALUE = "0.0.0.0";
  private static final String ALL_INTERFACES_CAPTION = String.format("All Interfaces [%s] (default)", ALL_INTERFACES_VALUE);
  private static final String LOCALHOST = "localhost";

  @Override
  public BaseChildEditorElement getTemplate() {
    EnumEditor enumEditor = new EnumEditor();
    List<Option> options = new ArrayList<>(2);
    options.add(from(ALL_INTERFACES_CAPTION, ALL_INTERFACES_VALUE));
    options.add(from(LOCALHOST, LOCALHOST));
    // The default is the caption text, not the bare address value.
    enumEditor.setDefaultValue(ALL_INTERFACES_CAPTION);
    // No blank entry is offered, other host names may be typed, and the field is always filled.
    enumEditor.setRemoveEmptyOption(true);
    enumEditor.setAllowsCustom(true);
    enumEditor.setOptions(options);
    enumEditor.setAlwaysFill(true);
    return enumEditor;
  }

  /**
   * Builds one drop-down entry pairing the shown caption with the stored value.
   */
  private Option from(String caption, String value) {
    Option option = new Option();
    option.setCaption(caption);
    option.setValue(value);
    return option;
  }

}
