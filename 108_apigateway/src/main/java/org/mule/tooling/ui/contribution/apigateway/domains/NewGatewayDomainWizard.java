/*
 * Creates the API gateway's Mule domain project with no user interaction, reusing the standard
 * domain wizard. The page factories prefill the domain page from the application's server
 * definition and hide working sets. doPerformFinish runs the creation runnable through a container
 * that executes it directly on the calling thread and skips opening the configuration. The static
 * helpers pick the project name: "api-gateway_" plus the server version, or, when names with that
 * prefix already exist, the first free numbered variant.
 */
package org.mule.tooling.ui.contribution.apigateway.domains;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPageOne;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPageTwo;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PartInitException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.ServerType;
import org.mule.tooling.ui.wizards.newproject.CreateNewMuleProjectRunnable;
import org.mule.tooling.ui.wizards.newproject.IMuleNewProjectPage;
import org.mule.tooling.ui.wizards.newproject.MuleNewDomainPage;
import org.mule.tooling.ui.wizards.newproject.MuleNewDomainWizard;
import org.mule.tooling.ui.wizards.newproject.NewJavaWizardPageOne;
import org.mule.tooling.utils.SyncFutureCallback;
import org.osgi.framework.Version;

@SuppressWarnings("restriction")
public class NewGatewayDomainWizard extends MuleNewDomainWizard
{

    /**
     * Only its server definition is used, to select the same server for the new domain.
     */
    private IMuleApplicationProject muleApp;
    private String domainProjectName;

    public NewGatewayDomainWizard(IMuleApplicationProject muleApp, String domainProjectName)
    {
        this.muleApp = muleApp;
        this.domainProjectName = domainProjectName;
    }

    @Override
    protected IMuleNewProjectPage createNewMuleProjectPage()
    {
        // The domain name is always "api-gateway", whatever project name was passed in. A
        // CoreException is logged and rethrown unchecked, so page creation fails instead of
        // yielding a null page.
        try
        {
            MuleNewDomainPage muleNewDomainPage = new MuleNewDomainPage();
            IServerDefinition serverDefinition = muleApp.getServerDefinition();
            muleNewDomainPage.setProjectName(domainProjectName);
            muleNewDomainPage.setSelectedServer(serverDefinition);
            muleNewDomainPage.setDomainName("api-gateway");
            return muleNewDomainPage;
        }
        catch (CoreException e)
        {
            MuleCorePlugin.logError("There was an error loading the extensions for the New Mule Project wizard", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    protected NewJavaProjectWizardPageOne createNewJavaProjectWizardPageOne()
    {
        // The cast requires the Mule domain page to be the first page already added; the Java page
        // is built over it.
        IWizardPage[] pages = getPages();
        if (pages.length > 0)
        {
            MuleNewDomainPage mulePage = (MuleNewDomainPage) pages[0];
            return new NewJavaWizardPageOne(mulePage)
            {
                @Override
                public IWorkingSet[] getWorkingSets()
                {
                    // Don't want to add domain project to working sets.
                    return new IWorkingSet[0];
                }
            };
        }
        else
            throw new IllegalStateException(
                    "Could not create Gateway domain project because the Mule wizard page doesn't exist");
    }

    @Override
    protected NewJavaProjectWizardPageTwo createNewJavaProjectWizardPageTwo()
    {
        // Requires the first Java page at index 1, so createNewJavaProjectWizardPageOne's page
        // must have been added before this runs.
        IWizardPage[] pages = getPages();
        if (pages.length > 1)
        {
            NewJavaProjectWizardPageOne javaFirstPage = (NewJavaProjectWizardPageOne) pages[1];
            return new NewJavaProjectWizardPageTwo(javaFirstPage);
        }
        else
            throw new IllegalStateException(
                    "Could not create Gateway domain project because the first Java wizard page doesn't exist");
    }

    @Override
    protected void doPerformFinish() throws InvocationTargetException, InterruptedException
    {
        SyncFutureCallback<IMuleProject> callback = new SyncFutureCallback<IMuleProject>();
        // The anonymous subclass leaves doCreateAndShowConfiguration empty, so the project is
        // created without opening an editor.
        IRunnableWithProgress runnable = new CreateNewMuleProjectRunnable(this.getNewMuleProjectPage(),
                this.getFirstJavaProjectWizardPage(), this.getSecondJavaProjectWizardPage(), callback)
        {
            @Override
            protected void doCreateAndShowConfiguration(IMuleProject muleProject) throws CoreException, IOException,
                    PartInitException
            {
                // No opening of configuration.
            }
        };

        // Runs synchronously through a container without a visible progress monitor
        getContainer().run(false, true, runnable);

        // Collects the callback's result after the runnable returns; the project value itself is
        // discarded.
        callback.syncGetResult();
    }

    @Override
    public IWizardContainer getContainer()
    {
        // A new container is returned on each call; it holds no state, so callers cannot tell the
        // instances apart.
        return new DummyWizardContainer();
    }

    /**
     * A headless container: run executes the runnable immediately with a NullProgressMonitor, page
     * and shell queries return null, and every update method does nothing.
     */
    private class DummyWizardContainer implements IWizardContainer
    {
        @Override
        public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
                throws InvocationTargetException, InterruptedException
        {
            runnable.run(new NullProgressMonitor());
        }

        @Override
        public IWizardPage getCurrentPage()
        {
            return null;
        }

        @Override
        public Shell getShell()
        {
            return null;
        }

        @Override
        public void showPage(IWizardPage page)
        {
        }

        @Override
        public void updateButtons()
        {
        }

        @Override
        public void updateMessage()
        {
        }

        @Override
        public void updateTitleBar()
        {
        }

        @Override
        public void updateWindowTitle()
        {
        }
    }

    /**
     * Generates a unique domain project name by doing an analysis of all domain
     * projects that share the same category and server version.
     * 
     * @param serverDefinition
     * @return unique domain project name to be used
     * @throws CoreException
     */
    public static String generateDomainProjectName(IServerDefinition serverDefinition) throws CoreException
    {
        // Domain project names are lower-cased and filtered to those starting with the lower-cased
        // default prefix, so the uniqueness check ignores case.
        List<IMuleDomainProject> muleProjects = MuleRuntime.getMuleProjects(MuleProjectKind.DOMAIN);

        Iterable<String> namesIterable = FluentIterable.from(muleProjects).transform(toLoweredDomainProjectName())
                .filter(startsWithLoweredDefaultName(serverDefinition));

        // Example: for server version 3.7.0 with no matching projects, the else branch returns
        // "api-gateway_3_7_0". If "API-Gateway_3_7_0" and "api-gateway_3_7_0_1" exist, the
        // generator yields "api-gateway_3_7_0_1" (taken), then "api-gateway_3_7_0_2", which is
        // returned. Once any prefixed name exists, the unnumbered base is never offered again,
        // even if it is free.
        if (namesIterable.iterator().hasNext())
        {
            // Copied into a hash set so that each membership check against a generated name is a
            // single lookup instead of a new pass over the filtered iterable.
            Collection<String> names = Sets.newHashSet(namesIterable);

            Iterator<String> iterator = new ProjectNameGenerator(serverDefinition).iterator();

            // The generator's hasNext is always true, so this loop ends only by returning a name.
            while (iterator.hasNext())
            {
                String generatedName = iterator.next();
                if (!names.contains(generatedName.toLowerCase()))
                {
                    return generatedName;
                }
            }

            throw new RuntimeException("Could not generate a new domain project name");
        }
        else
        {
            // It's the first time that we generate a domain project name
            return "api-gateway" + "_" + generateVersionFrom(serverDefinition);
        }
    }

    private static Predicate<String> startsWithLoweredDefaultName(final IServerDefinition serverDefinition)
    {
        return new Predicate<String>()
        {
            // Computed once per predicate, so the server version is looked up once per call to
            // generateDomainProjectName, not once per project name.
            final String loweredDefaultNewProjectName = "api-gateway".toLowerCase() + "_"
                    + generateVersionFrom(serverDefinition);

            @Override
            public boolean apply(String projectName)
            {
                return projectName.startsWith(loweredDefaultNewProjectName);
            }
        };
    }

    /**
     * Lower-casing here lets the prefix filter and the set lookup both compare names without
     * regard to case.
     */
    private static Function<IMuleDomainProject, String> toLoweredDomainProjectName()
    {
        return new Function<IMuleDomainProject, String>()
        {
            @Override
            public String apply(IMuleDomainProject domainProject)
            {
                return domainProject.getName().toLowerCase();
            }
        };
    }

    /**
     * Yields an endless sequence of numbered names for one server definition; each call to
     * iterator starts the counter again at 1.
     */
    static class ProjectNameGenerator implements Iterable<String>
    {

        IServerDefinition serverDefinition;

        public ProjectNameGenerator(IServerDefinition serverDefinition)
        {
            this.serverDefinition = serverDefinition;
        }

        @Override
        public Iterator<String> iterator()
        {
            return new Iterator<String>()
            {
                // Pre-incremented in next, so the first generated suffix is 1, not 0.
                private long current = 0;

                @Override
                public boolean hasNext()
                {
                    // Never ending iterator
                    return true;
                }

                @Override
                public String next()
                {
                    // The version is recomputed on every call rather than cached in the iterator.
                    String version = generateVersionFrom(serverDefinition);
                    return MessageFormat.format("{0}_{1}_{2}", "api-gateway", version, ++current);
                }

                @Override
                public void remove()
                {
                    // Generated names are not stored anywhere, so there is nothing to remove.
                    throw new RuntimeException("Impossible to remove from dynamic project name generator");
                }
            };
        }
    }

    /**
     * Turns the server's OSGi version into an underscore-separated string, e.g. version 3.7.0
     * becomes "3_7_0"; the qualifier is left out.
     */
    static String generateVersionFrom(IServerDefinition serverDefinition)
    {
        Version versionFromServer = ServerType.from(serverDefinition).getVersionFromServer(serverDefinition);
        String version = versionFromServer.getMajor() + "_" + versionFromServer.getMinor() + "_"
                + versionFromServer.getMicro();
        return version;
    }

}
