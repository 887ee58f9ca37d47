/*
 * Preference page that edits values in the plugin's preference store through field editors. The
 * editors are laid out in SWT groups on the page's grid. A URL field is built only when the plugin
 * reports a nightly build. A group with a show-deprecated checkbox and a publish timeout field is
 * always built. The keys used here must match the ones the initializer gives defaults for, or the
 * editors start empty.
 */
package org.mule.tooling.templatesrepo.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.templatesrepo.Activator;

public class TemplatesNightlyPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    private static final String PAGE_TITLE = "Exchange Settings";
    private static final String SEARCH_IN_EXCHANGE_TITLE = "Search in Exchange";
    private static final String DEPRECATED_LABEL = "Show deprecated assets";
    private static final String URL_LABEL = "URL";

    private static final String PUBLISH_API_SPEC_TO_EXCHANGE_MONITORING_TIMEOUT_LABEL = "Timeout to monitor the status of publishing an API Specification (in seconds)";

    public TemplatesNightlyPreferences() {
        super(GRID);
    }

    @Override
    public void init(IWorkbench workbench) {
        // The store has to be set here, before createFieldEditors runs, so that each editor added
        // with addField loads from and saves to this store.
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        setDescription("Exchange configuration");
    }

    @Override
    protected void createFieldEditors() {

        // The URL editor exists only in nightly builds. In other builds the "url" key keeps its
        // stored value or its default, with nothing on this page to change it.
        if (Activator.getDefault().isNightly()) {
            Group exchangeUIUrlGroup = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
            exchangeUIUrlGroup.setText(PAGE_TITLE);

            StringFieldEditor url = new StringFieldEditor("url", URL_LABEL, exchangeUIUrlGroup);

            // generateLayout sets layout data on the group's existing children, so it must run
            // after the field editor has created its controls inside the group, or those controls
            // are not laid out in the two columns.
            GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(2).generateLayout(exchangeUIUrlGroup);
            // Makes the group fill the page horizontally and span both columns of the page grid.
            GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).span(2, 1).grab(true, false).applyTo(exchangeUIUrlGroup);

            addField(url);
        }

        Group exchangeAssetGroup = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
        exchangeAssetGroup.setText(SEARCH_IN_EXCHANGE_TITLE);

        BooleanFieldEditor showDeprecated = new BooleanFieldEditor("show.deprecated.asset", DEPRECATED_LABEL, exchangeAssetGroup);

        GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(2).generateLayout(exchangeAssetGroup);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).span(2, 1).grab(true, false).applyTo(exchangeAssetGroup);

        addField(showDeprecated);

        // This editor shares the deprecated-assets group, but it is created after that group's
        // layout was generated, so its controls get no generated layout data.
        IntegerFieldEditor publishToExchangeTimeout = new IntegerFieldEditor("publish.api.spec.to.exchange.timeout", PUBLISH_API_SPEC_TO_EXCHANGE_MONITORING_TIMEOUT_LABEL, exchangeAssetGroup);

        // Accepts whole seconds from 1 to 3600 (60*60). For example, 0 or 4000 are rejected as
        // invalid input and cannot be stored.
        publishToExchangeTimeout.setValidRange(1, 60*60);
        addField(publishToExchangeTimeout);
    }

}
