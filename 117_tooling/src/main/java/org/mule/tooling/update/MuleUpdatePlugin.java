/*
 * Acts as the bundle activator: start keeps the running instance in a static field, stop clears
 * it, and the static helpers reach the bundle and its log through that field. It also owns the
 * preference keys under which CheckUpdateJob records the last seen plug-in version and qualifier,
 * with helpers that read them back from whatever preference store is passed in. It builds the
 * release notes provider, wrapped in NightlyBuildDecorator on nightly builds.
 */
package org.mule.tooling.update;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.update.whatsnew.DefaultReleaseNotesProvider;
import org.mule.tooling.update.whatsnew.ReleaseNotesProvider;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * The activator class controls the plug-in life cycle
 */
public class MuleUpdatePlugin extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "org.mule.tooling.update";
    /**
     * Resolves to org.mule.tooling.update.migration.
     */
    public static final String EXTENSION_ID_MIGRATION = PLUGIN_ID + ".migration";

    /**
     * Package-private keys shared with CheckUpdateJob, which writes them; the getters below read
     * them back.
     */
    static final String PREFERENCES_PREVIOUS_PLUGIN_VERSION = "studio_update_previous_plugin_version"; //$NON-NLS-1$
    static final String PREFERENCES_CURRENT_PLUGIN_VERSION = "studio_update_current_plugin_version"; //$NON-NLS-1$
    static final String PREFERENCES_PREVIOUS_PLUGIN_VERSION_QUALIFIER = "studio_update_previous_plugin_version"; //$NON-NLS-1$
    static final String PREFERENCES_CURRENT_PLUGIN_VERSION_QUALIFIER = "studio_update_current_plugin_version_qualifier"; //$NON-NLS-1$
    public static final String RELEASE_NOTES_FOLDER = "releasenotes";

    // The shared instance
    private static MuleUpdatePlugin plugin;

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set only after super.start succeeds, so getDefault returns null while start is still
        // running or if super.start throws.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so logError and getReleaseNotesProvider must not be called
        // after this point, because getDefault then returns null.
        plugin = null;
        super.stop(context);
    }

    public static void logError(String message) {
        logError(message, null);
    }

    public static void logError(String message, Throwable e) {
        // Writes to this bundle's log with ERROR severity; e may be null, which is what the
        // one-argument overload passes.
        MuleUpdatePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static MuleUpdatePlugin getDefault() {
        return plugin;
    }

    public static Version getCurrentStoredVersion(IPreferenceStore preferenceStore) {
        String storedPluginVersionString = preferenceStore.getString(MuleUpdatePlugin.PREFERENCES_CURRENT_PLUGIN_VERSION);
        // A missing key reads as an empty string from the JFace store and parses to the empty
        // version 0.0.0; a malformed string makes parseVersion throw IllegalArgumentException.
        Version storedPluginVersion = Version.parseVersion(storedPluginVersionString);
        return storedPluginVersion;
    }

    public static Version getPreviousStoredVersion(IPreferenceStore preferenceStore) {
        String storedPluginVersionString = preferenceStore.getString(MuleUpdatePlugin.PREFERENCES_PREVIOUS_PLUGIN_VERSION);
        // The literal string qualifier is treated like an unset value and yields 0.0.0.
        Version storedPluginVersion = Version.parseVersion("qualifier".equals(storedPluginVersionString) ? "" : storedPluginVersionString);
        return storedPluginVersion;
    }
    
    public static String getCurrentStoredVersionQualifier(IPreferenceStore preferenceStore) {
        String storedPluginVersionString = preferenceStore.getString(MuleUpdatePlugin.PREFERENCES_CURRENT_PLUGIN_VERSION_QUALIFIER);
        return storedPluginVersionString;
    }
    
    public static String getPreviousStoredVersionQualifier(IPreferenceStore preferenceStore) {
        String storedPluginVersionString = preferenceStore.getString(MuleUpdatePlugin.PREFERENCES_PREVIOUS_PLUGIN_VERSION);
        return storedPluginVersionString;
    }

    /**
     * The release notes of the bundle's release notes folder; on a nightly build, with the query of the fixed issues
     * filled in.
     */
    public static ReleaseNotesProvider getReleaseNotesProvider() {
        Bundle bundle = getDefault().getBundle();
        DefaultReleaseNotesProvider releaseNotesProvider = new DefaultReleaseNotesProvider(bundle, RELEASE_NOTES_FOLDER);
        return CoreUtils.getInstallationService(bundle).isNightlyBuild() ? new NightlyBuildDecorator(releaseNotesProvider)
            : releaseNotesProvider;
    }
}
