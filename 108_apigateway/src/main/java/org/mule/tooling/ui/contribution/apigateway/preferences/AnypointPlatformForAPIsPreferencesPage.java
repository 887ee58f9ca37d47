/*
 * Builds a grid-style preference page that edits the API platform and analytics base URIs, an
 * override flag, the environment client id and secret, and a gatekeeper security level, all bound
 * to the plugin's preference store. init must run before createFieldEditors, since it installs the
 * store and the APIGatewayPreferences helper that propertyChange and the event listeners use.
 * Every edit of a URI or credential text goes through valueChanged. valueChanged enables the
 * embedded ClientCredentialsComponent only while the page is valid, and then copies the current,
 * possibly unsaved, text values into it. Toggling the override flag, or receiving an on-prem or
 * region URL event, reloads both URL editors from the store, and dispose unregisters the bus
 * listeners.
 */
package org.mule.tooling.ui.contribution.apigateway.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.auth.AuthenticationEventTypes;
import org.mule.tooling.core.auth.IOnPremStatusChanged;
import org.mule.tooling.core.auth.IUpdateRegionServicesUrlListener;
import org.mule.tooling.ui.contribution.apigateway.Activator;
import org.mule.tooling.ui.modules.core.widgets.editors.UrlFieldEditor;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class AnypointPlatformForAPIsPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    private static final String URIS_LABEL = "URIs";
    private static final String CLIENT_SECRET_LABEL = "Client Secret";

    private static final String CLIENT_ID_LABEL = "Client Id";
    private static final String API_PLATFORM_SERVER_URI_LABEL = "API Platform URI";
    private static final String ANALYTICS_SERVER_URI_LABEL = "Analytics URI";
    /**
     * The <a> tags mark the clickable part of the SWT Link; its selection listener opens the
     * documentation page in the system browser.
     */
    private static final String CLICK_TO_SEE_DOCUMENTATION = "See the <a>Documentation</a> to configure this property";
    private static final String GATEKEEPER_LABEL = "Gatekeeper Settings";
    private StringFieldEditor clientSecretFieldEditor;
    private StringFieldEditor clientIdFieldEditor;
    private UrlFieldEditor apiPlatformUrlFieldEditor;
    private UrlFieldEditor analyticsUrlFieldEditor;
    private Group urisGroup;
    private Group clientCredentialsGroup;
    private Group validateCredentialsGroup;
    private Group gatekeeperGroup;
    private ComboFieldEditor gatekeeperCombo;
    private ClientCredentialsComponent clientCredentialsComponent;
    /**
     * Holds both event bus registrations made in createFieldEditors, so dispose can remove them
     * together.
     */
    private final EventBusHelper eventBusHelper = new EventBusHelper();
    private BooleanFieldEditor overrideUrlsFieldEditor;
    /**
     * Created in init from the same preference store that the field editors use, so the helper and
     * the editors share one source of URL values.
     */
    private APIGatewayPreferences preferences;

    public AnypointPlatformForAPIsPreferencesPage() {
        // GRID lays each field editor out as label plus control in columns, which is why every
        // group below spans two columns.
        super(GRID);
    }

    @Override
    public void init(IWorkbench workbench) {
        final IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();

        // The store must be set here, before the page creates its editors, because the page binds
        // each added editor to getPreferenceStore() when it initializes them.
        setPreferenceStore(preferenceStore);
        preferences = new APIGatewayPreferences(preferenceStore);
        setDescription("Anypoint Platform for APIs pairing properties");
    }

    @Override
    protected void createFieldEditors() {
        // New Group Urls
        urisGroup = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
        urisGroup.setText(URIS_LABEL);
        apiPlatformUrlFieldEditor = new UrlFieldEditor("anypoint.platform.base_uri",
                                                       API_PLATFORM_SERVER_URI_LABEL, urisGroup);
        // The modify listener is attached before addField, so every text change in a URI, whether
        // typed or set by a load, re-runs the validity check.
        initURIFieldEditor(urisGroup, apiPlatformUrlFieldEditor);
        analyticsUrlFieldEditor = new UrlFieldEditor("anypoint.platform.analytics_base_uri",
                                                     ANALYTICS_SERVER_URI_LABEL, urisGroup);
        initURIFieldEditor(urisGroup, analyticsUrlFieldEditor);
        // Override Urls
        overrideUrlsFieldEditor =
                new BooleanFieldEditor("anypoint.platform.override_urls", "Override url configuration",
                                       urisGroup);
        // Changes to this checkbox come back through propertyChange, which enables or disables the
        // two URI editors and reloads their values.
        addField(overrideUrlsFieldEditor);

        // Two columns fit each editor's label and text control side by side inside the group.
        GridLayoutFactory.fillDefaults().margins(new Point(5, 5)).numColumns(2).generateLayout(urisGroup);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).span(2, 1).grab(true, false).applyTo(urisGroup);

        // New Group client credentials
        clientCredentialsGroup = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
        clientCredentialsGroup.setText("Environment Credentials");
        // Client Id editor
        clientIdFieldEditor = new StringFieldEditor("anypoint.platform.client_id", CLIENT_ID_LABEL,
                                                    clientCredentialsGroup);
        // A key listener fires on typing only, not when the editor's text is set by a load, so
        // loads reach valueChanged through other paths.
        clientIdFieldEditor.getTextControl(clientCredentialsGroup).addKeyListener(new KeyListener() {

            @Override
            public void keyReleased(KeyEvent e) {
                valueChanged(AnypointPlatformForAPIsPreferencesPage.this.isValid());
            }

            @Override
            public void keyPressed(KeyEvent e) {

            }
        });

        // Client Secret editor
        clientSecretFieldEditor =
                new StringFieldEditor("anypoint.platform.client_secret",
                                      CLIENT_SECRET_LABEL, clientCredentialsGroup) {

                    @Override
                    protected void doFillIntoGrid(Composite parent, int numColumns) {
                        super.doFillIntoGrid(parent, numColumns);
                        // The echo char masks the secret; it can only be set after
                        // super.doFillIntoGrid has created the text control.
                        getTextControl().setEchoChar('*');
                    }
                };
        clientSecretFieldEditor.getTextControl(clientCredentialsGroup).addKeyListener(new KeyListener() {

            @Override
            public void keyReleased(KeyEvent e) {
                valueChanged(AnypointPlatformForAPIsPreferencesPage.this.isValid());
            }

            @Override
            public void keyPressed(KeyEvent e) {

            }
        });

        GridLayoutFactory.fillDefaults().margins(new Point(5, 5)).numColumns(2).generateLayout(clientCredentialsGroup);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).span(2, 1).grab(true, false)
                .applyTo(clientCredentialsGroup);

        // New Group validate credentials and add component
        validateCredentialsGroup = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
        GridLayoutFactory.fillDefaults().margins(new Point(5, 5)).generateLayout(validateCredentialsGroup);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).span(2, 1).grab(true, false)
                .applyTo(validateCredentialsGroup);
        // Created before initialize runs, so the first valueChanged call, from initialize or from
        // a URI modify event during loading, already finds the component.
        clientCredentialsComponent = new ClientCredentialsComponent(validateCredentialsGroup, new Point(3, SWT.DEFAULT));

        gatekeeperGroup = new Group(getFieldEditorParent(), SWT.SHADOW_NONE);
        GridLayoutFactory.fillDefaults().margins(new Point(5, 5)).generateLayout(gatekeeperGroup);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).span(2, 1).grab(true, false)
                .applyTo(gatekeeperGroup);

        gatekeeperGroup.setText(GATEKEEPER_LABEL);
        // Each pair is a display label and the value stored under the gatekeeper key; "disabled"
        // matches the default set in ApiGatewayPreferencesInitializer.
        String[][] namesAndValues = {{"Disabled", "disabled"}, {"Flexible", "flexible"}, {"Strict", "strict"}};

        // create and configure the gatekeeper combo
        gatekeeperCombo = new ComboFieldEditor("anypoint.platform.gatekeeper",
                                               "Configure the Gatekeeper property with a security level:", namesAndValues,
                                               gatekeeperGroup);
        // create and configure the link to the documentation
        Link link = new Link(gatekeeperGroup, SWT.NONE);
        link.setFont(gatekeeperGroup.getFont());
        link.setText(CLICK_TO_SEE_DOCUMENTATION);
        link.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                // Any exception from launching the browser is caught and dropped, leaving the page
                // as it was.
                try {
                    Program.launch("https://docs.garletia.com/mule-gateway/mule-gateway-gatekeeper");
                } catch (Exception e) {
                    // pass;
                }
            }
        });

        // addField registers each editor for the page's load, store and defaults passes.
        addField(clientIdFieldEditor);
        addField(clientSecretFieldEditor);
        addField(gatekeeperCombo);

        // Reads the flag straight from the store because the checkbox has not loaded its value
        // yet; the URI editors are editable only when the flag is true.
        updateUrlsState(getPreferenceStore().getBoolean("anypoint.platform.override_urls"));
        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), AuthenticationEventTypes.ON_ONPREM_CHANGED,
                                        new IOnPremStatusChanged() {
                                            @Override
                                            public void onCurrentUrlChanged(boolean activated, String url) {
                                                // A deactivation event is ignored, leaving the
                                                // editors as they are.
                                                if (activated) {
                                                    // The helper runs first and the editors then reload
                                                    // from the store, so the text boxes show whatever
                                                    // values the helper has put there.
                                                    preferences.loadUrlsFromPreferenceStore();
                                                    loadFieldEditors();
                                                    valueChanged(AnypointPlatformForAPIsPreferencesPage.this.isValid());
                                                }
                                            }
                                        });
        // Region URL updates reload unconditionally, with the same three steps as an activated
        // on-prem change.
        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), AuthenticationEventTypes.UPDATE_REGION_URL,
                                        new IUpdateRegionServicesUrlListener() {
                                            @Override
                                            public void onUpdateRegionServiceUrl() {
                                                preferences.loadUrlsFromPreferenceStore();
                                                loadFieldEditors();
                                                valueChanged(AnypointPlatformForAPIsPreferencesPage.this.isValid());
                                            }
                                        });

    }

    /**
     * The urisGroup parameter hides the field of the same name; at both call sites it is the same
     * group.
     */
    private void initURIFieldEditor(Group urisGroup, UrlFieldEditor fieldEditor) {
        fieldEditor.getTextControl(urisGroup).addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                valueChanged(AnypointPlatformForAPIsPreferencesPage.this.isValid());
            }
        });
        addField(fieldEditor);
    }

    @Override
    protected void initialize() {
        // super.initialize loads every bound editor from the store; valueChanged then seeds the
        // credentials component with those loaded values, or disables it.
        super.initialize();
        valueChanged(isValid());
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        // Only VALUE events from the override checkbox get extra handling; the superclass call
        // still processes every event first.
        if (event.getProperty().equals(FieldEditor.VALUE) && (event.getSource().equals(overrideUrlsFieldEditor))) {
            // A BooleanFieldEditor reports its new value as a Boolean, which this cast unboxes.
            boolean overrideValues = (boolean) event.getNewValue();

            // Enablement is updated first, then the helper loads the URLs for the chosen mode and
            // both editors re-read them before validation runs again.
            updateUrlsState(overrideValues);
            preferences.loadUrls(overrideValues);
            loadFieldEditors();
            valueChanged(isValid());
        }
    }

    /**
     * When invalid, the component disables its button and clears the last result; when valid, it
     * receives the live text of all four inputs, so validation uses unsaved edits rather than
     * stored values.
     */
    private void valueChanged(boolean valid) {
        clientCredentialsComponent.setEnabled(valid);
        if (valid) {
            String clientId = clientIdFieldEditor.getTextControl(clientCredentialsGroup).getText();
            String clientSecret = clientSecretFieldEditor.getTextControl(clientCredentialsGroup).getText();
            String apiPlatformUrl = apiPlatformUrlFieldEditor.getTextControl(urisGroup).getText();
            String analyticsUrlValue = analyticsUrlFieldEditor.getTextControl(urisGroup).getText();
            clientCredentialsComponent.setClientParameters(apiPlatformUrl, analyticsUrlValue, clientId, clientSecret);
        }
    }

    @Override
    protected void performDefaults() {
        // super.performDefaults resets every editor; the override flag has no default set in the
        // initializer, so it resets to false and the URI editors are disabled to match.
        super.performDefaults();

        updateUrlsState(false);
    }


    /**
     * Enables or disables both URI text fields together; the override checkbox itself stays
     * editable.
     */
    private void updateUrlsState(boolean isUsingCustomUrl) {
        analyticsUrlFieldEditor.setEnabled(isUsingCustomUrl, urisGroup);
        apiPlatformUrlFieldEditor.setEnabled(isUsingCustomUrl, urisGroup);
    }

    /**
     * Re-reads only the two URI editors from the store; the credential and gatekeeper editors keep
     * their current text.
     */
    private void loadFieldEditors() {
        apiPlatformUrlFieldEditor.load();
        analyticsUrlFieldEditor.load();
    }

    @Override
    public void dispose() {
        // Removes both bus listeners so later events no longer reach this page's widgets.
        eventBusHelper.unregister();
    }
}
