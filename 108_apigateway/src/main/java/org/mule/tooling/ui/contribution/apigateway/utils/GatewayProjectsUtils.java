/*
 * Detects, creates and binds API gateway domain projects for Mule application projects in the
 * Eclipse workspace. createDefaultGatewayDomainProjectFor derives a domain name from the
 * application's server definition. It then either opens an existing folder of that name as a
 * project, or runs NewGatewayDomainWizard without showing it and copies the runtime's default
 * domain config into the new project. The check methods classify applications by the version range
 * of their server definition and by their domain name. The enum holds no mutable state, so calls
 * do not depend on each other's order.
 */
package org.mule.tooling.ui.contribution.apigateway.utils;

import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.DefaultDomainDefinition;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.ServerMatcher;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.contribution.apigateway.domains.NewGatewayDomainWizard;
import org.mule.tooling.ui.wizards.newproject.MuleNewDomainPage;

/**
 * Utility class to create domains on the fly
 *
 */
public enum GatewayProjectsUtils
{
    
	/**
	 * The single enum constant serves as the shared instance through which callers reach these
	 * methods.
	 */
	INSTANCE;

	public static final String APIKIT_CONFIG_DEFINITION = "http://www.garletia.org/schema/mule/apikit/config";
	public static final String HTTP_LISTENER_CONFIG = "http://www.garletia.org/schema/mule/http/listener-config";
	public static final String HTTP_LISTENER_REQUEST = "http://www.garletia.org/schema/mule/http/listener-request";
    public static final String API_GATEWAY_DOMAIN = "api-gateway";
    
    /**
     * Inaccessible and non-application projects are ignored silently. CoreException and
     * IOException are logged rather than thrown, but the IllegalStateException from
     * doCreateDefaultGatewayDomain is unchecked and reaches the caller.
     */
    public void createDefaultGatewayDomainProjectFor (IProject project)
    {
        if(project.isAccessible())
        {
            
            try
            {
                final boolean isAMuleApp = MuleProjectKind.APPLICATION.classifies(project);
                if(!isAMuleApp)
                    return;
                
                final IMuleApplicationProject muleApp = (IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(project);
                // The name depends only on the server definition, so apps on the same runtime map
                // to one domain name. A later call for such an app finds the folder already on
                // disk and only opens it.
                String newDomainName = NewGatewayDomainWizard.generateDomainProjectName(muleApp.getServerDefinition());
                if(!existsInFileSystem(newDomainName))
                    doCreateDefaultGatewayDomain(muleApp, newDomainName);
                else openProject(newDomainName);
            }
            catch (CoreException e)
            {
                MuleCorePlugin.logError("Could not create domain project", e);
            }
            catch (IOException e)
            {
                MuleCorePlugin.logError("Could not create domain project", e);
            }
        }
    }

    /**
     * Handles a domain folder that exists on disk: create registers it as a workspace project at
     * the default location under the root, which is the same folder existsInFileSystem looked at,
     * and open makes it accessible.
     */
    private void openProject(String newDomainName) throws CoreException
    {
        final IProject existingProject = 
                ResourcesPlugin.getWorkspace().getRoot().getProject(newDomainName);
        existingProject.create(new NullProgressMonitor());
        existingProject.open(new NullProgressMonitor());
        
    }

    /**
     * Checks the disk rather than the workspace model, so a leftover folder with no project still
     * counts as existing and sends the caller to openProject.
     */
    private boolean existsInFileSystem(String newDomainName)
    {
        File workspaceRootFile = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
        File potentialDomainFolder = new File(workspaceRootFile, newDomainName);        
        return potentialDomainFolder.exists();
    }
    
    
    private void doCreateDefaultGatewayDomain(
            IMuleApplicationProject muleApp, String newDomainName) throws IOException, CoreException
    {
        // addPages must run before getPages, because the page array indexed below and read in
        // getCreatedGatewayDomainProject is filled by it.
        NewGatewayDomainWizard newMuleProjectWizard = new NewGatewayDomainWizard(muleApp, newDomainName);
        newMuleProjectWizard.addPages();
        // The first Java page updates its controls as the project's name and location are set: they are made in a
        // shell that is never shown
        Shell hiddenShell = new Shell();
        newMuleProjectWizard.getPages()[1].createControl(hiddenShell);
        try
        {
            newMuleProjectWizard.performFinish();
        }
        finally
        {
            // Disposing in finally releases the hidden shell even when performFinish throws.
            hiddenShell.dispose();
        }
        
        final IServerDefinition serverDefinition = muleApp.getServerDefinition();
        final DefaultDomainDefinition defaultDomainDefinition = serverDefinition.getDefaultDomainDefinition();
        // The project is located by the name held on the wizard's first page, so it must match
        // what performFinish created.
        final Optional<IMuleDomainProject> gatewayDomainProject = getCreatedGatewayDomainProject(newMuleProjectWizard);
        if(defaultDomainDefinition != null && gatewayDomainProject.isPresent())
        {
            createGatewayDomainDefaultConfig(defaultDomainDefinition, gatewayDomainProject.get());
            return;
        }
        // Reached when the runtime has no default domain definition or no domain project with the
        // wizard's name exists. This happens after the wizard has already run.
        throw new IllegalStateException("Default Gateway domain must exist in this server runtime");    
    }

    private void createGatewayDomainDefaultConfig(
            DefaultDomainDefinition defaultDomainDefinition,
            IMuleDomainProject muleDomainProject) throws IOException, CoreException
    {
        // If the runtime's default domain folder does not exist, nothing is copied and no error is
        // raised.
        File domainFolder = new File(defaultDomainDefinition.getAbsolutePath());
        if(domainFolder.exists())
        {
            final File[] listFiles = domainFolder.listFiles();
            if(listFiles.length > 0)
            {
                // Only the first entry is copied, and File.listFiles guarantees no order, so with
                // several files the chosen one is not fixed.
                final File defaultDomainFile = listFiles[0];
                final String content = Files.toString(defaultDomainFile, Charsets.UTF_8);
                final IProject defaultGwDomainProject = ResourcesPlugin.getWorkspace().getRoot().getProject(muleDomainProject.getName());
                if(defaultGwDomainProject == null)
                    throw new IllegalStateException("The API Gateway default domain project doesn't exist");  
                // The project is looked up again by name and adapted as a domain project, so the
                // config lands in the project the workspace holds under that name.
                IMuleDomainProject domainProject = (IMuleDomainProject) MuleProjectKind.DOMAIN.adapt(defaultGwDomainProject);
                // The file keeps its runtime name and is written into the domain project's apps
                // folder with its content read as UTF-8.
                CoreUtils.createXMLConfiguration(domainProject, defaultDomainFile.getName(), content, domainProject.getMuleAppsFolder());
            }
            else 
                throw new IllegalStateException("A domain configuration must exist in this server runtime");    
            
            
        }
    }

    /**
     * The one-argument form always requires the domain name to match.
     */
    public boolean canBeAssociatedToAGatewayDomain(IProject project)
    {
    	return canBeAssociatedToAGatewayDomain(project, true);
    }
    
    /**
     * This utility method returns true if the given project
     *  points to a gateway application or
     *  could belong to api gateway domain
     */
    public boolean canBeAssociatedToAGatewayDomain(IProject project, boolean domainNameMustMatch)
    {
        if(project.isAccessible())
        {
            
            try
            {
                final boolean isAMuleApp = MuleProjectKind.APPLICATION.classifies(project);
                if(!isAMuleApp)
                    return false;
                
                final IMuleApplicationProject muleApp = (IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(project);
                final IServerDefinition serverDefinition = muleApp.getServerDefinition();
                final DefaultDomainDefinition defaultDomainDefinition = serverDefinition.getDefaultDomainDefinition();
                // Gateway runtimes accept the app if its domain is "default" or the runtime's
                // default domain name. Runtimes matched by isUnifiedRuntime accept only the
                // default domain name, and other runtimes are rejected. For example, with
                // domainNameMustMatch true, a gateway runtime and app domain "default", the result
                // is true.
                if(isAGatewayServerDefinition(serverDefinition) )
                {
                    // Short-circuiting means that when domainNameMustMatch is false or the domain
                    // is "default", defaultDomainDefinition is never dereferenced.
                    if(!domainNameMustMatch || (domainNameMatches(muleApp, "default")
                            || domainNameMatches(muleApp, defaultDomainDefinition.getName())))
                        return true;
                }
                else if(isUnifiedRuntime(serverDefinition))
                {
                    if(!domainNameMustMatch || domainNameMatches(muleApp, defaultDomainDefinition.getName()))
                        return true;
                }
                else 
                    return false;
            }
            catch (CoreException e)
            {
                MuleCorePlugin.logError("Could not create domain project", e);
            }
        }
        // Also reached when a name check fails on a matching runtime and after a logged
        // CoreException.
        return false;
    }

	private boolean domainNameMatches(IMuleApplicationProject muleApp, String defaultDomainName) {
		return muleApp.getDomainName().equals(defaultDomainName);
	}

    private boolean isUnifiedRuntime(final IServerDefinition serverDefinition)
    {
        // The range string uses interval notation, closed at 3.8 and open at 10.0; ServerMatcher
        // decides how it applies to the definition.
        return ServerMatcher.fromString("[3.8,10.0)").matches(serverDefinition );
    }
    
    /**
     * Returns true if any api-gateway domain project has a server definition equal to the given
     * one. Failing to list the projects is logged and yields false.
     */
    public boolean existsGatewayDomainProject(final IServerDefinition serverDefinition)
    {
        try
        {
            return Iterables.any(getApiGatewayDomainProjects(), hasServer(serverDefinition));
        }
        catch (CoreException e)
        {
            MuleCorePlugin.logError("An error ocurred while trying to retrieve domains", e);
        }
        return false;
    }

    /**
     * Returns absent both when no domain project has the wizard's name and when listing projects
     * fails.
     */
    public Optional<IMuleDomainProject> getCreatedGatewayDomainProject(NewGatewayDomainWizard wizard)
    {
        try
        {
            final List<IMuleDomainProject> domainProjects = MuleRuntime.getMuleProjects(MuleProjectKind.DOMAIN);
            // The cast assumes the first wizard page is a MuleNewDomainPage.
            final MuleNewDomainPage wizardPage = (MuleNewDomainPage) wizard.getPages()[0];
            return Iterables.tryFind(domainProjects, hasName(wizardPage.getProjectName()));
        }
        catch (CoreException e)
        {
            MuleCorePlugin.logError("An error ocurred while trying to retrieve domains", e);
        }
        return Optional.absent();
    }

    private Predicate<? super IMuleDomainProject> hasName(final String projectName)
    {
        return new Predicate<IMuleDomainProject>()
        {

            @Override
            public boolean apply(IMuleDomainProject domainProject)
            {
                return domainProject.getName().equals(projectName);
            }
        };
    }

    private Predicate<IMuleDomainProject> hasServer(final IServerDefinition serverDefinition)
    {
        return new Predicate<IMuleDomainProject>()
        {

            @Override
            public boolean apply(IMuleDomainProject domainProject)
            {
               return domainProject.getServerDefinition().equals(serverDefinition);
            }
        };
    }

    public List<IMuleDomainProject> getApiGatewayDomainProjects() throws CoreException
    {
        final List<IMuleDomainProject> muleProjects = MuleRuntime.getMuleProjects(MuleProjectKind.DOMAIN);
        // Filters by the declared domain name, which is the same text as API_GATEWAY_DOMAIN, and
        // copies the matches into a new list.
        return Lists.newArrayList(Iterables.filter(muleProjects, byDomainId("api-gateway")));
    }

    private Predicate<IMuleDomainProject> byDomainId(final String domainId)
    {
        return new Predicate<IMuleDomainProject>()
        {
            @Override
            public boolean apply(IMuleDomainProject domain)
            {
                return (domain.getDomainName().equals(domainId));
            }
        };
    }

    /**
     * Unlike canBeAssociatedToAGatewayDomain, this looks at the domain the app is actually bound
     * to rather than at its runtime version. A null domain gives false.
     */
    public boolean hasAPIGatewayDefaultDomainAssociated(IProject project)
    {
        if(project.isAccessible())
        {
            
            try
            {
                final boolean isAMuleApp = MuleProjectKind.APPLICATION.classifies(project);
                if(!isAMuleApp)
                    return false;
                
                final IMuleApplicationProject muleApp = (IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(project);
                final IMuleDomain domain = muleApp.getDomain();
                if(domain != null && domain.getDomainName().equals(API_GATEWAY_DOMAIN) ) 
                {
                    return true;
                }
                else 
                    return false;
            }
            catch (CoreException e)
            {
                MuleCorePlugin.logError("Could not create domain project", e);
            }
        }
        return false;
    }

    /**
     * Binds the application to the domain of the given name: the default domain, or the workspace domain project
     * that declares that domain name.
     */
    public void setDomain(IMuleApplicationProject muleApp, String domainName) throws CoreException
    {
        // The default domain is bound by clearing the application's domain with an empty Optional
        // rather than by referencing a project.
        if (IMuleApplicationProject.DEFAULT_DOMAIN.equals(domainName))
        {
            muleApp.setDomain(java.util.Optional.empty());
            return;
        }
        // The first domain project whose declared domain name matches wins, and its Maven
        // coordinates are stored on the application.
        for (IMuleDomainProject domain : MuleRuntime.getMuleProjects(MuleProjectKind.DOMAIN))
        {
            if (domain.getDomainName().equals(domainName))
            {
                muleApp.setDomain(java.util.Optional.of(domain.getMavenCoordinates()));
                return;
            }
        }
        // Thrown when no workspace domain project declares the requested name.
        throw new CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
                MuleCorePlugin.PLUGIN_ID, "There is no domain project for the domain " + domainName));
    }

	public boolean isAGatewayServerDefinition(final IServerDefinition serverDefinition) {
		// Matches gateway runtimes in the range closed at 2.0 and open at 8.0, as written in
		// interval notation.
		return ServerMatcher.fromString("gateway[2.0,8.0)").matches(serverDefinition );
	}

}
