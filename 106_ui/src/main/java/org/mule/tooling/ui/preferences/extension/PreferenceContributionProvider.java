package org.mule.tooling.ui.preferences.extension;

import java.util.List;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Supplies field editors to a contributed preference page. The page calls createLayout and then
 * createFieldEditors, both on the same parent.
 */
public interface PreferenceContributionProvider {

    /**
     * Creates the field editors dynamically in order to be presented to the user
     *
     * @param parent in which the editors will be added
     * @return list of field editors that the contribution is providing.
     */
    public List<FieldEditor> createFieldEditors(Composite parent);

    /**
     * Initializes parent layout dynamically
     *
     * @param parent in which the editors will be added
     */
    public void createLayout(Composite parent);

}
