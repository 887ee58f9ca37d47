/*
 * Records a snapshot of every installed bundle in the given Eclipse preferences node and keeps the
 * prior snapshot beside it. run moves the stored current snapshot to the previous key, builds a
 * new one with getInstallInformationString, flushes the node and logs both. It does nothing when
 * the bundle has no context. It catches every error, so the job always ends with OK.
 */
package org.mule.tooling.update;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.mule.tooling.core.MuleCorePlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class SaveInstallInformationJob extends Job {

    private static final String FIELD_SEPARATOR = ",";
    private static final String BUNDLE_SEPARATOR = ";";
    private static final String EMPTY_INFO = "";
    public static final String JOB_NAME = "Saving installation information";
    private static final String PREVIOUS_INFO_PREF_ID = MuleUpdatePlugin.PLUGIN_ID + ".previousInstallInformation";
    private static final String CURRENT_INFO_PREF_ID = MuleUpdatePlugin.PLUGIN_ID + ".currentInstallInformation";

    private final Bundle bundle;
    private final IEclipsePreferences preferences;

    public SaveInstallInformationJob(Bundle bundle, final IEclipsePreferences preferences) {
        super(JOB_NAME);
        this.bundle = bundle;
        this.preferences = preferences;
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {
        try {
            BundleContext bundleContext = bundle.getBundleContext();
            // The context is null unless the bundle is starting, active or stopping, and then
            // nothing is read or saved.
            if (bundleContext != null) {
                Bundle[] bundles = bundleContext.getBundles();
                // A first run finds no stored snapshot, so the previous key gets the empty string,
                // which is logged as <no information>.
                String previousInstallInformation = preferences.get(CURRENT_INFO_PREF_ID, EMPTY_INFO);
                preferences.put(PREVIOUS_INFO_PREF_ID, previousInstallInformation);
                String currentInstallInformation = getInstallInformationString(bundles);
                preferences.put(CURRENT_INFO_PREF_ID, currentInstallInformation);
                // flush persists the node; without it the values would live only in memory.
                preferences.flush();
                log("previous", previousInstallInformation);
                log("current", currentInstallInformation);
            }
        } catch (Throwable e) {
            MuleCorePlugin.logError("There was a problem saving install information", e);
        }
        return Status.OK_STATUS;
    }

    private void log(String infoLabel, String info) {
        MuleCorePlugin.logInfo("Saved " + infoLabel + " install information: " + displayInfo(info));
    }

    private String displayInfo(String info) {
        return EMPTY_INFO.equals(info) ? "<no information>" : "\n" + info;
    }

    /**
     * Bundles are joined by semicolons, each written as name,version,lastModified,location. Two
     * bundles give a,1.0.0,100,loc1;b,2.0.0,200,loc2, and a null or empty array gives an empty
     * string.
     */
    public static String getInstallInformationString(Bundle[] bundles) {
        StringBuilder infoBuilder = new StringBuilder(EMPTY_INFO);
        if (bundles != null) {
            for (int i = 0; i < bundles.length; i++) {
                Bundle bundle = bundles[i];
                String symbolicName = bundle.getSymbolicName();
                String location = bundle.getLocation();
                String version = bundle.getVersion().toString();
                long lastModified = bundle.getLastModified();
                // The separator is written before every bundle except the first, so no trailing
                // semicolon appears.
                if (i > 0) {
                    infoBuilder.append(BUNDLE_SEPARATOR);
                }
                infoBuilder.append(symbolicName);
                infoBuilder.append(FIELD_SEPARATOR);
                infoBuilder.append(version);
                infoBuilder.append(FIELD_SEPARATOR);
                infoBuilder.append(lastModified);
                infoBuilder.append(FIELD_SEPARATOR);
                infoBuilder.append(location);
            }
        }
        return infoBuilder.toString();
    }

}
