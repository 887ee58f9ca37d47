/*
 * Builds a preference page where the user picks a platform region, or picks Other and types a
 * custom region and a master organization ID. The field editors load from and save to the shared
 * STORE. Choosing Other enables the custom fields and blocks saving while either one is empty. Any
 * combo change sets a flag, so performOk asks for confirmation. Proceed saves, fires the region
 * URL update event and removes stored users. Cancel reloads the stored values.
 */
package org.mule.tooling.core.preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.auth.AuthPlatformHelper;
import org.mule.tooling.core.auth.PlatformRegion;
import org.mule.tooling.core.utils.CoreUtils;

public class RegionPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

  public static final String COMBO_REGION_ID = "org.mule.tooling.core.region";
  public static final String CUSTOM_REGION_ID   = "org.mule.tooling.core.custom.region";
  public static final String CUSTOM_MASTER_ORG_REGION_ID   = "org.mule.tooling.core.custom.master.org";
  private static final String PAGE_TITLE = "Region Settings";
  /**
   * Dialog button labels. Index 0 (Proceed) is the default button and the only result that
   * performOk treats as confirmation.
   */
  private static final String[] LABELS = {"Proceed","Cancel"};

  private ComboFieldEditor regionCombo;
  private StringFieldEditor customRegion;
  private StringFieldEditor customMasterOrg;
  /**
   * Set by the combo listener and reset by performOk, so the warning appears once for each pending
   * change.
   */
  private Boolean addWarningChangedRegion = false;

  /**
   * Instance-scope node that RegionUrlResolver reads the region from (LoginManager.getPreferences); the
   * initializer sets defaults on this same store.
   */
  public static final IPreferenceStore STORE =
          new ScopedPreferenceStore(InstanceScope.INSTANCE, "org.mule.tooling.ui.authentication");

  /**
   * The combo value that turns on the custom fields. It is compared with both stored and newly
   * selected values.
   */
  public final static String OTHER = "Other";

  public RegionPreferences() {
    super(GRID);
  }

  public void init(IWorkbench workbench) {
    // Field editors added later load and store their values through this page store.
    setPreferenceStore(STORE);
    setDescription(PAGE_TITLE);
  }

  @Override
  protected void createFieldEditors() {
    // Each row is {label, value}, and both entries are the same, so the saved value is the
    // displayed text, e.g. "Other".
    String[][] regionOptions = new String[][]{{ PlatformRegion.US.getName(), PlatformRegion.US.getName() },
                                             { PlatformRegion.EU.getName(), PlatformRegion.EU.getName() },
                                             { OTHER, OTHER }};

    regionCombo = new ComboFieldEditor(COMBO_REGION_ID, "Select your region",
            regionOptions, this.getFieldEditorParent());

    // Overrides setEnabled so the label colour follows the enabled state and validity is checked
    // again under the new empty-string rule.
    customRegion = new StringFieldEditor(CUSTOM_REGION_ID, "Custom region", getFieldEditorParent()) {

      @Override
      public void setEnabled(boolean enabled, Composite parent) {
        super.setEnabled(enabled, parent);
        enableCustomLabelText(getLabelControl(), enabled);
        refreshValidState();
      }
    };

    customMasterOrg = new StringFieldEditor(CUSTOM_MASTER_ORG_REGION_ID, "Custom Master Organization ID", getFieldEditorParent()) {

      @Override
      public void setEnabled(boolean enabled, Composite parent) {
        super.setEnabled(enabled, parent);
        enableCustomLabelText(getLabelControl(), enabled);
        refreshValidState();
      }
    };

    // Reads the saved region before the editors load, so the custom fields start enabled only when
    // Other is stored.
    updateCustomRegionFields(this.getPreferenceStore().getString(RegionPreferences.COMBO_REGION_ID).equals(RegionPreferences.OTHER));

    addField(regionCombo);
    addField(customRegion);
    addField(customMasterOrg);
  }

  @Override
  protected void initialize() {
    super.initialize();
    // Runs after super.initialize(), which makes the page the listener of every editor. For the
    // combo, this listener takes that place.
    regionCombo.setPropertyChangeListener(new IPropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent event) {
        // Marks the change so performOk shows the confirmation dialog.
        addWarningChangedRegion = true;
        String selectedRegion = (String) event.getNewValue();
        updateCustomRegionFields(RegionPreferences.OTHER.equals(selectedRegion));
      }
    });
  }

  @Override
  protected void performDefaults() {
    super.performDefaults();
    // The default region set by RegionPreferencesInitializer is not Other, so the custom fields
    // are disabled and may be empty.
    updateCustomRegionFields(false);
  }

  @Override
  public boolean performOk() {
    if(addWarningChangedRegion){
      addWarningChangedRegion = false;
      final Shell activeShell = Display.getDefault().getActiveShell();

      MessageDialog messageDialog = new MessageDialog(activeShell ,"Change region configuration",null,
              "Once the region is changed all the stored users in studio preferences will be deleted",MessageDialog.INFORMATION, LABELS, 0);
      // open() blocks until the dialog closes and returns the index of the button pressed. Any
      // result other than 0 takes the cancel branch.
      int result = messageDialog.open();

      if (result == 0) {
        // Saves first, then notifies listeners and removes users. The save result is returned only
        // after that cleanup.
        boolean performOk = super.performOk();
        MuleCorePlugin.getEventBus().fireEvent(new UpdateRegionServicesUrlsEvent());
        AuthPlatformHelper.instance().removeAllUsers();
        // The users live in secure storage (LoginManager migrated them out of the plain preferences).
        CoreUtils.getLoginManager().removeAllUsers();

        return performOk;
      } else {
        // Puts the stored values back into the editors and returns false, so the page stays open
        // and nothing is saved.
        undoChanges();
        return false;
      }
    }
    else{
      // Resetting here keeps the flag from carrying into a later Apply.
      addWarningChangedRegion = false;
      return super.performOk();
    }
  }

  private void undoChanges() {
    // Reads the last saved values, while the editors still hold the unsaved input.
    String currentRegion = this.getPreferenceStore().getString(RegionPreferences.COMBO_REGION_ID);
    String currentCustomRegion = this.getPreferenceStore().getString(RegionPreferences.CUSTOM_REGION_ID);
    String currentCustomMasterOrg = this.getPreferenceStore().getString(RegionPreferences.CUSTOM_MASTER_ORG_REGION_ID);

    if (currentCustomMasterOrg == null || currentCustomRegion == null || currentRegion == null) {
      this.performDefaults();
    }else {
      this.regionCombo.getPreferenceStore().setValue(RegionPreferences.COMBO_REGION_ID, currentRegion);

      this.customMasterOrg.setStringValue(currentCustomMasterOrg);
      this.customRegion.setStringValue(currentCustomRegion);
    }

    // load() copies store values into each editor and overwrites what was typed.
    this.regionCombo.load();
    this.customMasterOrg.load();
    this.customMasterOrg.load();

    // Brings enablement and page validity back in line with the restored region.
    updateCustomRegionFields(RegionPreferences.OTHER.equals(currentRegion));

  }

  /**
   * With true, both custom fields become required and enabled, and the page is valid only if both
   * already hold text. For example, a filled region with an empty org ID gives invalid. With
   * false, both fields are disabled, may be empty, and the page is valid.
   */
  protected void updateCustomRegionFields(Boolean enable) {
    this.customRegion.setEmptyStringAllowed(!enable);
    this.customMasterOrg.setEmptyStringAllowed(!enable);

    this.customRegion.setEnabled(enable, this.getFieldEditorParent());
    this.customMasterOrg.setEnabled(enable, this.getFieldEditorParent());

    // The setEnabled overrides above have already refreshed field validity. This line sets page
    // validity directly, and the branch below may replace it.
    this.setValid(!enable);

    if (enable) {
      Boolean emptyValues = ((this.customMasterOrg.getStringValue().isEmpty()) || (this.customRegion.getStringValue().isEmpty()));
      this.setValid(!emptyValues);
    }
  }

  /**
   * Grey when disabled and black when enabled. The label's own enabled state is set as well.
   */
  protected void enableCustomLabelText(final Label label, boolean enabled){
    if (!enabled){
      label.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
    }else{
      label.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
    }

    label.setEnabled(enabled);
  }
}
