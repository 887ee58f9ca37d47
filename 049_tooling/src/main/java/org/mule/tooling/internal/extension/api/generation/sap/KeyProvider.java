/*
 * Supplies an editor template for a key field that acts as a type chooser: a drop-down with a
 * search button that opens a selection dialog and also accepts typed values. The button action,
 * its enablement and the option list come from classes given as fully qualified names, and the
 * options are recalculated whenever config-ref changes.
 */
package org.mule.tooling.internal.extension.api.generation.sap;

import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.EnumEditor;
import org.mule.tooling.extension.api.IFieldEditorProvider;

public class KeyProvider implements IFieldEditorProvider {

  private static final String SEARCH_ICON = "icons/Search-16x16.gif";
  private static final String SEARCH_TOOLTIP = "Search in the list of values";
  /**
   * Class names are passed as text, so the compiler does not check that they exist.
   */
  private static final String BUTTON_ACTION = "org.mule.tooling.ui.modules.core.widgets.SelectOptionAction";
  private static final String BUTTON_ENABLEMENT = "org.mule.tooling.ui.modules.core.widgets.SelectDialogButtonEnablement";
  private static final String CONFIG_REF = "config-ref";
  private static final String METADATA_TYPES_CALCULATOR =
      "org.mule.tooling.ui.modules.core.widgets.editors.MetadataTypesCalculator";

  @Override
  public BaseChildEditorElement getTemplate() {
    EnumEditor template = new EnumEditor();
    template.setButtonTooltip(SEARCH_TOOLTIP);
    template.setButtonClass(BUTTON_ACTION);
    template.setButtonEnablementClass(BUTTON_ENABLEMENT);
    template.setButtonImage(SEARCH_ICON);
    template.setUseSelectionDialog(true);
    template.setAllowsCustom(true);
    template.setClassAttribute(METADATA_TYPES_CALCULATOR);
    template.setDisableButton(false);
    template.setIsTypeChooser(true);
    // Ties refreshing of the options to the config-ref attribute.
    template.setRecalcWhen(CONFIG_REF);
    return template;
  }
}
