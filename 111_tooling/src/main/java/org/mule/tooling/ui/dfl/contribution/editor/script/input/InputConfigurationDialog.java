/*
 * Shows a title-area dialog that hosts a module-supplied configuration viewer. When a
 * configuration already exists, the dialog area seeds the viewer with its reader properties. An
 * extra Restore Defaults button resets the viewer without closing the dialog. On OK the viewer's
 * properties are captured so callers can read them through getConfiguration after open returns OK.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import com.google.common.base.Optional;

import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.dfl.ui.module.IInputConfigurationViewer;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.InputConfiguration;

public class InputConfigurationDialog extends TitleAreaDialog
{

  /**
   * This custom button id must differ from the standard OK and Cancel ids so that buttonPressed
   * can tell it apart.
   */
  private static final int RESTORE_DEFAULTS_ID = 99;
  /**
   * Stays null unless OK was pressed; after Cancel it is still null.
   */
  private Map<String, String> configuration;

  private IInputConfigurationViewer inputConfigurationViewer;

  private Optional<InputConfiguration> currentInputConfiguration;

  public InputConfigurationDialog(IInputConfigurationViewer inputConfigurationViewer, Optional<InputConfiguration> currentInputConfiguration)
  {
    super(Display.getCurrent().getActiveShell());
    this.inputConfigurationViewer = inputConfigurationViewer;
    this.currentInputConfiguration = currentInputConfiguration;
  }

  public void create()
  {
    super.create();
    this.setHelpAvailable(false);
    setTitle("Reader configuration");
    setMessage("Each reader has different properties", IMessageProvider.INFORMATION);
  }

  protected Control createDialogArea(Composite parent)
  {
    Composite area = (Composite) super.createDialogArea(parent);
    inputConfigurationViewer.createControl(area);
    // When nothing is stored yet, the viewer keeps its own initial values.
    if (currentInputConfiguration.isPresent())
    {
      inputConfigurationViewer.initialize(currentInputConfiguration.get().getReaderProperties());
    }
    return area;
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    super.createButtonsForButtonBar(parent);
    createButton(parent, RESTORE_DEFAULTS_ID, "Restore Defaults", false);
  }
  
  @Override
  protected void buttonPressed(int buttonId)
  {
    // The base class handles OK and Cancel; for the custom id it closes nothing, so defaults are
    // restored while the dialog stays open.
    super.buttonPressed(buttonId);
    if (buttonId == RESTORE_DEFAULTS_ID)
    {
      inputConfigurationViewer.restoreDefaults();
    }
  }

  @Override
  protected void okPressed()
  {
    // Properties are read before super.okPressed closes the dialog, while the viewer's widgets
    // still exist.
    configuration = inputConfigurationViewer.getProperties();
    super.okPressed();
  }

  public Map<String, String> getConfiguration()
  {
    return configuration;
  }

}
