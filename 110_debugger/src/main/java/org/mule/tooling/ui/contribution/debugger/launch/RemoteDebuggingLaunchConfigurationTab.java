/*
 * Builds the "Connect" tab for a remote debug connection, editing host, port and suspend and
 * showing the matching Mule launcher arguments in a read-only text box. All three editors share
 * one in-memory store seeded with localhost and 6666. initializeFrom loads configuration
 * attributes into the store and editors, and performApply writes them back along with a
 * mule-remote-debug marker. Edits to port or suspend also rebuild the arguments text before the
 * dialog is refreshed.
 */
package org.mule.tooling.ui.contribution.debugger.launch;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.utils.SilentRunner;

public class RemoteDebuggingLaunchConfigurationTab extends AbstractLaunchConfigurationTab implements IPropertyChangeListener {

  private StringFieldEditor hostFieldEditor;
  private IntegerFieldEditor portFieldEditor;
  private BooleanFieldEditor suspendFieldEditor;
  /**
   * Read-only text holding the launcher arguments, rebuilt by updatePropertiesText.
   */
  private Text properties;

  @Override
  public void createControl(Composite parent) {
    Composite comp = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.verticalSpacing = 0;
    comp.setLayout(layout);

    Group group = new Group(comp, SWT.NONE);
    group.setLayout(new GridLayout(1, false));
    group.setText("Connection Properties:");
    group.setFont(parent.getFont());
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 1;
    group.setLayoutData(gridData);


    Composite connectionPropsComp = new Composite(group, SWT.NONE);
    connectionPropsComp.setLayout(new GridLayout(2, false));
    connectionPropsComp.setFont(parent.getFont());
    GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
    gd2.horizontalSpan = 1;
    connectionPropsComp.setLayoutData(gd2);


    IPreferenceStore prefStore = new PreferenceStore();
    // These defaults let load() show localhost and 6666 before initializeFrom runs.
    prefStore.setDefault("remote-debug-host", "localhost");
    prefStore.setDefault("remote-debug-port", 6666);

    hostFieldEditor = new StringFieldEditor("remote-debug-host", "Host:", connectionPropsComp);
    hostFieldEditor.setPreferenceStore(prefStore);
    hostFieldEditor.load();
    hostFieldEditor.setPropertyChangeListener(this);

    portFieldEditor = new IntegerFieldEditor("remote-debug-port", "Port:", connectionPropsComp);
    portFieldEditor.setPreferenceStore(prefStore);
    portFieldEditor.load();
    portFieldEditor.setPropertyChangeListener(this);


    suspendFieldEditor = new BooleanFieldEditor("remote-debug-suspend", "Suspend:", connectionPropsComp);
    suspendFieldEditor.setPreferenceStore(prefStore);
    suspendFieldEditor.load();
    suspendFieldEditor.setPropertyChangeListener(this);

    WidgetUtils widgetUtils = new WidgetUtils();
    properties = (Text) widgetUtils.createComponentWithLabel(Text.class, connectionPropsComp, "Mule Launcher Arguments", "Copy this properties to your mule launcher.", SWT.BORDER | SWT.READ_ONLY);
    // Replaces the plain listener registered above, since a field editor holds a single listener;
    // port and suspend changes now rebuild the arguments text before the usual dialog refresh.
    // Host gets no such wrapper because the arguments do not include it.
    portFieldEditor.setPropertyChangeListener(event -> {
      updatePropertiesText();
      propertyChange(event);
    });

    suspendFieldEditor.setPropertyChangeListener(event -> {
      updatePropertiesText();
      propertyChange(event);
    });


    setControl(comp);
  }

  /**
   * Writes nothing; initializeFrom supplies localhost, 6666 and false when attributes are missing.
   */
  @Override
  public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {

  }


  @Override
  public void initializeFrom(ILaunchConfiguration config) {
    SilentRunner.run(() -> {

      String host = config.getAttribute("remote-debug-host", "localhost");
      hostFieldEditor.getPreferenceStore().setValue("remote-debug-host", host);
      hostFieldEditor.setStringValue(host);

      int port = config.getAttribute("remote-debug-port", 6666);
      portFieldEditor.getPreferenceStore().setValue("remote-debug-port", port);
      portFieldEditor.setStringValue(Integer.toString(port));

      boolean suspend = config.getAttribute("remote-debug-suspend", false);
      suspendFieldEditor.getPreferenceStore().setValue("remote-debug-suspend", suspend);
      suspendFieldEditor.load();

      // Rebuilds the arguments from the freshly loaded values rather than relying on change events
      // from setStringValue or load.
      updatePropertiesText();

    });
  }

  /**
   * Reads the editors, not the configuration. With suspend unticked and port 6666 the text becomes
   * "-M-Dmule.debug.enable=true -M-Dmule.debug.suspend=false -M-Dmule.debug.port=6666". The port
   * is taken as raw text, so whatever is typed appears even when it is not a valid integer.
   */
  private void updatePropertiesText() {
    properties.setText("-M-Dmule.debug.enable=true -M-Dmule.debug.suspend=" + suspendFieldEditor.getBooleanValue() + " -M-Dmule.debug.port=" + portFieldEditor.getStringValue());
  }

  @Override
  public void performApply(ILaunchConfigurationWorkingCopy config) {
    config.setAttribute("remote-debug-host", hostFieldEditor.getStringValue());
    config.setAttribute("remote-debug-port", portFieldEditor.getIntValue());
    // Marks the configuration as a remote debug one; unlike the other attributes it is constant
    // and initializeFrom never reads it back.
    config.setAttribute("mule-remote-debug", true);
    config.setAttribute("remote-debug-suspend", suspendFieldEditor.getBooleanValue());
  }

  @Override
  public String getName() {
    return "Connect";
  }

  @Override
  public Image getImage() {
    return DebugUITools.getImage(IDebugUIConstants.IMG_LCL_DISCONNECT);
  }

  /**
   * Only refreshes the dialog; host changes arrive here directly, and port and suspend changes
   * arrive through the wrappers set in createControl.
   */
  @Override
  public void propertyChange(PropertyChangeEvent event) {
    this.updateLaunchConfigurationDialog();
  }
}
