/*
 * Builds the Studio services preference page, with every field editor bound to the plugin
 * preference store that the initializer fills with defaults. The editors are grouped into
 * configuration, timeouts, life cycle (JVM choice, status and restart buttons), modules cache
 * reset, metadata storage limits and the metadata propagation severity. On OK, the page snapshots
 * the old values, lets the editors store the new ones, and compares them. Changed timeouts are
 * tracked for analytics and reset the restart retry counter; a changed memory size or JVM restarts
 * the services in a background job. The status label is shared by the buttons and the restart job,
 * and job results reach it through the UI thread with a disposal guard.
 */
package org.mule.tooling.client.ui.preferences;

import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;
import org.mule.tooling.client.Activator;
import org.mule.tooling.client.startup.ToolingManager;
import org.mule.tooling.client.utils.ToolingVMHelper;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.jvm.JVMHelper;
import org.mule.tooling.core.jvm.JdtJavaRuntimeResolver;
import org.mule.tooling.core.jvm.MuleRuntimeJavaCompatibilityComputer;
import org.mule.tooling.core.tooling.ToolingCachePathUtils;
import org.mule.tooling.core.utils.StudioFileUtils;
import org.mule.tooling.runtime.controller.MuleControllerException;
import org.osgi.framework.Version;

/**
 * This class represents a preference page that is contributed to the Preferences dialog.
 * Since the one argument constructor for this class is the "GRID" style, the layout of the page is a single-column grid layout.
 */

public class ToolingClientPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

  private static final String STUDIO_SERVICE_NOT_RUNNING = "One or more Studio services are not running";
  private static final String STUDIO_SERVICE_IS_RUNNING = "Studio services are running";
  private static final String RESTARTING_TOOLING_MESSAGE = "Restarting Studio services";
  public static final String CONNECTION_TIMEOUT = "toolingClient.defaultConnectionTimeout";
  public static final String READ_TIMEOUT = "toolingClient.defaultReadTimeout";
  public static final String STARTUP_TIMEOUT = "toolingClient.defaultStartupTimeout";
  public static final String MAX_STARTUP_TIMEOUT = "toolingClient.maxStartupTimeout";
  public static final String MAX_RETRIES = "toolingClient.maxRetries";
  public static final String DYNAMIC_FLOW_REF = "metadataPropagation.flowReference";
  public static final String METADATA_PROPAGATION_ERROR = "Error";
  public static final String METADATA_PROPAGATION_WARNING = "Warning";
  public static final String METADATA_PROPAGATION_INFO = "Info";
  public static final String METADATA_PROPAGATION_IGNORE = "Ignore";

  public static final String MAX_ENTRIES_IN_MEMORY_IN_UNITS = "toolingClient.maxEntriesInMemory";
  public static final String OFF_HEAP_MB = "toolingClient.offHeapSizeInMB";
  public static final String DISK_MB = "toolingClient.diskSizeInMB";
  public static final String INIT_MEMORY = "toolingClient.initMemory";

  /**
   * Created in createFieldEditors and read later by performOk and the listeners, so it is set only
   * once the page controls exist.
   */
  private Label statusLabel;

  public ToolingClientPreferencesPage() {
    super(FieldEditorPreferencePage.GRID); // switch to one-column grid

  }

  @Override
  public void init(IWorkbench workbench) {
    // Using the same store the initializer fills lets every editor show those defaults and
    // "Restore Defaults" return to them.
    setPreferenceStore(Activator.getInstance().getPreferenceStore());
  }

  @Override
  protected void createFieldEditors() {

    Group configurationGroup = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
    configurationGroup.setText("Configuration");
    GridDataFactory.fillDefaults().grab(true, false).applyTo(configurationGroup);

    IntegerFieldEditor memoryEditor =
        new IntegerFieldEditor(INIT_MEMORY, "&Initial memory to be used by Studio services", configurationGroup);
    // Memory outside 256..1024 is rejected by the editor, and the default of 512 lies inside this
    // range.
    memoryEditor.setValidRange(256, 1024);
    addField(memoryEditor);

    IntegerFieldEditor maxRetriesField = new IntegerFieldEditor(MAX_RETRIES, "Max retries for starting Studio services", configurationGroup);
    maxRetriesField.setValidRange(1, Integer.MAX_VALUE);
    addField(maxRetriesField);

    Group timeoutGroup = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
    timeoutGroup.setText("Timeouts configuration");
    GridDataFactory.fillDefaults().grab(true, false).applyTo(timeoutGroup);

    IntegerFieldEditor connectionTimeoutField = new IntegerFieldEditor(CONNECTION_TIMEOUT, "Default Connection Timeout (ms)", timeoutGroup);
    connectionTimeoutField.setValidRange(1, Integer.MAX_VALUE);
    addField(connectionTimeoutField);

    IntegerFieldEditor readTimeoutField = new IntegerFieldEditor(READ_TIMEOUT, "Default Read Timeout (ms)", timeoutGroup);
    readTimeoutField.setValidRange(1, Integer.MAX_VALUE);
    addField(readTimeoutField);

    IntegerFieldEditor startupTimeoutField = new IntegerFieldEditor(STARTUP_TIMEOUT, "Default Startup Timeout (s)", timeoutGroup);
    // The upper bound is read once, when the page is built, from the max startup timeout (default
    // 200), giving a range of 1..200 unless that key has been changed.
    startupTimeoutField.setValidRange(1, getPreferenceStore().getInt(MAX_STARTUP_TIMEOUT));
    addField(startupTimeoutField);

    Group lifeCycleGroup = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
    lifeCycleGroup.setText("Life cycle");
    GridLayoutFactory.fillDefaults().applyTo(lifeCycleGroup);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(lifeCycleGroup);
    // The key matches the one the initializer defaults and performOk compares, so picking another
    // VM here triggers a restart on OK.
    JVMField jvmField = new JVMField("toolingClient.jvm", "Java VM for Studio services", new ToolingVMHelper().getVMInstallsAsNameIDs(), lifeCycleGroup);
    addField(jvmField);

    // The link opens the JDT installed JREs page; {0} is filled with that page's name. The cast
    // requires the page to be hosted in a workbench preference container.
    PreferenceLinkArea jresLink = new PreferenceLinkArea(lifeCycleGroup, SWT.NONE, "org.eclipse.jdt.debug.ui.preferences.VMPreferencePage",
                                                         "See <a>''{0}''</a> to manage Java installations",
                                                         (IWorkbenchPreferenceContainer) getContainer(), null);

    // Spanning two columns keeps the link on its own row beneath the JVM combo's label and
    // control.
    GridDataFactory.fillDefaults().span(2, 1).applyTo(jresLink.getControl());

    Composite composite = new Composite(lifeCycleGroup, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

    GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(composite);

    Button statusButton = new Button(composite, SWT.NONE);

    GridDataFactory.fillDefaults().applyTo(statusButton);
    statusButton.setText("Check status");

    Button restartButton = new Button(composite, SWT.NONE);

    GridDataFactory.fillDefaults().applyTo(restartButton);
    restartButton.setText("Restart Studio services");

    // This single label receives the output of both buttons and of any restart started from
    // performOk.
    statusLabel = new Label(lifeCycleGroup, SWT.NONE);

    GridDataFactory.fillDefaults().span(2, 1).applyTo(statusLabel);

    statusButton.addSelectionListener(new CheckStatusListener(statusLabel));
    restartButton.addSelectionListener(new RestartListener(statusLabel));

    createUICacheSection();
    createMetadataStorageSection();
    createMetadataPropagationErrorsWarningsSection();
  }

  private void createUICacheSection() {
    Group editorsCache = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
    editorsCache.setText("Modules Cache");
    Label description = new Label(editorsCache, SWT.NONE);
    description.setText("This will erase all resources related to the modules.");

    Composite composite = new Composite(editorsCache, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
    Button reset = new Button(composite, SWT.NONE);
    reset.setText("Reset");
    // The handler asks for confirmation first. Only on acceptance does it clear the tooling caches
    // and delete the temp "extractedJar-" directories, and it does both before the workbench
    // restart so the next startup rebuilds the modules.
    reset.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        boolean userAcceptsTerms = MessageDialog
            .openConfirm(Display.getCurrent().getActiveShell(), "Clearing Modules Cache", "This action will automatically restart Anypoint Studio. The next startup will take longer as Studio needs to regenerate modules. Would you like to continue?");
        if (userAcceptsTerms) {
          ToolingCachePathUtils.clearCaches();

          // Remove extractedJars
          StudioFileUtils.deleteDirectoriesFromTempDirectory("extractedJar-");

          // Restart Studio
          PlatformUI.getWorkbench().restart();
        }
      }
    });
    GridDataFactory.fillDefaults().applyTo(reset);

    GridDataFactory.fillDefaults().span(2, 1).applyTo(description);
    GridLayoutFactory.fillDefaults().applyTo(editorsCache);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(editorsCache);
  }

  private void createMetadataStorageSection() {
    Group cacheGroup = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
    cacheGroup.setText("Metadata Storage Cache");

    // Lower bounds of 100 entries, 50 MB and 100 MB. The defaults of 300, 100 and 200 satisfy them
    // and also satisfy performOk's rule that memory stays below disk.
    final IntegerFieldEditor maxInMemoryEntries = new IntegerFieldEditor(MAX_ENTRIES_IN_MEMORY_IN_UNITS, "Max entries to keep in memory", cacheGroup);
    maxInMemoryEntries.setValidRange(100, Integer.MAX_VALUE);
    addField(maxInMemoryEntries);
    final IntegerFieldEditor offHead = new IntegerFieldEditor(OFF_HEAP_MB, "Max Data in Memory (MB)", cacheGroup);
    offHead.setValidRange(50, Integer.MAX_VALUE);
    addField(offHead);
    final IntegerFieldEditor disk = new IntegerFieldEditor(DISK_MB, "Max Data on Disk (MB)", cacheGroup);
    disk.setValidRange(100, Integer.MAX_VALUE);
    addField(disk);


    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(cacheGroup);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(cacheGroup);
  }

  private void createMetadataPropagationErrorsWarningsSection() {
    Group errorWarningGroup = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
    errorWarningGroup.setText("Metadata Propagation Errors/Warnings");

    // Each label equals its value, so the stored string is the displayed text (for example
    // "Warning"), which is also the initializer's default.
    final String[][] namesAndValues = new String[][] {new String[] {METADATA_PROPAGATION_ERROR, METADATA_PROPAGATION_ERROR},
        new String[] {METADATA_PROPAGATION_WARNING, METADATA_PROPAGATION_WARNING},
        new String[] {METADATA_PROPAGATION_INFO, METADATA_PROPAGATION_INFO},
        new String[] {METADATA_PROPAGATION_IGNORE, METADATA_PROPAGATION_IGNORE}};

    final ComboFieldEditor dynamicFlowRef = new ComboFieldEditor(DYNAMIC_FLOW_REF, "Dynamic Flow References", namesAndValues, errorWarningGroup);
    // The store is bound and the current value loaded right away, so the combo shows the saved
    // severity as soon as it is created.
    dynamicFlowRef.setPreferenceStore(getPreferenceStore());
    dynamicFlowRef.load();
    addField(dynamicFlowRef);

    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(errorWarningGroup);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(errorWarningGroup);
  }

  /**
   * The base class sets the column count from the widest field editor; forcing one column here
   * stacks the groups vertically instead of placing them side by side.
   */
  protected void adjustGridLayout() {
    super.adjustGridLayout();
    ((GridLayout) getFieldEditorParent().getLayout()).numColumns = 1;
  }

  @Override
  public boolean performOk() {
    // These are snapshots taken before super.performOk writes the editor values, so the post-save
    // reads below can detect changes.
    int initMemory = getPreferenceStore().getInt(INIT_MEMORY);
    int connectionTimeoutField = getPreferenceStore().getInt(CONNECTION_TIMEOUT);
    int readTimeoutField = getPreferenceStore().getInt(READ_TIMEOUT);
    int startupTimeoutField = getPreferenceStore().getInt(STARTUP_TIMEOUT);
    String initJVM = getPreferenceStore().getString("toolingClient.jvm");

    boolean result = super.performOk();
    int modifiedMemory = getPreferenceStore().getInt(INIT_MEMORY);
    String modifiedJVM = getPreferenceStore().getString("toolingClient.jvm");

    // Each call comes before "|| timeoutChanged" so it always runs and tracks its own field. For
    // example, a changed connection timeout with an unchanged read timeout still yields true, and
    // only one event is sent.
    boolean timeoutChanged = false;
    timeoutChanged = sendTimeoutsConfigurationMetricsIfNecessary(connectionTimeoutField, getPreferenceStore().getInt(CONNECTION_TIMEOUT),
                                                                 CONNECTION_TIMEOUT);
    timeoutChanged = sendTimeoutsConfigurationMetricsIfNecessary(readTimeoutField, getPreferenceStore().getInt(READ_TIMEOUT),
                                                                 READ_TIMEOUT)
        || timeoutChanged;
    timeoutChanged = sendTimeoutsConfigurationMetricsIfNecessary(startupTimeoutField, getPreferenceStore().getInt(STARTUP_TIMEOUT),
                                                                 STARTUP_TIMEOUT)
        || timeoutChanged;

    if (timeoutChanged) {
      // Any timeout change resets the retry count so the services get a fresh set of attempts
      // under the new values.
      ToolingManager.getInstance().restartRetryCounter();
    }

    // The check uses the values just stored. Off-heap 100 with disk 200 passes; 200 with 200
    // fails, shows the error and returns false.
    if (getPreferenceStore().getInt(OFF_HEAP_MB) >= getPreferenceStore().getInt(DISK_MB)) {
      setErrorMessage("Data in memory value has to be lower than data on disk");
      return false;
    } else {
      setErrorMessage(null);
    }


    // Only the memory size or the JVM choice forces a restart; timeout and cache changes do not.
    if (initMemory != modifiedMemory || !initJVM.equals(modifiedJVM)) {
      restartToolingInstance(statusLabel);
    }
    return result;
  }

  /**
   * Returns true and records one analytics event with the preference key and the new value when
   * the two values differ; equal values send nothing.
   */
  private boolean sendTimeoutsConfigurationMetricsIfNecessary(int oldValue, int newValue, String field) {
    if (oldValue != newValue) {
      AnalyticsRecordsFactory.single(Events.TOOLING_INSTANCE_TIMEOUTS_MODIFIED, "field", field, "value", Integer.toString(newValue)).track();
      return true;
    }
    return false;
  }

  /**
   * The label text is set immediately on the calling UI thread, while the restart runs in a
   * user-visible Job off that thread. Afterwards, success refreshes the status and a
   * MuleControllerException is logged and shown; both updates are posted through asyncExec because
   * SWT widgets may only be touched on the UI thread. The job reports OK in either case.
   */
  private static void restartToolingInstance(final Label statusLabel) {
    statusLabel.setText(RESTARTING_TOOLING_MESSAGE);
    Job job = new Job(RESTARTING_TOOLING_MESSAGE) {

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        try {
          ToolingManager.getInstance().restart();
          Display.getDefault().asyncExec(() -> updateMessageLabel(statusLabel, label -> updateStatus(label)));
        } catch (MuleControllerException e) {
          String message = "There was an error initializing tooling instance";
          MuleCorePlugin.logError(message, e);
          Display.getDefault().asyncExec(() -> updateMessageLabel(statusLabel, label -> label.setText(message)));
        }
        return Status.OK_STATUS;
      }
    };
    job.setUser(true);
    job.schedule();
  }

  /**
   * Combo for the services VM. It checks Java compatibility when the selection changes and when
   * the page refreshes its valid state.
   */
  private class JVMField extends ComboFieldEditor {

    public JVMField(String name, String label, String[][] entryNamesAndValues, Composite parent) {
      super(name, label, entryNamesAndValues, parent);
    }

    @Override
    protected void valueChanged(String oldValue, String newValue) {
      if (!Objects.equals(oldValue, newValue)) {
        validateJVM(newValue);
      }
    }

    @Override
    protected void refreshValidState() {
      // This validates the stored id, not the current combo selection.
      validateJVM(getPreferenceStore().getString("toolingClient.jvm"));
    }
  }

  /**
   * An unknown id leaves the page message untouched. Otherwise the VM's version is parsed and
   * checked against the latest server definition: an incompatible result shows a warning built
   * from the required description, and when ifIncompatible reports false the message is cleared.
   */
  private void validateJVM(String jvmId) {
    new JVMHelper().getVMInstall(jvmId).ifPresent(vmInstall -> {
      final JdtJavaRuntimeResolver javaRuntimeResolver = new JdtJavaRuntimeResolver();
      final Version configuredJavaVersion = Version.parseVersion(javaRuntimeResolver.getVersion(vmInstall));
      final MuleRuntimeJavaCompatibilityComputer compatibilityComputer = MuleRuntimeJavaCompatibilityComputer.createReadingExtensions();
      if (!compatibilityComputer.isJavaVersionCompatible(ToolingManager.getLatestServerDefinition(), configuredJavaVersion)
          .ifIncompatible((range, description) -> setMessage("Tooling instance requires " + description, WARNING))) {
        setMessage(null);
      }
    });
  }

  /**
   * The check queries the manager synchronously. When the services run, the instance description
   * is appended directly after the running message.
   */
  private static void updateStatus(Label label) {
    final ToolingManager instance = ToolingManager.getInstance();
    boolean running = instance.isRunning();
    if (running) {
      label.setText(STUDIO_SERVICE_IS_RUNNING + instance.getInstanceDescription());
    } else {
      label.setText(STUDIO_SERVICE_NOT_RUNNING);
    }
  }

  /**
   * The label may already be disposed when a queued asyncExec runs after the page closes, so null
   * or disposed labels are skipped.
   */
  private static void updateMessageLabel(Label messageLabel, UpdateMessage update) {
    if (messageLabel != null && !messageLabel.isDisposed()) {
      update.message(messageLabel);
    }
  }

  private static final class CheckStatusListener extends SelectionAdapter {

    private Label messageLabel;

    public CheckStatusListener(Label messageLabel) {
      this.messageLabel = messageLabel;
    }

    /**
     * Tracks the check, then updateStatus overwrites the "Checking" text within the same UI-thread
     * call.
     */
    public void widgetSelected(SelectionEvent e) {
      AnalyticsRecordsFactory.single(Events.CHECK_TOOLING_INSTANCE_STATUS).track();
      messageLabel.setText("Checking Studio services status...");
      updateStatus(messageLabel);
    }
  }

  private static final class RestartListener extends SelectionAdapter {

    private Label messageLabel;

    public RestartListener(Label messageLabel) {
      this.messageLabel = messageLabel;
    }

    /**
     * The button restart is tagged as coming from "preference" in analytics and then uses the same
     * background restart as performOk.
     */
    public void widgetSelected(SelectionEvent ev) {
      AnalyticsRecordsFactory.single(Events.RESTART_TOOLING_INSTANCE, "from", "preference").track();
      restartToolingInstance(messageLabel);
    }
  }

  /**
   * Callback type for the lambdas passed to updateMessageLabel, so the disposal check sits in one
   * place.
   */
  private interface UpdateMessage {

    void message(Label messageLabel);
  }


}
