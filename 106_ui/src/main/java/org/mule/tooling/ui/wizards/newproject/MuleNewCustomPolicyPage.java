/*
 * Defines the wizard page that gathers the settings for a new custom policy project: the project
 * name, the policy name and the target server. These values are held in fields marked with
 * `@WizardContext`. They are served back through the `IMuleNewProjectPage` getters.
 * `createMuleProject` then turns them into initialization data for `MuleRuntime`. The page puts
 * its own name-input and server-chooser components in front of any inherited extension components.
 * On finish, it registers the created project and then runs the inherited finish step inside a
 * design context bound to that project.
 */
package org.mule.tooling.ui.wizards.newproject;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.impl.model.DefaultInitializationData;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.common.ProjectNameInputComponent;
import org.mule.tooling.ui.common.ServerChooserComponent;
import org.mule.tooling.ui.properties.IDependency;
import org.mule.tooling.ui.wizards.extensible.ExtensibleWizardPage;
import org.mule.tooling.ui.wizards.extensible.WizardContext;

public class MuleNewCustomPolicyPage extends ExtensibleWizardPage implements IMuleNewProjectPage {

    public static final String PAGE_TITLE = "Custom Policy Project Settings";
    public static final String PAGE_DESCRIPTION = "Create a Mule Custom Policy project in the workspace.";
    public static final String KEY_MULE_PROJECT = "muleCustomPolicyProject";
    public static final String PAGE_ID = "org.mule.tooling.ui.mulenewcustompolicy";
    private static final String PAGE_NAME = "muleNewCustomPolicyWizardPage";

    @WizardContext(alias = "serverDefinition")
    private ServerDefinition selectedServer;
    @WizardContext
    private String projectName;
    @WizardContext
    private String policyName;


    /**
     * Passes the fixed page name and id to the superclass, so only the title and description vary
     * between instances.
     */
    public MuleNewCustomPolicyPage(String pageTitle, String pageDescription) throws CoreException {
        super(PAGE_NAME, PAGE_ID, pageTitle, pageDescription);
    }

    /**
     * Uses the standard policy title and description.
     */
    public MuleNewCustomPolicyPage() throws CoreException {
        this(PAGE_TITLE, PAGE_DESCRIPTION);
    }

    /**
     * Returns the policy name, not the project name; `createMuleProject` passes it to
     * `setPolicyName`, and it stays null until something sets the field.
     */
    public String getName() {
        return policyName;
    }

    @Override
    public ServerDefinition getSelectedServer() {
        return selectedServer;
    }

    public void setSelectedServer(ServerDefinition selectedServer) {
        this.selectedServer = selectedServer;
    }

    @Override
    public MuleProjectKind<?> getProjectKind() {
        return MuleProjectKind.CUSTOM_POLICY;
    }

    @Override
    public String getProjectName() {
        // Maps an unset name to an empty string, so `createMuleProject` never passes null to
        // `setName`.
        return projectName == null ? "" : projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    @Override
    public String getSelectedRuntimeId() {
        // Requires a server to be selected: while `selectedServer` is null this call throws, and
        // so does `createMuleProject`, which depends on it.
        return this.selectedServer.getId();
    }

    @Override
    public IMuleProject createMuleProject(IJavaProject javaProject, IProgressMonitor monitor) throws CoreException {
        // Chains the three page values into one initialization object. The runtime id comes from
        // the selected server, so the server must be chosen before the project is built.
        return MuleRuntime.createMuleProject(javaProject, DefaultInitializationData.create()
                .setName(getProjectName())
                .setPolicyName(getName())
                .setRuntimeId(getSelectedRuntimeId()));
    }

    @Override
    public void performFinish(final IProgressMonitor monitor, IMuleProject muleProject) {
        // Registers the project under `KEY_MULE_PROJECT` before the inherited finish runs, so it
        // is already in place during that step.
        inject(KEY_MULE_PROJECT, muleProject);
        StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The qualified `super` reaches the page's inherited `performFinish` from inside
                // the anonymous `Callable`; the call runs within the design context of
                // `muleProject`.
                MuleNewCustomPolicyPage.super.performFinish(monitor);
                return null;
            }
        }, muleProject);
    }

    @Override
    protected List<WizardExtensionHolder> getWizardExtensionHolders() throws CoreException {
        // Sized for the page's own two components; `addAll` grows the list for the inherited ones
        // that follow.
        List<WizardExtensionHolder> extensionHolders = new ArrayList<>(2);
        extensionHolders.add(new WizardExtensionHolder(new ProjectNameInputComponent(), PAGE_ID, 5));
        // The server chooser offers only the servers returned by
        // `CoreUtils.getPolicyCapableServers()`.
        extensionHolders.add(new WizardExtensionHolder(new ServerChooserComponent(CoreUtils.getPolicyCapableServers()), PAGE_ID, 6));
        extensionHolders.addAll(super.getWizardExtensionHolders());
        return extensionHolders;
    }

    @Override
    public URI getProjectLocation() {
        // The page has no location input: null places the project in the workspace.
        return null;
    }

    @Override
    public Set<IDependency> getApiDependencies() {
        // Policy projects declare no API dependencies, as domain projects.
        return new HashSet<>();
    }
}
