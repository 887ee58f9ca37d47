/*
 * Read-only queries over the Maven compiler plugin in a project's pom, plus the trigger that runs
 * MavenCompilerConfigurer. The lookups chain through Optional.flatMap from plugin to configuration
 * to compilerArgs to args, so a missing level at any depth yields empty instead of failing.
 */
package org.mule.tooling.maven.utils;

import java.util.Optional;

import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.m2.plugin.MavenBuildPlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.MavenMuleProjectDecorator;

public class MavenCompilerPluginUtils {

  /**
   * The prefix includes the trailing colon, so it matches module ids of the form
   * group:artifact:version only for this exact group and artifact.
   */
  private static final String JAVA_MODULE_GA = "org.mule.module:mule-java-module:";

  /**
   * Configures the compiler only when the app has at least one external module with this prefix;
   * findAny makes the configurer run once even if several modules match.
   */
  public static void checkAndUpdateJavaCompilationTarget(IMuleProject muleProject) {
    muleProject.getModuleManager(EditingScope.APP).getExternalModules().stream()
        .filter(module -> module.getId().startsWith(JAVA_MODULE_GA))
        .findAny()
        .ifPresent(module -> new MavenCompilerConfigurer(muleProject).configureMavenCompilerIfAbsent());
  }

  /**
   * Empty when the plugin, its configuration or its target child is absent.
   */
  public static Optional<MavenBuildPlugin.Configuration> getJavaCompilerPluginTarget(MavenMuleProjectDecorator projectDecorator) {
    return getPluginConfiguration(projectDecorator).flatMap(config -> config.getChild(MavenCompilerConfigurer.TARGET));
  }

  public static boolean containsJavaCompilerPlugin(MavenMuleProjectDecorator mavenMuleProject) {
    return mavenMuleProject.hasPlugin(MavenCompilerConfigurer.APACHE_MAVEN_PLUGINS_GROUP_ID,
                                      MavenCompilerConfigurer.MAVEN_COMPILER_ARTIFACT_ID);
  }

  public static Optional<MavenBuildPlugin.Configuration> getPluginConfiguration(MavenMuleProjectDecorator mavenMuleProject) {
    return mavenMuleProject.getPlugin(MavenCompilerConfigurer.APACHE_MAVEN_PLUGINS_GROUP_ID,
                                      MavenCompilerConfigurer.MAVEN_COMPILER_ARTIFACT_ID)
        .flatMap(plugin -> plugin.getConfiguration());
  }

  public static Optional<MavenBuildPlugin.Configuration> getPluginConfigurationCompilerArgs(MavenMuleProjectDecorator mavenMuleProject) {
    return getPluginConfiguration(mavenMuleProject)
        .flatMap(config -> config.getChild(MavenCompilerConfigurer.COMPILER_ARGS));
  }

  /**
   * Returns the args child of compilerArgs, which the configurer uses to decide whether
   * "-parameters" must be added.
   */
  public static Optional<MavenBuildPlugin.Configuration> getPluginConfigurationCompilerArgsArgs(MavenMuleProjectDecorator mavenMuleProject) {
    return getPluginConfigurationCompilerArgs(mavenMuleProject).flatMap(compilerArgs -> compilerArgs
        .getChild(MavenCompilerConfigurer.ARGS));
  }
}
