package org.mule.tooling.utils.networking;

import org.eclipse.core.net.proxy.IProxyService;
import org.mule.tooling.utils.UtilsPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Access to the platform's proxy settings.
 */
public class ProxyUtils {

    private ProxyUtils() {
    }

    /**
     * Returns the platform IProxyService, or null when the plug-in is not started or no such
     * service is registered.
     */
    public static IProxyService getProxyService() {
        BundleContext context = UtilsPlugin.getContext();
        if (context == null) {
            return null;
        }
        ServiceReference<IProxyService> reference = context.getServiceReference(IProxyService.class);
        if (reference == null) {
            return null;
        }
        return context.getService(reference);
    }
}
