/*
 * Builds the launch configuration tab for a Mule debug launch. It edits the debugger port, whether
 * to suspend, a maximum stream consumption size with an unlimited switch, and a maximum payload
 * collection size. createControl lays out three titled groups and binds every field editor to one
 * in-memory PreferenceStore, with this tab as their change listener. initializeFrom copies
 * configuration attributes, or fallback values, into that store and the editors, and performApply
 * writes the editor values back. propertyChange refreshes the dialog on each edit and ties the
 * max-size field to the unlimited checkbox.
 */
package org.mule.tooling.ui.contribution.debugger.launch;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.mule.tooling.utils.SilentRunner;

public class DebugLaunchConfigurationTab extends AbstractLaunchConfigurationTab implements IPropertyChangeListener {

  private IntegerFieldEditor portFieldEditor;
  private BooleanFieldEditor suspendFieldEditor;
  /**
   * Suspend fallback used by initializeFrom when the configuration has no suspend attribute; the
   * no-argument constructor sets it to false.
   */
  private Boolean defaultSuspendValue;
  private IntegerFieldEditor maxConsumptionStreamSize;
  private BooleanFieldEditor unlimitedConsumptionStreamSize;
  /**
   * Kept so propertyChange can pass it to setEnabled, which needs the editor's parent to reach its
   * label and text controls.
   */
  private Composite streamPropsComp;
  private IntegerFieldEditor maxCollectionPayload;

  public DebugLaunchConfigurationTab() {
    this.defaultSuspendValue = false;
  }

  public DebugLaunchConfigurationTab(Boolean defaultSuspendValue) {
    this.defaultSuspendValue = defaultSuspendValue;
  }

  @Override
  public void createControl(Composite parent) {
    Composite comp = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.verticalSpacing = 0;
    comp.setLayout(layout);

    // One store shared by all five editors; it only carries values between initializeFrom and the
    // editors, has no file attached, and this class never saves it.
    IPreferenceStore prefStore = new PreferenceStore();

    Composite connectionPropsComp = createComposite(parent, comp, "Connection Properties:");

    portFieldEditor = new IntegerFieldEditor("remote-debug-port", "Debugger Port:", connectionPropsComp);
    initialize(portFieldEditor, prefStore);

    suspendFieldEditor = new BooleanFieldEditor("remote-debug-suspend", "Suspend", connectionPropsComp);
    initialize(suspendFieldEditor, prefStore);

    streamPropsComp = createComposite(parent, comp, "Debugger Maximum Consumption Stream Properties:");

    maxConsumptionStreamSize = new IntegerFieldEditor("remote-debug-max-stream-size", "Max Size (in MB):", streamPropsComp);
    initialize(maxConsumptionStreamSize, prefStore);


    unlimitedConsumptionStreamSize = new BooleanFieldEditor("remote-debug-unlimited-stream-size", "Unlimited Size", streamPropsComp);
    initialize(unlimitedConsumptionStreamSize, prefStore);


    Composite payloadCollectionProps = createComposite(parent, comp, "Debugger Maximum Payload Collection Size:");
    maxCollectionPayload = new IntegerFieldEditor("mule.debug.payload.max.collection.size", "Maximum Amount Allowed:", payloadCollectionProps);
    initialize(maxCollectionPayload, prefStore);

    setControl(comp);
  }

  /**
   * Builds a titled group that fills the tab width, with an inner two-column composite so each
   * editor's label and input sit side by side. The parent only supplies the font, and the inner
   * composite is returned as the editors' parent.
   */
  private Composite createComposite(Composite parent, Composite comp, String name) {
    Group g = new Group(comp, SWT.NONE);
    g.setLayout(new GridLayout(1, false));
    g.setText(name);
    g.setFont(parent.getFont());
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 1;
    g.setLayoutData(gd);

    Composite connectionPropsComp = new Composite(g, SWT.NONE);
    connectionPropsComp.setLayout(new GridLayout(2, false));
    connectionPropsComp.setFont(parent.getFont());
    GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
    gd2.horizontalSpan = 1;
    connectionPropsComp.setLayoutData(gd2);
    return connectionPropsComp;
  }

  /**
   * The store must be set before load(), which reads the editor's starting value from it.
   */
  private void initialize(FieldEditor fe, IPreferenceStore prefStore) {
    fe.setPreferenceStore(prefStore);
    fe.load();
    fe.setPropertyChangeListener(this);
  }


  /**
   * Writes nothing; the defaults live in the fallback arguments of initializeFrom.
   */
  @Override
  public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {

  }

  @Override
  public void initializeFrom(ILaunchConfiguration config) {
    SilentRunner.run(() -> {

      // A configuration without a port yields 6666, which goes into the store and shows as "6666".
      // Integer editors get their text set directly, while the boolean editor below is refreshed
      // from the store by load().
      int port = config.getAttribute("remote-debug-port", 6666);
      portFieldEditor.getPreferenceStore().setValue("remote-debug-port", port);
      portFieldEditor.setStringValue(Integer.toString(port));

      int maxSize = config.getAttribute("remote-debug-max-stream-size", 2);
      maxConsumptionStreamSize.getPreferenceStore().setValue("remote-debug-max-stream-size", maxSize);
      maxConsumptionStreamSize.setStringValue(Integer.toString(maxSize));

      boolean suspend = config.getAttribute("remote-debug-suspend", defaultSuspendValue);
      suspendFieldEditor.getPreferenceStore().setValue("remote-debug-suspend", suspend);
      suspendFieldEditor.load();

      int maxCollectionSize = config.getAttribute("mule.debug.payload.max.collection.size", 100);
      maxCollectionPayload.getPreferenceStore().setValue("mule.debug.payload.max.collection.size", maxCollectionSize);
      maxCollectionPayload.setStringValue(Integer.toString(maxCollectionSize));

    });
  }

  @Override
  public void performApply(ILaunchConfigurationWorkingCopy config) {
    // getIntValue parses the current text, so when the unlimited box is ticked the saved max
    // stream size is -1.
    config.setAttribute("remote-debug-port", portFieldEditor.getIntValue());
    config.setAttribute("remote-debug-max-stream-size", maxConsumptionStreamSize.getIntValue());
    config.setAttribute("remote-debug-suspend", suspendFieldEditor.getBooleanValue());
    config.setAttribute("mule.debug.payload.max.collection.size", maxCollectionPayload.getIntValue());
  }

  @Override
  public String getName() {
    return " Mule Debugger";
  }

  @Override
  public Image getImage() {
    return DebugUITools.getImage(IDebugUIConstants.IMG_OBJS_LAUNCH_DEBUG);
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    // Runs for every editor change, so the dialog refreshes its buttons and messages before the
    // checkbox handling below.
    this.updateLaunchConfigurationDialog();

    // Only the unlimited checkbox affects another field. Ticking it puts -1 in the max size and
    // disables that field; unticking restores 2, the same value initializeFrom uses when none is
    // stored, and enables it again.
    if (unlimitedConsumptionStreamSize.equals(event.getSource())) {
      boolean unlimitedSize = (Boolean) event.getNewValue();
      if (unlimitedSize) {
        maxConsumptionStreamSize.setStringValue(Integer.toString(-1));
        maxConsumptionStreamSize.setEnabled(false, streamPropsComp);
      } else {
        maxConsumptionStreamSize.setStringValue(Integer.toString(2));
        maxConsumptionStreamSize.setEnabled(true, streamPropsComp);
      }
    }
  }
}
