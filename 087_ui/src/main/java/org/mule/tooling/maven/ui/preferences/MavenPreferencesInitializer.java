/*
 * Sets the default-scope Maven preferences in the "org.mule.tooling.core" node when Eclipse asks
 * for defaults. initializeDefaultPreferences writes a key only when the default node holds no
 * value for it, so a default that is already present is kept. The Maven path default comes from
 * getDefaultMavenInstallationHome, which tries M2_HOME, then M2, then a binary search. The base
 * command line comes from getDefaultBuildCommandLine, which appends the fragments from
 * DefaultBuildCommandLineExtension.getExtensions.
 */
package org.mule.tooling.maven.ui.preferences;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.mule.tooling.maven.runner.MavenBinarySearcher;
import org.mule.tooling.ui.preferences.MuleStudioPreferencePage;

public class MavenPreferencesInitializer extends AbstractPreferenceInitializer {

  private static final String DEFAULT_GROUPID = "com.mycompany";
  private static final String ENV_VARIABLE_M2_HOME = "M2_HOME";
  private static final String ENV_VARIABLE_M2 = "M2";

  public void initializeDefaultPreferences() {

    // Set preferences in the default scope of the preferences store
    IEclipsePreferences preferenceStore = DefaultScope.INSTANCE.getNode("org.mule.tooling.core");

    String defaultMavenHome = getDefaultMavenInstallationHome();
    // A missing Maven home becomes an empty string, so put below always gets a non-null value for
    // the maven_path key.
    defaultMavenHome = defaultMavenHome == null ? "" : defaultMavenHome;

    // Each key is guarded by a null lookup, so a default already set in this node is not
    // overwritten. The embedded Maven runtime is on by default.
    if (preferenceStore.get("mule_core_plugin_preference_maven_embedded", null) == null)
      preferenceStore.putBoolean("mule_core_plugin_preference_maven_embedded", true);
    if (preferenceStore.get("mule_core_plugin_preference_maven_path", null) == null)
      preferenceStore.put("mule_core_plugin_preference_maven_path", defaultMavenHome);
    if (preferenceStore.get("mule_core_plugin_preference_dont_warn_no_installation_found", null) == null)
      preferenceStore.putBoolean("mule_core_plugin_preference_dont_warn_no_installation_found", false);

    if (preferenceStore.get("mule_core_plugin_preference_maven_base_cmdline", null) == null)
      preferenceStore.put("mule_core_plugin_preference_maven_base_cmdline", getDefaultBuildCommandLine());
    if (preferenceStore.get("mule_core_plugin_preference_maven_default_groupid", null) == null)
      preferenceStore.put("mule_core_plugin_preference_maven_default_groupid", DEFAULT_GROUPID);

    if (preferenceStore.get("mule_core_plugin_preference_maven_runtime_version_warning", null) == null)
      preferenceStore.putBoolean("mule_core_plugin_preference_maven_runtime_version_warning", true);

    // Release repositories default to the update policy "always" and snapshot repositories to
    // "never".
    if (preferenceStore.get("mule_core_plugin_preference_maven_default_releases_policy", null) == null)
      preferenceStore.put("mule_core_plugin_preference_maven_default_releases_policy", "always");

    if (preferenceStore.get("mule_core_plugin_preference_maven_default_snapshots_policy", null) == null)
      preferenceStore.put("mule_core_plugin_preference_maven_default_snapshots_policy", "never");

    // The default is stored as the enum constant's name, the string "PROMPT", not as the enum
    // itself.
    if (preferenceStore.get("mule_core_plugin_preference_install_external_dependencies", null) == null)
      preferenceStore.put("mule_core_plugin_preference_install_external_dependencies",
                          MuleStudioPreferencePage.ActionDialogState.PROMPT.name());
  }

  /**
   * Starts from "mvn clean package" and appends each extension's fragment after one space. With
   * fragments "-DskipTests" and "-U" the result is "mvn clean package -DskipTests -U". With no
   * extensions it stays "mvn clean package".
   */
  private String getDefaultBuildCommandLine() {
    StringBuilder defaultCommandLine = new StringBuilder("mvn clean package");
    final List<DefaultBuildCommandLineExtension> extensions = DefaultBuildCommandLineExtension.getExtensions();
    for (DefaultBuildCommandLineExtension extension : extensions) {
      defaultCommandLine.append(" ").append(extension.getCommandLineExtension());
    }
    return defaultCommandLine.toString();
  }

  /**
   * M2_HOME wins when its path exists and is used as the home itself. Otherwise M2 is treated as a
   * path inside the home and its parent is returned, so M2=/opt/maven/bin gives /opt/maven. Only
   * existence is checked, not whether the path is a directory. Returns null when neither variable
   * helps and the searcher is absent or finds nothing.
   */
  public String getDefaultMavenInstallationHome() {
    String mavenHome = null;
    Map<String, String> environment = System.getenv();
    String m2homeVariable = environment.get(ENV_VARIABLE_M2_HOME);
    String m2variable = environment.get(ENV_VARIABLE_M2);
    if (m2homeVariable != null && new File(m2homeVariable).exists())
      mavenHome = new File(m2homeVariable).getAbsolutePath();
    else if (m2variable != null && new File(m2variable).exists())
      mavenHome = new File(m2variable).getParent();
    else {
      // newInstance may return null. The result then stays null, and the caller turns it into "".
      MavenBinarySearcher searcher = MavenBinarySearcher.newInstance();
      if (searcher != null)
        mavenHome = searcher.search();
    }
    return mavenHome;
  }

}
