/*
 * Reads a Maven POM into a Model and answers questions about it: which dependencies it declares,
 * whether the Mule packaging plugin lists a given shared library or inclusion, and what classifier
 * and final name the packaged artifact gets. It also offers small factories for dependency
 * objects. Most queries start from findMulePlugin, which looks under build plugins for the plugin
 * with the org.mule.tools.maven group and mule-maven-plugin artifact, then read that plugin's
 * Xpp3Dom configuration. addInclusion changes that configuration in the wrapped Model in place.
 * Final-name lookups keep a per-instance cache of Build sections re-read with given properties,
 * keyed by the Properties object.
 */
package org.mule.tooling.core.m2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.apache.maven.model.Build;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.PluginExecution;
import org.apache.maven.model.building.ModelBuildingException;
import org.apache.maven.model.building.ModelBuildingResult;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.packageManager.PackagingOptions;
import org.mule.tools.api.packager.packaging.PackagingType;

/**
 * POM files manipulations
 */
public class MavenModelHelper {

  /**
   * Goal an execution must list for its configuration to count as the package execution in
   * getClassifier.
   */
  private static final String PACKAGE_GOAL = "package";
  private static final String CLASSIFIER = "classifier";
  private static final String LIGHTWEIGHT_PACKAGE = "lightweightPackage";

  public static final String ORG_MULE_TOOLS_MAVEN = "org.mule.tools.maven";
  public static final String MULE_MAVEN_PLUGIN = "mule-maven-plugin";

  /**
   * Returned by getArtifactFinalName when no finalName is set; the placeholders are returned as
   * text, not expanded.
   */
  private static final String DEFAULT_FINALNAME = "${project.artifactId}-${project.version}";

  /**
   * Cache for getBuildWithProperties, keyed by Properties equality; an entry is stored even when
   * re-reading failed and the already-loaded build was used instead.
   */
  private Map<Properties, Build> buildWithProperties = new HashMap<>();

  private Model pomModel;

  /**
   * Parses with MavenXpp3Reader and records the file on the model, which findMulePlugin's warning
   * and getBuildWithProperties read later; malformed XML becomes IllegalArgumentException, I/O
   * errors propagate, and try-with-resources closes the stream either way.
   */
  public static MavenModelHelper from(File pomFile) throws FileNotFoundException, IOException {
    Model model;
    try (InputStream in = new FileInputStream(pomFile)) {
      try {
        model = new MavenXpp3Reader().read(in);
      } catch (XmlPullParserException ex) {
        throw new IllegalArgumentException("Parse error reading " + pomFile.getAbsolutePath(), ex);
      }
      model.setPomFile(pomFile);
    }
    return new MavenModelHelper(model);
  }

  public MavenModelHelper(Model pomModel) {
    this.pomModel = pomModel;
  }

  /**
   * Values from the package execution's configuration win over the plugin-level configuration, and
   * lightweightPackage falls back further to packagingOptions. For example, with no execution
   * classifier and a plugin classifier "x", "x" is passed to resolveClassifier; with neither set,
   * "" is passed. Empty is returned only when the POM packaging is not a known PackagingType, so a
   * missing plugin still yields a result built from the defaults.
   */
  public Optional<String> getClassifier(PackagingOptions packagingOptions) {
    Plugin mulePlugin = findMulePlugin();
    Optional<String> executionLightweightPackage = Optional.empty();
    Optional<String> executionClassifier = Optional.empty();
    Optional<String> configurationLightweightPackage = Optional.empty();
    Optional<String> configurationClassifier = Optional.empty();

    if (mulePlugin != null) {

      configurationLightweightPackage =
          findInConfiguration((Xpp3Dom) mulePlugin.getConfiguration(), LIGHTWEIGHT_PACKAGE);
      configurationClassifier =
          findInConfiguration((Xpp3Dom) mulePlugin.getConfiguration(), CLASSIFIER);

      List<PluginExecution> executions = mulePlugin.getExecutions();
      if (executions != null && !executions.isEmpty()) {
        // Only the first execution whose goals include package is consulted; any later ones are
        // ignored.
        Optional<PluginExecution> packageExecution =
            executions.stream().filter(execution -> execution.getGoals().contains(PACKAGE_GOAL))
                .findFirst();

        executionLightweightPackage =
            packageExecution.flatMap(execution -> findInConfiguration(
                                                                      (Xpp3Dom) execution.getConfiguration(),
                                                                      LIGHTWEIGHT_PACKAGE));
        executionClassifier =
            packageExecution.flatMap(execution -> findInConfiguration(
                                                                      (Xpp3Dom) execution.getConfiguration(),
                                                                      CLASSIFIER));
      }
    }

    // Effectively final copy so the lambda below can read it.
    Optional<String> configurationClassifierFinal = configurationClassifier;
    StringBuilder classifierBuilder = new StringBuilder();
    // Appends exactly one value: the execution classifier if present, else the plugin classifier,
    // else an empty string; map is used only for the append side effect.
    executionClassifier.map(classifier -> classifierBuilder.append(classifier))
        .orElseGet(
                   () -> classifierBuilder.append(configurationClassifierFinal
                       .orElse("")));

    String packaging = pomModel.getPackaging();
    PackagingType packagingType = getPackagingType(packaging);
    if (packagingType != null) {
      // Boolean.valueOf gives true only for a case-insensitive "true", so any other configured
      // text turns lightweight packaging off; for example "yes" gives false.
      boolean lightweightPackage =
          Boolean.valueOf(executionLightweightPackage
              .orElse(configurationLightweightPackage
                  .orElse(Boolean.toString(packagingOptions.isLightweightPackage()))));
      boolean testPackage = packagingOptions.isTestJar();
      return Optional.of(packagingType
          .resolveClassifier(classifierBuilder.toString(), lightweightPackage, testPackage));
    } else {
      return Optional.empty();
    }
  }

  /**
   * When fromString rejects the value, logs it and returns null rather than throwing, which
   * getClassifier turns into an empty Optional.
   */
  private PackagingType getPackagingType(String packaging) {
    PackagingType packagingType = null;
    try {
      packagingType = PackagingType.fromString(packaging);
    } catch (IllegalArgumentException e) {
      MuleCorePlugin.logError("Illegal packaging type " + packaging, e);
    }
    return packagingType;
  }

  public boolean hasRepository(org.apache.maven.model.Repository newRepository) {
    // Membership is decided by List.contains, that is, by Repository equality.
    return pomModel.getRepositories().contains(newRepository);
  }

  /**
   * Looks only in the direct dependencies, not in dependencyManagement; hasDependencyLocal checks
   * both.
   */
  public Optional<Dependency> getDependency(Dependency dependency, boolean checkVersion) {
    List<Dependency> existingDependencies = pomModel.getDependencies();
    return doGetDependency(dependency, checkVersion, existingDependencies);
  }

  private Optional<Dependency> doGetDependency(Dependency dependency, boolean checkVersion,
                                               List<Dependency> existingDependencies) {
    if (existingDependencies != null) {
      for (Dependency existingDependency : existingDependencies) {
        if (areDependenciesEqual(existingDependency, dependency, checkVersion)) {
          // The first match wins when the POM lists duplicates.
          return Optional.ofNullable(existingDependency);
        }
      }
    }
    return Optional.empty();
  }

  /**
   * Group and artifact ids must match exactly. Versions are compared after resolving a property
   * reference against this POM's own properties, two null versions count as equal, and with
   * checkVersion false the versions are ignored.
   */
  private boolean areDependenciesEqual(Dependency existingDependency, Dependency dependency, boolean checkVersion) {
    boolean groupIdEquals = existingDependency.getGroupId().equals(dependency.getGroupId());
    boolean artifactIdEquals = existingDependency.getArtifactId().equals(dependency.getArtifactId());
    String existingDependencyVersion = getLocalResolvedDependencyVersion(existingDependency.getVersion());
    String dependencyVersion = getLocalResolvedDependencyVersion(dependency.getVersion());

    boolean bothVersionsAreNull = existingDependencyVersion == null && dependencyVersion == null;
    boolean versionEquals =
        bothVersionsAreNull || existingDependencyVersion != null && existingDependencyVersion.equals(dependencyVersion);
    if (groupIdEquals && artifactIdEquals && (versionEquals || !checkVersion)) {
      return true;
    }
    return false;
  }

  /**
   * When PomMuleProjectModel treats the version as a property reference, looks up that property in
   * this POM's properties and falls back to the original text if it is not defined there; other
   * values pass through unchanged.
   */
  private String getLocalResolvedDependencyVersion(String dependencyVersion) {
    return PomMuleProjectModel.isMavenProperty(dependencyVersion) ? pomModel.getProperties()
        .getProperty(PomMuleProjectModel.getMavenProperty(dependencyVersion), dependencyVersion)
        : dependencyVersion;
  }

  public boolean hasDependency(Dependency dependency, boolean checkVersion) {
    return getDependency(dependency, checkVersion).isPresent();
  }

  /**
   * Does a version-aware lookup in the direct dependencies first, then in dependencyManagement
   * when that section exists.
   */
  public boolean hasDependencyLocal(Dependency convert) {
    Optional<Dependency> dependency = doGetDependency(convert, true, pomModel.getDependencies());
    if (dependency.isEmpty() && pomModel.getDependencyManagement() != null) {
      dependency = doGetDependency(convert, true, pomModel.getDependencyManagement().getDependencies());
    }
    return dependency.isPresent();
  }

  public boolean hasSharedLibrary(Dependency dependency) {
    return hasSharedLibrary(dependency.getGroupId(), dependency.getArtifactId());
  }

  /**
   * True only when the Mule plugin's configuration has a sharedLibraries element holding a
   * sharedLibrary whose groupId and artifactId children both match.
   */
  public boolean hasSharedLibrary(String groupId, String artifactId) {
    Plugin muleMavenPlugin = findMulePlugin();

    if (muleMavenPlugin != null) {
      Xpp3Dom configuration = (Xpp3Dom) muleMavenPlugin.getConfiguration();
      if (configuration != null) {
        Xpp3Dom sharedLibs = configuration.getChild("sharedLibraries");
        if (sharedLibs != null) {
          Xpp3Dom targetNode = findElementMatching(sharedLibs.getChildren("sharedLibrary"), groupId, artifactId);
          return targetNode != null;
        }
      }
    }

    return false;
  }

  /**
   * Linear scan that stops at the first node whose groupId and artifactId sub-elements both equal
   * the arguments. Other sub-elements are ignored, and if a name repeats, its last occurrence
   * decides.
   */
  private Xpp3Dom findElementMatching(Xpp3Dom[] children, String groupId, String artifactId) {

    Xpp3Dom targetNode = null;

    int i = 0;
    while (targetNode == null && i < children.length) {
      Xpp3Dom node = children[i];

      Xpp3Dom[] nodeSubElements = node.getChildren();

      boolean artifactIdMatches = false;
      boolean groupIdMatches = false;

      for (int j = 0; j < nodeSubElements.length; j++) {
        Xpp3Dom pluginElement = nodeSubElements[j];

        if ("groupId".equals(pluginElement.getName())) {
          groupIdMatches = groupId.equals(pluginElement.getValue());
        } else if ("artifactId".equals(pluginElement.getName())) {
          artifactIdMatches = artifactId.equals(pluginElement.getValue());
        }
      }

      if (artifactIdMatches && groupIdMatches) {
        targetNode = node;
      }
      i++;
    }

    return targetNode;
  }

  /**
   * Empty when the configuration is null, the child is absent, or the child has no text value.
   */
  private Optional<String> findInConfiguration(Xpp3Dom configuration, String configName) {
    Optional<String> result = Optional.empty();
    if (configuration != null) {
      Xpp3Dom child = configuration.getChild(configName);
      if (child != null) {
        result = Optional.ofNullable(child.getValue());
      }
    }
    return result;
  }

  /**
   * Returns null when the plugin is absent, after logging a warning with the POM path, so callers
   * must check for null.
   */
  public Plugin findMulePlugin() {
    Plugin mulePlugin = getPlugin(ORG_MULE_TOOLS_MAVEN, MULE_MAVEN_PLUGIN);

    if (mulePlugin == null) {
      String message =
          "Unable to determine Mule packaging plugin for pom file: " + pomModel.getPomFile().getAbsolutePath();
      MuleCorePlugin.logWarning(message, new IllegalArgumentException(message).fillInStackTrace());
    }

    return mulePlugin;
  }

  public boolean hasMavenMulePlugin() {
    Plugin mulePlugin = findMulePlugin();
    if (mulePlugin != null)
      return true;
    return false;
  }

  /**
   * Matches inclusions by groupId and artifactId only; entries lacking either child are skipped,
   * and versions are never compared.
   */
  public boolean hasInclusion(Dependency includedArtifact) {
    Plugin muleMavenPlugin = findMulePlugin();

    if (muleMavenPlugin == null) {
      return false;
    }

    Xpp3Dom configuration = (Xpp3Dom) muleMavenPlugin.getConfiguration();
    if (configuration == null) {
      return false;
    }
    Xpp3Dom inclusions = configuration.getChild("inclusions");

    if (inclusions == null) {
      return false;
    }

    Xpp3Dom[] inclusionElements = inclusions.getChildren();
    if (inclusionElements.length > 0) {
      for (Xpp3Dom inclusionElement : inclusionElements) {
        Xpp3Dom inclusionElementGroupId = inclusionElement.getChild("groupId");
        Xpp3Dom inclusionElementArtifactId = inclusionElement.getChild("artifactId");
        if (inclusionElementGroupId != null && inclusionElementArtifactId != null) {
          String inclusionGroupId = inclusionElementGroupId.getValue();
          String inclusionArtifactId = inclusionElementArtifactId.getValue();
          if (includedArtifact.getGroupId().equals(inclusionGroupId)
              && includedArtifact.getArtifactId().equals(inclusionArtifactId)) {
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
   * Searches only build/plugins, not pluginManagement; returns null when there is no build section
   * or no match.
   */
  public Plugin getPlugin(String groupId, String artifactId) {
    Build buildElement = pomModel.getBuild();
    if (buildElement == null) {
      return null;
    }
    List<Plugin> plugins = buildElement.getPlugins();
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
   * Adds an inclusion under the Mule plugin's configuration and creates the inclusions container
   * on first use, so the change lives in the wrapped Model. The plugin and its configuration are
   * expected to exist. No check is made for an equal existing entry; calling hasInclusion first
   * avoids duplicates.
   */
  public void addInclusion(Dependency newDependency) {

    Plugin plugin = findMulePlugin();

    Xpp3Dom configurationXpp3Dom = (Xpp3Dom) plugin.getConfiguration();

    Xpp3Dom inclusionsElement = configurationXpp3Dom.getChild("inclusions");
    if (inclusionsElement == null) {
      inclusionsElement = new Xpp3Dom("inclusions");
      configurationXpp3Dom.addChild(inclusionsElement);
    }

    // Cloning keeps the caller's Dependency unchanged when its version is cleared below.
    newDependency = newDependency.clone();

    // Do not make inclusion version aware.
    newDependency.setVersion(null);

    inclusionsElement.addChild(buildNewInclusion(newDependency));
  }

  private static Xpp3Dom buildNewInclusion(Dependency newDependency) {
    Xpp3Dom newInclusionElement = buildNewGAVelementWithName("inclusion", newDependency);
    return newInclusionElement;
  }

  /**
   * Builds an element with the given name holding groupId and artifactId children, plus version
   * only when it is non-null; for example, an inclusion built after its version was cleared gets
   * two children.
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
   * Uses the already-loaded build unless some given property differs from the POM's value; in that
   * case the POM is re-read with those properties. For example, {env=prod} against a POM defining
   * env=dev triggers a re-read, and a key the POM lacks also counts as different. If the POM has
   * no properties section, nothing counts as different.
   */
  public String getArtifactFinalName(Properties properties) {
    Build buildElement;
    final boolean differentProperties = properties.entrySet().stream().anyMatch((property) -> {
      Properties modelProperties = pomModel.getProperties();
      if (modelProperties != null) {
        return !property.getValue().equals(modelProperties
            .get(property.getKey()));
      }
      return false;
    });
    if (differentProperties) {
      buildElement = getBuildWithProperties(properties);
    } else {
      buildElement = pomModel.getBuild();
    }

    if (buildElement != null) {
      String finalName = buildElement.getFinalName();
      if (finalName != null) {
        return finalName;
      }
    }
    return DEFAULT_FINALNAME;
  }


  /**
   * Reads the POM through MavenCore's model reader with the given properties and prefers the
   * effective model over the raw one. On a model-building or I/O error it logs and uses the
   * already-loaded build. Either way the result is cached for equal Properties.
   */
  private Build getBuildWithProperties(Properties properties) {
    Build buildElement;
    if (buildWithProperties.containsKey(properties)) {
      return buildWithProperties.get(properties);
    }

    try {
      ModelBuildingResult modelResult =
          MavenCore.getMavenModelReader().readModel(pomModel.getPomFile(), Collections.emptyList(), properties);
      Model mavenModel = modelResult.getEffectiveModel() != null ? modelResult.getEffectiveModel() : modelResult.getRawModel();
      buildElement = mavenModel.getBuild();
    } catch (ModelBuildingException | IOException e) {
      MuleCorePlugin.logWarning("Unable to parse " + pomModel.getPomFile() + ". " + e.getMessage(), e);
      buildElement = pomModel.getBuild();
    }
    buildWithProperties.put(properties, buildElement);
    return buildElement;
  }


  /**
   * Needs exactly three coordinates in group, artifact, version order; any other count throws.
   */
  public static MavenDependency mavenDependency(String... coordinates) {
    if (coordinates.length != 3) {
      throw new RuntimeException("Provide 3 coordinates for instantiating the dependency");
    }
    return PojoMavenDependencyBuilder.newInstance().withGroupId(coordinates[0])
        .withArtifactId(coordinates[1])
        .withVersion(coordinates[2]).build();
  }

  /**
   * Accepts one to four coordinates in group, artifact, version, classifier order; missing ones
   * stay unset and any beyond four are ignored.
   */
  public static Dependency dependency(String... coordinates) {
    if (coordinates.length == 0) {
      throw new RuntimeException("Provide coordinates for instantiating the dependency");
    }
    Dependency dependency = new Dependency();
    dependency.setGroupId(coordinates[0]);
    if (coordinates.length > 1)
      dependency.setArtifactId(coordinates[1]);
    if (coordinates.length > 2)
      dependency.setVersion(coordinates[2]);
    if (coordinates.length > 3)
      dependency.setClassifier(coordinates[3]);
    return dependency;
  }
}
