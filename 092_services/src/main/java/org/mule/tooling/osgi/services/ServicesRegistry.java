/*
 * Hands out OSGi services through one lazily created registry, caching each service found in the
 * bundle context under its class. Accessors call getService, which checks the cache first and has
 * initializeService fetch from the framework on a miss.
 */
package org.mule.tooling.osgi.services;

import org.mule.tooling.osgi.services.maven.MavenJarFileInspectorService;
import org.mule.tooling.utils.TypeContainer;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public final class ServicesRegistry {

    private static ServicesRegistry instance;

    public static ServicesRegistry get() {
        if (instance == null) {
            instance = new ServicesRegistry();
        }
        return instance;
    }

    private ServicesRegistry() {
    }

    private TypeContainer services = new TypeContainer();

    public MavenJarFileInspectorService getMavenJarInspectorService() {
        return getService(MavenJarFileInspectorService.class);
    }


    private <T> T getService(Class<T> serviceClass) {
        // Nothing is cached when no service is registered, so later calls retry the lookup and
        // return null until one appears.
        if (!this.services.getType(serviceClass).isPresent()) {
            this.initializeService(serviceClass);
        }
        return this.services.getType(serviceClass).orElse(null);
    }

    private <T> void initializeService(Class<T> serviceClass) {
        BundleContext context = Activator.getContext();
        ServiceReference<T> serviceReference = context.getServiceReference(serviceClass);
        if (serviceReference != null) {
            this.services.putType(serviceClass, context.getService(serviceReference));
        }
    }

}
