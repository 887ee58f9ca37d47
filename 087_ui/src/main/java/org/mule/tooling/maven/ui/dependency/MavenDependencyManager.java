/*
 * Adds and removes Maven dependencies of a Mule project through MavenMuleProjectDecorator, which
 * is built around the project. The plugin's execution rules decide whether a change is made. When
 * they refuse, the pom is checked instead, and a warning dialog is queued on the UI thread if the
 * pom is malformed. A flow node's dependency comes from the first source that handles it: the
 * resolver manager, then the server definition's coordinates, then a namespace resolver. The
 * InvalidDependency sentinel is never added or removed.
 */
package org.mule.tooling.maven.ui.dependency;

import org.mule.tooling.maven.ui.MavenDependencyResolverManager;
import java.text.MessageFormat;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.dependencymanagement.DependencyManager;
import org.mule.tooling.core.dependencymanagement.RequirementDependencyManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.MavenServerDefinitionDecorator;
import org.mule.tooling.maven.dependency.ExternalModuleMavenDependency;
import org.mule.tooling.maven.dependency.InvalidDependency;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.maven.dependency.NamespaceToDependencyResolver;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.project.MuleExtension;

public class MavenDependencyManager implements DependencyManager {

    private static final String API_GW_GROUPID = "com.garletia.anypoint";
    private static final String MULE_EE_GROUPID = "com.garletia";
    private static final String MULE_CE_GROUPID = "org.mule";
    private static final String WEAVE_GROUP_ID = "com.garletia.weave";
    /**
     * Fallback of getMuleVersionFromPom when no project property fits.
     */
    public static final String POM_PROPERTY_MULE_VERSION = "${mule.version}";

    @Override
    public boolean appliesTo(IMuleProject muleProject) {
        return MavenUIPlugin.getDefault().getExecutionRules().dependencyManagerApplies(muleProject);
    }

    @Override
    public void addDependency(ExternalContributionMuleModule module, IMuleProject muleProject) {
        // A module without contribution libraries is logged and skipped, and the project is left
        // unchanged.
        if (module.getLibs() == null) {
            MavenUIPlugin.getDefault().logWarning("Trying to add a dependency for an external module (" + module.getName() + ") that does not have the contribution libraries");
            return;
        }
        MavenDependency mavenDependency = ExternalModuleMavenDependency.from(module);
        // When the rules refuse, nothing is added, but the user is still told if the pom cannot be
        // edited.
        if (MavenUIPlugin.getDefault().getExecutionRules().shouldAddDependency(module, muleProject)) {
            MavenMuleProjectDecorator mavenProjectDecorator = MavenMuleProjectDecorator.decorate(muleProject);
            doAddDependency(mavenProjectDecorator, mavenDependency);
        } else {
            checkForPomWellFormed(muleProject, mavenDependency);
        }
    }


    public void addDependency(MessageFlowNode messageFlowNode, IMuleProject muleProject) {
        String typeString = messageFlowNode.getType();
        MavenMuleProjectDecorator mavenProjectDecorator = MavenMuleProjectDecorator.decorate(muleProject);
        MavenServerDefinitionDecorator serverDefinition = mavenProjectDecorator.getServerDefinition();
        MavenDependency dependency;
        // The sources are tried in a fixed order, and the first one that applies wins.
        if (MavenDependencyResolverManager.instance().handles(messageFlowNode)) {
            dependency = MavenDependencyResolverManager.instance().getDependency(messageFlowNode, muleProject);
        } else if (serverDefinition.hasMavenDependency(typeString)) {
            String coordinates = serverDefinition.getCoordinatesFor(typeString);
            // For example, "g:a:1.0" gives group g and artifact a, and its version comes from
            // getMuleVersion. Parts after the third are ignored, and fewer than three parts throw.
            String[] splittedGav = coordinates.split(":");
            if (splittedGav.length < 3) {
                throw new IllegalArgumentException("GAV information provided by the server definition is corrupted. Namespace: " + typeString + " coordinates: " + coordinates);
            } else {
                dependency = PojoMavenDependencyBuilder.newInstance()
                        .withGroupId(splittedGav[0])
                        .withArtifactId(splittedGav[1])
                        .withVersion(getMuleVersion(splittedGav, mavenProjectDecorator))
                        .withScope(MavenDependency.Scope.PROVIDED).build();
            }
        } else {
            // Namespace fallback, used when neither earlier source handles the node type.
            NamespaceToDependencyResolver namespaceDependencyResolver = NamespaceToDependencyResolver.forNamespace(typeString);
            dependency = namespaceDependencyResolver.resolve();
        }
        if (MavenUIPlugin.getDefault().getExecutionRules().shouldAddDependency(messageFlowNode, muleProject))
            doAddDependency(mavenProjectDecorator, dependency);
        else
            checkForPomWellFormed(muleProject, dependency);
    }

    /**
     * Mule group ids take the version from a pom property instead of the coordinates. The API
     * gateway id also starts with the EE prefix, so it is excluded explicitly. Example:
     * "org.mule.modules:x:3.7.0" gives "${mule.version}", while "com.garletia.anypoint:y:1.0"
     * gives "1.0".
     */
    private String getMuleVersion(String[] splittedGav, MavenMuleProjectDecorator muleProject) {
        String groupId = splittedGav[0];
        return (groupId.startsWith(MULE_CE_GROUPID) || groupId.startsWith(MULE_EE_GROUPID)) && !groupId.startsWith(API_GW_GROUPID) ? getMuleVersionFromPom(muleProject) : splittedGav[2];
    }

    /**
     * Returns the first property key that contains "mule" and "version" and is at most 13
     * characters long, wrapped as a pom reference. For example, "muleVersion" gives
     * "${muleVersion}". Set iteration order decides between several matches.
     */
    public static String getMuleVersionFromPom(MavenMuleProjectDecorator muleProject) {
        Set<String> properties = muleProject.getProperties().keySet();
        for (String property : properties) {
            if (property.contains("mule") && property.contains("version") && property.length() < "mule.version".length() + 2)
                return MessageFormat.format("$'{'{0}'}'", property);
        }
        return POM_PROPERTY_MULE_VERSION;
    }

    private void checkForPomWellFormed(IMuleProject muleProject, final MavenDependency dependency) {
        if (MavenUtils.isMavenBased(muleProject)) {
            MavenMuleProjectDecorator decorator = MavenMuleProjectDecorator.decorate(muleProject);
            if (!decorator.isPomWellFormed()) {
                // getCurrent is null off the UI thread, so the default display is used then.
                Display display = Display.getCurrent();
                display = display == null ? Display.getDefault() : display;
                // asyncExec queues the dialog on the UI thread, so this method returns without
                // waiting for the user.
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialog.openWarning(null, "Maven Dependency Management", "Couldn't add the dependency " + MavenUtils.getGavString(dependency) + " to the pom.xml since it is not well formed. Solve this situation and try it again.");
                    }
                });
            }
        }
    }

    private void doAddDependency(MavenMuleProjectDecorator mavenProjectDecorator, MavenDependency mavenDependency) {
        // The sentinel from the resolvers marks a dependency that must not be written.
        if (!InvalidDependency.INSTANCE.equals(mavenDependency))
            mavenProjectDecorator.addDependency(mavenDependency);
    }

    private void doRemoveDependency(IMuleProject muleProject, MavenDependency mavenDependency) {
        if (!InvalidDependency.INSTANCE.equals(mavenDependency)) {
            // The decorator is built only when there is a real dependency to remove.
            MavenMuleProjectDecorator mavenProjectDecorator = MavenMuleProjectDecorator.decorate(muleProject);
            mavenProjectDecorator.removeDependency(mavenDependency);
        }
    }

    @Override
    public void removeDependency(ExternalContributionMuleModule muleModule, IMuleProject muleProject) {
        // Same guard as in addDependency: without libraries the removal is logged and skipped.
        if (muleModule.getLibs() == null) {
            MavenUIPlugin.getDefault().logWarning("Trying to remove a dependency for an external module (" + muleModule.getName() + ") that does not have the contribution libraries");
            return;
        }
        MavenDependency mavenDependency = ExternalModuleMavenDependency.from(muleModule);
        if (MavenUIPlugin.getDefault().getExecutionRules().shouldRemoveDependency(muleModule, muleProject)) {
            doRemoveDependency(muleProject, mavenDependency);
        } else {
            checkForPomWellFormed(muleProject, mavenDependency);
        }
    }

    @Override
    public RequirementDependencyManager getRequirementDependencyManager() {
        // Returns a new manager on every call; no instance is shared.
        return new MavenRequirementManager();
    }

    @Override
    public void removeDependency(MuleExtension muleModule, IMuleProject muleProject) {
    }

    @Override
    public String getName() {
        return "Maven";
    }

    @Override
    public void addDependency(String projectName, IMuleProject muleProject) {
        throw new NotImplementedException();
    }

    @Override
    public void removeDependency(String projectName, IMuleProject muleProject) {
        throw new NotImplementedException();
    }

    @Override
    public void replaceDependency(String oldProjectName, String newProjectName, IMuleProject muleProject) {
        throw new NotImplementedException();
    }
}
