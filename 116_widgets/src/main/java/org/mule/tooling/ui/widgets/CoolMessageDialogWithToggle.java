package org.mule.tooling.ui.widgets;

import java.util.LinkedHashMap;

import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog with a toggle whose buttons carry the given ids: open() returns the id of the button pressed.
 * The toggle can be hidden where there is nothing to remember.
 */
public class CoolMessageDialogWithToggle extends MessageDialogWithToggle {

  private boolean toggleHidden;

  public CoolMessageDialogWithToggle(Shell parentShell, String dialogTitle, Image image, String message, int dialogImageType,
                                     String[] dialogButtonLabels, int[] dialogButtonIds, int defaultIndex, String toggleMessage,
                                     boolean toggleState) {
    super(parentShell, dialogTitle, image, message, dialogImageType, buttons(dialogButtonLabels, dialogButtonIds), defaultIndex,
          toggleMessage, toggleState);
  }

  private static LinkedHashMap<String, Integer> buttons(String[] labels, int[] ids) {
    LinkedHashMap<String, Integer> buttons = new LinkedHashMap<>();
    for (int i = 0; i < labels.length; i++) {
      buttons.put(labels[i], ids[i]);
    }
    return buttons;
  }

  public void hideToggle() {
    toggleHidden = true;
  }

  @Override
  protected Button createToggleButton(Composite parent) {
    Button toggle = super.createToggleButton(parent);
    if (toggleHidden) {
      toggle.setVisible(false);
      ((GridData) toggle.getLayoutData()).exclude = true;
    }
    return toggle;
  }
}
