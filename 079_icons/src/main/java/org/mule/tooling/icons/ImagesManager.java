/*
 * Serves SWT images and descriptors by string key from one shared instance. Keys map to URLs in a
 * plain map, which the constructor and register fill. A JFace registry is created against the
 * default display the first time it is needed. getImageDescriptor is the single loading path: it
 * checks the registry, then resolves the key's URL and caches a descriptor for it. getImage calls
 * it on a miss and then reads the registry again, so keys that resolve to nothing get null from
 * getImage but the uncached generic palette descriptor from getImageDescriptor.
 */
package org.mule.tooling.icons;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.images.StudioImages;
import org.mule.tooling.utils.LazyValue;

/**
 * Keeps image URLs registered by key and lazily loads them into an {@link ImageRegistry}, falling back to the generic
 * palette icon when an image cannot be found.
 */
public class ImagesManager {

  /**
   * Deferred so that no Display is touched until an image or descriptor is first requested; every
   * access goes through getOrCompute.
   */
  private LazyValue<ImageRegistry> registry = new LazyValue<>(() -> new ImageRegistry(Display.getDefault()));
  /**
   * A later register call replaces a key's URL, but once a key is cached in the registry that
   * cached entry is served first.
   */
  private Map<String, URL> registeredImages = new HashMap<>();
  private static final String SMALL_UNKNOWN_IMAGE_ID = "org.mule.tooling.unknown.small";
  private static final String LARGE_UNKNOWN_IMAGE_ID = "org.mule.tooling.unknown.large";
  private static final String COMMENT_IMAGE_ID = "org.mule.tooling.comment";
  private static final String SMALL_COMMENT_IMAGE_ID = "org.mule.tooling.comment.small";
  private static final String COMMENT_CONTAINER_IMAGE_ID = "org.mule.tooling.comment.container";

  /**
   * The instance is built when getInstance first touches this holder class, and class
   * initialization runs only once.
   */
  private static class ImagesManagerHolder {
    private static final ImagesManager INSTANCE = new ImagesManager();
  }

  public static ImagesManager getInstance() {
    return ImagesManagerHolder.INSTANCE;
  }

  private ImagesManager() {
    // A malformed URL stops the remaining puts, so later built-in keys stay unregistered and fall
    // back to the generic descriptor.
    try {
      registeredImages.put(SMALL_UNKNOWN_IMAGE_ID, new URL("platform:/plugin/org.mule.tooling.images/" +
          "images/palette/generic.png"));
      registeredImages.put(LARGE_UNKNOWN_IMAGE_ID, new URL("platform:/plugin/org.mule.tooling.images/" +
          "images/canvas/generic.png"));
      registeredImages.put(COMMENT_IMAGE_ID, new URL("platform:/plugin/org.mule.tooling.images/" +
          "images/canvas/comment.png"));
      registeredImages.put(SMALL_COMMENT_IMAGE_ID, new URL("platform:/plugin/org.mule.tooling.images/" +
          "images/palette/comment.png"));
      registeredImages.put(COMMENT_CONTAINER_IMAGE_ID, new URL("platform:/plugin/org.mule.tooling.images/" +
          "images/canvas/comment-container.png"));
    } catch (MalformedURLException e) {
      // DO NOTHING
    }
  }

  public ImageDescriptor getImageDescriptor(String key) {

    ImageDescriptor descriptor = registry.getOrCompute().getDescriptor(key);

    if (descriptor != null) {
      return descriptor;
    }

    URL imageURL = registeredImages.get(key);
    // This default is returned when the URL is absent, when FileLocator misses a non-file URL, or
    // when a file URL's target is missing; it is never put in the registry.
    descriptor = StudioImages.PALETTE_GENERIC;

    if (imageURL != null) {

      // FileLocator resolves platform URLs such as the built-in ones; a URL it cannot find gets a
      // second attempt only if its protocol is file.
      if (FileLocator.find(imageURL) != null) {
        descriptor = ImageDescriptor.createFromURL(imageURL);
        registry.getOrCompute().put(key, descriptor);
      } else {
        String protocol = imageURL.getProtocol();
        if (protocol.equals("file")) {
          descriptor = getOrCreateFromFile(key, imageURL, descriptor);
        }
      }
    }

    return descriptor;
  }

  /**
   * Caches and returns a descriptor only when the file URL's target exists; a missing file or a
   * URL that cannot convert to a URI yields defaultImage uncached.
   */
  private ImageDescriptor getOrCreateFromFile(String key, URL imageURL, ImageDescriptor defaultImage) {

    try {
      File iconFile = new File(imageURL.toURI());
      if (iconFile.exists()) {
        ImageDescriptor descriptor = ImageDescriptor.createFromURL(imageURL);
        registry.getOrCompute().put(key, descriptor);
        return descriptor;
      } else {
        return defaultImage;
      }
    } catch (URISyntaxException e) {
      return defaultImage;
    }
  }

  public Image getImage(String key) {

    Image image = registry.getOrCompute().get(key);

    if (image == null) {
      // Called for its side effect: on success it puts the descriptor in the registry, so the
      // second get can create the image.
      getImageDescriptor(key);
      image = registry.getOrCompute().get(key);
    }
    return image;
  }

  public void register(String key, URL imageDescriptor) {
    registeredImages.put(key, imageDescriptor);
  }

  public ImageDescriptor getCanvasUnknownDescriptor() {
    return getImageDescriptor(LARGE_UNKNOWN_IMAGE_ID);
  }

  public ImageDescriptor getPaletteUnknownDescriptor() {
    return getImageDescriptor(SMALL_UNKNOWN_IMAGE_ID);
  }

  public Image getCanvasUnknown() {
    return getImage(LARGE_UNKNOWN_IMAGE_ID);
  }

  public Image getPaletteUnknown() {
    return getImage(SMALL_UNKNOWN_IMAGE_ID);
  }

  public Image getCanvasComment() {
    return getImage(COMMENT_IMAGE_ID);
  }

  public Image getPaletteComment() {
    return getImage(SMALL_COMMENT_IMAGE_ID);
  }

  public Image getCanvasCommentContainer() {
    return getImage(COMMENT_CONTAINER_IMAGE_ID);
  }
}
