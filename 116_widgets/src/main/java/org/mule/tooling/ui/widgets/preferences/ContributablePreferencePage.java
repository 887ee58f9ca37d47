/*
 * Preference page whose field editors are supplied by extension-point contributions rather than
 * coded in the page. Each subclass names its page through getPageId. createFieldEditors reads
 * every PreferencePageContribution and adds the fields only from those whose page id equals that
 * name. The fields store their values in the widgets plugin's preference store, which init sets.
 */
package org.mule.tooling.ui.widgets.preferences;

import java.util.List;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.ui.widgets.WidgetsActivator;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public abstract class ContributablePreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {

    public ContributablePreferencePage() {
        super(GRID);
    }

    @Override
    public void init(IWorkbench workbench) {
        setPreferenceStore(WidgetsActivator.getDefault().getPreferenceStore());
    }

    /**
     * Must be non-null, because it is compared with each contribution's id.
     */
    public abstract String getPageId();

    @Override
    protected void createFieldEditors() {

        // Contributions are re-read each time the page builds its editors. Several matching
        // contributions add their fields in the order the reader returns them.
        IExtensionPointReader<PreferencePageContribution> reader = IExtensionPointReader.create(PreferencePageContribution.class);
        for (PreferencePageContribution contribution : reader.readAll()) {
            if (contribution.getPageId().equals(getPageId())) {
                List<? extends FieldEditor> fields = contribution.fieldProvider.getFields(getFieldEditorParent());
                for (FieldEditor fieldEditor : fields) {
                    addField(fieldEditor);
                }
            }
        }
    }

}
