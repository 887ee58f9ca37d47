/*
 * Shows a modal dialog that lists the given actions as radio buttons, each labelled with its
 * description, and lets the user pick one. createDialogArea builds the buttons and tags each one
 * with its list index. okPressed uses that index to look up the chosen action before closing.
 * Callers read the result through getSelectedAction after the dialog returns.
 */
package org.mule.tooling.dfl.ui.graphical.view2code;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.dfl.ui.graphical.view2code.actions.ITargetAction;

public class ActionChooser extends Dialog {

    /**
     * Set to the first button when the dialog area is built and updated by the listener on each
     * click; it stays null only when the action list is empty.
     */
    private Button selectedRadioButton;
    private List<ITargetAction> actions;
    private ITargetAction selectedAction;

    protected ActionChooser(Shell parentShell, List<ITargetAction> actions) {
      super(parentShell);
      this.actions = actions;
    }

    @Override
    protected void configureShell(Shell newShell) {
      super.configureShell(newShell);
      newShell.setText("Action selection");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
      Composite container = (Composite) super.createDialogArea(parent);

      GridLayoutFactory.fillDefaults().numColumns(1).margins(5, 10).applyTo(container);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

      // A single listener is shared by all buttons and records whichever button fired the event.
      SelectionListener selectionListener = new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent event) {
              selectedRadioButton = (Button) event.widget;
          }
      };

      int index = 0;
      Group group = new Group(container, SWT.SHADOW_IN);
      for(ITargetAction actions : actions) {
          GridLayoutFactory.fillDefaults().applyTo(group);
          GridDataFactory.fillDefaults().grab(true, false).applyTo(group);

          Button radioButton = new Button(group, SWT.RADIO);
          // Stores the button's position so okPressed can map it back to the list entry with the
          // same index; for example, the third button holds 2.
          radioButton.setData(index);
          radioButton.setText(actions.getDescription());
          radioButton.addSelectionListener(selectionListener);
          // Preselects the first action, so OK works without any click.
          if(index == 0) {
              radioButton.setSelection(true);
              selectedRadioButton = radioButton;
          }
          index++;
       }

      return container;
    }

    @Override
    protected void okPressed() {
      // With an empty action list no button exists, so OK reports an error and the dialog stays
      // open.
      if(this.selectedRadioButton == null) {
      MessageDialog.openError(getShell(), "Empty selection", "You need to select one action");
      } else {
          selectedAction = actions.get((Integer) selectedRadioButton.getData());
          super.okPressed();
      }
    }

    /**
     * Returns null until OK is pressed with a selection, so a cancelled dialog yields null.
     */
    public ITargetAction getSelectedAction() {
      return selectedAction;
    }
}
