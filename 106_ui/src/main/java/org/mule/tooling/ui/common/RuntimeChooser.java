/*
 * Opens a modal runtime picker as soon as it is constructed and keeps the chosen server definition
 * in a holder. The holder starts with the preferred default runtime, seeds an embedded
 * ServerChooserComponent and is overwritten by that component's updates. The dialog's return code
 * decides whether the holder's value is handed out.
 */
package org.mule.tooling.ui.common;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.ui.common.internal.NaiveStatusHandler;
import org.mule.tooling.ui.preferences.MuleStudioPreference;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;
import org.mule.tooling.utils.ObjectHolder;

public class RuntimeChooser {

  private final ObjectHolder<IServerDefinition> selectedServerDefinition;
  private RuntimeSelectionDialog selectionDialog;
  private String message;

  /**
   * message is assigned before the dialog is built because the dialog's constructor reads it for
   * its title; open blocks until the dialog closes.
   */
  public RuntimeChooser(String message) {
    this.message = message;
    selectedServerDefinition = new ObjectHolder<>();
    selectedServerDefinition.set(new MuleStudioPreference().getDefaultRuntimeSelection());
    selectionDialog = new RuntimeSelectionDialog();
    selectionDialog.open();
  }

  /**
   * Returns null when the dialog was cancelled or closed, even though the holder still has a
   * value.
   */
  public IServerDefinition getSelectedRuntime() {
    return isRuntimeSelected() ? selectedServerDefinition.get() : null;
  }

  public boolean isRuntimeSelected() {
    if (selectionDialog.getReturnCode() == Window.OK) {
      return true;
    }
    return false;
  }

  private final class RuntimeSelectionDialog extends SelectionDialog {

    private RuntimeSelectionDialog() {
      // Display.getCurrent is only non-null on a UI thread, so the chooser must be built there.
      super(Display.getCurrent().getActiveShell());
      setTitle(message);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
      Composite wrapper = new Composite(parent, SWT.NONE);
      GridLayoutFactory.fillDefaults().extendedMargins(2, 2, 10, 0).spacing(0, 0).applyTo(wrapper);
      GridDataFactory.fillDefaults().applyTo(wrapper);

      ServerChooserComponent serverChooserComponent = new ServerChooserComponent("Please select a Runtime");
      serverChooserComponent.createControl(wrapper);
      // The handler that writes back to the holder is installed after this initial selection, so
      // only later changes reach the holder.
      serverChooserComponent.setServerDefinition(selectedServerDefinition.get());
      serverChooserComponent.setStatusHandler(new NaiveStatusHandler() {

        @Override
        public void notifyUpdate(WizardPagePartExtension part, String key, Object value) {
          if (ServerChooserComponent.KEY_SERVER_DEFINITION.equals(key)) {
            selectedServerDefinition.set((IServerDefinition) value);
          }
        }
      });
      return parent;
    }

    @Override
    protected boolean isResizable() {
      return false;
    }

    @Override
    public boolean isHelpAvailable() {
      return false;
    }
  }
}
