/*
 * Preference page where the user picks one of three connection modes: a platform region, a PCE
 * instance URL or a control-plane URL. Enabling PCE or the control plane disables the region
 * controls and reloads the other mode's checkbox default, so only one mode stays active in the UI.
 * Property listeners set dirty flags that performOk reads to show at most one confirmation dialog
 * before saving. Saving also refreshes the API dependencies preference in the login preferences,
 * probing the PCE instance for a V2 endpoint when PCE is on. URL editors normalize their text to
 * end with a slash and some of them post status events on the event bus when stored.
 */
package org.mule.tooling.ui.preferences;

import java.io.IOException;
import java.net.URI;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.auth.LoginManager;
import org.mule.tooling.core.auth.OnPremStatusChanged;
import org.mule.tooling.core.auth.PlatformRegion;
import org.mule.tooling.core.auth.UpdateRegionServicesUrlsEvent;
import org.mule.tooling.core.net.ConnectionManager;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.EclipseContextHelper;
import org.mule.tooling.ui.authentication.AuthenticationActivator;

public class OnPremPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
  /**
   * Static, so it is resolved when the class loads; init hands it to the page so every field
   * editor reads and writes its keys here.
   */
  private static final IPreferenceStore PREFERENCE_STORE = AuthenticationActivator.getDefault().getPreferenceStore();

  /**
   * Index 0 is "Update"; MessageDialog.open returns the pressed button's index, which is why
   * confirmation is tested as result == 0.
   */
  private final static String[] LABELS = new String[] {"Update", "Cancel"};



  private static final String REGIONS_SETTINGS_LABEL = "Region Settings";
  private static final String ENABLE_ONPREM_DIALOG = "Use a Private Cloud Edition instance";
  private static final String ENABLE_HYPERFORCE_DIALOG = "Use this control plane";
  private static final String ONPREM_URL = "Private Cloud Instance URL";
  private static final String HYPEFORCE_URL = "Anypoint Platform URL";

  /**
   * Dirty flags that performOk uses to decide on a warning dialog; each is cleared before its
   * dialog opens and set again on cancel so a later OK asks again.
   */
  private Boolean addWarningChangedPceUrl = Boolean.FALSE;
  private Boolean addWarningChangedHyperforceUrl = Boolean.FALSE;

  private BooleanFieldEditor enablePceFieldEditor;
  private BooleanFieldEditor enableHyperforceFieldEditor;

  private StringFieldEditor pceUrlFieldEditor;
  private StringFieldEditor hyperforceUrlFieldEditor;

  private ComboFieldEditor regionCombo;
  private StringFieldEditor customRegion;
  private StringFieldEditor customMasterOrg;

  private Boolean addWarningChangedRegion = Boolean.FALSE;
  private Group regionGroup;
  private Group pceSettingsGroup;
  private Group hyperforceSettingsGroup;

  public OnPremPreferencePage() {
    // GRID lays editors out in two columns, which is why each group below spans two cells.
    super(GRID);
  }

  public void init(IWorkbench workbench) {
    setPreferenceStore(PREFERENCE_STORE);
  }

  @Override
  protected void createFieldEditors() {
    regionGroup = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
    regionGroup.setText(REGIONS_SETTINGS_LABEL);
    // Each row is {label, stored value} with both equal, so the stored region is the display name
    // and "Other" is the value checked to enable the custom fields.
    String[][] regionOptions =
        new String[][] {{PlatformRegion.US.getName(), PlatformRegion.US.getName()},
          {PlatformRegion.EU.getName(), PlatformRegion.EU.getName()}, {PlatformRegion.GOV.getName(), PlatformRegion.GOV.getName()},
          {"Other", "Other"}};
    regionCombo = new ComboFieldEditor("org.mule.tooling.core.region", "Select your region", regionOptions, regionGroup);

    // After the usual enable or disable, the label state is set and refreshValidState re-checks
    // the text, so validity follows the empty-string rule that updateCustomRegionFields just set.
    customRegion = new StringFieldEditor("org.mule.tooling.core.custom.region", "Custom region", regionGroup) {
      @Override
      public void setEnabled(boolean enabled, Composite parent) {
        super.setEnabled(enabled, parent);
        enableCustomLabelText(getLabelControl(), enabled);
        refreshValidState();
      }
    };

    customMasterOrg = new StringFieldEditor("org.mule.tooling.core.custom.master.org", "Custom Master Organization ID", regionGroup) {
      @Override
      public void setEnabled(boolean enabled, Composite parent) {
        super.setEnabled(enabled, parent);
        enableCustomLabelText(getLabelControl(), enabled);
        refreshValidState();
      }
    };

    pceSettingsGroup = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
    pceSettingsGroup.setText("PCE Settings");
    enablePceFieldEditor = new BooleanFieldEditor("org.mule.tooling.onprem.enabled", ENABLE_ONPREM_DIALOG, pceSettingsGroup) {

      @Override
      protected void doStore() {
        // The boolean is written first; the event then carries the URL currently in the store,
        // which the URL editor updates right after because it was added later.
        super.doStore();
        MuleCorePlugin.getEventBus().fireEvent(new OnPremStatusChanged(getBooleanValue(), getPreferenceStore().getString("org.mule.tooling.onprem.url")));
      }
    };

    pceUrlFieldEditor = new StringFieldEditor("org.mule.tooling.onprem.url", ONPREM_URL, pceSettingsGroup) {
      @Override
      protected void doStore() {
        // Saves the normalized URL, not the raw text, and the event reads the enabled flag already
        // stored by the checkbox editor added before it.
        String trimmedUrl = getTrimmedUrl(getTextControl());
        getPreferenceStore().setValue(getPreferenceName(), trimmedUrl);
        MuleCorePlugin.getEventBus().fireEvent(new OnPremStatusChanged(getPreferenceStore().getBoolean("org.mule.tooling.onprem.enabled"), trimmedUrl));
      }
    };


    hyperforceSettingsGroup = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
    hyperforceSettingsGroup.setText("Control Plane Settings");
    // Uses the default BooleanFieldEditor store behaviour and posts no event, unlike the PCE
    // checkbox.
    enableHyperforceFieldEditor = new BooleanFieldEditor("org.mule.tooling.hyperforce.enabled", ENABLE_HYPERFORCE_DIALOG, hyperforceSettingsGroup);
    hyperforceUrlFieldEditor = new StringFieldEditor("org.mule.tooling.hyperforce.url", HYPEFORCE_URL, hyperforceSettingsGroup) {
      @Override
      protected void doStore() {
        // Normalized like the PCE URL, but no status event is posted for this mode.
        getPreferenceStore().setValue(getPreferenceName(), getTrimmedUrl(getTextControl()));
      }
    };

    GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(regionGroup);
    GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(pceSettingsGroup);
    GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(hyperforceSettingsGroup);

    // FieldEditorPreferencePage stores editors in the order added, so both checkboxes are saved
    // before the URL editors that read them.
    addField(enablePceFieldEditor);
    addField(enableHyperforceFieldEditor);
    addField(pceUrlFieldEditor);
    addField(hyperforceUrlFieldEditor);
    addField(regionCombo);
    addField(customRegion);
    addField(customMasterOrg);
  }


  @Override
  protected void initialize() {
    // Loads every editor's stored value first; the group states below are then derived from the
    // stored flags, not from editor widgets.
    super.initialize();

    boolean pceEnabled = PREFERENCE_STORE.getBoolean("org.mule.tooling.onprem.enabled");
    boolean hyperforceEnabled = PREFERENCE_STORE.getBoolean("org.mule.tooling.hyperforce.enabled");

    updateGroupsState(pceEnabled,hyperforceEnabled);

    // Replaces the listener that super.initialize installed, so these handlers see the editors'
    // change events instead.
    enablePceFieldEditor.setPropertyChangeListener(new IPropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent event) {
        Boolean newValue = (Boolean) event.getNewValue();
        // Checking sets the warning flag; unchecking clears it, which is harmless because
        // performOk only warns while PCE is enabled.
        addWarningChangedPceUrl = newValue;
        // Passing FALSE for the control plane disables its URL field and resets its text; with PCE
        // on, the region controls are disabled too.
        updateGroupsState(newValue,Boolean.FALSE);
      }
    });

    pceUrlFieldEditor.setPropertyChangeListener(new IPropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent event) {
        // Any change event from the URL editor marks it dirty, even if the text ends up unchanged.
        addWarningChangedPceUrl = Boolean.TRUE;
      }
    });

    regionCombo.setPropertyChangeListener(new IPropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent event) {
        addWarningChangedRegion = Boolean.TRUE;
        String selectedRegion = (String) event.getNewValue();
        // Only "Other" makes the custom fields editable and required; any listed region disables
        // them and leaves the page valid.
        updateCustomRegionFields("Other".equals(selectedRegion));
        // Both flags FALSE: both URL fields are disabled with fixed text and the region controls
        // are enabled.
        updateGroupsState(Boolean.FALSE, Boolean.FALSE);
      }
    });

    enableHyperforceFieldEditor.setPropertyChangeListener(new IPropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent event) {
        Boolean newValue = (Boolean) event.getNewValue();
        addWarningChangedHyperforceUrl = newValue;
        updateGroupsState(Boolean.FALSE, newValue);
      }
    });

    hyperforceUrlFieldEditor.setPropertyChangeListener(new IPropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent event) {
        addWarningChangedHyperforceUrl = Boolean.TRUE;
      }
    });
  }

  private String getTrimmedUrl(Text textControl) {
    String trimmedUrl = textControl.getText().trim();
    int length = trimmedUrl.length();
    if(length != 0){
      char charAt = trimmedUrl.charAt(length - 1);
      if(charAt != '/'){
        trimmedUrl = trimmedUrl + "/";
      }
    }
    return trimmedUrl;
  }

  /**
   * Region controls are enabled only when neither mode is on, e.g. (true, false) disables them and
   * (false, false) enables them.
   */
  private void updateGroupsState(Boolean isPceEnabled, Boolean isHyperforceEnabled) {
    updateFieldEditorsBasedOnSelection(isPceEnabled, isHyperforceEnabled);
    enablePceComponent(isPceEnabled);
    enableHyperforceComponent(isHyperforceEnabled);
    Boolean enableRegion = !isPceEnabled && !isHyperforceEnabled;
    enableRegionControls(enableRegion);
  }

  /**
   * Turning one mode on reloads the other checkbox's default value, which keeps the two modes from
   * both showing as selected.
   */
  private void updateFieldEditorsBasedOnSelection(Boolean isPceEnabled,Boolean isHyperforceEnabled) {
    if(isPceEnabled){
      enableHyperforceFieldEditor.loadDefault();
    }

    if(isHyperforceEnabled){
      enablePceFieldEditor.loadDefault();
    }
  }

  private void enablePceComponent(Boolean value) {
    if (value) {
      // The text set here is what doStore saves on OK, so a disabled field stores the fixed text
      // rather than an earlier URL.
      pceUrlFieldEditor.getTextControl(pceSettingsGroup).setText(getPreferenceStore().getString("org.mule.tooling.onprem.url"));
    } else {
      pceUrlFieldEditor.getTextControl(pceSettingsGroup).setText("https://anypoint.garletia.com/");
    }
    pceUrlFieldEditor.setEnabled(value, pceSettingsGroup);
  }

  private void enableHyperforceComponent(Boolean value) {
    if (value) {
      hyperforceUrlFieldEditor.getTextControl(hyperforceSettingsGroup).setText(getPreferenceStore().getString("org.mule.tooling.hyperforce.url"));
    } else {
      hyperforceUrlFieldEditor.getTextControl(hyperforceSettingsGroup).setText("https://platform.garletia.com/");
    }
    hyperforceUrlFieldEditor.setEnabled(value, hyperforceSettingsGroup);
  }

  private void enableRegionControls(Boolean value) {
    // Disabling the group blocks input to its children; labels are then set explicitly to match.
    regionGroup.setEnabled(value);
    enableCustomLabelText(regionCombo.getLabelControl(regionGroup), value);
    enableCustomLabelText(customRegion.getLabelControl(regionGroup), value);
    enableCustomLabelText(customMasterOrg.getLabelControl(regionGroup), value);
  }

  @Override
  protected void performDefaults() {
    // super.performDefaults reloads every editor's default; the PCE URL is then greyed with fixed
    // text and the custom region fields are disabled, leaving the page valid.
    super.performDefaults();
    enablePceComponent(Boolean.FALSE);
    updateCustomRegionFields(Boolean.FALSE);
  }

  /**
   * Called when the region dialog is cancelled; puts the region editors back to the values last
   * saved in the store.
   */
  private void undoChanges() {

    String currentRegion = getPreferenceStore().getString("org.mule.tooling.core.region");
    String currentCustomRegion = getPreferenceStore().getString("org.mule.tooling.core.custom.region");
    String currentCustomMasterOrg = getPreferenceStore().getString("org.mule.tooling.core.custom.master.org");
    if (currentCustomMasterOrg == null || currentCustomRegion == null || currentRegion == null) {
      performDefaults();
    } else {
      // The region is written to the store and then reloaded into the combo by load below, since
      // the combo offers no direct value setter.
      regionCombo.getPreferenceStore().setValue("org.mule.tooling.core.region", currentRegion);
      customMasterOrg.setStringValue(currentCustomMasterOrg);
      customRegion.setStringValue(currentCustomRegion);
    }

    regionCombo.load();
    customMasterOrg.load();
    customMasterOrg.load();

    // Custom fields become editable again only if the stored region is "Other".
    updateCustomRegionFields("Other".equals(currentRegion));
  }

  protected void updateCustomRegionFields(Boolean enable) {
    // Required only when enabled: custom fields may be empty while disabled.
    customRegion.setEmptyStringAllowed(!enable);
    customMasterOrg.setEmptyStringAllowed(!enable);
    customRegion.setEnabled(enable, regionGroup);
    customMasterOrg.setEnabled(enable, regionGroup);
    // Example: enable true with custom region "x" and an empty master org gives emptyValues true,
    // so the page is invalid and OK is blocked; enable false always leaves the page valid.
    setValid(!enable);
    if (enable) {
      Boolean emptyValues = customMasterOrg.getStringValue().isEmpty() || customRegion.getStringValue().isEmpty();
      setValid(!emptyValues);
    }
  }

  protected void enableCustomLabelText(Label label, boolean enabled) {
    label.setEnabled(enabled);
  }

  @Override
  public boolean performOk() {

    // Read from the editors, not the store, so unsaved checkbox changes count.
    boolean enablePce = enablePceFieldEditor.getBooleanValue();
    boolean enableHyperforce = enableHyperforceFieldEditor.getBooleanValue();
    Shell activeShell = Display.getDefault().getActiveShell();

    // Checks run in priority order and each returns early, so at most one dialog appears per OK;
    // returning false keeps the preference dialog open.
    if(addWarningChangedRegion){
      return performChangeRegionChanges(activeShell);
    }
    if (enablePce && addWarningChangedPceUrl) {
      return performEnablePceInstanceChange(activeShell);
    }
    if (enableHyperforce && addWarningChangedHyperforceUrl) {
      return performEnableHyperforceInstanceChange(activeShell);
    }
    // No dialog needed: refresh the API dependencies flag, then save all editors.
    setEnableApiDependenciesPreference();
    return super.performOk();
  }

  private boolean performEnablePceInstanceChange(Shell activeShell) {
    addWarningChangedPceUrl = Boolean.FALSE;
    MessageDialog messageDialog =
        new MessageDialog(activeShell, "Change Anypoint Platform URL", null,
            "Changing this URL will not change your existing projects settings. If you already have projects created you need to modify your projects POM files to point to this PCE instance URL. Besides, you must login to the Anypoint Platform again.",
            MessageDialog.WARNING, LABELS, 0);
    int result = messageDialog.open();
    if (result == 0) {
      // Runs before super.performOk, so the PCE probe reads the URL from the editor text rather
      // than from the store.
      setEnableApiDependenciesPreference();
      return super.performOk();
    }
    addWarningChangedPceUrl = Boolean.TRUE;
    return false;
  }

  private void setEnableApiDependenciesPreference() {
    boolean pceEnabled = enablePceFieldEditor.getBooleanValue();
    IEclipsePreferences eclipsePreferenceStore = LoginManager.getPreferences();
    // Without PCE the flag is always true; with PCE it depends on the V2 probe.
    if (pceEnabled) {
      boolean enableApiDependenciesManagement;
      try {
        enableApiDependenciesManagement = pceInstanceHasExchangeMavenFacadeV2();
      } catch (IOException e) {
        MuleCorePlugin.logError("It was not possible to connect to PCE endpoint", e);
        // An unreachable instance is treated like a V2 one, so API dependencies stay enabled.
        enableApiDependenciesManagement = true;
      }
      if (enableApiDependenciesManagement) {
        eclipsePreferenceStore.putBoolean("org.mule.tooling.ui.properties.enable.api.dependencies", true);
        // Records which facade version the PCE instance reported, as an analytics event.
        sendExchangeMavenFacadeVersion("V2");
      } else {
        eclipsePreferenceStore.putBoolean("org.mule.tooling.ui.properties.enable.api.dependencies", false);
        sendExchangeMavenFacadeVersion("V1");
      }
    } else {
      eclipsePreferenceStore.putBoolean("org.mule.tooling.ui.properties.enable.api.dependencies", true);
    }
  }

  private void sendExchangeMavenFacadeVersion(String version) {
    AnalyticsRecordsFactory.single(Events.PRIVATE_CLOUD_EDITION_CONFIGURED, "version", version).track();
  }

  private boolean pceInstanceHasExchangeMavenFacadeV2() throws IOException {
    ConnectionManager connectionManager = EclipseContextHelper.getFromStudioContext(ConnectionManager.class);

    // Raw editor text, not the normalized form that doStore saves.
    String activePlatformUrl = pceUrlFieldEditor.getStringValue();

    CloseableHttpClient restClient = connectionManager.createApacheClientForUri(URI.create(activePlatformUrl));
    HttpUriRequest request = RequestBuilder.get().setUri(activePlatformUrl + "/exchange/maven/api/v2/ping").build();

    CloseableHttpResponse response = null;
    // Connection failures surface as IOException to setEnableApiDependenciesPreference, which
    // treats them as V2.
    response = restClient.execute(request);

    // An unauthorized answer still means the V2 endpoint exists
    int responseStatusCode = response.getStatusLine().getStatusCode();
    // Any other status, such as 404 or 500, returns false and selects V1.
    if (responseStatusCode == 401 || responseStatusCode == 200) {
      return true;
    }
    return false;
  }

  private boolean performChangeRegionChanges(Shell activeShell){

    addWarningChangedRegion = Boolean.FALSE;
    MessageDialog regionDialogMessage =
        new MessageDialog(activeShell, "Change region configuration", null,
            "Once the region is changed all the stored users in studio preferences will be deleted",
            MessageDialog.INFORMATION, LABELS, 0);
    int onRegionResult = regionDialogMessage.open();
    if (onRegionResult == 0) {
      setEnableApiDependenciesPreference();
      // Saving happens first, so the new region is already in the store when the URL update event
      // fires and the stored users are removed.
      boolean performOk = super.performOk();
      MuleCorePlugin.getEventBus().fireEvent(new UpdateRegionServicesUrlsEvent());
      CoreUtils.getLoginManager().removeAllUsers();
      return performOk;
    } else {
      addWarningChangedRegion = Boolean.TRUE;
      // Cancel keeps the flag set and reverts the region editors to their stored values instead of
      // saving.
      undoChanges();
    }
    return false;
  }


  private boolean performEnableHyperforceInstanceChange(Shell activeShell) {
    addWarningChangedHyperforceUrl = Boolean.FALSE;
    MessageDialog messageDialog =
        new MessageDialog(activeShell, "Change Anypoint Platform URL", null,
            "Changing this URL will not change your existing projects settings. If you already have projects created you need to modify your projects POM files to point to this Hyperforce instance URL. Besides, you must login to the Anypoint Platform again.",
            MessageDialog.WARNING, LABELS, 0);
    int result = messageDialog.open();
    if (result == 0) {
      setEnableApiDependenciesPreference();
      boolean performOk = super.performOk();
      // Same flow as the PCE change, but saving also removes every user stored by the login
      // manager.
      CoreUtils.getLoginManager().removeAllUsers();
      return performOk;
    }
    addWarningChangedHyperforceUrl = Boolean.TRUE;
    return false;
  }
}
