/*
 * Checks for and installs a Mule runtime feature from a p2 update site. create wires an
 * InstallerService to the fixed site and to the provisioning agent taken from the bundle's OSGi
 * service registry. The version given then forms the feature id used by both isRuntimeAvailable
 * and open. A failed lookup triggers one repository reload and a second attempt.
 */
package org.mule.tooling.runtime.ui.installer;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.mule.tooling.runtime.ui.Activator;
import org.mule.tooling.ui.widgets.p2.InstallerService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class RuntimeInstaller {

    private static final String LATEST_VERSION = "0.0.0";
    private static final String RUNTIMES_UPDATE_SITE_URL = "http://runtimes.example/r4/studio-runtimes";
    private final String version;
    private InstallerService installerService;

    public static RuntimeInstaller create(String version) {
        return new RuntimeInstaller(version, new InstallerService(RUNTIMES_UPDATE_SITE_URL,
                                                                  getProvisioningAgent()));
    }

    private static IProvisioningAgent getProvisioningAgent() {
        return (IProvisioningAgent) getService(IProvisioningAgent.SERVICE_NAME);
    }

    /**
     * Returns null when no service is registered under the name; create then passes that null on
     * as the agent.
     */
    private static Object getService(String name) {
        BundleContext context = Activator.getDefault().getBundle().getBundleContext();
        ServiceReference<?> reference = context.getServiceReference(name);
        if (reference == null) {
            return null;
        }

        Object result = context.getService(reference);
        context.ungetService(reference);

        return result;
    }

    public RuntimeInstaller(String version, InstallerService installerService) {
        this.version = version;
        this.installerService = installerService;
    }

    private void reload(IProgressMonitor monitor) {
        try {
            installerService.reload(monitor);
        } catch (ProvisionException e) {
            Activator.getDefault().logError("There was a problem loading the repository located at: " + RUNTIMES_UPDATE_SITE_URL,
                                            e);
        }
    }


    public boolean isRuntimeAvailable(IProgressMonitor monitor) throws ProvisionException {
        // The 100 units split as 10 up front and 90 for the lookup on success; on failure, the
        // retry spends 40 on the reload and 50 on the second lookup.
        monitor.beginTask("Searching for runtime " + version, 100);
        monitor.worked(10);
        try {
            boolean hasFeature = installerService.hasFeature(buildFeatureId(), new SubProgressMonitor(monitor, 90));
            return hasFeature;
        } catch (ProvisionException e) {
            // reload logs its own ProvisionException instead of throwing, so the second lookup
            // runs even if the reload failed; an exception from that second lookup reaches the
            // caller.
            reload(new SubProgressMonitor(monitor, 40));
            boolean hasFeature = installerService.hasFeature(buildFeatureId(), new SubProgressMonitor(monitor, 50));
            return hasFeature;
        } finally {
            // done runs on every path, including when an exception is thrown.
            monitor.done();
        }
    }


    public void open() {
        // No progress is reported, and the version passed is the LATEST_VERSION constant rather
        // than the version field.
        installerService.install(buildFeatureId(), LATEST_VERSION, new NullProgressMonitor());
    }

    private String buildFeatureId() {
        // For version 4.1.0 this gives org.mule.tooling.extension.server.4.1.0.ee.feature.group.
        return MessageFormat.format("org.mule.tooling.extension.server.{0}.ee.feature.group", version);
    }


}
