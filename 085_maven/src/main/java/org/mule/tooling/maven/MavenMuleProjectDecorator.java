/*
 * Gives a Mule project whose descriptor file is named pom.xml a Maven-facing API, where nearly
 * every method forwards to the PomMuleProjectModel taken from the project at construction:
 * coordinates, dependencies, build plugins, properties, repositories and test resource folders.
 * Instances come from decorate, which caches one per project in a static map and makes sure the
 * project has a MavenProjectComponent. That component's stop calls removeProject, so the next
 * decorate builds a fresh decorator. Tags, categories and custom fields are kept as POM properties
 * under fixed keys. Outside the POM, it keeps a persistent on/off switch for Maven support and a
 * build-failure problem marker on the project.
 */
package org.mule.tooling.maven;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.IJavaProject;
import org.mule.tooling.core.impl.model.BaseMuleProject;
import org.mule.tooling.core.m2.IMavenPropertyResolver;
import org.mule.tooling.core.m2.PomMuleProjectModel;
import org.mule.tooling.core.m2.ProjectType;
import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.m2.XmlEditionCallable;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.plugin.MavenBuildPlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.packageManager.PackagingOptions;

public class MavenMuleProjectDecorator {

  /**
   * Property keys under which the tags, categories and custom fields setters and getters store
   * their text in the POM; the matching remove methods delete the same keys.
   */
  private static final String CUSTOM_FIELDS_POM_TAG = "fields";
  private static final String TAGS_POM_TAG = "tags";
  private static final String CATEGORIES_POM_TAG = "categories";

  // We do not want to decorate twice the same
  private static Map<IMuleProject, MavenMuleProjectDecorator> decorators = new HashMap<>();
  /**
   * The project this decorator was created for; its folders, Java project, server definition and
   * persistent properties are read through it.
   */
  private BaseMuleProject muleProject;
  /**
   * Model of the POM fixed at construction; every POM read and edit goes through it, so only a new
   * decorator, built after removeProject, picks up a different model object.
   */
  private PomMuleProjectModel mulePom;
  /**
   * Persistent project property holding the Maven support switch, read by isMavenSupportEnabled
   * and written by setMavenSupportEnabled.
   */
  private static final QualifiedName MAVEN_SUPPORT = new QualifiedName(MavenPlugin.PLUGIN_ID, "mavenSupportEnabled");
  private static final String MUNIT = "requested by MUnit - STUDIO-8527";

  /**
   * Returns the cached decorator for the project, creating it on the first request. The two checks
   * run only on that first request: a project that is not a BaseMuleProject, or whose descriptor
   * file is not named exactly pom.xml, gets an IllegalArgumentException and nothing is cached.
   * MavenCoordinatesValidator reaches this only for projects whose descriptor file exists.
   */
  public static MavenMuleProjectDecorator decorate(IMuleProject muleProject) {
    if (!decorators.containsKey(muleProject)) {
      if (!(muleProject instanceof BaseMuleProject)) {
        throw new IllegalArgumentException(
            "project " + muleProject + " not an instance of " + BaseMuleProject.class.getSimpleName());
      }
      BaseMuleProject baseMuleProject = (BaseMuleProject) muleProject;
      IFile muleProjectDescriptorFile = baseMuleProject.getMuleProjectDescriptorFile();
      // Name check only: a descriptor called Pom.xml fails because the comparison is case
      // sensitive, and the file itself need not exist.
      if (!isPomFile(muleProjectDescriptorFile)) {
        throw new IllegalArgumentException("project " + muleProject + " does not have a pom.xml file");
      }
      // Instantiate the decorator with the instance you have
      MavenMuleProjectDecorator mavenProjectDecorator = new MavenMuleProjectDecorator(baseMuleProject);
      // Assign the decorator
      decorators.put(muleProject, mavenProjectDecorator);
      // Make sure the project component that drops the decorator on stop exists
      muleProject.getProjectComponent(MavenProjectComponent.class);
    }
    // Repeated calls return the same instance until removeProject clears the entry.
    return decorators.get(muleProject);
  }

  /**
   * Called from MavenProjectComponent.stop; removing a project that was never decorated leaves the
   * map unchanged.
   */
  public static void removeProject(IMuleProject muleProject) {
    decorators.remove(muleProject);
  }

  private static boolean isPomFile(IFile file) {
    return "pom.xml".equals(file.getName());
  }

  /**
   * The cast throws ClassCastException when the project's model is not a PomMuleProjectModel;
   * decorate calls this only after the pom.xml name check.
   */
  MavenMuleProjectDecorator(BaseMuleProject muleProject) {
    this.muleProject = muleProject;
    this.mulePom = (PomMuleProjectModel) muleProject.getMuleProjectModel();
  }

  public IMuleProject getMuleProject() {
    return muleProject;
  }

  /**
   * Same effect as addMavenDependencies.
   */
  public void addDependencies(List<MavenDependency> dependencies) {
    addMavenDependencies(dependencies);
  }

  /**
   * Adds maven dependencies to the pom.xml of that project
   * 
   * @param dependencies - list of dependencies to add
   */
  public void addMavenDependencies(List<MavenDependency> dependencies) {
    this.mulePom.addMavenDependencies(dependencies);
  }

  /**
   * On unless switched off for the project (a persistent property of the project).
   */
  public boolean isMavenSupportEnabled() {
    try {
      // Only the exact text false turns support off. Example: a property never set reads as null,
      // which differs from false, so support counts as enabled; FALSE also counts as enabled,
      // since equals is case sensitive.
      return !Boolean.FALSE.toString().equals(muleProject.getProject().getPersistentProperty(MAVEN_SUPPORT));
    } catch (CoreException e) {
      // If the property cannot be read, support is treated as enabled.
      return true;
    }
  }

  /**
   * False when the project's property could not be written.
   */
  public boolean setMavenSupportEnabled(boolean enabled) {
    try {
      // Stores true or false as text, the form isMavenSupportEnabled compares against.
      muleProject.getProject().setPersistentProperty(MAVEN_SUPPORT, Boolean.toString(enabled));
      return true;
    } catch (CoreException e) {
      MavenPlugin.logError("Could not switch Maven support for " + muleProject.getName(), e);
      return false;
    }
  }

  public void addDependency(MavenDependency dependency) {
    this.mulePom.addMavenDependency(dependency);
  }

  public Optional<String> getResolvedMuleVersionInPom() {
    return mulePom.getResolvedMuleVersionInPom();
  }

  public File getPomFile() {
    return mulePom.getPomFile();
  }

  public String getGroupId() {
    return mulePom.getGroupId();
  }

  public String getArtifactId() {
    return mulePom.getArtifactId();
  }

  public String getDescription() {
    return mulePom.getDescription();
  }

  public String getVersion() {
    return mulePom.getVersion();
  }

  public String getName() {
    return mulePom.getName();
  }

  public void setArtifactId(String artifactId) {
    this.mulePom.setArtifactId(artifactId);
  }

  public Optional<ProjectType> getProjectType() {
    return mulePom.getProjectType();
  }

  public void setProjectType(ProjectType projectType) {
    this.mulePom.setProjectType(projectType);
  }

  public void removeMulePluginClassifier() {
    this.mulePom.removeMulePluginClassifier();
  }

  public void setDescription(String description) {
    this.mulePom.setDescription(description);
  }

  public void setGroupId(String groupId) {
    this.mulePom.setGroupId(groupId);
  }

  public void setVersion(String version) {
    this.mulePom.setVersion(version);
  }

  public void setName(String name) {
    this.mulePom.setName(name);
  }

  public void removeTags() {
    this.mulePom.removeProperty(TAGS_POM_TAG);
  }

  public void setTags(String tags) {
    this.mulePom.setProperty(TAGS_POM_TAG, tags);
  }

  public void removeCategories() {
    this.mulePom.removeProperty(CATEGORIES_POM_TAG);
  }

  public void setCategories(String content) {
    this.mulePom.setProperty(CATEGORIES_POM_TAG, content);
  }

  public void removeCustomFields() {
    this.mulePom.removeProperty(CUSTOM_FIELDS_POM_TAG);
  }

  public void setCustomFields(String content) {
    this.mulePom.setProperty(CUSTOM_FIELDS_POM_TAG, content);
  }

  public Optional<String> getTags() {
    return this.mulePom.getProperty(TAGS_POM_TAG);
  }

  public Optional<String> getCategories() {
    return this.mulePom.getProperty(CATEGORIES_POM_TAG);
  }

  public Optional<String> getCustomFields() {
    return this.mulePom.getProperty(CUSTOM_FIELDS_POM_TAG);
  }

  public boolean isPomWellFormed() {
    return mulePom.isPomWellFormed();
  }

  public void removeDependency(MavenDependency dependency) {
    this.mulePom.removeMavenDependency(dependency);
  }

  public boolean hasDependency(MavenDependency dependency, boolean considerVersion) {
    return this.mulePom.hasDependency(dependency, considerVersion);
  }

  public MavenDependency getDependency(MavenDependency dependency, boolean considerVersion) {
    return mulePom.getDependency(dependency, considerVersion);
  }

  public String getArtifactFinalName(PackagingOptions packagingOptions, Properties properties) {
    return this.mulePom.getArtifactFinalName(packagingOptions, properties);
  }

  public String getRawArtifactFinalName(PackagingOptions packagingOptions) {
    return this.mulePom.getRawArtifactFinalName(packagingOptions);
  }

  public IMavenPropertyResolver getPropertyResolver() {
    return mulePom.getPropertyResolver();
  }

  public File getLocallyInstalledArtifact() {
    return this.mulePom.getLocallyInstalledArtifact();
  }

  /**
   * Looks for a folder named exchange-docs at the top of the project; the POM is not consulted.
   */
  public boolean hasExchangeDocsFolder() {
    return muleProject.getFolder("exchange-docs").exists();
  }

  public List<Repository> getRepositories() {
    return this.mulePom.getRepositories();
  }

  public boolean addPlugin(String groupId, String artifactId, String version, XmlEditionCallable edition) {
    return this.mulePom.addPlugin(groupId, artifactId, version, edition);
  }

  public boolean hasPlugin(String groupId, String artifactId) {
    return this.mulePom.hasPlugin(groupId, artifactId);
  }

  public Optional<MavenBuildPlugin> getPlugin(String groupId, String artifactId) {
    return this.mulePom.getPlugin(groupId, artifactId);
  }

  public void removePlugin(String groupId, String artifactId) {
    this.mulePom.removePlugin(groupId, artifactId);
  }

  public Map<String, String> getProperties() {
    return this.mulePom.getProperties();
  }

  public boolean hasProperty(String name) {
    // Builds the full property map and checks only whether the key is present, so a key with any
    // value, even an empty one, counts.
    return mulePom.getProperties().containsKey(name);
  }

  public void setProperty(String name, String value) {
    this.mulePom.setProperty(name, value);
  }

  public void removeProperty(String name) {
    this.mulePom.removeProperty(name);
  }

  public void addTestResource(String resource) {
    this.mulePom.addTestResourceDirectory(resource);
  }

  public List<String> getTestResources() {
    return this.mulePom.getTestResourceDirectories();
  }

  public boolean hasTestResources(String resource) {
    return mulePom.hasTestResourceDirectory(resource);
  }

  public boolean editPluginConfiguration(String pluginGroupId, String pluginArtifactId, XmlEditionCallable configEdition) {
    return mulePom.editPluginConfiguration(pluginGroupId, pluginArtifactId, configEdition);
  }

  public boolean updatePluginVersion(String pluginGroupId, String pluginArtifactId, String version) {
    return mulePom.updatePluginVersion(pluginGroupId, pluginArtifactId, version);
  }

  public boolean hasPluginInLocalPom(String pluginGroupId, String pluginArtifactId) {
    return this.mulePom.hasPluginInLocalPom(pluginGroupId, pluginArtifactId);
  }

  public void addRepositoryBefore(String mavenFacadeIdV2, String name, String mavenFacadeUrl, Repository exchangeV1Repository) {
    this.mulePom.addRepositoryBefore(mavenFacadeIdV2, name, mavenFacadeUrl, exchangeV1Repository);
  }

  public void addRepository(String mavenFacadeIdV2, String name, String mavenFacadeUrl) {
    this.mulePom.addRepository(mavenFacadeIdV2, name, mavenFacadeUrl);
  }

  /**
   * Wraps the project's server definition in a new MavenServerDefinitionDecorator on each call.
   */
  public MavenServerDefinitionDecorator getServerDefinition() {
    return new MavenServerDefinitionDecorator(muleProject.getServerDefinition());
  }

  public IJavaProject getJavaProject() {
    return muleProject.getJavaProject();
  }

  /**
   * Puts the one problem marker (type {@value #STUDIO_GOAL_PROBLEM_MARKER}) that tells the last Maven build of the
   * project failed, replacing the previous one.
   */
  public void setStudioGoalProblemMarker(String message) {
    try {
      // Clearing first means each call replaces the previous marker with one carrying the new
      // message instead of adding another.
      clearStudioGoalProblemMarker();
      // The marker goes on the project resource behind the Java project, which is where
      // clearStudioGoalProblemMarker looks for it.
      IMarker marker = muleProject.getJavaProject().getProject().createMarker(STUDIO_GOAL_PROBLEM_MARKER);
      marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
      marker.setAttribute(IMarker.MESSAGE, message);
    } catch (CoreException e) {
      // A CoreException while creating or filling the marker is logged rather than passed to the
      // caller.
      MavenPlugin.logError("Could not mark the build problem of project " + getName(), e);
    }
  }

  public void clearStudioGoalProblemMarker() {
    try {
      // Deletes only markers of exactly this type (subtypes excluded) on the project resource
      // itself, not on its files or folders (depth zero).
      muleProject.getJavaProject().getProject().deleteMarkers(STUDIO_GOAL_PROBLEM_MARKER, false, IResource.DEPTH_ZERO);
    } catch (CoreException e) {
      MavenPlugin.logError("Could not clear the build problem of project " + getName(), e);
    }
  }

  /**
   * Marker type id formed from the plugin id, shared by the set and clear methods.
   */
  public static final String STUDIO_GOAL_PROBLEM_MARKER = MavenPlugin.PLUGIN_ID + ".studioGoalProblem";
}
