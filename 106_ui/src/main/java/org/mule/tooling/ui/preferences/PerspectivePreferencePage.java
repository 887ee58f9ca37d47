/*
 * Builds a preferences page with three radio groups that set whether to switch to the Mule Design,
 * API Design or Java perspective, each offering Always, Never or Prompt. The workbench calls init
 * first, which binds the page to the Mule UI plugin's preference store. Later, createFieldEditors
 * adds the three groups, and the field-editor base page loads, stores and resets them together.
 * The values written are the lowercase second entries of each label/value pair.
 */
package org.mule.tooling.ui.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.ui.MuleUIPlugin;

public class PerspectivePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    public PerspectivePreferencePage() {
        // GRID places the field editors' controls in a grid on the field-editor parent.
        super(GRID);
    }

    @Override
    public void init(IWorkbench workbench) {
        // This must run before createFieldEditors, because each editor is handed
        // getPreferenceStore() when it is built.
        setPreferenceStore(MuleUIPlugin.getDefault().getPreferenceStore());
        setDescription("Perspective preferences\n" + "\n"
                + "These settings are used to automatically switch between perspectives when opening project resources.");
    }

    @Override
    protected void createFieldEditors() {
        // The call order fixes the on-screen order: Mule, then API, then Java.
        this.radioGroupMuleProjectPerspectiveSwitch();
        this.radioGroupApiProjectPerspectiveSwitch();
        this.radioGroupJavaProjectPerspectiveSwitch();
    }

    protected void radioGroupMuleProjectPerspectiveSwitch() {
        // Three columns put the three choices side by side, and the final true draws them inside a
        // titled group.
        RadioGroupFieldEditor switchToMuleProjectPerspective = new RadioGroupFieldEditor(PerspectivePreferences.PERSPECTIVE_SWITCH_PROJECT_MULE,
                "Switch to Mule Design Perspective", 3, new String[][] { { "Always", "always" }, { "Never", "never" },
                        { "Prompt", "prompt" } },
                createComposite(getFieldEditorParent(), 1, 2, GridData.FILL_HORIZONTAL), true);
        switchToMuleProjectPerspective.setPreferenceName(PerspectivePreferences.PERSPECTIVE_SWITCH_PROJECT_MULE);
        switchToMuleProjectPerspective.setPreferenceStore(getPreferenceStore());
        // addField registers the editor so the base page loads it once createFieldEditors returns
        // and stores or resets it on OK and Restore Defaults.
        this.addField(switchToMuleProjectPerspective);
    }

    protected void radioGroupApiProjectPerspectiveSwitch() {
        RadioGroupFieldEditor switchToApiProjectPerspective = new RadioGroupFieldEditor(PerspectivePreferences.PERSPECTIVE_SWITCH_PROJECT_API,
                "Switch to API Design Perspective", 3, new String[][] { { "Always", "always" }, { "Never", "never" },
                        { "Prompt", "prompt" } },
                createComposite(getFieldEditorParent(), 1, 2, GridData.FILL_HORIZONTAL), true);
        switchToApiProjectPerspective.setPreferenceName(PerspectivePreferences.PERSPECTIVE_SWITCH_PROJECT_API);
        switchToApiProjectPerspective.setPreferenceStore(getPreferenceStore());
        this.addField(switchToApiProjectPerspective);
    }

    protected void radioGroupJavaProjectPerspectiveSwitch() {
        RadioGroupFieldEditor switchToJavaProjectPerspective = new RadioGroupFieldEditor(PerspectivePreferences.PERSPECTIVE_SWITCH_PROJECT_API,
                "Switch to JAVA Perspective", 3, new String[][] { { "Always", "always" }, { "Never", "never" },
                        { "Prompt", "prompt" } },
                createComposite(getFieldEditorParent(), 1, 2, GridData.FILL_HORIZONTAL), true);
        // setPreferenceName replaces the key given to the constructor, so this editor reads and
        // writes the Java key.
        switchToJavaProjectPerspective.setPreferenceName(PerspectivePreferences.PERSPECTIVE_SWITCH_PROJECT_JAVA);
        switchToJavaProjectPerspective.setPreferenceStore(getPreferenceStore());
        this.addField(switchToJavaProjectPerspective);
    }

    /**
     * Wraps a radio group in its own box, for example one inner column spanning two cells of the
     * parent grid and filling horizontally.
     */
    private Composite createComposite(Composite parent, int columns, int hspan, int fill) {
        Composite group = new Composite(parent, SWT.NONE);
        group.setLayout(new GridLayout(columns, false));
        group.setFont(parent.getFont());
        GridData gridData = new GridData(fill);
        gridData.horizontalSpan = hspan;
        group.setLayoutData(gridData);
        return group;
    }
}
