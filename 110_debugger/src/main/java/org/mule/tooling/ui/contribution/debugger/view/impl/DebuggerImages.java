/*
 * Shared access to the debugger's bundle icons. Descriptors for the toolbar actions are built at
 * class load. Images by path are created once through a lazily built ImageRegistry and then
 * reused.
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The debugger's icons, under icons/ in this bundle; images are made once and kept for the session.
 */
public class DebuggerImages {

    /**
     * Must stay above the descriptor constants: static fields initialize top to bottom, and those
     * constants call INSTANCE, which would still be null below them.
     */
    private static final DebuggerImages INSTANCE = new DebuggerImages();

    public static final ImageDescriptor IMG_RESUME = INSTANCE.getImageDescriptor("icons/small/resume-16x16.png");
    public static final ImageDescriptor IMG_NEXT_STEP = INSTANCE.getImageDescriptor("icons/small/next-step-16x16.png");
    public static final ImageDescriptor IMG_RUNTOLINE = INSTANCE.getImageDescriptor("icons/small/run-to-processor-16x16.png");
    public static final ImageDescriptor IMG_CONNECT = INSTANCE.getImageDescriptor("icons/small/connect-16x16.png");
    public static final ImageDescriptor IMG_DISCONNECT = INSTANCE.getImageDescriptor("icons/small/disconnect-16x16.png");
    public static final ImageDescriptor IMG_POLL_PLAY = INSTANCE.getImageDescriptor("icons/small/poll-play-16x16.png");
    public static final ImageDescriptor IMG_POLL_STOP = INSTANCE.getImageDescriptor("icons/small/poll-stop-16x16.png");
    public static final ImageDescriptor TERMINATE = INSTANCE.getImageDescriptor("icons/small/terminate-16x16.png");

    private ImageRegistry registry;

    public static DebuggerImages getDebuggerImages() {
        return INSTANCE;
    }

    /**
     * The icon at a path of this bundle, or the missing image's when it has none.
     */
    public ImageDescriptor getImageDescriptor(String path) {
        // The leading slash makes the path absolute from the root of the class loader's resources,
        // not relative to this package.
        URL url = DebuggerImages.class.getResource("/" + path);
        return url == null ? ImageDescriptor.getMissingImageDescriptor() : ImageDescriptor.createFromURL(url);
    }

    /**
     * Synchronized so that two callers cannot both create the registry or register the same path.
     */
    public synchronized Image getImageByPath(String path) {
        if (registry == null) {
            // Created on first use rather than at class load, so descriptors can be read without a
            // Display; the registry owns its images, so callers must not dispose them.
            registry = new ImageRegistry(Display.getDefault());
        }
        Image image = registry.get(path);
        if (image == null) {
            registry.put(path, getImageDescriptor(path));
            image = registry.get(path);
        }
        return image;
    }
}
