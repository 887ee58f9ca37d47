/*
 * Lets the user pick an enum value from a filtered selection dialog and writes the choice back
 * into the enum editor.
 */
package org.mule.tooling.ui.modules.core.widgets;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.mule.tooling.ui.modules.core.widgets.editors.EnumFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.IDialogAction;

public class SelectOptionAction implements IDialogAction {

  @Override
  public void click(IFieldEditor editor, AttributesPropertyPage page) {
    // Only an EnumFieldEditor works here; any other editor makes this cast throw
    // ClassCastException.
    EnumFieldEditor enumEditor = (EnumFieldEditor) editor;
    List<EnumOption> input = enumEditor.calcOptions();
    final FilteredOptionsSelectionDialog dialog = new FilteredOptionsSelectionDialog(page.getParent().getShell(), input);
    dialog.setBlockOnOpen(true);
    // The dialog blocks until it is closed, and on cancel the editor keeps its value.
    if (dialog.open() == Window.OK) {
      EnumOption selectedOption = dialog.getSelectedOption();
      enumEditor.setSelection(selectedOption.value, Arrays.asList(selectedOption));
    }
  }

}
