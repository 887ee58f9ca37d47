/*
 * Builds a preference page, bound to the plugin's preference store, with a link to the general
 * text editor page and one group each for YAML/RAML and JSON files. Each group's override checkbox
 * gates the settings below it: the tab width fields and the JSON spaces-for-tabs checkbox are
 * enabled only while their override is ticked. That state is set once in initialize, after the
 * stored values are loaded, and again in propertyChange whenever a checkbox value changes. Tab
 * widths must be whole numbers from 1 to 16 and are checked on each keystroke.
 */
package org.mule.alsp.ui;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;
import org.mule.alsp.ALSPlugin;

public class APIEditorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

  /**
   * Link text for PreferenceLinkArea: {0} becomes the linked page's name, and each doubled quote
   * prints as one quote mark.
   */
  private static final String TEXT_EDITORS_LINK = "See <a>''{0}''</a> for general configuration";

  /**
   * These keys are shared with APIEditorPreferenceInitializer, which registers their defaults;
   * renaming one leaves values users already saved under the old key unread.
   */
  public static final String OVERRIDE_GENERAL_PREFERENCES_FOR_YAML_FILES = "apieditor.yaml.override_general_preferences";
  public static final String OVERRIDE_GENERAL_PREFERENCES_FOR_JSON_FILES = "apieditor.json.override_general_preferences";

  public static final String TAB_RATIO_FOR_YAML_FILES = "apieditor.yaml.tab_width";
  public static final String TAB_RATIO_FOR_JSON_FILES = "apieditor.json.tab_width";

  public static final String INSERT_SPACES_FOR_TABS_FOR_JSON_FILES = "apieditor.json.insert_spaces_for_tabs";

  /**
   * Each group is the parent of its field editors and is passed back to setEnabled, which needs
   * the composite the editor was created in.
   */
  private Group yamlGroup;
  private IntegerFieldEditor tabRatioForYamlFiles;
  private BooleanFieldEditor overwriteGeneralTextPreferencesForYamlFiles;

  private Group jsonGroup;
  private BooleanFieldEditor overwriteGeneralTextPreferencesForJsonFiles;
  private IntegerFieldEditor tabRatioForJsonFiles;
  private BooleanFieldEditor insertSpacesForTabs;

  public APIEditorPreferencePage() {
    super(FieldEditorPreferencePage.GRID);
  }

  @Override
  public void init(final IWorkbench workbench) {
    // Binding the store here lets every field editor load from and save to the plugin's store.
    setPreferenceStore(ALSPlugin.getDefault().getPreferenceStore());
  }

  @Override
  protected void createFieldEditors() {
    // This call order is the order on screen, from top to bottom.
    createLinkToGeneralPreferences();
    createYamlConfigurationGroup();
    createJsonConfigurationGroup();
  }

  @Override
  protected void initialize() {
    // super.initialize loads each editor's stored value first; the enable calls read the
    // checkboxes, so they would see unloaded values if they ran earlier.
    super.initialize();
    enableOrDisableYamlConfiguration();
    enableOrDisableJsonConfiguration();
  }

  @Override
  public void propertyChange(final PropertyChangeEvent event) {
    // The base class handles validity events first; after that, only value changes of the two
    // override checkboxes matter, and all other events fall through.
    super.propertyChange(event);

    if (event.getProperty().equals(FieldEditor.VALUE) && event.getSource().equals(overwriteGeneralTextPreferencesForYamlFiles)) {
      enableOrDisableYamlConfiguration();
    } else if (event.getProperty().equals(FieldEditor.VALUE) && event.getSource().equals(overwriteGeneralTextPreferencesForJsonFiles)) {
      enableOrDisableJsonConfiguration();
    }
  }

  private void createLinkToGeneralPreferences() {
    Composite linkAreaComposite = new Composite(getFieldEditorParent(), 32);
    // The cast requires the page to be hosted in a workbench preference container; any other
    // container throws ClassCastException here.
    new PreferenceLinkArea(linkAreaComposite, 32, "org.eclipse.ui.preferencePages.GeneralTextEditor", TEXT_EDITORS_LINK,
                           (IWorkbenchPreferenceContainer) getContainer(), null);
    GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(2).generateLayout(linkAreaComposite);
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).span(2, 1).grab(true, false).applyTo(linkAreaComposite);
  }

  private void createYamlConfigurationGroup() {
    yamlGroup = new Group(getFieldEditorParent(), 32);
    yamlGroup.setText("YAML/RAML files");

    overwriteGeneralTextPreferencesForYamlFiles =
        new BooleanFieldEditor(OVERRIDE_GENERAL_PREFERENCES_FOR_YAML_FILES, "Override general text editor configuration",
                               yamlGroup);
    addField(overwriteGeneralTextPreferencesForYamlFiles);

    // The override re-applies the label's enabled state and calls refreshValidState, so the 1..16
    // check is re-run each time the field is enabled or disabled.
    tabRatioForYamlFiles = new IntegerFieldEditor(TAB_RATIO_FOR_YAML_FILES, "Displayed tab width", yamlGroup) {

      @Override
      public void setEnabled(boolean enabled, Composite parent) {
        super.setEnabled(enabled, parent);
        enableCustomLabelText(getLabelControl(), enabled);
        refreshValidState();
      }

    };
    // The 16 in this message must match the upper bound in setValidRange, or the error text will
    // not match the check.
    tabRatioForYamlFiles.setErrorMessage(NLS.bind("Max number should be between 1 and {0}", 16));
    // Checking on every keystroke means that typing 17, for example, marks the field invalid at
    // once, and the page stays invalid until the value is back in range.
    tabRatioForYamlFiles.setValidateStrategy(StringFieldEditor.VALIDATE_ON_KEY_STROKE);
    tabRatioForYamlFiles.setValidRange(1, 16);
    addField(tabRatioForYamlFiles);

    // This runs after the editors exist because generateLayout assigns layout data to the children
    // already in the group.
    GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(2).generateLayout(yamlGroup);
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).span(2, 1).grab(true, false).applyTo(yamlGroup);
  }

  private void createJsonConfigurationGroup() {
    jsonGroup = new Group(getFieldEditorParent(), 32);
    jsonGroup.setText("JSON files");

    overwriteGeneralTextPreferencesForJsonFiles =
        new BooleanFieldEditor(OVERRIDE_GENERAL_PREFERENCES_FOR_JSON_FILES, "Override general text editor configuration",
                               jsonGroup);
    addField(overwriteGeneralTextPreferencesForJsonFiles);

    // Same pattern as the YAML tab width field: enablement also updates the label and re-checks
    // the range.
    tabRatioForJsonFiles = new IntegerFieldEditor(TAB_RATIO_FOR_JSON_FILES, "Displayed tab width", jsonGroup) {

      @Override
      public void setEnabled(boolean enabled, Composite parent) {
        super.setEnabled(enabled, parent);
        enableCustomLabelText(getLabelControl(), enabled);
        refreshValidState();
      }

    };
    tabRatioForJsonFiles.setErrorMessage(NLS.bind("Max number should be between 1 and {0}", 16));
    tabRatioForJsonFiles.setValidateStrategy(StringFieldEditor.VALIDATE_ON_KEY_STROKE);
    tabRatioForJsonFiles.setValidRange(1, 16);
    addField(tabRatioForJsonFiles);

    // A third JSON setting, gated by the same override checkbox as the tab width.
    insertSpacesForTabs = new BooleanFieldEditor(INSERT_SPACES_FOR_TABS_FOR_JSON_FILES, "Insert spaces for tabs", jsonGroup);
    addField(insertSpacesForTabs);

    GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(2).generateLayout(jsonGroup);
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).span(2, 1).grab(true, false).applyTo(jsonGroup);
  }

  private void enableOrDisableYamlConfiguration() {
    // The group is passed as the parent because the field was created in it; the field is enabled
    // only while the YAML override is ticked.
    tabRatioForYamlFiles.setEnabled(overwriteGeneralTextPreferencesForYamlFiles.getBooleanValue(), yamlGroup);
  }

  private void enableOrDisableJsonConfiguration() {
    // Both JSON settings follow the one checkbox, so unticking it greys out the tab width and the
    // spaces option together.
    tabRatioForJsonFiles.setEnabled(overwriteGeneralTextPreferencesForJsonFiles.getBooleanValue(), jsonGroup);
    insertSpacesForTabs.setEnabled(overwriteGeneralTextPreferencesForJsonFiles.getBooleanValue(), jsonGroup);
  }

  private void enableCustomLabelText(Label label, boolean enabled) {
    label.setEnabled(enabled);
  }
}
