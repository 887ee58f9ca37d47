/*
 * Root DataWeave preference page, built on a contributable page, bound to the DFL plugin's
 * preference store. It listens to that store from init until dispose. Of all the changes it hears,
 * it reports only the hide-input setting, as an analytics event carrying the new value as text.
 */
package org.mule.tooling.dfl.ui.preferences;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;
import org.mule.tooling.ui.widgets.preferences.ContributablePreferencePage;

public class WeaveRootPreferencePage extends ContributablePreferencePage implements IPropertyChangeListener {

    public static final String pageID = "weaveRootPreferencePage";

    public void init(IWorkbench workbench) {

        setPreferenceStore(DFLExtendedActivator.getInstance().getPreferenceStore());
        // Listening on the store itself means changes saved from any page that shares it reach
        // propertyChange, not only changes made on this page.
        DFLExtendedActivator.getInstance().getPreferenceStore().addPropertyChangeListener(this);

    }

    public WeaveRootPreferencePage() {
        setDescription("DataWeave preferences");
    }

    @Override
    protected void createFieldEditors() {
        super.createFieldEditors();
    }


    public String getPageId() {
        return pageID;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Without this removal the store would keep a reference to the disposed page and go on
        // tracking events.
        DFLExtendedActivator.getInstance().getPreferenceStore().removePropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Changes to any other key are ignored.
        if (PreviewPreferencesPage.HIDE_INPUT_ON_SOURCE_ONLY_VIEW.equals(event.getProperty())) {

            // track change
            AnalyticsRecordsFactory
                    .single(Events.DW_HIDE_INPUT_ON_SOURCE_ONLY_VIEW, "value", event.getNewValue().toString()).track();

        }


    }

}
