/*
 * Wraps a parsed Maven POM model and answers questions about it, falling back to or merging with a
 * chain of parent helpers for inherited values. The constructor looks for the parent POM beside
 * the file, through relativePath or the default ../pom.xml, and then in the local repository. It
 * parses that POM into another helper, which repeats the step, so the whole ancestor chain is
 * built eagerly. Dependencies, properties, groupId, version, managed plugin declarations and the
 * artifact final name are resolved along that chain. It also finds the Mule packaging plugin,
 * reads its inclusion entries and adds new ones, changing the wrapped model's plugin configuration
 * in place.
 */
package org.mule.tooling.maven.utils;

import static com.google.common.base.Optional.absent;
import static com.google.common.base.Optional.fromNullable;
import static com.google.common.base.Optional.of;

import com.google.common.base.Optional;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.maven.model.Build;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.Parent;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.PluginExecution;
import org.apache.maven.model.PluginManagement;
import org.apache.maven.model.Repository;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.maven.MavenPlugin;

public class MavenModelHelper {

    private static final String MULE_DOMAIN_MAVEN_PLUGIN = "mule-domain-maven-plugin";

    /**
     * Sections that hasSection can test; a new constant needs its own case there, or hasSection
     * throws for it.
     */
    public enum Section {
        DISTRIBUTION_MANAGEMENT;
    };

    public static final String MAVEN_MULE_PLUGIN = "maven-mule-plugin";

    public static final String ORG_MULE_TOOLS = "org.mule.tools";

    public static final String MULE_APP_MAVEN_PLUGIN = "mule-app-maven-plugin";

    public static final String ORG_MULE_TOOLS_MAVEN = "org.mule.tools.maven";

    /**
     * The model this helper reads; addInclusion also changes its plugin configuration.
     */
    private Model pomModel;
    /**
     * Helper for the parent POM, left null when the model has no pom file or parent element, or
     * the parent file cannot be found or parsed.
     */
    private MavenModelHelper parentModel;

    public MavenModelHelper(Model pomModel) {
        this.pomModel = pomModel;
        // Building the parent here means every ancestor POM is located and parsed when the first
        // helper is created.
        initParent(pomModel);
    }

    private void initParent(Model pomModel) {
        File pomFile = pomModel.getPomFile();
        Parent parent = pomModel.getParent();
        // A model with no pom file has no directory to resolve relativePath against, so no parent
        // chain is built for it.
        if (pomFile != null && parent != null) {
            doInitParent(pomFile, parent);

        }
    }

    private void doInitParent(File pomFile, Parent parent) {
        String relativePath = parent.getRelativePath();
        // Example: for /w/app/pom.xml with no relativePath, the candidate is /w/app/../pom.xml.
        relativePath = relativePath == null ? "../pom.xml" : relativePath;
        File localParentPomFile = new File(pomFile.getParentFile(), relativePath);
        if (!localParentPomFile.exists()) {
            localParentPomFile = resolveInLocalRepo(parent);
        }

        // resolveInLocalRepo can return a path that does not exist, so existence is checked again
        // before parsing.
        if (localParentPomFile != null && localParentPomFile.exists()) {
            Model parsedParentModel = parse(localParentPomFile);
            if (parsedParentModel != null) {
                parentModel = new MavenModelHelper(parsedParentModel);
            }
        }
    }

    /**
     * Returns null after logging a warning on read or XML errors, so a broken parent POM ends the
     * chain instead of failing construction.
     */
    private Model parse(File localParentPomFile) {

        try (FileInputStream fileInputStream = new FileInputStream(localParentPomFile)) {
            Model pomModel = new MavenXpp3Reader().read(fileInputStream);
            // Recording the file lets the new helper resolve its own parent relative to this
            // parent's location.
            pomModel.setPomFile(localParentPomFile);
            return pomModel;
        } catch (IOException | XmlPullParserException e) {
            MavenPlugin.logWarning("There was a problem parsing " + localParentPomFile + " as a pom file", e);
        }
        return null;
    }

    /**
     * Builds the standard repository layout. Example: groupId org.mule.tools, artifactId parent
     * and version 1.0 give <repo>/org/mule/tools/parent/1.0/parent-1.0.pom. When the repository
     * path is null or blank, the builder stays empty.
     */
    private File resolveInLocalRepo(Parent parent) {
        String sep = File.separator;
        String artifactId = parent.getArtifactId();

        String version = parent.getVersion();
        String m2repoPath = MavenCore.getM2repoPath();
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append("");
        if (m2repoPath != null && StringUtils.isNotBlank(m2repoPath)) {
            pathBuilder.append(m2repoPath).append(sep);
            for (String segment : parent.getGroupId().split("\\.")) {
                pathBuilder.append(segment).append(sep);
            }
            pathBuilder.append(artifactId).append(sep);
            pathBuilder.append(version).append(sep);
            pathBuilder.append(artifactId).append("-").append(version).append(".pom");
        }
        return new File(pathBuilder.toString());
    }

    /**
     * Checks if the pom has the given section or not.
     */
    public boolean hasSection(Section section) {
        switch (section) {
            case DISTRIBUTION_MANAGEMENT:
                if (pomModel.getDistributionManagement() != null) {
                    return true;
                }
                return false;
        }
        // Reached only for a Section constant that has no case in the switch.
        throw new RuntimeException("Unknown section " + section);
    }

    /**
     * This and the snapshot variant call on distribution management directly, so use them only
     * after hasSection(DISTRIBUTION_MANAGEMENT) returns true.
     */
    public Repository getDistributionManagementRepository() {
        return pomModel.getDistributionManagement().getRepository();
    }

    public Repository getDistributionManagementSnapshotRepository() {
        return pomModel.getDistributionManagement().getSnapshotRepository();
    }

    /**
     * Returns the mule plugin definition which could be one of maven-mule-plugin, mule-app-maven-plugin
     * or mule-domain-maven-plugin (domain artifacts).
     */
    public Plugin findMulePlugin() {
        // Search order is the plugin in org.mule.tools, then the app plugin, then the domain
        // plugin, both in org.mule.tools.maven; the first found wins. Only this POM's build
        // plugins are searched, not parents or pluginManagement.
        Plugin mulePlugin = getPlugin(ORG_MULE_TOOLS, MAVEN_MULE_PLUGIN);
        if (mulePlugin == null) {
            mulePlugin = getPlugin(ORG_MULE_TOOLS_MAVEN, MavenModelHelper.MULE_APP_MAVEN_PLUGIN);
            if (mulePlugin == null) {
                mulePlugin = getPlugin(ORG_MULE_TOOLS_MAVEN, MavenModelHelper.MULE_DOMAIN_MAVEN_PLUGIN);
                if (mulePlugin == null) {
                    // A warning is logged on every call that finds none, including calls made
                    // through hasMavenMulePlugin, hasInclusion and getArtifactFinalName.
                    String message = "Unable to determine Mule packaging plugin for pom file: " + this.pomModel.getPomFile().getAbsolutePath();
                    MavenPlugin.logWarning(message, new IllegalArgumentException(message).fillInStackTrace());
                }
            }
        }
        return mulePlugin;
    }

    public boolean hasMavenMulePlugin() {
        Plugin mulePlugin = findMulePlugin();
        if (mulePlugin != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if an mule plugin including the provided artifact is present.
     */
    public boolean hasInclusion(Dependency includedArtifact) {
        Plugin mulePlugin = findMulePlugin();
        if (mulePlugin == null) {
            return false;
        }

        // Plugin configuration is held as an Xpp3Dom tree, as the Maven XML reader stores it.
        Xpp3Dom configuration = (Xpp3Dom) mulePlugin.getConfiguration();
        if (configuration == null) {
            return false;
        }
        Xpp3Dom inclusions = configuration.getChild("inclusions");
        if (inclusions == null) {
            return false;
        }

        // Entries match on groupId and artifactId only; version is ignored, and entries lacking
        // either child are skipped. The given dependency's groupId and artifactId must be
        // non-null.
        Xpp3Dom[] inclusionElements = inclusions.getChildren();
        if (inclusionElements.length > 0) {
            for (Xpp3Dom inclusionElement : inclusionElements) {
                Xpp3Dom inclusionElementGroupId = inclusionElement.getChild("groupId");
                Xpp3Dom inclusionElementArtifactId = inclusionElement.getChild("artifactId");
                if (inclusionElementGroupId != null && inclusionElementArtifactId != null) {
                    String inclusionGroupId = inclusionElementGroupId.getValue();
                    String inclusionArtifactId = inclusionElementArtifactId.getValue();
                    if (includedArtifact.getGroupId().equals(inclusionGroupId) && includedArtifact.getArtifactId().equals(inclusionArtifactId)) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Return the plugin with the specified groupId and artifactId, or <code>null</code> if not found.
     */
    public Plugin getPlugin(String groupId, String artifactId) {
        // Looks only at this POM's build plugins; returns null when there is no build element.
        Build buildElement = pomModel.getBuild();
        if (buildElement == null) {
            return null;
        }
        List<Plugin> plugins = buildElement.getPlugins();
        return getPlugin(groupId, artifactId, plugins);
    }

    /**
     * Collects the pluginManagement declaration from this POM first, then from each ancestor in
     * turn, so the nearest POM comes first. There is at most one entry per POM, and the list is
     * empty when none declares the plugin.
     */
    public List<Plugin> getManagedPluginDeclarations(String groupId, String artifactId) {
        List<Plugin> result = new LinkedList<>();
        PluginManagement pluginManagement = getPluginManagement();
        if (pluginManagement != null) {
            List<Plugin> plugins = pluginManagement.getPlugins();
            Plugin managedPlugin = getPlugin(groupId, artifactId, plugins);
            if (managedPlugin != null) {
                result.add(managedPlugin);
            }
        }
        if (parentModel != null) {
            List<Plugin> parentResult = parentModel.getManagedPluginDeclarations(groupId, artifactId);
            result.addAll(parentResult);
        }
        return result;
    }

    /**
     * Linear search returning the first exact groupId and artifactId match; groupId must be
     * non-null.
     */
    private Plugin getPlugin(String groupId, String artifactId, List<Plugin> plugins) {
        if (plugins.isEmpty()) {
            return null;
        }

        for (Plugin plugin : plugins) {
            if (groupId.equals(plugin.getGroupId()) && artifactId.equals(plugin.getArtifactId())) {
                return plugin;
            }
        }

        return null;
    }

    /**
     * Requires a Mule plugin with a configuration element; otherwise this dereferences null. No
     * duplicate check is made, and hasInclusion can be used first.
     */
    public void addInclusion(Dependency newDependency) {
        Plugin mulePlugin = findMulePlugin();
        Xpp3Dom configuration = (Xpp3Dom) mulePlugin.getConfiguration();
        Xpp3Dom inclusionsElement = configuration.getChild("inclusions");
        if (inclusionsElement == null) {
            inclusionsElement = new Xpp3Dom("inclusions");
            configuration.addChild(inclusionsElement);
        }

        // Cloning leaves the caller's dependency untouched while the version is cleared, and the
        // null version makes buildNewGAVelementWithName leave out the version element.
        Dependency clone = newDependency.clone();
        // inclusions are declared without a version
        clone.setVersion(null);
        inclusionsElement.addChild(buildNewInclusion(clone));
    }

    private static Xpp3Dom buildNewInclusion(Dependency newDependency) {
        Xpp3Dom newInclusion = buildNewGAVelementWithName("inclusion", newDependency);
        return newInclusion;
    }

    /**
     * Builds an element with groupId and artifactId children and a version child only when the
     * version is non-null. Example: name "inclusion" with org.foo:bar:1.0 yields inclusion
     * containing groupId org.foo, artifactId bar and version 1.0.
     */
    public static Xpp3Dom buildNewGAVelementWithName(String name, Dependency dependency) {
        Xpp3Dom elementGroupId = new Xpp3Dom("groupId");
        elementGroupId.setValue(dependency.getGroupId());
        Xpp3Dom elementArtifactId = new Xpp3Dom("artifactId");
        elementArtifactId.setValue(dependency.getArtifactId());
        Xpp3Dom newElement = new Xpp3Dom(name);
        newElement.addChild(elementGroupId);
        newElement.addChild(elementArtifactId);
        if (dependency.getVersion() != null) {
            Xpp3Dom elementVersion = new Xpp3Dom("version");
            elementVersion.setValue(dependency.getVersion());
            newElement.addChild(elementVersion);
        }
        return newElement;
    }

    /**
     * Checks dependencies merged from every ancestor. The whole artifactId must match mule-.*-ee,
     * so mule-module-x-ee matches and mule-ee does not. The loop visits every dependency rather
     * than stopping at the first match.
     */
    public boolean hasEEdependencies() {
        List<Dependency> dependencies = this.getDependencies();
        boolean eeDepFound = false;
        for (Dependency dependency : dependencies) {
            eeDepFound |= dependency.getArtifactId().matches("mule-.*-ee");
        }

        return eeDepFound;
    }

    /**
     * Precedence runs from the Mule plugin's own finalName or appName, to pluginManagement
     * declarations up the chain, to this build's finalName, to the parent's result. It returns
     * null when none is set. Plugin-based values are read only when this POM has a build element
     * containing the Mule plugin.
     */
    public String getArtifactFinalName() {
        Optional<String> buildFinalName = absent();
        Optional<String> pluginFinalName = absent();
        Optional<String> pluginMgmtFinalName = absent();

        Build buildElement = pomModel.getBuild();
        if (buildElement != null) {
            buildFinalName = fromNullable(buildElement.getFinalName());
            Plugin mulePlugin = findMulePlugin();
            if (mulePlugin != null) {
                // finalName is preferred over appName; both lookups run before or picks one.
                pluginFinalName = findPluginConfiguration(mulePlugin, "finalName").or(findPluginConfiguration(mulePlugin, "appName"));
                pluginMgmtFinalName = getManagedFinalName(mulePlugin);
            }
        }

        // The parent's whole resolution runs recursively and is evaluated even when an earlier
        // source already has a value.
        Optional<String> parentFinalName = parentModel != null ? fromNullable(parentModel.getArtifactFinalName()) : absent();

        return pluginFinalName.or(pluginMgmtFinalName).or(buildFinalName).or(parentFinalName).orNull();
    }

    /**
     * Uses the found plugin's coordinates, so a declaration managed under a different Mule plugin
     * coordinate is not consulted. It stops at the nearest declaration giving a value.
     */
    private Optional<String> getManagedFinalName(Plugin mulePlugin) {
        Optional<String> pluginMgmtFinalName = absent();
        List<Plugin> managedMulePlugins = this.getManagedPluginDeclarations(mulePlugin.getGroupId(), mulePlugin.getArtifactId());
        for (Plugin managedMulePlugin : managedMulePlugins) {
            pluginMgmtFinalName = findPluginConfiguration(managedMulePlugin, "finalName").or(findPluginConfiguration(managedMulePlugin, "appName"));
            if (pluginMgmtFinalName.isPresent()) {
                break;
            }
        }
        return pluginMgmtFinalName;
    }

    private PluginManagement getPluginManagement() {
        PluginManagement pluginManagement = null;
        Build build = pomModel.getBuild();
        if (build != null) {
            pluginManagement = build.getPluginManagement();
        }
        return pluginManagement;
    }

    /**
     * Executions are checked in declaration order and the first one with the element wins;
     * plugin-level configuration is used only when no execution has it. Example: finalName a in an
     * execution and b at plugin level returns a.
     */
    private Optional<String> findPluginConfiguration(Plugin plugin, String configName) {
        Optional<String> value = absent();
        List<PluginExecution> executions = plugin.getExecutions();
        for (PluginExecution pluginExecution : executions) {
            Object configuration = pluginExecution.getConfiguration();
            value = value.or(findInConfiguration((Xpp3Dom) configuration, configName));
        }

        return value.or(findInConfiguration((Xpp3Dom) plugin.getConfiguration(), configName));
    }

    private Optional<String> findInConfiguration(Xpp3Dom configuration, String configName) {
        Optional<String> result = absent();
        if (configuration != null) {
            Xpp3Dom child = configuration.getChild(configName);
            if (child != null) {
                result = of(child.getValue());
            }
        }
        return result;
    }

    public Parent getParent() {
        return pomModel.getParent();
    }

    public boolean hasRepository(Repository repository) {
        // Only this POM's own repositories are checked, not those of ancestors.
        return pomModel.getRepositories().contains(repository);
    }

    /**
     * Ancestor dependencies come before this POM's own, and duplicates are kept. A lookup
     * therefore finds the most distant ancestor's entry first when several POMs declare the same
     * artifact.
     */
    public List<Dependency> getDependencies() {
        List<Dependency> dependencies = new ArrayList<>();
        if (parentModel != null) {
            dependencies.addAll(parentModel.getDependencies());
        }

        List<Dependency> thisDependencies = pomModel.getDependencies();
        if (thisDependencies != null) {
            dependencies.addAll(thisDependencies);
        }

        return dependencies;
    }

    public String getGroupId() {
        String groupId = pomModel.getGroupId();
        // groupId and version fall back to the nearest ancestor that defines them; getArtifactId
        // has no such fallback.
        if (groupId == null && parentModel != null) {
            groupId = parentModel.getGroupId();
        }
        return groupId;
    }

    public String getArtifactId() {
        return pomModel.getArtifactId();
    }

    public String getVersion() {
        String version = pomModel.getVersion();
        if (version == null && parentModel != null) {
            version = parentModel.getVersion();
        }
        return version;
    }

    /**
     * Returns the value defined in the &lt;name&gt; element.
     */
    public String getName() {
        return pomModel.getName();
    }

    public Optional<Dependency> getDependency(Dependency dependency, boolean checkVersion) {
        List<Dependency> existingDependencies = getDependencies();
        return doGetDependency(dependency, checkVersion, existingDependencies);
    }

    /**
     * Returns the first match in list order, or absent when none match.
     */
    private Optional<Dependency> doGetDependency(Dependency dependency, boolean checkVersion, List<Dependency> existingDependencies) {
        Dependency existingDependency;
        for (Iterator<Dependency> iterator = existingDependencies.iterator(); iterator.hasNext();) {
            existingDependency = iterator.next();
            if (areDependenciesEqual(existingDependency, dependency, checkVersion)) {
                return Optional.fromNullable(existingDependency);
            }
        }
        return absent();
    }

    /**
     * Two null versions count as equal, while a null and a non-null version do not. With
     * checkVersion false the version is ignored entirely. The existing dependency's groupId and
     * artifactId must be non-null.
     */
    private boolean areDependenciesEqual(Dependency existingDependency, Dependency dependency, boolean checkVersion) {
        boolean groupIdEquals = existingDependency.getGroupId().equals(dependency.getGroupId());
        boolean artifactIdEquals = existingDependency.getArtifactId().equals(dependency.getArtifactId());
        String existingDependencyVersion = existingDependency.getVersion();
        String dependencyVersion = dependency.getVersion();
        boolean bothVersionsAreNull = existingDependencyVersion == null && dependencyVersion == null;
        boolean versionEquals = bothVersionsAreNull || (existingDependencyVersion != null && existingDependencyVersion.equals(dependencyVersion));
        if (groupIdEquals && artifactIdEquals && (versionEquals || !checkVersion)) {
            return true;
        }
        return false;
    }

    public boolean hasDependency(Dependency dependency, boolean checkVersion) {
        return this.getDependency(dependency, checkVersion).isPresent();
    }

    /**
     * Returns true if the exact dependency is present in the &lt;dependencies&gt; element
     */
    public boolean hasDependencyLocal(Dependency convert) {
        // Searches only this POM's own dependencies, always comparing versions.
        return doGetDependency(convert, true, pomModel.getDependencies()).isPresent();
    }

    /**
     * Parent properties are loaded first and this POM's values overwrite them, so the nearest POM
     * wins. Example: parent x=1 and child x=2 gives x=2.
     */
    public Map<String, String> getProperties() {
        Map<String, String> properties = new HashMap<>();
        if (parentModel != null) {
            properties.putAll(parentModel.getProperties());
        }
        return getProperties(properties);
    }

    private Map<String, String> getProperties(Map<String, String> properties) {
        Properties modelProperties = pomModel.getProperties();
        if (modelProperties != null) {
            Set<Map.Entry<Object, Object>> propertiesEntries = modelProperties.entrySet();
            for (Map.Entry<Object, Object> entry : propertiesEntries) {
                // Keys and values are stored as their toString form, since Properties holds them
                // as Object.
                properties.put(entry.getKey().toString(), entry.getValue().toString());
            }
            return properties;
        }
        return properties;
    }

}
