/*
 * Wraps an IPreferenceStore as a MavenRunnerConfiguration that reads and writes Maven settings
 * under fixed keys. Nothing is cached, so every getter reflects the store at the moment of the
 * call. Instances come only from newInstance because the constructor is private.
 */
package org.mule.tooling.maven.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.maven.runner.MavenRunnerConfiguration;

public class MavenPreferences implements MavenRunnerConfiguration {
    private final IPreferenceStore preferenceStore;

    private MavenPreferences(IPreferenceStore preferenceStore) {
        this.preferenceStore = preferenceStore;
    }

    public static MavenPreferences newInstance(IPreferenceStore preferenceStore) {
        return new MavenPreferences(preferenceStore);
    }


    public boolean isDontWarnAgainIfNoInstallationFoundChecked() {
        return preferenceStore.getBoolean("mule_core_plugin_preference_dont_warn_no_installation_found");
    }


    public boolean isGlobalMavenSupportEnabled() {
        // Returns true unconditionally; no preference key is read.
        return true;
    }


    public String getMavenInstallationHome() {
        return preferenceStore.getString("mule_core_plugin_preference_maven_path");
    }

    public void setMavenInstallationHome(String mavenHome) {
        preferenceStore.setValue("mule_core_plugin_preference_maven_path", mavenHome);
    }

    public String getMavenOpts() {
        return preferenceStore.getString("mule_core_plugin_preference_maven_opts");
    }


    /** Whether Maven goals also download the sources of the dependencies. */
    public boolean isDownloadSources() {
        return preferenceStore.getBoolean("mule_core_plugin_preference_maven_download_sources");
    }

    public String getDefaultGroupId() {
        return preferenceStore.getString("mule_core_plugin_preference_maven_default_groupid");
    }

    public String getBaseCommandline() {
        // Trimmed, so leading and trailing whitespace never reaches the caller; an unset key
        // yields the store's default string.
        return preferenceStore.getString("mule_core_plugin_preference_maven_base_cmdline").trim();
    }

    public void setDisplayRuntimeVersionWarning(boolean toggleState) {
        preferenceStore.setValue("mule_core_plugin_preference_maven_runtime_version_warning", toggleState);
    }
    
    public boolean isDisplayRuntimeVersionWarning() {
        return preferenceStore.getBoolean("mule_core_plugin_preference_maven_runtime_version_warning");
    }

    public void setDisplayInstallExternalDependencies(String value) {
        preferenceStore.setValue("mule_core_plugin_preference_install_external_dependencies", value);
    }

    public String getDisplayInstallExternalDependencies() {
        return preferenceStore.getString("mule_core_plugin_preference_install_external_dependencies");
    }

    public boolean isExternalInstallation() {
        // Inverts the embedded Maven flag, so an unset key with no registered default reads as
        // false and counts as an external installation.
        return !preferenceStore.getBoolean("mule_core_plugin_preference_maven_embedded");
    }


    public String getMavenLocalRepository() {
        // Returns the stored path without consulting the override checkbox key.
        return preferenceStore.getString("mule_core_plugin_preference_maven_override_m2_repo_path");
    }

    @Override
    public String toString() {
        // Calls the getters live, so each toString call reads the store again; the base command
        // line it shows is already trimmed.
        return "MavenPreferences [isDontWarnAgainIfNoInstallationFoundChecked()=" + isDontWarnAgainIfNoInstallationFoundChecked()
                + ", isGlobalMavenSupportEnabled()=" + isGlobalMavenSupportEnabled() + ", getMavenInstallationHome()="
                + getMavenInstallationHome() + ", getMavenOpts()=" + getMavenOpts() + ", getDefaultGroupId()="
                + getDefaultGroupId() + ", getBaseCommandline()=" + getBaseCommandline() + ", isDisplayRuntimeVersionWarning()="
                + isDisplayRuntimeVersionWarning() + ", isExternalInstallation()=" + isExternalInstallation() + "]";
    }
}
