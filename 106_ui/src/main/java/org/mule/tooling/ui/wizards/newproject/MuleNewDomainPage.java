/*
 * Wizard page that collects the settings for a new Mule domain project: a name, a server chosen
 * only from domain-capable runtimes, and a location. getWizardExtensionHolders builds the input
 * components, and the @WizardContext fields receive the values they share through the wizard
 * context. createMuleProject turns the name, domain name and runtime id into the project's
 * initialization data. performFinish injects the created project and then runs the superclass
 * finish inside StudioDesignContextRunner. getProjectLocation reads the location component built
 * by getWizardExtensionHolders, so that method must have run first.
 */
package org.mule.tooling.ui.wizards.newproject;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.impl.model.DefaultInitializationData;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.common.LocationComponent;
import org.mule.tooling.ui.common.ProjectNameInputComponent;
import org.mule.tooling.ui.common.ServerChooserComponent;
import org.mule.tooling.ui.properties.IDependency;
import org.mule.tooling.ui.wizards.extensible.ExtensibleWizardPage;
import org.mule.tooling.ui.wizards.extensible.WizardContext;

@SuppressWarnings("restriction")
public class MuleNewDomainPage extends ExtensibleWizardPage implements IMuleNewProjectPage {

	public static final String PAGE_TITLE = "Domain Project Settings";
    public static final String PAGE_DESCRIPTION = "Create a Mule Domain project in the workspace or in an external location.";
	public static final String KEY_MULE_PROJECT = "muleProject";
    public static final String PAGE_ID = "org.mule.tooling.ui.mulenewdomain";
    private static final String PAGE_NAME = "muleNewDomainWizardPage";
    /**
     * Shared through the wizard context under the alias "serverDefinition" rather than its field
     * name; getSelectedRuntimeId dereferences it with no null check, so it assumes a server has
     * been set.
     */
    @WizardContext(alias = "serverDefinition")
    private IServerDefinition selectedServer;
    @WizardContext
    private String projectName;
	@WizardContext
	private String domainName;
    /**
     * Assigned only in getWizardExtensionHolders and read by getProjectLocation.
     */
    private LocationComponent extensionLocation;

    @Override
    public MuleProjectKind<IMuleDomainProject> getProjectKind() {
        return MuleProjectKind.DOMAIN;
    }

	public MuleNewDomainPage(String pageTitle, String pageDescription) throws CoreException {
        super(PAGE_NAME, PAGE_ID, pageTitle, pageDescription);

    }

    public MuleNewDomainPage() throws CoreException {
        this(PAGE_TITLE, PAGE_DESCRIPTION);
    }

    @Override
    protected List<WizardExtensionHolder> getWizardExtensionHolders() throws CoreException {
        List<WizardExtensionHolder> extensionHolders = new ArrayList<>();
        // The same name component is passed to the LocationComponent below, which links the
        // location input to the project name.
        ProjectNameInputComponent projectInputComponent = new ProjectNameInputComponent();
        extensionHolders.add(new WizardExtensionHolder(projectInputComponent, PAGE_ID, 5));
        // The server chooser is limited to the list from CoreUtils.getDomainsCapableServers(),
        // whereas the application page's chooser gets no list.
        extensionHolders.add(new WizardExtensionHolder(new ServerChooserComponent(CoreUtils.getDomainsCapableServers()), PAGE_ID, 7));
        this.extensionLocation = new LocationComponent(Display.getCurrent().getActiveShell(), projectInputComponent);
        extensionHolders.add(new WizardExtensionHolder(this.extensionLocation, PAGE_ID, 20));
        // This page's own components come first in the list, followed by any components the
        // superclass contributes.
        extensionHolders.addAll(super.getWizardExtensionHolders());
        return extensionHolders;
    }

    /* (non-Javadoc)
     * @see org.mule.tooling.ui.wizards.newproject.IMuleNewProjectPage#getProjectName()
     */
    @Override
    public String getProjectName() {
    	// A null name becomes "", so createMuleProject and the wizard's name sync never receive
    	// null.
    	return projectName == null ? "" : projectName;
    }

    public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
    
 
	/**
	 * This getter has no default for null, unlike getProjectName, and createMuleProject passes its
	 * value unchanged.
	 */
	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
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
        return selectedServer.getId();
    }

    @Override
    public void performFinish(IProgressMonitor monitor, IMuleProject muleProject) {
        // The project is injected under KEY_MULE_PROJECT before the superclass finish runs, so the
        // finish step can read it from the context.
        inject(KEY_MULE_PROJECT, muleProject);

        StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                // A qualified super is needed because a plain super inside the anonymous Callable
                // would refer to Object.
                MuleNewDomainPage.super.performFinish(monitor);
                return null;
            }
        }, muleProject);

    }
   

    /* (non-Javadoc)
     * @see org.mule.tooling.ui.wizards.newproject.IMuleNewProjectPage#createMuleProject(org.eclipse.jdt.core.IJavaProject, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public IMuleProject createMuleProject(IJavaProject javaProject, IProgressMonitor monitor) throws CoreException {
        // Sets name, domain name and runtime id; no description is set, unlike the application
        // page.
        return MuleRuntime.createMuleProject(javaProject, DefaultInitializationData.create()
        		.setName(getProjectName())
        		.setDomainName(getDomainName())
                .setRuntimeId(getSelectedRuntimeId()));
    }

    /* (non-Javadoc)
     * @see org.mule.tooling.ui.wizards.newproject.IMuleNewProjectPage#getProjectLocation()
     */
    @Override
    public URI getProjectLocation() {
        // The chosen path becomes an OS string and then a file URI, for example "/home/ws/dom"
        // gives "file:/home/ws/dom", with a trailing slash added if that directory already exists.
        File file = new File(extensionLocation.getLocation().toOSString());
        return file.toURI();
    }
    
    /* (non-Javadoc)
	 * @see org.mule.tooling.ui.wizards.newproject.IMuleNewProjectPage#getApiDependencies()
	 */
	@Override
	public Set<IDependency> getApiDependencies(){
		// Domain projects contribute no API dependencies, and a new empty set is returned on each
		// call.
		return new HashSet<>();
	}

}
