/*
 * Preference page for choosing the default Mule runtime and for turning on FIPS support with a
 * chosen mode. createContents builds the runtime chooser, whose status handler records the user's
 * pick, then the FIPS checkbox and mode combo; the checkbox toggles the combo. Nothing is written
 * until performOk, which saves the picked runtime's ID, the checkbox value and the mode string.
 * performDefaults resets only the FIPS controls.
 */
package org.mule.tooling.ui.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.common.ServerChooserComponent;
import org.mule.tooling.ui.common.internal.NaiveStatusHandler;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

public class RuntimesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

  public static final String DEFAULT_MULE_RUNTIME_SELECTION = "default_mule_runtime_selection";
  public static final String ENABLE_FIPS_SUPPORT = "enable_fips_support";
  public static final String FIPS_MODE = "fips_mode";
  /**
   * Set only by the chooser's status handler; while it is null, performOk leaves the stored
   * default runtime untouched.
   */
  private IServerDefinition selectedServerDefinition;
  private BooleanFieldEditor fipsSupportFieldEditor;
  private Combo fipsModeCombo;

  @Override
  public void init(IWorkbench workbench) {
    setDescription("Select the default runtime and configure runtime options");
    setPreferenceStore(MuleUIPlugin.getDefault().getPreferenceStore());
  }

  @Override
  protected Control createContents(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);

    addDefaultRuntimeProperties(composite);
    addFipsProperties(composite);
    return composite;
  }

  private void addFipsProperties(Composite parent) {
    Composite fipsComposite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(1).applyTo(fipsComposite);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(fipsComposite);

    // A plain PreferencePage does not manage field editors, so this editor's setPreferenceStore,
    // load, store and loadDefault calls are made by hand.
    fipsSupportFieldEditor = new BooleanFieldEditor(ENABLE_FIPS_SUPPORT, "&Enable FIPS support in Mule runtime", fipsComposite) {
      @Override
      protected void valueChanged(boolean oldValue, boolean newValue) {
        super.valueChanged(oldValue, newValue);
        fipsModeCombo.setEnabled(newValue);
      }
    };
    fipsSupportFieldEditor.setPreferenceStore(getPreferenceStore());
    fipsSupportFieldEditor.load();

    fipsModeCombo = new Combo(fipsComposite, SWT.READ_ONLY);
    // Index 0 stands for the stored value fips140-2 and index 1 for fips140-3.
    fipsModeCombo.setItems(new String[]{"140-2", "140-3"});
    GridDataFactory.fillDefaults().indent(20, 5).applyTo(fipsModeCombo);

    String savedMode = getPreferenceStore().getString(FIPS_MODE);
    // Any other or unset saved mode falls back to the first item, 140-2.
    if ("fips140-3".equals(savedMode)) {
      fipsModeCombo.select(1);
    } else {
      fipsModeCombo.select(0);
    }

    // The initial enabled state comes from the stored checkbox value; after that, valueChanged
    // keeps it in step with user toggles.
    fipsModeCombo.setEnabled(getPreferenceStore().getBoolean(ENABLE_FIPS_SUPPORT));
  }

  private void addDefaultRuntimeProperties(Composite parent) {
    ServerChooserComponent serverChooserComponent = new ServerChooserComponent("Default Runtime selection");
    Control control = serverChooserComponent.createControl(parent);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(control);
    // Preselects the runtime currently saved as default.
    serverChooserComponent.setServerDefinition(new MuleStudioPreference().getDefaultRuntimeSelection());
    serverChooserComponent.setStatusHandler(new NaiveStatusHandler() {

      @Override
      public void notifyUpdate(WizardPagePartExtension part, String key, Object value) {
        // Only serverDefinition updates matter; other keys the chooser reports are ignored.
        if ("serverDefinition".equals(key)) {
          selectedServerDefinition = (IServerDefinition) value;
        }
      }
    });
  }

  @Override
  public boolean performOk() {
    if (selectedServerDefinition != null) {
      getPreferenceStore().setValue(DEFAULT_MULE_RUNTIME_SELECTION, selectedServerDefinition.getId());
    }
    if (fipsSupportFieldEditor != null) {
      fipsSupportFieldEditor.store();
    }
    if (fipsModeCombo != null && !fipsModeCombo.isDisposed()) {
      // Maps the selection back to the stored string: index 1 gives fips140-3, while index 0 or no
      // selection (-1) gives fips140-2.
      String selectedMode = fipsModeCombo.getSelectionIndex() == 1 ? "fips140-3" : "fips140-2";
      getPreferenceStore().setValue(FIPS_MODE, selectedMode);
    }
    return super.performOk();
  }

  @Override
  protected void performDefaults() {
    if (fipsSupportFieldEditor != null) {
      fipsSupportFieldEditor.loadDefault();
    }
    if (fipsModeCombo != null && !fipsModeCombo.isDisposed()) {
      // Uses the store's default for FIPS_MODE, with the same fallback to 140-2 as when the page
      // opens.
      String defaultMode = getPreferenceStore().getDefaultString(FIPS_MODE);
      if ("fips140-3".equals(defaultMode)) {
        fipsModeCombo.select(1);
      } else {
        fipsModeCombo.select(0);
      }
    }
    super.performDefaults();
  }
}
