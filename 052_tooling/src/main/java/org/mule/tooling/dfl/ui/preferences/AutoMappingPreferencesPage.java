/*
 * Preference page for the auto-mapping options kept in the DFLExtendedActivator preference store.
 * Its public key constants are the same ones WeavePreferencesUtil reads, so renaming one breaks
 * that lookup. init sets the store before the workbench calls createFieldEditors, so the editors
 * load and save against it. The page lays out six boolean toggles, a bounded integer for the
 * maximum level, and a text field naming the target for XML text content in a grid.
 */
package org.mule.tooling.dfl.ui.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;

public class AutoMappingPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

  public static final String PAGE_ID = "org.mule.tooling.dfl.DFL.automapping";
  public static final String DATAWEAVE_AUTO_MAPPING_CASE_SENSITIVE_COMPARISON = "dataweave.automapping.case_sensitive_comparison";
  public static final String DATAWEAVE_AUTO_MAPPING_COMPARE_DATA_TYPES = "dataweave.automapping.compare_data_types";
  public static final String DATAWEAVE_AUTO_MAPPING_COMPARE_NAMESPACES = "dataweave.automapping.compare_namespaces";
  public static final String DATAWEAVE_AUTO_MAPPING_COMPARE_ONLY_ALPHANUMERIC_CHARACTERS =
          "dataweave.automapping.compare_only_alphanumeric_characters";
  public static final String DATAWEAVE_AUTO_MAPPING_GENERATE_DEFAULT_EXPRESSION_FOR_AS =
          "dataweave.automapping.default_expression_for_as_operator";
  public static final String DATAWEAVE_AUTO_MAPPING_GENERATE_DEFAULT_EXPRESSION_FOR_MAP =
          "dataweave.automapping.default_expression_for_map_operator";
  /**
   * WeavePreferencesUtil.checkAutoMappingLevel allows a level when it is at most this value, and
   * uses 5 when no activator exists. For example, a stored 3 allows level 3 and rejects level 4.
   */
  public static final String DATAWEAVE_AUTO_MAPPING_MAX_NUMBER_OF_LEVEL = "dataweave.automapping.max.level";
  /**
   * When no activator exists, WeavePreferencesUtil returns an empty string for this key.
   * AutoMappingUtil adds the text mapping only for a non-empty value, and then adds it in both
   * directions.
   */
  public static final String DATAWEAVE_AUTO_MAPPING_XML_TEXT_TO_FIELD_NAME = "dataweave.automapping.xml.text.targetname";

  public AutoMappingPreferencesPage() {
    // GRID makes FieldEditorPreferencePage place each editor's label and control in grid columns.
    super(GRID);
  }

  @Override
  public void init(IWorkbench workbench) {
    setPreferenceStore(DFLExtendedActivator.getInstance().getPreferenceStore());
  }

  @Override
  protected void createFieldEditors() {
    addField(new BooleanFieldEditor(DATAWEAVE_AUTO_MAPPING_CASE_SENSITIVE_COMPARISON, "Case sensitive name comparison",
                                    getFieldEditorParent()));
    addField(new BooleanFieldEditor(DATAWEAVE_AUTO_MAPPING_COMPARE_DATA_TYPES, "Compare data types", getFieldEditorParent()));
    addField(new BooleanFieldEditor(DATAWEAVE_AUTO_MAPPING_COMPARE_NAMESPACES, "Compare namespaces", getFieldEditorParent()));
    addField(new BooleanFieldEditor(DATAWEAVE_AUTO_MAPPING_COMPARE_ONLY_ALPHANUMERIC_CHARACTERS,
                                    "Compare only alphanumeric characters", getFieldEditorParent()));
    addField(new BooleanFieldEditor(DATAWEAVE_AUTO_MAPPING_GENERATE_DEFAULT_EXPRESSION_FOR_AS,
                                    "Generate default expression for as operator", getFieldEditorParent()));
    addField(new BooleanFieldEditor(DATAWEAVE_AUTO_MAPPING_GENERATE_DEFAULT_EXPRESSION_FOR_MAP,
                                    "Generate default expression for map operator", getFieldEditorParent()));
    IntegerFieldEditor automappingMaximumLevel = new IntegerFieldEditor(DATAWEAVE_AUTO_MAPPING_MAX_NUMBER_OF_LEVEL,
                                                                        "Maximum number of levels", getFieldEditorParent());
    // Zero, negative or non-numeric input makes the editor invalid and shows the message below.
    automappingMaximumLevel.setValidRange(1, Integer.MAX_VALUE);
    automappingMaximumLevel.setErrorMessage("Value should be a number bigger than 1");
    addField(automappingMaximumLevel);
    
    // A plain Label, not a field editor, so it stores no preference. It is spanned across three
    // columns as a heading above the text field.
    Label autoMappingXmlTextLabel = new Label(getFieldEditorParent(), SWT.NONE);
    autoMappingXmlTextLabel.setText("When mapping XML to other formats:");
    GridDataFactory.fillDefaults().span(3, 1).applyTo(autoMappingXmlTextLabel);
    addField(new StringFieldEditor(DATAWEAVE_AUTO_MAPPING_XML_TEXT_TO_FIELD_NAME, "Map XML text content to a field of name:",
                                   getFieldEditorParent()));

    // This runs after all editors are added. generateLayout gives the parent a grid layout with
    // 10-pixel margins and creates layout data only for children that lack it, so the label's span
    // is kept.
    GridLayoutFactory.fillDefaults().margins(10, 10).generateLayout(getFieldEditorParent());
    // Lets the editor parent fill its container horizontally across two columns without taking
    // extra vertical space.
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).span(2, 1).grab(true, false).applyTo(getFieldEditorParent());
  }
}
