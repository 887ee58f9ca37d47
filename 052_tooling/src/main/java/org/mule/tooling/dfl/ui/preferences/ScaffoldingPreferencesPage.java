/*
 * A workbench preference page where the user edits two scaffolding defaults, an on/off flag and an
 * integer level, kept in the DFL plugin's preference store under the two public keys. The
 * workbench calls init, which binds the page to that store, before the field editors load or save
 * values. createFieldEditors then adds both editors and sets the layout of the parent they share.
 */
package org.mule.tooling.dfl.ui.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;

public class ScaffoldingPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    /**
     * Store key for the integer level; other code can read the same value through this constant.
     */
    public static final String DFL_DEFAULT_SCAFFOLDING_LEVEL = "dfl.scaffolding.level.number";

    public static final String DFL_DEFAULT_SCAFFOLDING_ENABLE = "dfl.scaffolding.enabled";

    public ScaffoldingPreferencesPage() {
        // GRID style lays each editor's label and control out in grid columns.
        super(GRID);
    }

    public void init(IWorkbench workbench) {
        setPreferenceStore(DFLExtendedActivator.getInstance().getPreferenceStore());
    }

    /**
     * Creates the field editors. Field editors are abstractions of the common GUI blocks needed to manipulate various
     * types of preferences. Each field editor knows how to save and restore itself.
     */
    @Override
    protected void createFieldEditors() {
        addField(new BooleanFieldEditor(DFL_DEFAULT_SCAFFOLDING_ENABLE, "Default scaffolding enabled?",
                getFieldEditorParent()));
        addField(new IntegerFieldEditor(DFL_DEFAULT_SCAFFOLDING_LEVEL, "Default scaffolding level",
                getFieldEditorParent()));
        // generateLayout gives the parent a GridLayout with 5-pixel margins and layout data for
        // the children the editors have already added.
        GridLayoutFactory.fillDefaults().margins(5, 5).generateLayout(getFieldEditorParent());
        // The parent fills the page's width and spans two columns.
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).span(2, 1).grab(true, false)
                .applyTo(getFieldEditorParent());
    }
}
