package org.mule.tooling.ui.modules.core.metadata.query;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.mule.common.Result;
import org.mule.common.query.DsqlQueryVisitor;
import org.mule.common.query.Field;
import org.mule.common.query.QueryBuilder;
import org.mule.common.query.QueryBuilderException;
import org.mule.tooling.core.classloader.MuleClassLoader;
import org.mule.tooling.core.classloader.MuleClassLoaderUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.messageflow.dialog.IHost;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.metadata.cache.IMetadataCache;
import org.mule.tooling.metadata.cache.IMetadataCacheIO;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.autocomplete.mel.view.MELViewer;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.metadata.query.viewer.QueryViewer;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IForceSave;
import org.mule.tooling.ui.modules.core.widgets.editors.CustomEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.GlobalRefEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.QueryControlHelper;

/**
 * Editor for a query attribute. It stacks a DSQL pane, a native pane and a DataSense message pane,
 * and shows one at a time according to the selected language.
 */
public class QueryCustomEditor extends CustomEditor implements IForceSave {

    private Composite dsqlComposite;
    private Composite nativeComposite;
    private Composite messageComposite;
    private QueryViewer dsqlQueryTextViewer;
    private MELViewer nativeQueryText;
    private ComboViewer languagesComboViewer;
    private Composite stackingComposite;
    private StackLayout stackLayout;
    private QueryLanguage selectedLanguage = QueryLanguage.DSQL;
    private ISelectionChangedListener languagesComboChangedListener;

    public QueryCustomEditor(AttributesPropertyPage parentPage, AttributeHelper helper) {
        super(parentPage, helper);
    }

    @Override
    public QueryControlHelper getHelper() {
        return (QueryControlHelper) super.getHelper();
    }

    @Override
    public void refreshEditor(String value, boolean shouldNotifyObservers) {
        String queryString = getQueryString();
        // The passed value is ignored. State is rebuilt from the current text, and native stays
        // native.
        initializeDialogState(getConfigRefName(), queryString, selectedLanguage.equals(QueryLanguage.NATIVE));
    }

    @Override
    protected Control createControl(AttributesPropertyPage parentPage) {
        this.stackLayout = new StackLayout();
        Group parentComposite = getGroup(parentPage);
        GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(false)
                .extendedMargins(0, 0, 0, 0).applyTo(parentComposite);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true)
                .applyTo(parentComposite);

        createLanguagesSelectionControls(parentComposite);

        // Let's separate our quering control form the selection ones
        Label separatorLabel = new Label(parentComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridDataFactory.fillDefaults().indent(5, 0).applyTo(separatorLabel);
        separatorLabel.setEnabled(false);

        // Create the stack so we can use the StackLayout to control which composite is shown
        stackingComposite = new Composite(parentComposite, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(false)
                .extendedMargins(0, 0, 0, 0).applyTo(stackingComposite);
        GridDataFactory.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .applyTo(stackingComposite);
        // The StackLayout replaces the grid layout applied above, so the three panes overlap and
        // only topControl is visible.
        stackingComposite.setLayout(this.stackLayout);

        dsqlComposite = new Composite(stackingComposite, SWT.NONE);
        createDsqlControls(dsqlComposite);

        nativeComposite = new Composite(stackingComposite, SWT.NONE);
        createNativeQueryControls(nativeComposite);

        messageComposite = new Composite(stackingComposite, SWT.NONE);

        creeateMessage(messageComposite);

        // Once created start with DataSense selected and on top
        this.stackLayout.topControl = dsqlComposite;
        return stackingComposite;
    }

    private void creeateMessage(Composite messageComposite) {

        GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(false)
                .extendedMargins(0, 0, 0, 0).applyTo(messageComposite);
        Label objectLabel = new Label(messageComposite, SWT.WRAP);
        objectLabel
                .setText("Please, enable DataSense for this connector before using this operation.");
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true)
                .applyTo(objectLabel);

    }

    /**
     * This method creates the language selection combo and label.
     * @param parentComposite the Composite that will contain all these abstractions.
     */
    private void createLanguagesSelectionControls(Group parentComposite) {

        Composite languageComposite = new Composite(parentComposite, SWT.NONE);

        Label languageLabel = new Label(languageComposite, SWT.WRAP);
        languageLabel.setText("Language:");
        GridDataFactory.fillDefaults().align(GridData.BEGINNING, SWT.CENTER)
                .applyTo(languageLabel);

        languagesComboViewer = new ComboViewer(languageComposite);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
                .applyTo(languagesComboViewer.getCombo());

        QueryLanguage[] languageElements;
        // The native option is offered only when the helper allows native queries.
        if (getHelper().allowsNativeQuery()) {
            languageElements = new QueryLanguage[]{QueryLanguage.DSQL, QueryLanguage.NATIVE};
        } else {
            languageElements = new QueryLanguage[]{QueryLanguage.DSQL};
        }
        languagesComboViewer.add(languageElements);
        languagesComboViewer.setSelection(new StructuredSelection(QueryLanguage.DSQL));

        this.languagesComboChangedListener = new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                if (!event.getSelection().isEmpty()
                        && event.getSelection() instanceof StructuredSelection) {
                    StructuredSelection selection = (StructuredSelection) event.getSelection();
                    QueryLanguage selectedLanguage = (QueryLanguage) selection.getFirstElement();
                    onLanguageChanged(selectedLanguage);
                }
            }
        };
        languagesComboViewer.addSelectionChangedListener(this.languagesComboChangedListener);

        GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false).spacing(5, 0)
                .generateLayout(languageComposite);
    }

    protected void onLanguageChanged(QueryLanguage language) {
        if (!selectedLanguage.equals(language)) {
            //Change in selection
            LanguageChangeEvent languageChangeEvent = LanguageChangeEvent.valueOf(selectedLanguage
                    .name() + "_TO_" + language.name());
            onLanguageChanged(languageChangeEvent);
        }
    }

    private void onLanguageChanged(LanguageChangeEvent languageChangeEvent) {
        boolean changeProceeds = true;
        switch (languageChangeEvent) {
            case DSQL_TO_NATIVE: {
                boolean shouldProceedToNative = true;
                // Confirmation is asked only when there is DSQL text that could be lost.
                if (!StringUtils.isEmpty(dsqlQueryTextViewer.getText())) {
                    shouldProceedToNative = MessageDialog
                            .openQuestion(
                                    getParentPage().getShell(),
                                    "Change to Native Query Language",
                                    "Once you change to the Native Language, if you go back to DataSense Language your query will be lost. Do you want to proceed?");
                }
                if (shouldProceedToNative) {
                    //Now copy the DSQL translated to Native (if we can)
                    String dsqlQuery = dsqlQueryTextViewer.getText();
                    if (!StringUtils.isEmpty(dsqlQuery)) {
                        String nativeQuery = translateToNative(dsqlQuery);
                        nativeQueryText.setText(nativeQuery);
                    }
                    this.stackLayout.topControl = nativeComposite;
                    // layout() is needed for the StackLayout to show the new top control.
                    stackingComposite.layout();
                } else {
                    changeProceeds = false;
                }
                break;
            }
            case NATIVE_TO_DSQL: {
                boolean shouldProceedToDsql = true;
                if (!StringUtils.isEmpty(nativeQueryText.getText())) {
                    shouldProceedToDsql = MessageDialog
                            .openQuestion(
                                    getParentPage().getShell(),
                                    "Change to DataSense Language",
                                    "The query you have written will be lost if you change to DataSense Language. Do you want to proceed?");
                }
                if (shouldProceedToDsql) {
                    // Leaving native clears both viewers, so the earlier DSQL text is not brought
                    // back. This matches the warning shown above.
                    dsqlQueryTextViewer.setText("");
                    nativeQueryText.setText("");
                    this.stackLayout.topControl = dsqlComposite;
                    stackingComposite.layout();
                } else {
                    changeProceeds = false;
                }
                break;
            }
            default:
                break;
        }
        if (changeProceeds) {
            selectedLanguage = languageChangeEvent.getTo();
        } else {
            // The field is reset before the combo is restored, so the combo and selectedLanguage
            // agree again on the language the user refused to leave.
            selectedLanguage = languageChangeEvent.getFrom();
            //Prevent nested calls to this method
            languagesComboViewer.removeSelectionChangedListener(languagesComboChangedListener);
            try {
                languagesComboViewer.setSelection(new StructuredSelection(
                        languageChangeEvent.getFrom()), true);
            } finally {
                languagesComboViewer
                        .addSelectionChangedListener(languagesComboChangedListener);
            }
        }
    }

    private String translateToNative(String dsqlQuery) {
        String queryString = getQueryString();
        // Translation runs only when the config uses DataSense and the query has content beyond
        // the DSQL prefix. Otherwise the DSQL text is copied into the native box unchanged.
        if (showsQueryBuilder(getConfigRefName()) && !isEmptyQuery(queryString)) {
            MuleClassLoader muleClassLoader = null;
            IMuleProject muleProject = getMuleProject();
            try {
                muleClassLoader = MetadataUtils.createServiceCallClasspath(
                        getMuleProject(),
                        getParentPage().getHost().getNode()
                );

                if (muleClassLoader == null) {
                    MessageDialog
                            .openQuestion(
                                    getParentPage().getShell(),
                                    "Change to Native Query Language",
                                    "There was a problem accessing the project classpath. "
                                            + "Please, fix any classpath errors and try again."
                            );
                }

                QueryTranslator translateQueryRunnable =
                        new QueryTranslator(
                                muleClassLoader,
                                muleProject,
                                getMuleConfiguration(),
                                getConfigRefName()
                        );


                Result<String> translateResult = translateQueryRunnable
                        .translate(queryString);
                // A failed translation falls back to the untranslated DSQL text, so the switch
                // still goes ahead.
                if (!translateResult.getStatus().equals(Result.Status.SUCCESS)) {
                    return dsqlQuery;
                } else {
                    return translateResult
                            .get();
                }
            } finally {
                // The class loader is disposed on every path out of the try, including a throwing
                // translate call.
                MuleClassLoaderUtils.dispose(muleClassLoader);
            }
        } else {
            return dsqlQuery;
        }
    }

    private IMuleProject getMuleProject() {
        return getParentPage().getMuleProject();
    }

    /**
     * A query made only of the DSQL prefix and whitespace counts as empty.
     */
    private boolean isEmptyQuery(String queryString) {
        String queryUnderEvaluation;
        if (queryString.startsWith(QueryLanguage.DSQL.getPrefix())) {
            queryUnderEvaluation = queryString.substring(QueryLanguage.DSQL.getPrefix().length());
        } else {
            queryUnderEvaluation = queryString;
        }
        return StringUtils.isEmpty(queryUnderEvaluation.trim());
    }


    private void createNativeQueryControls(Composite nativeComposite) {
        GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(false)
                .extendedMargins(0, 0, 0, 0).applyTo(nativeComposite);

        Label objectLabel = new Label(nativeComposite, SWT.WRAP);
        objectLabel.setText("Query Text:");
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.BEGINNING).grab(true, false)
                .applyTo(objectLabel);

        IObjectRef<AutocompleteConfiguration> params = createCompletionParams();
        int flags = SWT.MULTI | SWT.WRAP | SWT.BORDER;
        nativeQueryText = new MELViewer(nativeComposite, params, flags);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true)
                .hint(100, 100).applyTo(nativeQueryText.getControl());
    }

    private IObjectRef<AutocompleteConfiguration> createCompletionParams() {
        return AutocompleteConfiguration.getObjectRef(
                getParentPage().getNode(),
                getParentPage().getContext(),
                this
        );
    }


    private void createDsqlControls(Composite parentComposite) {

        GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(false)
                .extendedMargins(0, 0, 0, 0).applyTo(parentComposite);

        Composite queryBuilderBarComposite = new Composite(parentComposite, SWT.NONE);
        RowLayout rowLayout = RowLayoutFactory.swtDefaults().type(SWT.HORIZONTAL).spacing(10)
                .wrap(true).pack(true).justify(false).create();
        rowLayout.center = true;
        queryBuilderBarComposite.setLayout(rowLayout);

        Button launchQueryBuilder = new Button(queryBuilderBarComposite, SWT.NONE);
        launchQueryBuilder.setText("Query Builder...");
        launchQueryBuilder.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                IHost host = getParentPage().getHost();
                List<String> operationCategories = MetadataHelpers.getOperationCategories(MessageFlowUtils.generateNodeToTest(host.getNode(), host));
                QueryBuilderDialog queryBuilderDialog = new QueryBuilderDialog(getParentPage(), getHelper(), dsqlQueryTextViewer.getText(), operationCategories);
                int retVal = queryBuilderDialog.open();
                if (retVal == Window.OK) {
                    String queryString = getQueryFrom(queryBuilderDialog);
                    dsqlQueryTextViewer.setText(queryString);
                } else {
                    queryBuilderDialog = null;
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }

        });

        Label queryBuilderText = new Label(queryBuilderBarComposite, SWT.WRAP);
        queryBuilderText.setText("Click the Query Builder button or start typing your query below.");

        Label objectLabel = new Label(parentComposite, SWT.WRAP);
        objectLabel.setText("Query Text:");
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.BEGINNING).grab(true, false)
                .applyTo(objectLabel);

        Composite queryViewerWrapper = new Composite(parentComposite, SWT.SINGLE | SWT.BORDER);
        GridLayoutFactory.swtDefaults()
                .numColumns(1)
                .equalWidth(false)
                .margins(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .applyTo(queryViewerWrapper);
        GridDataFactory.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(false, true)
                .hint(SWT.DEFAULT, 100)
                .applyTo(queryViewerWrapper);

        dsqlQueryTextViewer =
                new QueryViewer(
                        createCompletionParams(),
                        queryViewerWrapper,
                        SWT.MULTI | SWT.WRAP);
        GridDataFactory.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .hint(100, 100)
                .applyTo(dsqlQueryTextViewer.getControl());
        queryViewerWrapper.update();

    }

    /**
     * An existing child Group titled "query" in any case is reused, and the first match wins. A
     * new "Query" group is created only when none exists.
     */
    private Group getGroup(AttributesPropertyPage parentPage) {

        Group parent = null;
        for (Control control : parentPage.getChildren()) {
            if (control instanceof Group) {
                Group group = (Group) control;
                if (group.getText().equalsIgnoreCase("query")) {
                    parent = group;
                    break;
                }
            }
        }

        if (parent == null) {
            parent = new Group(parentPage, SWT.NONE);
            parent.setText("Query");
        }
        return parent;

    }

    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap properties) {
        IReadOnlyProperty query = PropertiesUtils.findPropertyByName(node, this.getHelper().getAttributeName());
        String queryString = "";
        if ((query != null) && (query.getValue() != null)) {
            queryString = query.getValue();
        }
        // A non-empty value without the "dsql:" prefix is treated as native. An empty value is
        // opened as DSQL when DataSense allows it.
        boolean keepNative = !StringUtils.isEmpty(queryString) && !queryString.startsWith("dsql:");
        initializeDialogState(getConfigRefName(), queryString, keepNative);
    }

    /**
     * This picks the visible pane. DSQL is shown when the query builder is available and the query
     * is not native. Otherwise the native pane is shown if native queries are allowed, else the
     * DataSense message. DSQL is dropped from the combo when the query builder is unavailable. In
     * the message case selectedLanguage keeps its previous value.
     */
    private void initializeDialogState(String configRefName, String queryString, boolean keepNative) {
        boolean shouldShowQueryBuilder = showsQueryBuilder(configRefName);
        if (shouldShowQueryBuilder && !keepNative) {
            ensureLanguageOptionPresentInCombo(QueryLanguage.DSQL);
            selectedLanguage = QueryLanguage.DSQL;
            // replaceAll drops every "dsql:" occurrence in the text, not just the leading one.
            dsqlQueryTextViewer.setText(queryString.replaceAll("dsql:", ""));
            languagesComboViewer.remove(QueryLanguage.DSQL);
            languagesComboViewer.add(QueryLanguage.DSQL);
            this.stackLayout.topControl = dsqlComposite;
        } else {
            languagesComboViewer.remove(QueryLanguage.DSQL);
            if (shouldShowQueryBuilder) {
                languagesComboViewer.add(QueryLanguage.DSQL);
            }
            if (getHelper().allowsNativeQuery()) {
                selectedLanguage = QueryLanguage.NATIVE;
                nativeQueryText.setText(queryString);
                this.stackLayout.topControl = nativeComposite;
            } else {
                this.stackLayout.topControl = messageComposite;
            }
        }
        // selectedLanguage is already assigned, so the listener fired by this call sees no change
        // and opens no dialog.
        languagesComboViewer.setSelection(new StructuredSelection(selectedLanguage), true);
        stackingComposite.layout();
    }

    /**
     * The listener is detached so that remove and add do not count as a language change. Removing
     * first keeps the combo from holding the entry twice.
     */
    private void ensureLanguageOptionPresentInCombo(QueryLanguage language) {
        languagesComboViewer.removeSelectionChangedListener(languagesComboChangedListener);
        languagesComboViewer.remove(language);
        languagesComboViewer.add(language);
        languagesComboViewer.addSelectionChangedListener(languagesComboChangedListener);
    }

    private MuleConfiguration getMuleConfiguration() {
        return MessageFlowUtils.getMuleConfigFromActivePage();
    }

    private boolean showsQueryBuilder(String configRefName) {
        if (MetadataHelpers.configUsesMetadata(getMuleConfiguration(), getMuleProject(), configRefName) &&
                MetadataHelpers.areGlobalConfigDataSenseRequirementsFulfilled(configRefName, getMuleProject())) {
            return true;
        } else {
            return false;
        }
    }

    private String getConfigRefName() {
        String configRef = null;
        // The config reference comes from the sibling config-ref editor. It is null when that
        // editor is missing or is not a GlobalRefEditor.
        IFieldEditor configRefEditor = getParentPage().getEditors().get("config-ref");
        if ((configRefEditor != null)
                && (configRefEditor instanceof GlobalRefEditor)) {
            GlobalRefEditor globalConfigRefEditor = (GlobalRefEditor) configRefEditor;
            configRef = globalConfigRefEditor.getPublicValue();
        }
        return configRef;
    }

    private String getQueryString() {
        String retVal = null;
        switch (this.selectedLanguage) {
            case DSQL:
                retVal = dsqlQueryTextViewer.getText();
                break;
            case NATIVE:
                // Native text comes back as an empty string rather than null when the box is
                // empty.
                retVal = (!StringUtils.isEmpty(nativeQueryText.getText())) ? nativeQueryText.getText() : "";
                break;
            default:
                break;
        }
        return retVal;
    }

    private String getQueryFrom(QueryBuilderDialog queryBuilderDialog) {
        QueryBuilder queryBuilder = queryBuilderDialog.getQueryBuilder();
        String retVal = null;
        if (queryBuilder != null) {
            // The visitor returns an empty query when the builder has no fields. visitFields must
            // run before dsqlQuery, and accept below guarantees that order.
            DsqlQueryVisitor queryVisitor = new DsqlQueryVisitor() {
                private List<Field> fields;

                @Override
                public void visitFields(List<Field> fields) {
                    this.fields = fields;
                    super.visitFields(fields);
                }

                @Override
                public String dsqlQuery() {
                    if (!fields.isEmpty()) {
                        return super.dsqlQuery();
                    } else {
                        return "";
                    }
                }
            };
            try {
                queryBuilder.build().accept(queryVisitor);
                retVal = queryVisitor.dsqlQuery();
            } catch (QueryBuilderException e) {
                e.printStackTrace();
                retVal = "";
            }
        }
        return retVal;
    }

    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        // The saved value carries the language prefix, which is how loadFrom later tells DSQL from
        // native.
        String value = this.selectedLanguage.getPrefix() + getQueryString();
        String attributeName = getHelper().getAttributeName();
        props.addProperty(attributeName, value);
        // Record the metadata strategy matching the selected query language
        if (showsQueryBuilder(getConfigRefName())) {
            switch (selectedLanguage) {
                case DSQL: {
                    Property metadataStrategyProperty = PropertiesUtils.createAuxiliary(
                            "metadataStrategy", "dsql-metadata-strategy"
                    );
                    Property attributeNameProperty = PropertiesUtils.createAuxiliary(
                            "queryAttributeName", attributeName
                    );
                    props.addProperty(metadataStrategyProperty);
                    props.addProperty(attributeNameProperty);
                    break;
                }
                case NATIVE: {
                    Property nativeMetadataStrategyProperty = PropertiesUtils.createAuxiliary(
                            "metadataStrategy", "native-metadata-strategy"
                    );
                    Property queryAttributeProperty = PropertiesUtils.createAuxiliary(
                            "query-attribute-name", attributeName
                    );
                    props.addProperty(nativeMetadataStrategyProperty);
                    props.addProperty(queryAttributeProperty);
                    break;
                }
                default:
                    break; //Do nothing
            }
        }
    }

    @Override
    public boolean hasToForceSave(
            MuleConfiguration muleConfiguration,
            IMuleProject muleProject,
            IMessageFlowNode messageFlowEntity
    ) {
        // A save is forced only when the config uses metadata, the project has a cache, and the
        // cache has no entry for this config, operation and prefixed query. The key is built the
        // same way as the value in saveTo.
        boolean shouldForce = false;
        String configRef = getConfigRefName();
        boolean useMetadata = MetadataHelpers
                .configUsesMetadata(muleConfiguration, getMuleProject(), configRef);
        if (useMetadata) {
            IMetadataCache projectCache = MetadataCacheManager.getCacheFor(getMuleProject());
            if (projectCache != null) {
                IMetadataCacheIO typeOperationCache = projectCache.getTypeOperationCache(
                        configRef,
                        MetadataUtils.getOperationName(getParentPage().getHost().getNode()),
                        this.selectedLanguage.getPrefix() + getQueryString()
                );
                if (typeOperationCache == null) {
                    shouldForce = true;
                }
            }
        }
        return shouldForce;
    }

    /**
     * Each constant name encodes FROM_TO_TO. getFrom and getTo split on "_TO_", so DSQL_TO_NATIVE
     * gives from DSQL and to NATIVE. Language names must not contain "_TO_".
     */
    private enum LanguageChangeEvent {

        DSQL_TO_NATIVE,
        NATIVE_TO_DSQL;

        public QueryLanguage getFrom() {
            return QueryLanguage.valueOf(name().split("_TO_")[0]);
        }

        public QueryLanguage getTo() {
            return QueryLanguage.valueOf(name().split("_TO_")[1]);
        }

    }

}
