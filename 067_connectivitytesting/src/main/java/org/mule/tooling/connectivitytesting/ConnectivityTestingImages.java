package org.mule.tooling.connectivitytesting;

import org.eclipse.swt.graphics.Image;

/**
 * The images of the Connections Explorer, kept in the plug-in's image registry. Loaded on the UI
 * thread.
 */
public class ConnectivityTestingImages {

    private static final String DISABLED_CONNECTIONS_PATH = "icons/disabled-connections.png";

    /** Beside the message shown while no Mule configuration is open. */
    public static final Image DISABLED_CONNECTIONS_IMAGE = getImage(DISABLED_CONNECTIONS_PATH);

    private ConnectivityTestingImages() {
    }

    private static Image getImage(String path) {
        Activator activator = Activator.getDefault();
        if (activator.getImageRegistry().getDescriptor(path) == null) {
            activator.getImageRegistry().put(path, Activator.getImageDescriptor(path));
        }
        return activator.getImageRegistry().get(path);
    }
}
