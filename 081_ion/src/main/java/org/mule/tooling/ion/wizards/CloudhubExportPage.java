/*
 * Collects the settings for deploying a Mule project to CloudHub: the project, environment,
 * domain, Mule runtime version and environment variables. All of it goes into one CloudHubSettings
 * object that the background jobs also read. createControl builds the widgets, wires the listeners
 * and selects a project, then resetSettings schedules jobs that fetch versions, domains and
 * environments. Each job's completion listener either fills a combo or, when the job ends
 * cancelled with an "unauthorized" cause, opens a login dialog that calls resetSettings again.
 * Domain edits are lowercased, stored and checked by a verification job, whose result sets an icon
 * and reloads the variables table. The needToVerifyDomain flag turns that check off while the code
 * itself changes the domain or project.
 */
package org.mule.tooling.ion.wizards;

import com.garletia.ch.rest.model.Application;
import com.garletia.cloudhub.client.CloudHubConnectionI;

import java.net.Authenticator;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ion.CloudHubActivator;
import org.mule.tooling.ion.CloudHubObjectFactory;
import org.mule.tooling.ion.CloudHubSettings;
import org.mule.tooling.ion.popup.actions.CloudhubJobAdapter;
import org.mule.tooling.ion.popup.actions.GetAvailableDomains;
import org.mule.tooling.ion.popup.actions.GetAvailableEnvironments;
import org.mule.tooling.ion.popup.actions.GetSupportedVersions;
import org.mule.tooling.ion.popup.actions.UpdateIcon;
import org.mule.tooling.ion.popup.actions.VerifyDomainAvailability;
import org.mule.tooling.ui.authentication.widgets.WebLogin;
import org.mule.tooling.ui.authentication.widgets.WebLoginWithInvalidToken;
import org.mule.tooling.ui.jface.MuleContentProvider;
import org.mule.tooling.ui.jface.MuleLabelProvider;
import org.mule.tooling.ui.widgets.action.IModificationListener;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;
import org.mule.tooling.ui.widgets.table.MapTableComposite;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class CloudhubExportPage extends WizardPage implements CloudhubPage {

    private static final String USER = "User: ";
    /**
     * Failure cause a job reports when the session token is rejected; every completion listener
     * compares against it before opening the login dialog.
     */
    private static final String UNAUTHORIZED_REASON = "unauthorized";
    /**
     * Used as the name of the versions job and as the family given to the job manager's cancel, so
     * a new fetch first cancels any earlier one.
     */
    public static final String GET_SUPPORTED_VERSIONS = "Get supported versions";
    /**
     * Same dual use as the versions constant: job name for the environments fetch and the family
     * cancelled before each new fetch and in cancelJobs.
     */
    public static final String GET_AVAILABLE_ENVIRONMENTS = "Get available environments";
    public static final int LABEL_WIDTH = 90;
    private static final String WINDOW_TITLE = "Deploy to CloudHub";
    private static final String WINDOW_DESCRIPTION = "Deploy the selected project to CloudHub";
    private static final String VERIFY_DOMAIN_JOB_NAME = "Verify Domain Availability";
    /**
     * Shared by every domain-verification job; the rule conflicts only with itself, so those jobs
     * run one at a time.
     */
    private final MutexRule mutexRule = new MutexRule();
    /**
     * Variable names the page never sends; they are matched ignoring case, so "HTTP.PORT" is
     * caught as well.
     */
    private static String[] FORBIDDEN_ENVIRONMENT_VARIABLES_SET_VALUES = { "http.port", "https.port" };
    private static Set<String> forbiddenEnvironmentVariables = new HashSet<String>(Arrays.asList(FORBIDDEN_ENVIRONMENT_VARIABLES_SET_VALUES));

    public static ImageDescriptor muleIconDescriptor = CloudHubActivator.getImages().getImageDescriptor("icons/mule16.png");
    public static ImageDescriptor refreshIconDescriptor = CloudHubActivator.getImages().getImageDescriptor("icons/Refresh-16x16.gif");

    public static Image greenCheckImg = CloudHubActivator.getImages().getImage("icons/green-check.gif");
    public static Image redCrossImg = CloudHubActivator.getImages().getImage("icons/red-cross.gif");
    public static Image warningImg = CloudHubActivator.getImages().getImage("icons/warning.png");
    public static Image transparentImg = CloudHubActivator.getImages().getImage("icons/Transparent.png");
    public static Image loadingImg = CloudHubActivator.getImages().getImage("icons/clock.gif");

    private final CloudHubSettings settings;
    private IMuleProject muleProject;
    private Label domainAvailIconLabel;
    private Label serverSupportedIconLabel;
    private Action refresh;
    /**
     * Last domain verdict pushed through updateDomainAvailIcon; starts true and is read through
     * isDomainOkay.
     */
    private boolean domainOkay = true;
    private ComboViewer environmentsCombo;
    private ComboViewer domainsCombo;
    private ComboViewer versionCombo;
    private ComboViewer projectsComboViewer;
    /**
     * When false, verifyDomainAvailability does nothing and the refresh action shows no warning;
     * setValues, saveDomain and shutdown turn it off around programmatic changes.
     */
    private boolean needToVerifyDomain = true;
    /**
     * Set after the first version list is applied; later results from repeated
     * getSupportedVersions calls are then ignored, which keeps the user's version choice.
     */
    private boolean alreadyFilledVersionsCombo = false;
    private MapTableComposite environmentVariablesTable;
    /**
     * User edits from the variables table, keyed by variable name; setInitialProperties adds them
     * after the project values so the edits survive a reload of the table.
     */
    protected Map<String, String> localModifiedEnvironmentVariables = new HashMap<String, String>();
    /**
     * Default authenticator saved by the constructor and put back in dispose.
     */
    private Authenticator currentAuthenticator = null;
    private boolean initialized = false;
    private Label userLabel;
    /**
     * Keeps several failing jobs from each opening a login dialog; it is cleared only after a
     * successful login.
     */
    private boolean isLoginOpen = false;
    
    /**
     * No project and fresh settings; a project is picked later by setValues from the first combo
     * entry.
     */
    protected CloudhubExportPage() {
        this(null, null);
    }

    /**
     * Falls back to new settings when none are given. With a project, it seeds the Mule version
     * from the project's server definition (skipped if that is null) and adds the project's
     * variables minus the forbidden ones.
     */
    protected CloudhubExportPage(IMuleProject muleProject, CloudHubSettings cloudHubSettings) {
        super("CloudHubExportPage");
        this.muleProject = muleProject;
        if (cloudHubSettings != null) {
            this.settings = cloudHubSettings;
        } else {
            this.settings = new CloudHubSettings();
        }
        if (this.muleProject != null) {
            IServerDefinition serverDefinition = muleProject.getServerDefinition();
            if(serverDefinition != null) {
	            String versionWithSuffix = serverDefinition.getVersionWithSuffix();
	            settings.setMuleVersion(versionWithSuffix);
            }
            Map<String, String> environmentVariables = this.muleProject.getEnvironmentVariables();
            Map<String, String> filteredEnvironmentVariables = filterForbiddenEnvironmentVariables(environmentVariables);
            settings.addProperties(filteredEnvironmentVariables);
        }
        setTitle(WINDOW_TITLE);
        setDescription(WINDOW_DESCRIPTION);
        currentAuthenticator = CoreUtils.getCurrentAuthenticator();
        // The anonymous subclass overrides nothing, so its getPasswordAuthentication returns null
        // for any prompt; it stays the JVM-wide default until dispose restores the saved one.
        Authenticator.setDefault(new Authenticator() {
        });
    }

    /**
     * Returns a new map holding every entry except forbidden keys; for example {HTTP.PORT=8081,
     * db.url=x} becomes {db.url=x}. The caller's map is left unchanged.
     */
    private Map<String, String> filterForbiddenEnvironmentVariables(Map<String, String> environmentVariables) {
        
        // Iterate the original map and remove from the copy
        Map<String, String> filteredProperties = new HashMap<String, String>(environmentVariables);
        // Removing from the map being iterated would throw ConcurrentModificationException, so
        // removal happens only on the copy.
        Iterator<Map.Entry<String, String>> iter = environmentVariables.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            if(isForbiddenEnvironmentVariable(entry.getKey())) {
                filteredProperties.remove(entry.getKey());
            }
        }
        return filteredProperties;
    }

    /**
     * Linear scan over the two forbidden names with equalsIgnoreCase; "Https.Port" returns true,
     * "https.portal" returns false.
     */
    private boolean isForbiddenEnvironmentVariable(String key) {
        for(String environmentVariable : forbiddenEnvironmentVariables) {
            if(key.equalsIgnoreCase(environmentVariable)) {
                return true;
            }
        }
        return false;
    }

    /**
     * resetSettings must come after createToplevelControl because it writes to userLabel. The page
     * stays incomplete until validateSettings finds the settings valid.
     */
    @Override
    public void createControl(Composite parent) {
        Composite control = createToplevelControl(parent);
        setControl(control);
        setPageComplete(false);
        resetSettings();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Order matters: the groups create the combos that initListeners attaches to, and setValues
     * runs last so that selecting a project already reaches updateCurrentProject.
     */
    private Composite createToplevelControl(Composite parent) {
        Composite wrapper = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).margins(2, 2).applyTo(wrapper);
        GridDataFactory.fillDefaults().applyTo(wrapper);
        createActiveUserGroup(wrapper);
        createProjectsGroup(wrapper);
        createAppGroup(wrapper);
        createPropertiesGroup(wrapper);
        initListeners();
        setValues();
        return wrapper;
    }

    /**
     * Adds the "User:" label, then a nested three-column row with the current user id and a link
     * that switches account.
     */
    private void createActiveUserGroup(Composite control) {
        createLabel(control, USER, "Active user id");
        Composite wrapper = new Composite(control, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(wrapper);
        GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).applyTo(wrapper);

        // The id is read from the login manager now, and read again in each resetSettings so it
        // follows account changes and re-logins.
        userLabel = createLabel(wrapper, CoreUtils.getLoginManager().retrieveActiveAuthUser().getUserId(), "");
        Link changeAccountLabel = new Link(wrapper, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(changeAccountLabel);
        changeAccountLabel.setText("<a>Change account</a>");
        changeAccountLabel.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Opens the authentication preference page modally; after it closes, resetSettings
                // reloads the user and the remote lists for whichever account is now active.
                PreferenceDialog authenticationPreferenceDialog = PreferencesUtil.createPreferenceDialogOn(getShell(), "org.mule.tooling.ui.authentication.AuthenticationPreferencePage", null, null);
                authenticationPreferenceDialog.setBlockOnOpen(true);
                authenticationPreferenceDialog.open();
                resetSettings();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Nothing to do here...
            }
        });
    }

    /**
     * Verification is turned back on at the end, so only later user edits trigger it.
     */
    private void setValues() {
        // We avoid the domain verification when setting the project of the current selection.
        needToVerifyDomain = false;
        if (muleProject != null) {
            // setSelection on the viewer fires the selection listener, which calls
            // updateCurrentProject.
            projectsComboViewer.setSelection(new StructuredSelection(new IMuleProject[] { muleProject }), true);
        } else {
            Combo combo = projectsComboViewer.getCombo();
            if (combo.getItems().length > 0) {
                // A plain SWT select fires no viewer selection event, so updateCurrentProject is
                // called by hand for the first project.
                combo.select(0);
                updateCurrentProject(projectsComboViewer);
            }
        }
        needToVerifyDomain = true;
    }

    /**
     * Must run after the combos exist; the project listener runs updateCurrentProject on each
     * change.
     */
    private void initListeners() {
        projectsComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                updateCurrentProject(projectsComboViewer);
            }
        });

        CloudhubExportPage.DomainModificationListener domainListener = new CloudhubExportPage.DomainModificationListener();
        // Domain edits reach DomainModificationListener through an IdleModifyEventListener built
        // with a 1000 ms value and the domain combo, instead of attaching the listener directly.
        domainsCombo.getCombo().addModifyListener(new IdleModifyEventListener(1000L, domainListener, domainsCombo.getCombo()));
    }

    /**
     * Read-only combo listing the projects under the Mule root. If that lookup throws
     * CoreException, an error dialog is shown and the combo stays empty, so setValues selects
     * nothing.
     */
    private void createProjectsGroup(Composite control) {
        createLabel(control, "Project:", "Select Project to deploy");
        projectsComboViewer = new ComboViewer(control, SWT.DROP_DOWN | SWT.READ_ONLY);
        Combo combo = projectsComboViewer.getCombo();
        combo.setToolTipText("The project that will be deployed to CloudHub");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(combo);
        projectsComboViewer.setLabelProvider(new MuleLabelProvider());
        projectsComboViewer.setContentProvider(new MuleContentProvider());
        try {
            projectsComboViewer.setInput(MuleRuntime.getMuleRoot());
        } catch (CoreException e) {
            MessageDialog.openError(getShell(), "Error", "Cannot get Mule Projects.");
        }
    }

    /**
     * Requires the wizard to be a CloudhubExportWizard. It asks the wizard to check the chosen
     * project, stores it, revalidates, and clears any page message by restoring the normal title
     * and description.
     */
    private void updateCurrentProject(ComboViewer projects) {
        Object firstElement = ((IStructuredSelection) projects.getSelection()).getFirstElement();
        CloudhubExportWizard ionExportWizard = (CloudhubExportWizard) getWizard();
        ionExportWizard.checkProjectErrors((IMuleProject) firstElement);

        muleProject = (IMuleProject) firstElement;
        validateSettings();
        setMessage(null);
        setTitle(WINDOW_TITLE);
        setDescription(WINDOW_DESCRIPTION);
    }

    /**
     * Stores the string form of the first selected version into the settings.
     */
    private void updateSelectedMuleVersion() {
        Object firstElement = ((IStructuredSelection) versionCombo.getSelection()).getFirstElement();
        settings.setMuleVersion(firstElement.toString());
    }

    private void createAppGroup(Composite control) {
        createEnvironmentControls(control);
        createDomainControls(control);
        createMuleVersionControls(control);
    }
    
    /**
     * The combo is not read-only. An empty selection clears the environment to null; otherwise the
     * selected string is stored.
     */
    protected void createEnvironmentControls(Composite group) {
        createLabel(group, "Environment:", "Choose your deployment environment");
        environmentsCombo = new ComboViewer(group, SWT.DROP_DOWN | SWT.V_SCROLL);
        environmentsCombo.setContentProvider(new ArrayContentProvider());
        environmentsCombo.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                if (event.getSelection().isEmpty()) {
                    settings.setEnvironment(null);
                } else {
                    IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                    settings.setEnvironment((String) selection.getFirstElement());
                }
            }
        });
        GridDataFactory.fillDefaults().grab(true, false).applyTo(environmentsCombo.getControl());
    }
    
    /**
     * Cancels any running fetch, then schedules a new one. On OK the list goes to
     * fillSupportedVersionsCombo; on cancellation with the unauthorized cause the login dialog
     * opens. Called from resetSettings and from every valid validateSettings.
     */
    private void getSupportedVersions() {
        final GetSupportedVersions job = new GetSupportedVersions(GET_SUPPORTED_VERSIONS, getCloudHubSettings());

        //Cancel previous jobs
        Job.getJobManager().cancel(GET_SUPPORTED_VERSIONS);

        job.schedule();
        job.addJobChangeListener(new CloudhubJobAdapter(getContainer().getShell()) {
            @Override
            public void doDone(IJobChangeEvent event) {
                final GetSupportedVersions getVersionsJob = (GetSupportedVersions) event.getJob();
                if (getVersionsJob.getResult().equals(Status.OK_STATUS)) {
                    fillSupportedVersionsCombo((List<String>) getVersionsJob.getResultData());
                }
                if (getVersionsJob.getResult().equals(Status.CANCEL_STATUS) && getVersionsJob.getFailureCause().equals(UNAUTHORIZED_REASON)) {
                    openLoginOnTokenExpired();
                }
            }
        });
    }

    /**
     * Same pattern as the version fetch: cancel the earlier job, schedule, then on OK fill the
     * environment combo or on unauthorized cancellation ask for login.
     */
    private void getEnvironments() {
        final GetAvailableEnvironments job = new GetAvailableEnvironments(GET_AVAILABLE_ENVIRONMENTS, getCloudHubSettings());

        //Cancel previous jobs
        Job.getJobManager().cancel(GET_AVAILABLE_ENVIRONMENTS);

        job.schedule();
        job.addJobChangeListener(new CloudhubJobAdapter(getContainer().getShell()) {
            @Override
            public void doDone(IJobChangeEvent event) {
                final GetAvailableEnvironments getVersionsJob = (GetAvailableEnvironments) event.getJob();
                if (getVersionsJob.getResult().equals(Status.OK_STATUS)) {
                    fillEnvironmentsCombo((List<String>) getVersionsJob.getResultData());
                }
                if (getVersionsJob.getResult().equals(Status.CANCEL_STATUS)&&  getVersionsJob.getFailureCause().equals(UNAUTHORIZED_REASON)) {
                    openLoginOnTokenExpired();
                }
            }
        });
    }

    /**
     * If the login succeeds, the new user is saved and everything is reloaded. Otherwise the whole
     * wizard closes, which requires the container to be a WizardDialog.
     */
    protected void openLoginOnTokenExpired(){
        if(!isLoginOpen){
            isLoginOpen = true;
            final WebLogin webLogin = new WebLoginWithInvalidToken();
            webLogin.setBlockOnOpen(true);
            webLogin.open();
            if(webLogin.getReturnCode() == Dialog.OK){
                CoreUtils.getLoginManager().saveActiveAuthUser(webLogin.getActiveUser());
                resetSettings();
                isLoginOpen = false;
            }else{
                WizardDialog wizardDialog = (WizardDialog) getContainer();
                wizardDialog.close();
            }
        }

    }

    /**
     * Starts three independent jobs whose results can arrive in any order; each fills only its own
     * combo.
     */
    private void resetSettings() {
        userLabel.setText(CoreUtils.getLoginManager().retrieveActiveAuthUser().getUserId());
        getSupportedVersions();
        updateDomainList();
        getEnvironments();
    }

    /**
     * Selects the first environment when the list is non-empty and its head is not null; otherwise
     * an empty-string selection is passed.
     */
    protected void fillEnvironmentsCombo(List<String> resultData) {
        getEnvironmentCombo().setInput(resultData);
        if (!resultData.isEmpty() && resultData.get(0) != null) {
            getEnvironmentCombo().setSelection(new StructuredSelection(resultData.get(0)));
        } else {
            getEnvironmentCombo().setSelection(new StructuredSelection(""));
        }
    }

    /**
     * Cancels the three named job families; used by shutdown.
     */
    private void cancelJobs() {
        Job.getJobManager().cancel(GET_SUPPORTED_VERSIONS);
        Job.getJobManager().cancel(VERIFY_DOMAIN_JOB_NAME);
        Job.getJobManager().cancel(GET_AVAILABLE_ENVIRONMENTS);
    }

    /**
     * Passes the page itself to the job so it can read the settings. The mutex rule keeps
     * verifications serial, and each new request cancels the pending one first.
     */
    private void verifyDomainAvailability() {
        if (needToVerifyDomain) {
            final VerifyDomainAvailability job = new VerifyDomainAvailability(VERIFY_DOMAIN_JOB_NAME, this);

            // Cancel previous jobs
            Job.getJobManager().cancel(VERIFY_DOMAIN_JOB_NAME);

            job.setRule(mutexRule);
            job.schedule();
            job.addJobChangeListener(new CloudhubJobAdapter(getContainer().getShell()) {
                @Override
                public void doDone(IJobChangeEvent event) {
                    final VerifyDomainAvailability getDomainAvailableJob = (VerifyDomainAvailability) event.getJob();
                    if (getDomainAvailableJob.getResult().equals(Status.OK_STATUS)) {
                        updateIconAndRefreshProperties((UpdateIcon) getDomainAvailableJob.getResultData());
                    }
                    if (getDomainAvailableJob.getResult().equals(Status.CANCEL_STATUS) && getDomainAvailableJob.getFailureCause().equals(UNAUTHORIZED_REASON)) {
                        openLoginOnTokenExpired();
                    }
                }

            });
        }
    }

    /**
     * Shows the verdict icon, then either merges remote properties or, when the result says not to
     * merge, reloads only the project and local values.
     */
    protected void updateIconAndRefreshProperties(final UpdateIcon resultData) {
        updateDomainAvailIcon(resultData.getImage(), resultData.getMessage(), resultData.isDomainOk(), resultData.isShowErrorOnTop());
        if (resultData.isMergeProperties()) {
            mergeLocalPropsWithIonProps();
        } else {
            // We set the initial properties from the project since the CloudHub ones are not available.
            setInitialProperties();
        }
    }

    /**
     * Fetches the domain list; unlike the other fetches it is not cancelled before a new one is
     * scheduled.
     */
    private void updateDomainList() {
        final GetAvailableDomains job = new GetAvailableDomains(this.getCloudHubSettings());
        job.schedule();
        job.addJobChangeListener(new CloudhubJobAdapter(getContainer().getShell()) {
            @Override
            public void doDone(IJobChangeEvent event) {
                final GetAvailableDomains getVersionsJob = (GetAvailableDomains) event.getJob();
                if (getVersionsJob.getResult().equals(Status.OK_STATUS)) {
                    fillDomainsCombo(getVersionsJob);
                }
                if (getVersionsJob.getResult().equals(Status.CANCEL_STATUS) && getVersionsJob.getFailureCause().equals(UNAUTHORIZED_REASON)) {
                    openLoginOnTokenExpired();
                }
            }
        });
    }

    /**
     * setInput replaces the items, so the typed domain is saved and written back. The caret then
     * goes to the end: for "myapp" the selection becomes (5,5).
     */
    private void fillDomainsCombo(GetAvailableDomains getVersionsJob) {
        Combo combo = getDomainsCombo().getCombo();
        String currentDomain = combo.getText();
        getDomainsCombo().setInput(getVersionsJob.getResultData());
        combo.setText(currentDomain);

        int currentDomainLenght = currentDomain.length();
        combo.setSelection(new Point(currentDomainLenght, currentDomainLenght));
    }

    /**
     * Read-only version combo followed by an icon label that stays transparent until
     * updateServerVersionIcon sets a warning.
     */
    private void createMuleVersionControls(Composite control) {
        createLabel(control, "Mule Version:", "The version of Mule to use.");
        Composite wrapper = new Composite(control, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(wrapper);
        GridDataFactory.fillDefaults().applyTo(wrapper);
        versionCombo = new ComboViewer(wrapper, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.V_SCROLL);
        serverSupportedIconLabel = new Label(wrapper, SWT.NONE);
        serverSupportedIconLabel.setImage(transparentImg);
        versionCombo.setLabelProvider(new LabelProvider());
        versionCombo.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        versionCombo.setContentProvider(ArrayContentProvider.getInstance());
        versionCombo.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                updateSelectedMuleVersion();
            }
        });
        GridDataFactory.fillDefaults().grab(true, false).applyTo(versionCombo.getControl());
    }

    /**
     * Editable domain combo, then a label with the server host, then the availability icon that
     * verification results update.
     */
    private void createDomainControls(Composite control) {
        createLabel(control, "Domain:", "The name of the new domain.");
        Composite wrapper = new Composite(control, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).applyTo(wrapper);
        GridDataFactory.fillDefaults().applyTo(wrapper);
        domainsCombo = new ComboViewer(wrapper, SWT.DROP_DOWN | SWT.V_SCROLL);
        domainsCombo.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        String serverUrl = this.getCloudHubSettings().getUrlLabel();
        createUrlLabel(wrapper, serverUrl);
        domainAvailIconLabel = new Label(wrapper, SWT.NONE);
        domainAvailIconLabel.setImage(transparentImg);
        domainsCombo.setLabelProvider(new LabelProvider());
        domainsCombo.setContentProvider(new ArrayContentProvider());
        // Selects the last item only when the combo already holds items; with none, nothing is
        // selected.
        int itemCount = domainsCombo.getCombo().getItemCount();
        if (itemCount > 0) {
            domainsCombo.getCombo().select(itemCount - 1);
        }
    }

    public ComboViewer getEnvironmentCombo() {
        return this.environmentsCombo;
    }

    public ComboViewer getDomainsCombo() {
        return this.domainsCombo;
    }

    private void createUrlLabel(Composite nested, String url) {
        Label label = new Label(nested, SWT.NONE);
        String serverUrl = this.getCloudHubSettings().getUrlLabel();
        int serverIndex = 0;
        if (serverUrl.startsWith("http://")) {
            serverIndex = "http://".length();
        } else if (serverUrl.startsWith("https://")) {
            serverIndex = "https://".length();
        }
        label.setText(new StringBuilder().append(".").append(serverUrl.substring(serverIndex)).toString());
    }

    /**
     * Each text change runs three steps in a fixed order: adjust the input, store it in the
     * settings, then revalidate the page.
     */
    private abstract class TextModifyAdapter implements ModifyListener {

        @Override
        public void modifyText(ModifyEvent e) {
            changeInput();
            storeSettings();
            validateSettings();
        }

        // This is not abstract on purpose! sometimes subclasses need to override
        // this.
        protected void changeInput() {
        };

        protected abstract void storeSettings();
    }

    /**
     * The label spans both columns so the table placed after it starts on a row of its own.
     */
    private void createPropertiesGroup(Composite control) {
        Label label = createLabel(control, "Environment variables:", "Add, edit or remove your environment variables");
        GridDataFactory.fillDefaults().span(2, 1).applyTo(label);
        createPropertiesControls(control);
    }

    /**
     * Builds the table, the refresh action, the key check and the edit tracker that fills
     * localModifiedEnvironmentVariables.
     */
    private void createPropertiesControls(Composite composite) {
        this.environmentVariablesTable = createTable(composite);
        GridDataFactory.fillDefaults().span(2, 0).grab(true, true).applyTo(this.environmentVariablesTable);
        refresh = new Action() {

            @Override
            public void run() {
                // With valid settings the remote properties are merged. Otherwise a warning icon
                // lists the setting errors, but only while verification is enabled.
                if (settings.isValid()) {
                    mergeLocalPropsWithIonProps();
                } else {
                    // Only flag the setting errors while domain verification is enabled
                    if (needToVerifyDomain) {
                        domainAvailIconLabel.setImage(CloudhubExportPage.warningImg);
                        domainAvailIconLabel.setToolTipText("Please correct the following errors:\n" + settings.getSettingErrorsString());
                    }
                }
            }
        };
        refresh.setText("Refresh with CloudHub values");
        refresh.setImageDescriptor(refreshIconDescriptor);
        refresh.setToolTipText("Merge the current properties with the properties from CloudHub");
        environmentVariablesTable.addCustomActions(new Action[] { refresh });

        environmentVariablesTable.setCustomCellModifier(new MapTableComposite.PairCellModifier(environmentVariablesTable) {

            @Override
            protected void onSetKey(Object data, Object value) {
                // A forbidden key is rejected with an error dialog and never passed to the default
                // key setter, so the pair keeps its old key.
                if (isForbiddenEnvironmentVariable(String.valueOf(value))) {
                    MessageDialog.openError(getShell(), "Error", value + " is a forbidden Environment Variable");
                } else {
                    super.onSetKey(data, value);
                }
            }
        });

        environmentVariablesTable.addModificationListener(new IModificationListener() {

            @Override
            public void onModified(Object oldValue, Object value, TableViewer control, MapTableComposite.ModificationType type) {
                MapTableComposite.Pair oldPair = (MapTableComposite.Pair) oldValue;
                MapTableComposite.Pair newPair = (MapTableComposite.Pair) value;
                if (oldValue != null) {
                    localModifiedEnvironmentVariables.remove(oldPair.getKey());
                }
                if (value != null) {
                    localModifiedEnvironmentVariables.put(newPair.getKey(), newPair.getValue());
                }
            }
        });
    }

    /**
     * Fills the cell horizontally and centers vertically; the label is returned so callers can
     * span it or keep it, as userLabel does.
     */
    private Label createLabel(Composite group, String text, String tooltip) {
        Label label = new Label(group, SWT.NONE);
        label.setText(text);
        label.setToolTipText(tooltip);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(label);
        return label;
    }

    /**
     * The table starts from the settings' properties as they are when the page is built.
     */
    private MapTableComposite createTable(Composite parent) {
        WidgetUtils widgetUtils = new WidgetUtils();
        MapTableComposite environmentVariablesTable = widgetUtils.createTableForMap(parent);
        environmentVariablesTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        environmentVariablesTable.setInputData(this.settings.getProperties());
        return environmentVariablesTable;
    }

    /**
     * Lowercases the typed domain, stores it in the settings and requests verification, which the
     * needToVerifyDomain flag can suppress.
     */
    private final class DomainModificationListener extends TextModifyAdapter {

        @Override
        public void changeInput() {
            // The domain should be always lower case
            String originalText = domainsCombo.getCombo().getText();
            // Text is written back only when lowercasing changed it, for example "MyApp" becomes
            // "myapp".
            String lowercaseText = originalText.toLowerCase();
            if (!originalText.equals(lowercaseText)) {
                domainsCombo.getCombo().setText(lowercaseText);
            }
        }

        @Override
        protected void storeSettings() {
            String value = domainsCombo.getCombo().getText();
            settings.setDomain(value);
            verifyDomainAvailability();
        }
    }

    /**
     * With valid settings the error is cleared, the page becomes completable and versions are
     * fetched again; otherwise the settings' error message is shown and the page stays incomplete.
     */
    private void validateSettings() {
        if (this.settings.isValid()) {
            setErrorMessage(null);
            setPageComplete(true);
            getSupportedVersions();
        } else {
            setErrorMessage(this.settings.getErrorMessage());
            setPageComplete(false);
        }
    }

    @Override
    public CloudHubSettings getCloudHubSettings() {
        return this.settings;
    }

    /**
     * Rebuilds the properties from scratch: settings and table are cleared, project variables
     * minus the forbidden ones are added, then local edits are added after them. Without a project
     * the table is left empty.
     */
    public void setInitialProperties() {
        this.settings.clearProperties();
        this.environmentVariablesTable.clear();
        if (this.muleProject != null) {
            Map<String, String> environmentVariables = this.muleProject.getEnvironmentVariables();
            Map<String, String> filteredEnvironmentVariables = filterForbiddenEnvironmentVariables(environmentVariables);
            this.settings.addProperties(filteredEnvironmentVariables);
            this.settings.addProperties(this.localModifiedEnvironmentVariables);
            this.environmentVariablesTable.setInputData(this.settings.getProperties());
        }
        this.environmentVariablesTable.refreshTableViewer();
    }

    /**
     * Runs only with valid settings. The table is reset to project plus local values first, so if
     * fetching the application throws, the error is logged and the table still shows those values.
     * On success, the application's properties are added on top.
     */
    public void mergeLocalPropsWithIonProps() {
        if (this.settings.isValid()) {
            CloudHubConnectionI service = CloudHubObjectFactory.createConnection(this.settings);
            try {
                setInitialProperties();

                Application domainInfo = service.connectWithDomain(this.settings.getDomain()).retrieveApplication();
                Map<String, String> properties = domainInfo.getProperties();

                if (properties != null) {
                    this.settings.addProperties(properties);
                }
                this.environmentVariablesTable.setInputData(this.settings.getProperties());
            } catch (Exception e) {
                MuleCorePlugin.logError("An error ocurred while trying to merge CloudHub properties", e);
            }
        }
    }

    /**
     * Every cell is editable and all rows share one editor; setValue stores through doSetValue,
     * then redraws that row.
     */
    protected abstract class AbstractEditingSupport extends EditingSupport {

        private final CellEditor editor;

        public AbstractEditingSupport(TableViewer viewer) {
            super(viewer);
            this.editor = new TextCellEditor(viewer.getTable());
        }

        public AbstractEditingSupport(TableViewer viewer, CellEditor editor) {
            super(viewer);
            this.editor = editor;
        }

        @Override
        protected boolean canEdit(Object element) {
            return true;
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            return this.editor;
        }

        @Override
        protected void setValue(Object element, Object value) {
            doSetValue(element, value);
            getViewer().update(element, null);
        }

        protected abstract void doSetValue(Object element, Object value);
    }

    /**
     * Conflicts with and contains only this same instance, so jobs holding it never overlap, while
     * jobs under any other rule are not blocked.
     */
    private class MutexRule implements ISchedulingRule {

        @Override
        public boolean isConflicting(ISchedulingRule rule) {
            if (rule == this) {
                return true;
            }
            return false;
        }

        @Override
        public boolean contains(ISchedulingRule rule) {
            if (rule == this) {
                return true;
            }
            return false;
        }
    }

    public Label getDomainAvailIconLabel() {
        return domainAvailIconLabel;
    }

    /**
     * Records the verdict read by isDomainOkay, then updates the domain icon.
     */
    public void updateDomainAvailIcon(Image image, String tooltip, boolean domainOkay, boolean showErrorOnTop) {
        this.domainOkay = domainOkay;
        updateIcon(domainAvailIconLabel, image, tooltip, showErrorOnTop);
    }

    public void updateServerVersionIcon(Image image, String tooltip, boolean showErrorOnTop) {
        updateIcon(serverSupportedIconLabel, image, tooltip, showErrorOnTop);
    }

    /**
     * Skips all widget updates once the page control is disposed, since job results can arrive
     * after the dialog closes. With showErrorOnTop the tooltip also becomes the page error, and
     * buttons are re-evaluated either way.
     */
    private void updateIcon(Label label, Image image, String tooltip, boolean showErrorOnTop) {
        if (!getControl().isDisposed()) {
            label.setImage(image);
            label.setToolTipText(tooltip);
            if (showErrorOnTop) {
                setErrorMessage(tooltip);
            }
            getContainer().updateButtons();
        }
    }

    /**
     * Puts back the authenticator that was the default before this page replaced it.
     */
    @Override
    public void dispose() {
        Authenticator.setDefault(currentAuthenticator);
        super.dispose();
    }

    /**
     * Refreshes the domain combo and restores its text with verification off, so the programmatic
     * change starts no verification job.
     */
    public void saveDomain() {
        String domain = domainsCombo.getCombo().getText();
        needToVerifyDomain = false;
        domainsCombo.refresh();
        domainsCombo.getCombo().setText(domain);
        needToVerifyDomain = true;
    }

    /**
     * Turns verification off before cancelling, so a modify event during shutdown cannot schedule
     * another check.
     */
    public void shutdown() {
        needToVerifyDomain = false;
        cancelJobs();
    }

    public boolean isDomainOkay() {
        return this.domainOkay;
    }

    // Filling of versions goes through jobs
    public void fillSupportedVersionsCombo(List<String> versions) {
        // Only the first successful fetch fills the combo; later calls return at once.
        if (alreadyFilledVersionsCombo) {
            return;
        }
        // Sorts the caller's list in place as plain strings, so "3.10.0" comes before "3.9.0".
        Collections.sort(versions);

        versionCombo.setInput(versions);
        alreadyFilledVersionsCombo = true;
        // In order to set the default selection we should use the Mule version
        // of the Mule project
        String currentMuleVersion = settings.getMuleVersion();

        // Prefers the project's own runtime version; if it is not offered, the last sorted entry
        // is chosen and a warning icon explains the substitution.
        if (versions.contains(currentMuleVersion)) {
            versionCombo.setSelection(new StructuredSelection(currentMuleVersion), true);
        } else {
            versionCombo.setSelection(new StructuredSelection(versions.get(versions.size() - 1)), true);
            updateServerVersionIcon(warningImg, "Was not able to match current project version with a CloudHub runtime. The latest available was selected.", false);
        }
    }

    public IMuleProject getMuleProject() {
        return muleProject;
    }

    public void setMuleProject(IMuleProject muleProject) {
        this.muleProject = muleProject;
    }

    /**
     * Clears the map returned by getProperties and refills it with the table's current data, so
     * the settings end up matching exactly what the user sees.
     */
    public CloudHubSettings getUpdatedCloudHubSettings() {
        Map<String, String> inputData = environmentVariablesTable.getInputData();
        settings.getProperties().clear();
        settings.addProperties(inputData);
        return settings;
    }

    /**
     * Bean-style pair whose equality covers the enclosing page, the key and the value, with null
     * treated as a regular value.
     */
    public class KeyValuePair {

        private String key;
        private String value;

        public KeyValuePair() {
            // For java bean specific
            super();
        }

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Includes the enclosing page's hash, matching equals, so equal pairs from different
            // pages are unequal.
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((key == null) ? 0 : key.hashCode());
            result = prime * result + ((value == null) ? 0 : value.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            KeyValuePair other = (KeyValuePair) obj;
            // Pairs belonging to different page instances never compare equal, even with the same
            // key and value.
            if (!getOuterType().equals(other.getOuterType())) {
                return false;
            }
            if (key == null) {
                if (other.key != null) {
                    return false;
                }
            } else if (!key.equals(other.key)) {
                return false;
            }
            if (value == null) {
                if (other.value != null) {
                    return false;
                }
            } else if (!value.equals(other.value)) {
                return false;
            }
            return true;
        }

        private CloudhubExportPage getOuterType() {
            return CloudhubExportPage.this;
        }
    }
}
