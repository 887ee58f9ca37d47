/*
 * Preference page for Mule module update notifications, backed by MavenUIPlugin's preference
 * store. createFieldEditors builds one group holding a master checkbox, two trigger checkboxes, a
 * delay field nested under the time-elapsed trigger, a read-only last-check date and a sort-order
 * radio group. initialize and propertyChange keep the nested editors enabled only while their
 * parent checkboxes are checked. performOk compares the stored values, which are still the old
 * ones because super.performOk runs last, with the editor values. From that it schedules, cancels
 * or reschedules the periodic check job and records an analytics event when the triggers change.
 */
package org.mule.tooling.maven.ui.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.utils.JobUtils;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.ui.command.MuleDependenciesUpdatesChecker;
import org.mule.tooling.maven.ui.utils.MavenUiUtils;

public class NotificationsPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

  /**
   * These composites are kept because FieldEditor.setEnabled needs the exact parent each editor
   * was created in.
   */
  private Composite muleModulesUpdatesTriggersComposite;
  private Composite muleModulesUpdatesDelayComposite;
  /**
   * The editors are kept as fields so that the enablement logic and performOk can read their
   * current, unsaved values.
   */
  private BooleanFieldEditor muleModulesUpdatesNotificationsEnabled;
  private BooleanFieldEditor muleModulesUpdatesCheckAtStartupEnabled;
  private BooleanFieldEditor muleModulesUpdatesCheckAfterTimeElapsedEnabled;
  private IntegerFieldEditor muleModulesUpdatesDelayBetweenChecks;
  private StringFieldEditor muleModulesUpdatesLastCheck;

  public NotificationsPreferencePage() {
    super(GRID);
  }

  @Override
  public void init(IWorkbench workbench) {
    // Field editors load from and store to this store. The workbench calls init before the page
    // controls are created, so the store is set in time.
    setPreferenceStore(MavenUIPlugin.getDefault().getPreferenceStore());
  }

  @Override
  protected void createFieldEditors() {
    createMuleModulesUpdatesGroup();
  }

  @Override
  protected void initialize() {
    // super.initialize loads the stored values into the editors first, so the enablement computed
    // next reflects the saved state.
    super.initialize();

    enableOrDisableUpdatesNotificationsPreferences();
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    super.propertyChange(event);

    // super.propertyChange runs first so page validity stays current. After that, only VALUE
    // changes from the master or time-elapsed checkbox change enablement, because no other editor
    // controls another.
    if (event.getProperty().equals(FieldEditor.VALUE)
        && (event.getSource().equals(muleModulesUpdatesNotificationsEnabled)
            || event.getSource().equals(muleModulesUpdatesCheckAfterTimeElapsedEnabled))) {
      enableOrDisableUpdatesNotificationsPreferences();
    }
  }

  private void createMuleModulesUpdatesGroup() {
    Group muleModulesUpdatesGroup = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
    muleModulesUpdatesGroup.setText("Mule Modules Updates");
    // span(2, 1) lets the group take both columns of the page's grid.
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).span(2, 1).applyTo(muleModulesUpdatesGroup);

    muleModulesUpdatesNotificationsEnabled =
        new BooleanFieldEditor(NotificationsPreferences.ENABLE_MULE_MODULES_UPDATES_NOTIFICATIONS, "Enable notifications",
                               muleModulesUpdatesGroup);
    addField(muleModulesUpdatesNotificationsEnabled);

    createTriggersPreferences(muleModulesUpdatesGroup);
    createLastCheckDate(muleModulesUpdatesGroup);
    createSortByPreference(muleModulesUpdatesGroup);

    // The layout is generated only after all editors exist, giving the group two columns. Children
    // already given layout data through applyTo keep it.
    GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(2).generateLayout(muleModulesUpdatesGroup);
  }

  private void createTriggersPreferences(Group parentGroup) {
    muleModulesUpdatesTriggersComposite = new Composite(parentGroup, SWT.NONE);
    // The 15-pixel indent marks the triggers as subordinate to the master checkbox. The delay
    // composite below nests a further 30 pixels in.
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).span(2, 1).indent(15, 0)
        .applyTo(muleModulesUpdatesTriggersComposite);

    muleModulesUpdatesCheckAtStartupEnabled =
        new BooleanFieldEditor(NotificationsPreferences.ENABLE_MULE_MODULES_UPDATES_CHECK_AT_STARTUP,
                               "Check for updates at startup", muleModulesUpdatesTriggersComposite);
    addField(muleModulesUpdatesCheckAtStartupEnabled);

    muleModulesUpdatesCheckAfterTimeElapsedEnabled =
        new BooleanFieldEditor(NotificationsPreferences.ENABLE_MULE_MODULES_UPDATES_CHECK_AFTER_TIME_ELAPSED,
                               "Check for updates after time elapsed", muleModulesUpdatesTriggersComposite);
    addField(muleModulesUpdatesCheckAfterTimeElapsedEnabled);

    muleModulesUpdatesDelayComposite = new Composite(muleModulesUpdatesTriggersComposite, SWT.NONE);
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).span(2, 1).indent(30, 0)
        .applyTo(muleModulesUpdatesDelayComposite);

    muleModulesUpdatesDelayBetweenChecks =
        new IntegerFieldEditor(NotificationsPreferences.DELAY_BETWEEN_CHECKS, "Time between checks for updates (1-30 days)",
                               muleModulesUpdatesDelayComposite);
    // A value outside 1 to 30 days makes the editor invalid, which marks the page invalid and
    // blocks OK.
    muleModulesUpdatesDelayBetweenChecks.setValidRange(1, 30);
    addField(muleModulesUpdatesDelayBetweenChecks);
  }

  private void createLastCheckDate(Group parentGroup) {
    muleModulesUpdatesLastCheck = new StringFieldEditor(NotificationsPreferences.LAST_CHECK_FOR_UPDATES, "Latest check",
                                                        parentGroup);
    // The text control is disabled, so the date is shown but cannot be edited. It is still an
    // added field, so it takes part in load, store and defaults.
    muleModulesUpdatesLastCheck.getTextControl(parentGroup).setEnabled(false);
    addField(muleModulesUpdatesLastCheck);
  }

  private void createSortByPreference(Group parentGroup) {
    // Two columns of label/value pairs. The stored values match
    // NotificationsPreferences.ORDER_BY_PROJECT and ORDER_BY_MODULE, and the final true wraps the
    // buttons in a group.
    RadioGroupFieldEditor muleModulesUpdatesDialogSortBy = new RadioGroupFieldEditor(NotificationsPreferences.UPDATES_DIALOG_SORT_BY,
                                                                                     "Order the Manage Modules dialog by", 2,
                                                                                     new String[][] {
                                                                                         {"Projects", "byProject"},
                                                                                         {"Modules", "byModule"}},
                                                                                     parentGroup, true);
    addField(muleModulesUpdatesDialogSortBy);
  }

  /**
   * The two trigger checkboxes follow the master checkbox. The delay field needs both the master
   * and the time-elapsed checkbox. With the master on and time-elapsed off, both triggers are
   * editable and the delay is greyed out.
   */
  private void enableOrDisableUpdatesNotificationsPreferences() {
    muleModulesUpdatesCheckAtStartupEnabled.setEnabled(muleModulesUpdatesNotificationsEnabled.getBooleanValue(),
                                                       muleModulesUpdatesTriggersComposite);
    muleModulesUpdatesCheckAfterTimeElapsedEnabled.setEnabled(muleModulesUpdatesNotificationsEnabled.getBooleanValue(),
                                                              muleModulesUpdatesTriggersComposite);
    muleModulesUpdatesDelayBetweenChecks
        .setEnabled(muleModulesUpdatesNotificationsEnabled.getBooleanValue()
            && muleModulesUpdatesCheckAfterTimeElapsedEnabled.getBooleanValue(), muleModulesUpdatesDelayComposite);
  }

  /**
   * True only when the master and time-elapsed checkboxes are both checked in the editors, which
   * may not be saved yet.
   */
  private boolean shouldCheckAfterTimeElapsed() {
    if (muleModulesUpdatesNotificationsEnabled.getBooleanValue()
        && muleModulesUpdatesCheckAfterTimeElapsedEnabled.getBooleanValue())
      return true;
    else
      return false;
  }

  @Override
  public boolean performOk() {
    // Must run before super.performOk stores the editors, because the NotificationsPreferences
    // getters must still return the old saved values for the comparison.
    reviewPeriodicJobState();

    if (triggersChanged()) {
      AnalyticsRecordsFactory.single(Events.MULE_MODULES_UPDATES_NOTIFICATION_TRIGGERS_ENABLED)
          .addMetadata("enabledTriggers", determineState()).track();
    }
    return super.performOk();
  }

  /**
   * If the master or time-elapsed checkbox was toggled, a new MuleDependenciesUpdatesChecker is
   * scheduled when both are now on; otherwise the job is cancelled. If only the delay changed
   * while checking is active, the job is rescheduled, for example from 3 to 7 days using
   * computeDelay(7). The same job name string is used for cancel and reschedule.
   */
  private void reviewPeriodicJobState() {
    boolean oldNotificationsEnabled = NotificationsPreferences.areNotificationsEnabled();
    boolean newNotificationsEnabled = muleModulesUpdatesNotificationsEnabled.getBooleanValue();
    boolean oldCheckAfterDelayEnabled = NotificationsPreferences.isCheckAfterTimeElapsedEnabled();
    boolean newCheckAfterDelayEnabled = muleModulesUpdatesCheckAfterTimeElapsedEnabled.getBooleanValue();
    int oldDelay = NotificationsPreferences.daysUntilNextCheckForUpdates();
    int newDelay = muleModulesUpdatesDelayBetweenChecks.getIntValue();

    if (oldNotificationsEnabled != newNotificationsEnabled) {
      if (shouldCheckAfterTimeElapsed())
        new MuleDependenciesUpdatesChecker().schedule(MavenUiUtils.computeDelay(newDelay));
      else
        JobUtils.cancelJob("Periodic Mule Modules updates check");
    } else if (oldCheckAfterDelayEnabled != newCheckAfterDelayEnabled) {
      if (shouldCheckAfterTimeElapsed())
        new MuleDependenciesUpdatesChecker().schedule(MavenUiUtils.computeDelay(newDelay));
      else
        JobUtils.cancelJob("Periodic Mule Modules updates check");
    } else if (oldDelay != newDelay && shouldCheckAfterTimeElapsed())
      JobUtils.rescheduleJob("Periodic Mule Modules updates check", MavenUiUtils.computeDelay(newDelay));
  }

  /**
   * Returns true when the effective set of triggers changed. If the master was toggled, the answer
   * is true when the side that is enabled had a trigger on. Turning the master off while
   * check-at-startup was on gives true; turning it off with both triggers off gives false. If the
   * master did not change, only a trigger change while the master is on counts.
   */
  private boolean triggersChanged() {
    boolean oldNotificationsEnabled = NotificationsPreferences.areNotificationsEnabled();
    boolean newNotificationsEnabled = muleModulesUpdatesNotificationsEnabled.getBooleanValue();
    boolean oldCheckAtStartupEnabled = NotificationsPreferences.isCheckAtStartupEnabled();
    boolean newCheckAtStartupEnabled = muleModulesUpdatesCheckAtStartupEnabled.getBooleanValue();
    boolean oldCheckAfterDelayEnabled = NotificationsPreferences.isCheckAfterTimeElapsedEnabled();
    boolean newCheckAfterDelayEnabled = muleModulesUpdatesCheckAfterTimeElapsedEnabled.getBooleanValue();

    if (oldNotificationsEnabled != newNotificationsEnabled)
      return newNotificationsEnabled ? (newCheckAtStartupEnabled || newCheckAfterDelayEnabled)
          : (oldCheckAtStartupEnabled || oldCheckAfterDelayEnabled);
    else if (newNotificationsEnabled
        && (oldCheckAtStartupEnabled != newCheckAtStartupEnabled || oldCheckAfterDelayEnabled != newCheckAfterDelayEnabled))
      return true;

    return false;
  }

  /**
   * Turns the current editor values into the analytics label. A master checkbox that is off, or
   * both triggers off, both give "all-disabled".
   */
  private String determineState() {
    boolean notificationsEnabled = muleModulesUpdatesNotificationsEnabled.getBooleanValue();
    boolean checkAtStartupEnabled = muleModulesUpdatesCheckAtStartupEnabled.getBooleanValue();
    boolean checkAfterDelayEnabled = muleModulesUpdatesCheckAfterTimeElapsedEnabled.getBooleanValue();

    if (notificationsEnabled) {
      if (checkAtStartupEnabled && checkAfterDelayEnabled)
        return "all-enabled";
      else if (checkAtStartupEnabled)
        return "only-at-startup-enabled";
      else if (checkAfterDelayEnabled)
        return "only-after-time-elapsed-enabled";
    }
    return "all-disabled";
  }

  @Override
  protected void performDefaults() {
    // The last-check date is recorded data, not a setting. It is saved before
    // super.performDefaults and put back afterwards, so Restore Defaults does not replace it with
    // the placeholder.
    String lastCheckValue = muleModulesUpdatesLastCheck.getStringValue();
    super.performDefaults();
    muleModulesUpdatesLastCheck.setStringValue(lastCheckValue);
  }

}
