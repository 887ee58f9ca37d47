/*
 * Makes sure a Mule project's pom has the Maven compiler plugin set up with the "-parameters"
 * argument and a compiler target. configureMavenCompilerIfAbsent first fills in each missing level
 * of the plugin (plugin entry, configuration, compilerArgs, args) through the decorator, and
 * MavenCompilerPluginUtils reports whether each level already exists. It then reads the target
 * from the "maven.compiler.target" property and from the plugin's own target element. If neither
 * is set it writes a target of 1.8 into the plugin configuration; otherwise it only logs a warning
 * when a set target is below 1.8.
 */
package org.mule.tooling.maven.utils;

import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.JavaRuntime;
import org.mule.tooling.core.m2.plugin.MavenBuildPlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.MavenPlugin;

public class MavenCompilerConfigurer {

  /**
   * Logged, not thrown, when a configured target is older than 1.8; the configuration is left as
   * it is in that case.
   */
  private static final String ERROR_MSG_TARGET_BELOW_1_8 =
      "Compiler target below to 1.8 could generate runtime errors while get class information";

  public static final String MAVEN_COMPILER_TARGET_PROPERTY = "maven.compiler.target";
  public static final String APACHE_MAVEN_PLUGINS_GROUP_ID = "org.apache.maven.plugins";
  public static final String MAVEN_COMPILER_ARTIFACT_ID = "maven-compiler-plugin";
  /**
   * Written only when the plugin is missing entirely; an existing plugin declaration keeps its own
   * version.
   */
  public static final String MAVEN_COMPILER_VERSION = "3.10.1";

  public static final String CONFIGURATION = "configuration";
  public static final String COMPILER_ARGS = "compilerArgs";
  public static final String ARGS = "args";
  public static final String STORE_PARAMETERS_NAMES_ARG = "-parameters";
  public static final String TARGET = "target";

  /**
   * Every read and edit of the pom goes through this decorator, and the utility queries receive it
   * too.
   */
  private final MavenMuleProjectDecorator mavenMuleProject;

  public MavenCompilerConfigurer(IMuleProject muleProject) {
    this.mavenMuleProject = MavenMuleProjectDecorator.decorate(muleProject);
  }

  /**
   * The scaffolding step runs first so the plugin and its configuration are in place before the
   * target is checked or written.
   */
  public void configureMavenCompilerIfAbsent() {
    configureAnyBasePluginPartIfAbsent();

    // The property value is cast to String. Both sources are wrapped as Optional so absence in
    // either place is handled the same way.
    Optional<String> targetPropertyOpt =
        Optional.ofNullable((String) mavenMuleProject.getProperties().get(MAVEN_COMPILER_TARGET_PROPERTY));
    Optional<String> targetInPluginOpt =
        MavenCompilerPluginUtils.getJavaCompilerPluginTarget(mavenMuleProject).map(MavenBuildPlugin.Configuration::getValue);

    // A target is written only when neither place defines one, so a project that sets only the
    // property gets no plugin-level target added.
    if (!targetPropertyOpt.isPresent() && !targetInPluginOpt.isPresent()) {
      mavenMuleProject.editPluginConfiguration(APACHE_MAVEN_PLUGINS_GROUP_ID, MAVEN_COMPILER_ARTIFACT_ID,
                                               xmlEditorHelper -> {
                                                 xmlEditorHelper.createElement(TARGET)
                                                     .setValue("1.8");
                                                 return true;
                                               });
    } else {
      // Both present values are tested, and findAny stops at the first low one, so at most one
      // warning is logged. For example, property "1.7" with plugin "11" gives one warning, because
      // compareJavaVersions("1.7", "1.8") is negative.
      Stream.of(targetPropertyOpt, targetInPluginOpt).filter(Optional::isPresent).map(Optional::get)
          .filter(target -> JavaCore.compareJavaVersions(target, "1.8") < 0)
          .findAny().ifPresent(target -> MavenPlugin.logWarning(ERROR_MSG_TARGET_BELOW_1_8));
    }

  }

  /**
   * Each level is created only when its lookup comes back empty, working from outer to inner, so a
   * fully configured pom is not edited at all.
   */
  private void configureAnyBasePluginPartIfAbsent() {
    if (!MavenCompilerPluginUtils.containsJavaCompilerPlugin(mavenMuleProject)) {
      mavenMuleProject.addPlugin(APACHE_MAVEN_PLUGINS_GROUP_ID, MAVEN_COMPILER_ARTIFACT_ID, MAVEN_COMPILER_VERSION,
                                 saveEdition -> true);
    }
    if (!MavenCompilerPluginUtils.getPluginConfiguration(mavenMuleProject).isPresent()) {
      mavenMuleProject.editPluginConfiguration(APACHE_MAVEN_PLUGINS_GROUP_ID, MAVEN_COMPILER_ARTIFACT_ID, saveEdition -> true);
    }
    if (!MavenCompilerPluginUtils.getPluginConfigurationCompilerArgs(mavenMuleProject).isPresent()) {
      mavenMuleProject.editPluginConfiguration(APACHE_MAVEN_PLUGINS_GROUP_ID, MAVEN_COMPILER_ARTIFACT_ID, edition -> {
        edition.createElement(COMPILER_ARGS);
        return true;
      });
    }
    // The args element with "-parameters" is added only when compilerArgs has no args child. If
    // one already exists with another value, "-parameters" is not added.
    if (!MavenCompilerPluginUtils.getPluginConfigurationCompilerArgsArgs(mavenMuleProject).isPresent()) {
      mavenMuleProject.editPluginConfiguration(APACHE_MAVEN_PLUGINS_GROUP_ID, MAVEN_COMPILER_ARTIFACT_ID, edition -> {
        edition.getOrCreateElement(COMPILER_ARGS).createElement(ARGS).setValue(STORE_PARAMETERS_NAMES_ARG);
        return true;
      });
    }
  }

  private String getTarget() {
    String minimumTarget = "1.8";
    try {
      final IJavaProject javaProject = mavenMuleProject.getMuleProject().getJavaProject();
      String compliance = javaProject.getOption(JavaCore.COMPILER_COMPLIANCE, true);
      if (compliance != null)
        return compliance;
      final IVMInstall vm = JavaRuntime.getVMInstall(javaProject);
      if (!(vm instanceof IVMInstall2))
        return minimumTarget;
      String javaVersion = ((IVMInstall2) vm).getJavaVersion();
      if (javaVersion == null)
        return minimumTarget;
      String major = javaVersion.substring(0, javaVersion.indexOf('.'));
      if (!"1".equals(major))
        return major;
    } catch (CoreException e) {
      return minimumTarget;
    }
    return minimumTarget;
  }


}
