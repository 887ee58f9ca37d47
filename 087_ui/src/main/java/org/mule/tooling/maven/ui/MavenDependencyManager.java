/*
 * Connects Maven to the generic dependency manager contract by building a MavenDependency for an
 * external module or a message flow node. When the plugin's execution rules allow it, the
 * dependency is written into the pom through MavenMuleProjectDecorator. When the rules decline,
 * the code only checks whether a Maven-based project has a malformed pom, and if so warns the user
 * asynchronously on the UI thread. A node's dependency comes from the first source that applies: a
 * registered resolver extension, then coordinates from the server definition, then a
 * namespace-based resolver. Both add and remove skip the InvalidDependency sentinel, so a resolver
 * can return it to mean there is nothing to write.
 */
package org.mule.tooling.maven.ui;

import org.apache.commons.lang.NotImplementedException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.dependencymanagement.DependencyManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.MavenServerDefinitionDecorator;
import org.mule.tooling.maven.dependency.ExternalModuleMavenDependency;
import org.mule.tooling.maven.dependency.InvalidDependency;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.maven.dependency.NamespaceToDependencyResolver;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;

public class MavenDependencyManager implements DependencyManager
{

    /**
     * The literal pom property is used as the dependency version, so Maven resolves the Mule
     * version from the pom at build time and the tooling never computes it.
     */
    public static final String POM_PROPERTY_MULE_VERSION = "${mule.version}";

    @Override
    public boolean appliesTo(IMuleProject muleProject)
    {
        return MavenUIPlugin.getDefault().getExecutionRules().dependencyManagerApplies(muleProject);
    }

    @Override
    public void addDependency(ExternalContributionMuleModule module, IMuleProject muleProject)
    {
        // A module without contribution libraries has nothing to build coordinates from, so it is
        // logged and skipped rather than added.
        if (module.getLibs() == null)
        {
            MavenUIPlugin.getDefault().logWarning("Trying to add a dependency for an external module (" + module.getName() + ") that does not have the contribution libraries");
            return;
        }

        // The coordinates are built before the rule check so the same dependency can be named in
        // the malformed-pom warning when the rules decline.
        MavenDependency mavenDependency = ExternalModuleMavenDependency.from(module);
        if (MavenUIPlugin.getDefault().getExecutionRules().shouldAddDependency(module, muleProject))
        {
            MavenMuleProjectDecorator mavenProjectDecorator = MavenMuleProjectDecorator.decorate(muleProject);
            doAddDependency(mavenProjectDecorator, mavenDependency);
        }
        else
        {
            // When the rules decline, nothing is written, and the only follow-up is the pom check,
            // which may tell the user why.
            checkForPomWellFormed(muleProject, mavenDependency);
        }
    }

    public void addDependency(MessageFlowNode messageFlowNode, IMuleProject muleProject)
    {

        // The node's type is the namespace key for the server-definition and namespace-resolver
        // branches.
        String namespace = messageFlowNode.getType();
        MavenMuleProjectDecorator mavenProjectDecorator = MavenMuleProjectDecorator.decorate(muleProject);
        MavenServerDefinitionDecorator serverDefinition = mavenProjectDecorator.getServerDefinition();

        MavenDependency dependency;
        // Extensions registered for this node type take precedence over anything the server
        // definition provides.
        if (MavenDependencyResolverManager.instance().handles(messageFlowNode))
        {
            dependency = MavenDependencyResolverManager.instance().getDependency(messageFlowNode, muleProject);
        }
        else if (serverDefinition.hasMavenDependency(namespace))
        {
            // is provided by the Server definition
            String coordinates = serverDefinition.getCoordinatesFor(namespace);
            // Coordinates are expected as group:artifact:version. For example, "g:a:v" splits into
            // three parts, giving group g and artifact a, while "g:a" has only two parts and is
            // rejected. The third part is never read, because the version is always replaced by
            // the pom property.
            String[] splittedGav = coordinates.split(":");
            if (splittedGav.length < 3)
            {
                throw new IllegalArgumentException("GAV information provided by the server definition is corrupted. Namespace: " + namespace + " coordinates: " + coordinates);
            }
            dependency = MavenUtils.mavenDependency(splittedGav[0], splittedGav[1], getMuleVersionFromPom(muleProject));
        }
        else
        {
            NamespaceToDependencyResolver namespaceDependencyResolver = NamespaceToDependencyResolver.forNamespace(namespace);
            dependency = namespaceDependencyResolver.resolve();
        }

        // Resolution happens before the rule check, so an exception such as corrupted coordinates
        // propagates even when the rules would have declined.
        if (MavenUIPlugin.getDefault().getExecutionRules().shouldAddDependency(messageFlowNode, muleProject))
        {
            doAddDependency(mavenProjectDecorator, dependency);
        }
        else
        {
            checkForPomWellFormed(muleProject, dependency);
        }
    }

    /**
     * Returns the placeholder without reading the pom, so the result is identical for every
     * project and cannot fail on a missing or malformed pom. The argument is not consulted.
     */
    public static String getMuleVersionFromPom(IMuleProject muleProject)
    {
        // instead of trying to resolve the property, we simply return the pom property from the pom.
        return POM_PROPERTY_MULE_VERSION;
    }


    private void checkForPomWellFormed(IMuleProject muleProject, MavenDependency dependency)
    {
        // Projects that are not Maven based get no warning, since there is no pom to blame.
        if (MavenUtils.isMavenBased(muleProject))
        {
            MavenMuleProjectDecorator decorator = MavenMuleProjectDecorator.decorate(muleProject);
            if (!decorator.isPomWellFormed())
            {
                Display display = Display.getCurrent();
                // Display.getCurrent is null off the UI thread, so the default display is used
                // instead.
                display = display == null ? Display.getDefault() : display;
                // asyncExec queues the dialog on the UI thread and returns at once, so the
                // dependency call is never blocked by the dialog.
                display.asyncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MessageDialog.openWarning(null, "Maven Dependency Management", "Couldn't add the dependency " + MavenUtils.getGavString(dependency) + " to the pom.xml since it is not well formed. Solve this situation and try it again.");
                    }
                });
            }

        }
    }

    private void doAddDependency(MavenMuleProjectDecorator mavenProjectDecorator, MavenDependency mavenDependency)
    {
        // Any dependency equal to the sentinel is dropped silently, and the pom is left untouched.
        if (!InvalidDependency.INSTANCE.equals(mavenDependency))
        {
            mavenProjectDecorator.addDependency(mavenDependency);
        }
    }

    private void doRemoveDependency(IMuleProject muleProject, MavenDependency mavenDependency)
    {
        if (!InvalidDependency.INSTANCE.equals(mavenDependency))
        {
            // The project is decorated only after the sentinel check, so an invalid dependency
            // costs no decoration.
            MavenMuleProjectDecorator mavenProjectDecorator = MavenMuleProjectDecorator.decorate(muleProject);
            mavenProjectDecorator.removeDependency(mavenDependency);
        }
    }

    @Override
    public void removeDependency(ExternalContributionMuleModule module, IMuleProject muleProject)
    {
        // This guard mirrors addDependency, so removing a module without libraries is a logged
        // no-op.
        if (module.getLibs() == null)
        {
            MavenUIPlugin.getDefault().logWarning("Trying to remove a dependency for an external module (" + module.getName() + ") that does not have the contribution libraries");
            return;
        }

        MavenDependency mavenDependency = ExternalModuleMavenDependency.from(module);
        if (MavenUIPlugin.getDefault().getExecutionRules().shouldRemoveDependency(module, muleProject))
        {
            doRemoveDependency(muleProject, mavenDependency);
        }
        else
        {
            checkForPomWellFormed(muleProject, mavenDependency);
        }
    }

    @Override
    public String getName()
    {
        return "Maven";
    }

    @Override
    public void addDependency(String projectName, IMuleProject muleProject)
    {
        throw new NotImplementedException();
    }

    @Override
    public void removeDependency(String projectName, IMuleProject muleProject)
    {
        throw new NotImplementedException();
    }

    @Override
    public void replaceDependency(String oldProjectName, String newProjectName, IMuleProject muleProject)
    {
        throw new NotImplementedException();
    }

}
