/*
 * Runs as a background job that decides whether the plug-in bundle is newer than the version the
 * preference store last recorded, and if so records the new version and greets the user. run
 * compares the bundle version, with its qualifier dropped, against the stored current version. For
 * nightly builds it also compares the raw qualifier with a stored string. On a detected update it
 * first rewrites the stored versions, so the next run sees no change, then schedules
 * SaveInstallInformationJob and opens the welcome page through WelcomePageHandler. The job returns
 * OK whether or not an update was found.
 */
package org.mule.tooling.update;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.update.welcome.WelcomePageHandler;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class CheckUpdateJob extends Job {

    private Bundle bundle;
    private IPreferenceStore preferenceStore;

    public CheckUpdateJob(Bundle bundle, IPreferenceStore preferenceStore) {
        super("Check if updated");

        // Both arguments are required; when both are null the message names bundle.
        if (bundle == null || preferenceStore == null) {
            throw new IllegalArgumentException((bundle == null ? "bundle" : "preferenceStore") + " cannot be null");
        }
        this.bundle = bundle;
        this.preferenceStore = preferenceStore;
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {
        // An unset key reads as an empty string and parses to 0.0.0. On a first run a bundle at
        // 7.5.1.v2 trims to 7.5.1, compares greater and counts as updated; once 7.5.1 is stored,
        // the same bundle no longer does.
        Version storedPluginVersion = MuleUpdatePlugin.getCurrentStoredVersion(preferenceStore);
        Version currentVersion = trimQualifier(getCurrentVersion());
        // The nightly check runs only when the plain version check fails, since || stops at the
        // first true operand.
        if (updated(storedPluginVersion, currentVersion) || isNightlyUpdated()) {
            updateVersionsOnPreferenceStore();
            saveInstallationInformation();
            showWelcomePage();
        }
        return Status.OK_STATUS;
    }

    private void saveInstallationInformation() {
        try {
            Job installInformationJob = new SaveInstallInformationJob(bundle, ConfigurationScope.INSTANCE.getNode(bundle.getSymbolicName()));
            installInformationJob.schedule();
        } catch (Throwable e) {
            MuleCorePlugin.logError("There was a problem saving install information", e);
        }
    }

    private void showWelcomePage() {
        try {
            WelcomePageHandler welcomePage = new WelcomePageHandler();
            welcomePage.execute(null);
        } catch (ExecutionException e) {
            MuleUpdatePlugin.logError("There was a problem showing the Welcome Page");
        }
    }

    private boolean isNightlyUpdated() {
        if(CoreUtils.getInstallationService(bundle).isNightlyBuild()){
            // String compareTo is lexicographic, so for example v9 counts as greater than v10.
            if (getCurrentVersion().getQualifier().compareTo(MuleUpdatePlugin.getPreviousStoredVersionQualifier(preferenceStore)) > 0){
                return true;
            } else{
                return false;
            }
        } else{
            return false;
        }
    }

    private void updateVersionsOnPreferenceStore() {
        Version version = getCurrentVersion();
        // The old current version must be copied to the previous key before the next line
        // overwrites the current key.
        preferenceStore.setValue(MuleUpdatePlugin.PREFERENCES_PREVIOUS_PLUGIN_VERSION, MuleUpdatePlugin.getCurrentStoredVersion(preferenceStore).toString());
        preferenceStore.setValue(MuleUpdatePlugin.PREFERENCES_CURRENT_PLUGIN_VERSION, trimQualifier(version).toString());
        if(CoreUtils.getInstallationService(bundle).isNightlyBuild()){
            preferenceStore.setValue(MuleUpdatePlugin.PREFERENCES_PREVIOUS_PLUGIN_VERSION, MuleUpdatePlugin.getCurrentStoredVersionQualifier(preferenceStore));
            preferenceStore.setValue(MuleUpdatePlugin.PREFERENCES_CURRENT_PLUGIN_VERSION_QUALIFIER, version.getQualifier().toString());
        }
    }

    // Do not use qualifier in version
    private Version trimQualifier(Version version) {
        return new Version(version.getMajor(), version.getMinor(), version.getMicro());
    }

    private boolean updated(Version storedPluginVersion, Version currentVersion) {
        if (currentVersion.compareTo(storedPluginVersion) > 0) {
            return true;
        }
        return false;
    }

    private Version getCurrentVersion() {
        return this.bundle.getVersion();
    }

}
