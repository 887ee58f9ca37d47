/*
 * Wizard page for a new Mule application project that collects a name, a server and a location
 * through components built in getWizardExtensionHolders. It also holds a set of API dependencies
 * that is shared through the wizard context under "ApiDependencies". isPageComplete rejects errors
 * in the name or location input and checks those dependencies against the selected server for
 * Async API compatibility. On finish, the created project is injected and the superclass finish
 * runs inside StudioDesignContextRunner. One analytics record is then sent per API dependency,
 * carrying a duration measured from the moment the components were built. createMuleProject and
 * getProjectLocation turn the collected values into the project and its URI.
 */
package org.mule.tooling.ui.wizards.newproject;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.impl.model.DefaultInitializationData;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.DependencyToAssetCache;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.VMUtils;
import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.ui.common.LocationComponent;
import org.mule.tooling.ui.common.ProjectNameInputComponent;
import org.mule.tooling.ui.common.ServerChooserComponent;
import org.mule.tooling.ui.properties.IDependency;
import org.mule.tooling.ui.properties.dependencies.DependencyUtils;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.ui.wizards.extensible.ExtensibleWizardPage;
import org.mule.tooling.ui.wizards.extensible.WizardContext;

@SuppressWarnings("restriction")
public class MuleNewProjectPage extends ExtensibleWizardPage implements IMuleNewProjectPage {

	/**
	 * Shown as an error by isPageComplete when the compatibility check fails.
	 */
	private static final String INCOMPATIBILITY_MESSAGE = "Async APIs are compatible with Mule Runtime 4.6 and later.";
	private static final String NEW_MULE_PROJECT_PAGE_CSS_ID = "org-mule-tooling-ui-MuleNewProjectPage";
	public static final String KEY_RUNNABLE_CONTEXT = "runnableContext";
	public static final String PAGE_TITLE = "Project Settings";
    public static final String PAGE_DESCRIPTION = "Create a Mule project in the workspace or in an external location.";
	public static final String KEY_MULE_PROJECT = "muleProject";
    public static final String PAGE_ID = "org.mule.tooling.ui.mulenewproject";
	private static final String PAGE_NAME = "muleNewProjectWizardPage";
	private static final String KEY_API_DEPENDENCIES = "ApiDependencies";
    private LocationComponent extensionLocation;
    /**
     * Milliseconds timestamp taken when the components are built; sendMetrics subtracts it from
     * the finish time.
     */
    private Long startEventProcessing;
	/**
	 * Kept in a field so isPageComplete can check its error state.
	 */
	private ProjectNameInputComponent projectNameExtension;
    @WizardContext(alias = "serverDefinition")
    private IServerDefinition selectedServer;

    @Override
	public MuleProjectKind<IMuleApplicationProject> getProjectKind() {
		return MuleProjectKind.APPLICATION;
    }

	/**
	 * Starts as an empty set; the wizard context or setApiDependencies may replace it.
	 */
	@WizardContext(alias = KEY_API_DEPENDENCIES)
	private Set<IDependency> apiDependencies = new HashSet<>();
	@WizardContext
	private String projectName;



	public MuleNewProjectPage(String pageTitle, String pageDescription) throws CoreException {
        super(PAGE_NAME, PAGE_ID, pageTitle, pageDescription);
    }

    public MuleNewProjectPage() throws CoreException {
        this(PAGE_TITLE, PAGE_DESCRIPTION);
    }



    @Override
	public void createControl(Composite parent) {
		// The wizard container is injected under KEY_RUNNABLE_CONTEXT before the superclass builds
		// the controls, so it is in the context by the time they are created.
		inject(KEY_RUNNABLE_CONTEXT, getWizard().getContainer());
		super.createControl(parent);
		// Tags the shell with this page's CSS id so theme styling can target it.
		ThemeUtils.setCssId(getShell(), NEW_MULE_PROJECT_PAGE_CSS_ID);
	}

	@Override
    protected List<WizardExtensionHolder> getWizardExtensionHolders() throws CoreException {
		// Starts the timing that becomes apiDurationScaffolded in the analytics reports.
		startEventProcessing = System.currentTimeMillis();
        List<WizardExtensionHolder> extensionHolders = new ArrayList<>();
		projectNameExtension = new ProjectNameInputComponent();
        extensionHolders.add(new WizardExtensionHolder(projectNameExtension, PAGE_ID, 5));
        // Unlike the domain page, the chooser is built without a server list.
        extensionHolders.add(new WizardExtensionHolder(new ServerChooserComponent(), PAGE_ID, 7));
        this.extensionLocation = new LocationComponent(Display.getCurrent().getActiveShell(), projectNameExtension);
        extensionHolders.add(new WizardExtensionHolder(this.extensionLocation, PAGE_ID, 20));
        extensionHolders.addAll(super.getWizardExtensionHolders());
        return extensionHolders;
    }

    /* (non-Javadoc)
     * @see org.mule.tooling.ui.wizards.newproject.IMuleNewProjectPage#getProjectName()
     */
    @Override
    public String getProjectName() {
    	// A null name becomes "" so callers never receive null.
    	return projectName == null ? "" : projectName;
    }

    public void setProjectName(String projectName) {
		this.projectName = projectName;
	}


    public void setSelectedServer(IServerDefinition selectedServer) {
        this.selectedServer = selectedServer;
    }

    @Override
    public IServerDefinition getSelectedServer() {
        return selectedServer;
    }

    @Override
    public String getSelectedRuntimeId() {
        // Assumes a server has been selected, because selectedServer is dereferenced directly.
        return selectedServer.getId();
    }

	@Override
	public Set<IDependency> getApiDependencies() {
		// Returns the live set held by the page, not a copy.
		return apiDependencies;
	}

	public void setApiDependencies(Set<IDependency> apiDependencies) {
		this.apiDependencies = apiDependencies;
	}

	@Override
	public void performFinish(IProgressMonitor monitor, IMuleProject muleProject) {
		// The project is injected under KEY_MULE_PROJECT before the superclass finish runs, so the
		// finish step can read it.
		inject(KEY_MULE_PROJECT, muleProject);

		StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				// A qualified super reaches the page's superclass; a plain super here would mean
				// Object.
				MuleNewProjectPage.super.performFinish(monitor);
				// Metrics are sent only after the superclass finish returns without throwing, and
				// still inside the same design context.
				sendMetrics(muleProject);
				return null;
			}

			private void sendMetrics(IMuleProject muleProject) {
				AuthUser currentUser = CoreUtils.getLoginManager().retrieveActiveAuthUser();
				Optional<String> jreVersion = VMUtils.getJreVersion(muleProject.getJavaProject());
				long endEventProcessing = System.currentTimeMillis();
				// For example, components built at 1000 and finish at 4500 give 3500 ms, which is
				// reported as "3500".
				long duration = endEventProcessing - startEventProcessing;

				// Each IDependency is mapped to its MavenDependency; if the set is empty, no
				// report is sent.
				List<MavenDependency> dependencies = new ArrayList<>();
				dependencies.addAll(apiDependencies.stream()
						.map(IDependency::getDependency)
						.collect(Collectors.toList()));

				// Sends one report per dependency, and each report carries the same user, JRE
				// version and duration.
				dependencies.stream()
						.forEach(dep -> sendReport(muleProject, dep, currentUser, jreVersion, duration));
			}

			private void sendReport(IMuleProject muleProject, MavenDependency dep, AuthUser currentUser,
					Optional<String> jreVersion, Long duration) {
				try {
					// Blocks on the future from getAssetFrom until the asset lookup ends; an
					// interruption or a failed lookup goes to the catch below and skips only this
					// dependency's report.
					Optional<ExchangeAsset> asset = DependencyToAssetCache.instance().getAssetFrom(dep).get().getExchangeAsset();
					AnalyticsRecordsFactory.single("IMPLEMENTATION_PROJECT_CREATED", muleProject)
											.withDependencyProperty(Arrays.asList(dep))
											.addMetadata("SpecificationSource", "MuleSoft VCS")
											.addMetadata("rootOrgId", currentUser != null ? currentUser.getOrganization().getId() : "")
											.addMetadata("rootOrgName", currentUser != null ? currentUser.getOrganization().getName() : "")
											.addMetadata("apiType", asset.isPresent() ? asset.get().getType() : "")
											.addMetadata("apiLanguage", DependencyUtils.getValueInAssetAttributes(asset, "original-format"))
											.addMetadata("apiLanguageVersion", DependencyUtils.getValueInAssetAttributes(asset, "original-format-version"))
											.addMetadata("jdkVersion", jreVersion.orElse(""))
											.addMetadata("apiFirstTimeScaffold", "true")
											.addMetadata("apiDurationScaffolded", duration.toString())
											.track();
				} catch (InterruptedException | ExecutionException e) {
					// These two exceptions are logged and not rethrown, so the remaining
					// dependencies are still reported and the finish itself does not fail.
					MuleCorePlugin.logError("Error sending the metric IMPLEMENTATION_PROJECT_CREATED", e);
				}
			}
		}, muleProject);
	}


    /* (non-Javadoc)
     * @see org.mule.tooling.ui.wizards.newproject.IMuleNewProjectPage#createMuleProject(org.eclipse.jdt.core.IJavaProject, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public IMuleProject createMuleProject(IJavaProject javaProject, IProgressMonitor monitor) throws CoreException {
        // Sets the description to "" and sets no domain name.
        return MuleRuntime.createMuleProject(javaProject, DefaultInitializationData.create()
        		.setName(getProjectName())
        		.setDescription("")
                .setRuntimeId(getSelectedRuntimeId()));
    }

	@Override
	public URI getProjectLocation() {
        // Converts the chosen path to a file URI, the same way as the domain page.
        File file = new File(this.extensionLocation.getLocation().toOSString());
        return file.toURI();
	}

	@Override
	public boolean isPageComplete() {
		// An error in the name or location component makes the page incomplete before any
		// dependency check runs.
		if (projectNameExtension.isInErroneousState() || extensionLocation.isInErroneousState()){
			return false;
		}

		List<MavenDependency> dependencies = new ArrayList<>();
		dependencies.addAll(apiDependencies.stream()
				.map(IDependency::getDependency)
				.collect(Collectors.toList()));
		// The API dependencies are checked against the selected server; when they fail, the page
		// shows an error and stays incomplete.
		if (!CoreUtils.isRuntimeCompatibleWithAsyncAPI(dependencies, selectedServer)) {
			this.setMessage(INCOMPATIBILITY_MESSAGE, ERROR);
			return false;
		}

		// Restores the description with no message type, which replaces any earlier
		// incompatibility error.
		this.setMessage(PAGE_DESCRIPTION, NONE);
		return true;
	}

}
