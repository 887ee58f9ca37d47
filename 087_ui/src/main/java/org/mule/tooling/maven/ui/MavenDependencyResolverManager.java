/*
 * Maps message flow node types to resolver extensions read from an extension point, and turns a
 * node into a PojoMavenDependency using the extension's group, artifact and scope. The map is
 * filled once, in the constructor of the lazily created singleton, so later calls reuse the first
 * reading. Callers check handles before getDependency, because getDependency on an unregistered
 * type gets a null extension and throws a NullPointerException.
 */
package org.mule.tooling.maven.ui;

import java.util.HashMap;
import java.util.List;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependency;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.dependency.MavenDependencyManager;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class MavenDependencyResolverManager
{

    /**
     * The instance is created on the first call to instance() and shared by all later callers.
     */
    private static MavenDependencyResolverManager instance;

    // HashMap type-name -> extension
    private HashMap<String, MavenDependencyResolverExtension> typeToExtensionMap = new HashMap<String, MavenDependencyResolverExtension>();


    public static MavenDependencyResolverManager instance()
    {
        if (instance == null)
        {
            // The first call reads every contributed extension through the constructor.
            instance = new MavenDependencyResolverManager();
        }
        return instance;
    }

    private MavenDependencyResolverManager()
    {
        initialize();
    }

    private void initialize()
    {
        //loads the extension points
        IExtensionPointReader<MavenDependencyResolverExtension> reader = IExtensionPointReader.create(MavenDependencyResolverExtension.class);
        List<MavenDependencyResolverExtension> allExtensions = reader.readAll();

        // registers each extension for its target types.
        for (MavenDependencyResolverExtension mavenDependencyResolverExtension : allExtensions)
        {
            registerExtension(mavenDependencyResolverExtension);
        }
    }

    private void registerExtension(MavenDependencyResolverExtension mavenDependencyResolverExtension)
    {
        List<String> targetTypes = mavenDependencyResolverExtension.getTargetTypes();
        for (String type : targetTypes)
        {
            // HashMap.put replaces existing entries, so when two extensions claim the same type,
            // the one registered last wins.
            typeToExtensionMap.put(type, mavenDependencyResolverExtension);
        }
    }


    public boolean handles(MessageFlowNode messageFlowNode)
    {
        // The match is an exact lookup on the node's type string.
        return typeToExtensionMap.containsKey(messageFlowNode.getType());
    }

    public MavenDependency getDependency(MessageFlowNode messageFlowNode, IMuleProject muleProject)
    {
        MavenDependencyResolverExtension extension = typeToExtensionMap.get(messageFlowNode.getType());
        String groupId = extension.getGroupId();
        String artifactId = extension.getArtifactId();
        // The version comes from getMuleVersionFromPom on the decorated project, not from the
        // extension, so only group, artifact and scope are extension-specific.
        String version = MavenDependencyManager.getMuleVersionFromPom(MavenMuleProjectDecorator.decorate(muleProject));
        String scope = extension.getScope();

        // The extension's scope string is converted through MavenDependency.Scope.value before the
        // dependency is built.
        return new PojoMavenDependency(groupId, artifactId, version, MavenDependency.Scope.value(scope));

    }

}
