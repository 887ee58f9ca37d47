/*
 * Builds the debugger preference page from JFace field editors bound to the activator's preference
 * store, with two titled groups for variables-view and inaccessible-field options. The editors
 * load and save their own values, while propertyChange reacts to edits as they happen: toggling
 * Java classes enables or disables the two nested class options, a new history size is pushed to
 * an open evaluate view, and the Java debugger flag is copied to the debug UI store and reported
 * as an analytics event. The workbench calls init before the page contents are built, so the store
 * is set when the editors are created.
 */
package org.mule.tooling.ui.contribution.debugger.preferences;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.ui.contribution.debugger.Activator;
import org.mule.tooling.ui.contribution.debugger.controller.TreeNodeLabelProvider;
import org.mule.tooling.ui.contribution.debugger.view.impl.EvaluateView;

/**
 * The preference page for the Debugger.
 */
public class DebuggerPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

  /**
   * Titled box for the variables-view editors; it gets its own two-column layout only at the end
   * of createFieldEditors.
   */
  private Group variablesViewPreference;
  private BooleanFieldEditor showJavaClasses;
  private BooleanFieldEditor showJavaClassesMostSignificativePart;
  private BooleanFieldEditor showJavaPrimitiveClasses;
  private IntegerFieldEditor historySize;
  private BooleanFieldEditor javaDebuggerFieldEditor;
  /**
   * Indented container for the two options that depend on showJavaClasses; it is passed to
   * setEnabled because a BooleanFieldEditor needs its parent to reach its controls.
   */
  private Composite compositeJavaOptions;
  private Group inaccessibleFieldsPreference;
  private BooleanFieldEditor hideInaccessibleFieldsFieldEditor;
  private BooleanFieldEditor hideInaccessibleFieldsOriginFieldEditor;
  private BooleanFieldEditor acceptOnlyAssignableTypesFieldEditor;

  /**
   * GRID makes the page place every editor's controls in one shared grid layout.
   */
  public DebuggerPreferencePage() {
    super(GRID);
  }

  public void init(IWorkbench workbench) {
    setPreferenceStore(Activator.getDefault().getPreferenceStore());
    setDescription("Debugger preferences");
  }

  /**
   * The superclass handles validity events first; each branch below acts only on VALUE changes and
   * tells editors apart by identity of the event source.
   */
  public void propertyChange(PropertyChangeEvent event) {
    super.propertyChange(event);

    if (event.getProperty().equals(FieldEditor.VALUE) && event.getSource() == showJavaClasses) {
      final boolean newValue = showJavaClasses.getBooleanValue();
      // Enablement follows the checkbox at once, before the page is applied.
      setEnabledButtons(newValue);
    } else if (event.getProperty().equals(FieldEditor.VALUE) && event.getSource() == historySize) {
      final int newValue = historySize.getIntValue();
      // The evaluate view is looked up by its id on the active page; if it is not open, nothing is
      // resized now and the new size is only stored when the page is applied.
      final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
      IViewPart view = page.findView("org.mule.tooling.ui.contribution.debugger.evaluate");

      if (view instanceof EvaluateView) {
        ((EvaluateView) view).changeHistorySize(newValue);
      }
    } else if (event.getProperty().equals(FieldEditor.VALUE) && event.getSource() == javaDebuggerFieldEditor) {
      // This copies the flag into the debug UI store at toggle time rather than on apply, while
      // the editor itself saves to the activator store.
      DebugUITools.getPreferenceStore().setValue(DebuggerPreferences.JAVA_DEBUGGER_ENABLED, javaDebuggerFieldEditor.getBooleanValue());
      // The event carries the new state as the text "true" or "false".
      AnalyticsRecordsFactory.single(Events.JAVA_DEBUGGER_ENABLED, "value", String.valueOf(javaDebuggerFieldEditor.getBooleanValue()))
          .track();
    }
  }

  /**
   * Only greys the two dependent checkboxes in or out; their stored values stay as they are.
   */
  private void setEnabledButtons(boolean currentValue) {
    showJavaClassesMostSignificativePart.setEnabled(currentValue, compositeJavaOptions);
    showJavaPrimitiveClasses.setEnabled(currentValue, compositeJavaOptions);
  }

  /**
   * Creates the field editors. Field editors are abstractions of the common GUI blocks needed to manipulate various types of
   * preferences. Each field editor knows how to save and restore itself.
   */
  protected void createFieldEditors() {
    // Three columns put the three choices on one row, and the stored values are the lowercase
    // strings "always", "never" and "prompt"; the editor sits in its own one-column composite
    // spanning two grid columns, and the final true draws it inside a titled group.
    RadioGroupFieldEditor switchToDebugPerspective = new RadioGroupFieldEditor(DebuggerPreferences.SWITCH_TO_DEBUG_PERSPECTIVE,
                                                                               "Switch to Debug Perspective", 3, new String[][] {
                                                                                   {
                                                                                       "Always",
                                                                                       "always"
                                                                                   },
                                                                                   {
                                                                                       "Never",
                                                                                       "never"
                                                                                   },
                                                                                   {
                                                                                       "Prompt",
                                                                                       "prompt"
                                                                                   }
                                                                               },
                                                                               createComposite(this.getFieldEditorParent(), 1, 2,
                                                                                               GridData.FILL_HORIZONTAL),
                                                                               true);

    switchToDebugPerspective.setPreferenceName(DebuggerPreferences.SWITCH_TO_DEBUG_PERSPECTIVE);
    switchToDebugPerspective.setPreferenceStore(this.getPreferenceStore());

    addField(switchToDebugPerspective);

    // No default is registered for this key, so the box starts unchecked.
    BooleanFieldEditor timeoutDisabledEditor =
        new BooleanFieldEditor(DebuggerPreferences.MULE_TIMEOUT_DISABLE, "Disable mule timeout", getFieldEditorParent());

    addField(timeoutDisabledEditor);

    javaDebuggerFieldEditor =
        new BooleanFieldEditor(DebuggerPreferences.JAVA_DEBUGGER_ENABLED, "Connect Java Debugger", getFieldEditorParent());

    addField(javaDebuggerFieldEditor);

    BooleanFieldEditor muteBreakpointsMutesErrorBreakpoints =
        new BooleanFieldEditor(DebuggerPreferences.MUTE_BREAKPOINTS_DISABLES_ERROR_BREAKPOINTS, "Mute Breakpoints disables Error Breakpoints",
                               getFieldEditorParent());

    addField(muteBreakpointsMutesErrorBreakpoints);

    // IntegerFieldEditor accepts only integer text, by default in the range 0 to
    // Integer.MAX_VALUE; a change also triggers the live resize in propertyChange.
    historySize =
        new IntegerFieldEditor(DebuggerPreferences.DEBUGGER_EVALUATOR_HISTORY_SIZE, "Script evaluator history size", getFieldEditorParent());

    addField(historySize);

    variablesViewPreference = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
    variablesViewPreference.setText("Variables view preferences");

    addField(new IntegerFieldEditor(DebuggerPreferences.DEBUGGER_DW_EXPRESSION_MAX_COLLECTION_SIZE, "Maximum collection size introspection when copying values", variablesViewPreference));

    // Its VALUE events drive setEnabledButtons for the two editors inside compositeJavaOptions.
    showJavaClasses = new BooleanFieldEditor(DebuggerPreferences.DEBUGGER_SHOW_JAVA_CLASSES, "Show Java classes", variablesViewPreference);

    addField(showJavaClasses);

    compositeJavaOptions = new Composite(variablesViewPreference, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(compositeJavaOptions);
    // The 10-pixel indent shows that the two options belong under Show Java classes.
    GridDataFactory.fillDefaults().indent(10, 0).applyTo(compositeJavaOptions);

    showJavaClassesMostSignificativePart =
        new BooleanFieldEditor(DebuggerPreferences.DEBUGGER_SHOW_JAVA_CLASSES_MOST_SIGNIFICATIVE_PART, "Show most significative part (the packages will be dropped)",
                               compositeJavaOptions);

    addField(showJavaClassesMostSignificativePart);

    showJavaPrimitiveClasses =
        new BooleanFieldEditor(DebuggerPreferences.DEBUGGER_SHOW_JAVA_PRIMITIVE_CLASSES, "Show primitive classes", compositeJavaOptions);

    // With the default style a BooleanFieldEditor's description control is its checkbox, which is
    // what makes this cast hold.
    Button javaPrimitiveClassesDesc = (Button) showJavaPrimitiveClasses.getDescriptionControl(compositeJavaOptions);
    // The tooltip lists the names in TreeNodeLabelProvider.PRIMITIVE_JDK_CLASSES_TO_BE_SHOWN
    // separated by ", ".
    javaPrimitiveClassesDesc
        .setToolTipText(String.format("The following classes won't be shown: %s", String.join(", ", TreeNodeLabelProvider.PRIMITIVE_JDK_CLASSES_TO_BE_SHOWN)));

    addField(showJavaPrimitiveClasses);

    // The editors have not loaded their values yet at this point, so the initial state is read
    // from the store through DebuggerPreferences.
    setEnabledButtons(DebuggerPreferences.showJavaClasses());

    inaccessibleFieldsPreference = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
    inaccessibleFieldsPreference.setText("Inaccessible fields preferences (Java 17+)");

    // These three values are read when a debug launch is built, so a change takes effect on the
    // next launch.
    hideInaccessibleFieldsFieldEditor =
        new BooleanFieldEditor(DebuggerPreferences.HIDE_INACCESSIBLE_FIELDS, "Hide inaccessible fields", inaccessibleFieldsPreference);

    addField(hideInaccessibleFieldsFieldEditor);

    hideInaccessibleFieldsOriginFieldEditor =
        new BooleanFieldEditor(DebuggerPreferences.HIDE_INACCESSIBLE_FIELDS_ORIGIN, "Hide public methods invoked to retrieve inaccesible field values", inaccessibleFieldsPreference);

    addField(hideInaccessibleFieldsOriginFieldEditor);

    acceptOnlyAssignableTypesFieldEditor =
        new BooleanFieldEditor(DebuggerPreferences.ACCEPT_ONLY_ASSIGNABLE_TYPES, "Use only public method with assignable return type to retrieve inaccesible field values", inaccessibleFieldsPreference);

    addField(acceptOnlyAssignableTypesFieldEditor);

    // Applied after the group's editors are built, so this two-column layout is the one the group
    // keeps.
    GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(2).applyTo(variablesViewPreference);
    // The group spans both page columns and stretches horizontally but not vertically.
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).span(2, 1).grab(true, false).applyTo(variablesViewPreference);
  }

  /**
   * For the call above, arguments (1, 2, FILL_HORIZONTAL) give a one-column inner grid that spans
   * two page columns and fills the width, using the parent's font.
   */
  private Composite createComposite(Composite parent, int numColumns, int hspan, int fill) {
    Composite g = new Composite(parent, SWT.NONE);
    g.setLayout(new GridLayout(numColumns, false));
    g.setFont(parent.getFont());
    GridData gd = new GridData(fill);
    gd.horizontalSpan = hspan;
    g.setLayoutData(gd);
    return g;
  }
}
