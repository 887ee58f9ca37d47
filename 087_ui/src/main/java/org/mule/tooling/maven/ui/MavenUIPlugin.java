/*
 * Provides the plug-in's life cycle, its shared instance, its Maven preferences and helpers for
 * logging, checking a Maven install and warning the user. start registers two Java model
 * listeners, then builds MavenPreferences over the store that getPreferenceStore returns, then
 * moves any legacy keys from this plug-in's own instance scope into that store. isMavenBinaryValid
 * and warnUserMavenNotFound give other code a way to test an install folder and to tell the user
 * when none is usable. The static instance is set in start and cleared in stop, so getDefault
 * returns null outside that window.
 */
package org.mule.tooling.maven.ui;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.maven.runner.MavenBinarySearcher;
import org.mule.tooling.maven.ui.preferences.MavenPreferences;
import org.mule.tooling.ui.utils.UiUtils;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The activator class controls the plug-in life cycle
 */
public class MavenUIPlugin extends AbstractUIPlugin {

    public static final String DIALOG_DEFAULT_TITLE = "Maven Support"; //$NON-NLS-1$
    public static final String MAVEN_OUTPUT_CONSOLE_NAME = "Maven Output"; //$NON-NLS-1$
    /**
     * Legacy key names once kept in this plug-in's own instance scope; resolveOldProperties reads
     * them only to move their values to the shared core store.
     */
    private static final String MAVEN_PREFERENCE_MAVEN_OPTS = "maven_preference_maven_opts"; //$NON-NLS-1$
    private static final String MAVEN_PREFERENCE_BASE_CMDLINE = "maven_preference_base_cmdline"; //$NON-NLS-1$
    private static final String MAVEN_PREFERENCE_DEFAULT_GROUPID = "maven_preference_default_groupid"; //$NON-NLS-1$
    private static final String MAVEN_PREFERENCE_DONT_WARN_IF_NO_INSTALLATION_FOUND = "maven_preference_dont_warn_no_installation_found"; //$NON-NLS-1$
    private static final String MAVEN_PREFERENCE_RUNTIME_VERSION_WARNING = "maven_preference_runtime_version_warning"; //$NON-NLS-1$
    private static final String MAVEN_PREFERENCE_GLOBAL_SETTINGS_PATH = "maven_preference_global_settings_path"; //$NON-NLS-1$
    private static final String MAVEN_PREFERENCE_GLOBAL_SETTINGS_OVERRIDE = "maven_preference_global_settings_override"; //$NON-NLS-1$
    private static final String MAVEN_PREFERENCE_USER_SETTINGS_PATH = "maven_preference_user_settings_path"; //$NON-NLS-1$
    private static final String MAVEN_PREFERENCE_USER_SETTINGS_OVERRIDE = "maven_preference_user_settings_override"; //$NON-NLS-1$
    public static final String PLUGIN_ID = "org.mule.tooling.maven.ui"; //$NON-NLS-1$

    // The shared instance
    private static MavenUIPlugin plugin;
    /**
     * Built once in start from the core plug-in's store and handed out by getPreferences; it is
     * null until start runs.
     */
    private MavenPreferences mavenPreferences;

    @Override
    public void start(final BundleContext context) throws Exception {
        super.start(context);
        // Set right after super.start and before the listeners and preference work, so code
        // reached from the steps below can already reach the instance through getDefault.
        plugin = this;
        JavaCore.addElementChangedListener(new JreUpdateConnectorEvent());
        JavaCore.addElementChangedListener(new MuleArtifactJavaSpecificationsUpdater());
        // Created before resolveOldProperties, so it wraps the same store that receives the
        // migrated values.
        mavenPreferences = MavenPreferences.newInstance(getPreferenceStore());
        resolveOldProperties();
        validateMavenBinary();
    }
    
    /**
     * Overridden so that this plug-in and MavenPreferences both read and write the core plug-in's
     * scoped store rather than a store of their own.
     */
    @Override
    public IPreferenceStore getPreferenceStore() {
    	return MuleCorePlugin.getScopedPreferenceStore();
    }

    private void validateMavenBinary() {
    	String mavenInstallationHome = mavenPreferences.getMavenInstallationHome();
    	mavenInstallationHome = mavenInstallationHome == null ? "" : mavenInstallationHome; //$NON-NLS-1$
    }
    
    /**
     * Migrates each legacy key found in this plug-in's instance scope to its matching core key,
     * then removes it, so the copy happens once. Each test uses get(key, null) != null to check
     * whether the key is present at all. Boolean keys are read with getBoolean and default to
     * false; the rest are copied as strings.
     */
    private void resolveOldProperties() {
        DefaultScope.INSTANCE.getNode(PLUGIN_ID);
        IEclipsePreferences mavenPreferencesUI = InstanceScope.INSTANCE.getNode(PLUGIN_ID);
        // The cast relies on getPreferenceStore returning a ScopedPreferenceStore, because the
        // save call below is only available on that type.
        ScopedPreferenceStore mavenPreferencesCore = (ScopedPreferenceStore)getPreferenceStore();
        
        if (mavenPreferencesUI.get(MAVEN_PREFERENCE_MAVEN_OPTS, null) != null) {
        	mavenPreferencesCore.setValue("mule_core_plugin_preference_maven_opts", mavenPreferencesUI.get(MAVEN_PREFERENCE_MAVEN_OPTS, "")); //$NON-NLS-1$
        	deletePreference(mavenPreferencesUI, MAVEN_PREFERENCE_MAVEN_OPTS);
        }
        
        if (mavenPreferencesUI.get(MAVEN_PREFERENCE_BASE_CMDLINE, null) != null) {
        	mavenPreferencesCore.setValue("mule_core_plugin_preference_maven_base_cmdline", mavenPreferencesUI.get(MAVEN_PREFERENCE_BASE_CMDLINE, "")); //$NON-NLS-1$
        	deletePreference(mavenPreferencesUI, MAVEN_PREFERENCE_BASE_CMDLINE);
        }
        
        if (mavenPreferencesUI.get(MAVEN_PREFERENCE_DEFAULT_GROUPID, null) != null) {
        	mavenPreferencesCore.setValue("mule_core_plugin_preference_maven_default_groupid", mavenPreferencesUI.get(MAVEN_PREFERENCE_DEFAULT_GROUPID, "")); //$NON-NLS-1$
        	deletePreference(mavenPreferencesUI, MAVEN_PREFERENCE_DEFAULT_GROUPID);
        }
        
        if (mavenPreferencesUI.get(MAVEN_PREFERENCE_DONT_WARN_IF_NO_INSTALLATION_FOUND, null) != null) {
        	mavenPreferencesCore.setValue("mule_core_plugin_preference_dont_warn_no_installation_found", mavenPreferencesUI.getBoolean(MAVEN_PREFERENCE_DONT_WARN_IF_NO_INSTALLATION_FOUND, false)); //$NON-NLS-1$
        	deletePreference(mavenPreferencesUI, MAVEN_PREFERENCE_DONT_WARN_IF_NO_INSTALLATION_FOUND);
        }
        
        if (mavenPreferencesUI.get(MAVEN_PREFERENCE_RUNTIME_VERSION_WARNING, null) != null) {
        	mavenPreferencesCore.setValue("mule_core_plugin_preference_maven_runtime_version_warning", mavenPreferencesUI.getBoolean(MAVEN_PREFERENCE_RUNTIME_VERSION_WARNING, false)); //$NON-NLS-1$
        	deletePreference(mavenPreferencesUI, MAVEN_PREFERENCE_RUNTIME_VERSION_WARNING);
        }
        
        if (mavenPreferencesUI.get(MAVEN_PREFERENCE_GLOBAL_SETTINGS_PATH, null) != null) {
        	mavenPreferencesCore.setValue("mule_core_plugin_preference_maven_override_global_settings_path", mavenPreferencesUI.get(MAVEN_PREFERENCE_GLOBAL_SETTINGS_PATH, "")); //$NON-NLS-1$
        	deletePreference(mavenPreferencesUI, MAVEN_PREFERENCE_GLOBAL_SETTINGS_PATH);
        }
        
        if (mavenPreferencesUI.get(MAVEN_PREFERENCE_GLOBAL_SETTINGS_OVERRIDE, null) != null) {
        	mavenPreferencesCore.setValue("mule_core_plugin_preference_maven_override_global_settings", mavenPreferencesUI.getBoolean(MAVEN_PREFERENCE_GLOBAL_SETTINGS_OVERRIDE, false)); //$NON-NLS-1$
        	deletePreference(mavenPreferencesUI, MAVEN_PREFERENCE_GLOBAL_SETTINGS_OVERRIDE);
        }
        
        if (mavenPreferencesUI.get(MAVEN_PREFERENCE_USER_SETTINGS_PATH, null) != null) {
        	mavenPreferencesCore.setValue("mule_core_plugin_preference_maven_override_user_settings_path", mavenPreferencesUI.get(MAVEN_PREFERENCE_USER_SETTINGS_PATH, "")); //$NON-NLS-1$
        	deletePreference(mavenPreferencesUI, MAVEN_PREFERENCE_USER_SETTINGS_PATH);
        }
        
        if (mavenPreferencesUI.get(MAVEN_PREFERENCE_USER_SETTINGS_OVERRIDE, null) != null) {
        	mavenPreferencesCore.setValue("mule_core_plugin_preference_maven_override_user_settings", mavenPreferencesUI.get(MAVEN_PREFERENCE_USER_SETTINGS_OVERRIDE, "")); //$NON-NLS-1$
        	deletePreference(mavenPreferencesUI, MAVEN_PREFERENCE_USER_SETTINGS_OVERRIDE);
        }
        
        // Flushing writes the removals to disk. A failure is logged and not rethrown, so startup
        // still goes on, but the old keys may be found and copied again on the next start.
        try {
			mavenPreferencesUI.flush();
		} catch (BackingStoreException e) {
			MuleCorePlugin.logError("Could not delete maven.ui preference", e); //$NON-NLS-1$
		}
        
        // Saves the copied values in the core store. An IOException is logged only, so start does
        // not fail on it.
        try {
        	mavenPreferencesCore.save();
		} catch (IOException e) {
			MuleCorePlugin.logError("Could not save maven core preference", e); //$NON-NLS-1$
		}
    }

	private void deletePreference(IEclipsePreferences mavenPreferencesUI, String preference) {
		mavenPreferencesUI.remove(preference);
	}
    
    /**
     * Checks if the provided Maven installation home dir is valid.
     * <p>
     * This involves checking if the bin/ directory contains a Maven binary
     * file that exists and is marked as executable.
     * @return
     * 	true if the Maven binary is valid, false otherwise
     */
    public boolean isMavenBinaryValid(String mavenInstallationHome) {
    	// Starts false and becomes true once any name from MavenBinarySearcher points to an
    	// existing, executable file in the install's bin folder; later names are skipped once it
    	// is true. If the searcher returns an empty list, the result stays false.
    	boolean mavenBinaryValid = false;
    	File binDirectory = new File(mavenInstallationHome, "bin"); //$NON-NLS-1$
		List<String> mavenBinaryFilenames = //
	    		MavenBinarySearcher.newInstance().getMavenBinaryFilenames();
		for (String mavenBinaryFilename : mavenBinaryFilenames) {
			if (!mavenBinaryValid) {
				mavenBinaryValid = isMavenBinaryValid(binDirectory, mavenBinaryFilename);
			}
		}
		return mavenBinaryValid;
    }

	/**
	 * Checks a single candidate file. For example, a home of /opt/maven with a name of mvn tests
	 * /opt/maven/bin/mvn.
	 */
	private boolean isMavenBinaryValid(File binDirectory,
			String mavenBinaryFilename) {
		File mavenBinaryFile = //
	    		new File(binDirectory, mavenBinaryFilename);
		boolean mavenBinaryValid;
    	try {
			mavenBinaryValid = //
					mavenBinaryFile.exists() && mavenBinaryFile.canExecute();
		} catch (SecurityException e) {
			logWarning("There was a problem trying to validate the Maven binary file", e);
			mavenBinaryValid = false;
		}
		return mavenBinaryValid;
	}

    @Override
    public void stop(final BundleContext context) throws Exception {
        // Cleared before super.stop, so getDefault returns null while the bundle shuts down.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static MavenUIPlugin getDefault() {
        return plugin;
    }

    public void logError(final String message, final Throwable e) {
        getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
    }

    public void logError(final String message) {
        getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message));
    }
    
    public MavenPreferences getPreferences() {
        return mavenPreferences;
    }

    public MavenPluginExecutionRules getExecutionRules() {
        return MavenPluginExecutionRules.INSTANCE;
    }
    
    /**
     * Warns that no usable Maven install was found. From the preference page it always shows a
     * plain warning. Anywhere else it shows a warning only if the user has not ticked "do not warn
     * again", and that dialog offers the tick box.
     */
    public void warnUserMavenNotFound(final boolean userIsInPreferencePage, final String location) {
        // Uses the current thread's Display when called on the UI thread and the default one
        // otherwise; asyncExec then runs the dialog on the UI thread from either kind of caller.
        final Display display = Display.getCurrent() != null ? 
        		Display.getCurrent() :
        			Display.getDefault();
        final IWorkbenchWindow window =
        		PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // With no active workbench window the shell is null and the dialog opens without a parent.
        final Shell shell =
        		window != null ? window.getShell() : null;
        final IPreferenceStore preferenceStore = 
        		getPreferenceStore();
        // The message and the stored flag are read on the calling thread, before the dialog is
        // queued.
        final String message = 
        		getNoInstallationFoundMessage(userIsInPreferencePage, location);
        boolean dontWarnAgain = getPreferences().isDontWarnAgainIfNoInstallationFoundChecked();
        if (userIsInPreferencePage || !dontWarnAgain) {
        	display.asyncExec(new Runnable() {
        		public void run() {
        			if (userIsInPreferencePage) {
        				MessageDialog.openWarning(shell, DIALOG_DEFAULT_TITLE, message);
        			} else {
        				MessageDialogWithToggle dialogWithToggle = MessageDialogWithToggle.openWarning(
        						shell, DIALOG_DEFAULT_TITLE, message, "Do not warn me again", false, 
        						preferenceStore, null);
        				// Stores the tick box state under the core key that the legacy value was
        				// moved to, so a ticked box stops later warnings from outside the
        				// preference page.
        				preferenceStore.setValue("mule_core_plugin_preference_dont_warn_no_installation_found", //$NON-NLS-1$
        						dialogWithToggle.getToggleState());
        			}
        		}
        	});
        }
    }
    
    /**
     * Builds the text from up to three parts. A null, blank or literal "null" location counts as
     * none. For example, location /opt/mvn shown on the preference page gives "No Maven
     * installation was found at the specified location (/opt/mvn). Maven support has been
     * disabled." Away from the page, a sentence pointing to the Maven Settings preferences is
     * placed before the last part.
     */
    private String getNoInstallationFoundMessage(boolean userIsInPreferencePage, String location) {
		StringBuilder messageBuilder = new StringBuilder();
		if (location != null && 
				!location.equals("null") &&
				!location.trim().isEmpty()) {
			messageBuilder.append("No Maven installation was found at the specified location (" + location + "). ");
		} else {
			messageBuilder.append("No Maven installation specified. ");
		}
		if (!userIsInPreferencePage) {
			messageBuilder.append("Go to Preferences -> Anypoint Studio -> Maven Settings to correct this issue. ");
		}
        messageBuilder.append("Maven support has been disabled.");
        String message = messageBuilder.toString();
		return message;
	}
    
    /**
     * Gets the message console named "Maven Output" through UiUtils, so Maven output from
     * different callers goes to the same named console.
     */
    public MessageConsole getGenericOutputConsole() {
        return UiUtils.getMessageConsole(MAVEN_OUTPUT_CONSOLE_NAME);
    }
    
    public void logWarning(String message) {
    	getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, message));
    }
    
    public void logWarning(String message, Throwable e) {
    	getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, message, e));
    }
}
