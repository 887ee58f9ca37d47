/*
 * Resolves icon paths to URLs, image descriptors and images. ImageUtils is tried first, and paths
 * starting with connector: fall back to a file that sits next to a connector jar in the editors
 * cache. getDescriptor registers a found icon with the shared ImagesManager under its path, and
 * getImage relies on that registration before it asks the manager for the image.
 */
package org.mule.tooling.core;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.core.m2.MavenResourceUtils;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.tooling.ToolingCachePathUtils;
import org.mule.tooling.icons.ImageUtils;
import org.mule.tooling.icons.ImagesManager;

public class IconsLocator {

  private static final String CONNECTOR_PREFIX = "connector:";

  public static URL getImageURL(String iconPath) {
    URL imageURLFrom = ImageUtils.getImageURLFrom(iconPath);
    // The connector fallback runs only when ImageUtils finds nothing; for a null or non-connector
    // path, ImageUtils' result is returned as is, possibly null.
    if (imageURLFrom == null && iconPath != null && iconPath.startsWith(CONNECTOR_PREFIX)) {
      Path imagePath = resolvePath(iconPath);
      try {
        // The URL is built without checking that the file exists, unlike getDescriptor.
        imageURLFrom = imagePath.toUri().toURL();
      } catch (MalformedURLException ignored) {
      }
    }
    return imageURLFrom;
  }

  private static Path resolvePath(String iconPath) {
    // Expected shape is connector:/group:artifact:version/file. Example:
    // connector:/com.example:my-conn:1.0.0/icon.png gives the coordinates com.example, my-conn and
    // 1.0.0 and the file icon.png, which is resolved beside the jar's repository location under
    // the editors cache.
    String[] parts = iconPath.replace("connector:/", "").split("/");
    String[] gav = parts[0].split(":");
    String repositoryPath = MavenResourceUtils.getRepositoryPath(PojoMavenDependencyBuilder.newInstance()
                                                                                            .withGroupId(gav[0])
                                                                                            .withArtifactId(gav[1])
                                                                                            .withVersion(gav[2])
                                                                                            .build(),
                                                                 File.separator);
    Path jarLocation = ToolingCachePathUtils.getEditorsCachePath().toFile().toPath().resolve(repositoryPath);
    Path imagePath = jarLocation.getParent().resolve(parts[1]);
    return imagePath;
  }

  public static ImageDescriptor getDescriptor(String iconPath) {
    // Blank paths, including null, return null without touching the manager.
    if (StringUtils.isBlank(iconPath)) {
      return null;
    }
    if (ImageUtils.hasCustomStudioImage(iconPath)) {
      URL imageURLFrom = ImageUtils.getImageURLFrom(iconPath);
      ImagesManager.getInstance().register(iconPath, imageURLFrom);
    } else if (iconPath.startsWith(CONNECTOR_PREFIX)) {
      Path imagePath = resolvePath(iconPath);
      try {
        URL imageURL = imagePath.toUri().toURL();
        if (new File(imageURL.toURI()).exists()) {
          ImagesManager.getInstance().register(iconPath, imageURL);
        }
      } catch (MalformedURLException | URISyntaxException ignored) {
      }
    }

    // Paths not registered above still go to the manager, which may hold them from an earlier
    // registration.
    return ImagesManager.getInstance().getImageDescriptor(iconPath);
  }

  public static Image getImage(String iconPath) {
    // Called for its registration side effect, so the manager can supply the image for this path.
    getDescriptor(iconPath);
    return ImagesManager.getInstance().getImage(iconPath);
  }
}
