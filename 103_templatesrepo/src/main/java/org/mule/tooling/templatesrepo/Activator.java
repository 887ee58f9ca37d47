/*
 * Controls the plug-in life cycle. start sets the JVM-wide system property "hasInstaller" to
 * "true", runs the base start and then publishes this instance as the static shared plug-in; stop
 * clears it before the base stop runs. The static log helpers and the Exchange URL getter all go
 * through getDefault, so they depend on start having completed. The "url" preference read here is
 * the one that ExchangeStartup writes.
 */
package org.mule.tooling.templatesrepo;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.core.utils.CoreUtils;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "org.mule.tooling.templatesrepo";
    public static final String EXTENSION_ID_STUDIO_URL_PROVIDER = PLUGIN_ID + ".studiourlprovider";
    public static final String INSTALLER_SYSTEM_PROPERTY_NAME = "hasInstaller";

    public void start( BundleContext context ) throws Exception{
	// The flag is set before the base start runs and is not cleared in stop.
	System.getProperties().setProperty(INSTALLER_SYSTEM_PROPERTY_NAME, Boolean.toString(true));
	super.start(context);
        // This is assigned only after super.start returns, so if the base start throws, getDefault
        // keeps returning null.
        plugin = this;
    }

    public void stop( BundleContext context ) throws Exception{
        // This is cleared before the base stop, so getDefault returns null from here on and the
        // static helpers that dereference it need a started plug-in.
        plugin = null;
        super.stop(context);
    }

    private static Activator plugin;
    /**
     * Returns the shared instance
     */
    public static Activator getDefault(){
        return plugin;
    }

    public static ImageDescriptor getImageDescriptor( String path ){
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    public static void logError( final String message, final Throwable t ){
        getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, t));
    }

    public static void logWarning( final String message, Throwable t ){
        getDefault().getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, message, t));
    }

    public static void logWarning( String message ){
        // A RuntimeException carrying the same message is created so that the log entry records
        // the caller's stack trace.
        logWarning(message, new RuntimeException(message));
    }

    public String getExchangeURL(){
    	// This returns the value stored under "url", such as "host/exchange/#!/" after
    	// ExchangeStartup has handled the URL "host/".
    	return getDefault().getPreferenceStore().getString("url");
    }

    public boolean isNightly(){
        return CoreUtils.getInstallationService(getBundle()).isNightlyBuild();
    }


    public IProvisioningAgent getProvisioningAgent() {
    	return (IProvisioningAgent) getService(IProvisioningAgent.SERVICE_NAME);
    }
    
    /**
     * The service is looked up by class name and null is returned when nothing is registered under
     * that name. The reference is released immediately after the object is fetched, so the caller
     * gets the object without holding a service use count.
     */
    public Object getService(String name) {
		BundleContext context = getBundle().getBundleContext();
		ServiceReference<?> reference = context.getServiceReference(name);
		if (reference == null)
			return null;
		Object result = context.getService(reference);
		context.ungetService(reference);
		return result;
	}
}
