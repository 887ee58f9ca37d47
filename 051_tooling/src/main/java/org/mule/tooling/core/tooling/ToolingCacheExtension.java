/*
 * Copies a cached directory tree out of plugin bundles into a target folder on disk. Each
 * contribution to the tooling-cache extension point gives a bundle and a path inside it. The
 * contributions are read once, on the first call to getExtensions. installInto opens the bundle
 * file as a zip file system and walks the tree from that path. It recreates directories and copies
 * files under the target location. Any I/O failure is logged as a warning rather than thrown.
 */
package org.mule.tooling.core.tooling;

import jakarta.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;
import org.osgi.framework.Bundle;

@ExtensionPoint(extensionPointId = "org.mule.tooling.core.toolingCache")
public final class ToolingCacheExtension {

  /**
   * Holding the list in a nested class means the extension point is read when getExtensions is
   * first called. Class initialization makes that read happen once, even with concurrent callers.
   */
  private static class ToolingCacheExtensionsHolder {

    private static final List<ToolingCacheExtension> extensions =
        IExtensionPointReader.create(ToolingCacheExtension.class).readAll();

  }

  public static List<ToolingCacheExtension> getExtensions() {
    return ToolingCacheExtensionsHolder.extensions;
  }


  @Inject
  private Bundle bundle;

  @ExtensionAttribute
  private String path;

  public void setBundle(Bundle bundle) {
    this.bundle = bundle;
  }

  public Bundle getBundle() {
    return bundle;
  }

  public void setPath(String path) {
    // A leading slash makes fs.getPath resolve from the jar root, so "cache/repo" becomes
    // "/cache/repo".
    this.path = normalize(path);
  }

  private String normalize(String path) {
    if (!path.startsWith("/")) {
      return "/" + path;
    } else {
      return path;
    }
  }

  public void installInto(File targetLocation) {
    try {
      // Builds a jar: URI such as jar:file:/.../bundle.jar!/ so the zip file system provider can
      // open the bundle file.
      URI uri = URI.create("jar:" + FileLocator.getBundleFile(bundle).toURI() + "!" + "/");
      Files.createDirectories(targetLocation.toPath());
      try (FileSystem fs = FileSystems.newFileSystem(uri, Collections.emptyMap())) {
        Path rootPath = fs.getPath(path);
        Files.walkFileTree(rootPath, new SimpleFileVisitor<Path>() {

          @Override
          public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
            // The file is re-rooted under the target as a string, because the two paths belong to
            // different file systems; root /cache and file /cache/a/b.jar give <target>/a/b.jar.
            Path destFile = Paths.get(targetLocation.toString(), rootPath.relativize(file).toString());
            Files.copy(file, destFile, StandardCopyOption.REPLACE_EXISTING);
            return FileVisitResult.CONTINUE;
          }

          @Override
          public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
            Path dirToCreate = Paths.get(targetLocation.toString(), rootPath.relativize(dir).toString());
            if (!dirToCreate.toFile().exists()) {
              Files.createDirectory(dirToCreate);
            } else {
              // An existing direct child of the root skips its whole subtree. Existing deeper
              // directories are still walked, and their files are overwritten.
              if (dir.getParent().equals(rootPath)) {
                return FileVisitResult.SKIP_SUBTREE;
              }
            }
            return FileVisitResult.CONTINUE;
          }
        });

      }
    } catch (IOException e) {
      // Files copied before the failure stay in place, so the target can be left partly filled.
      MuleCorePlugin
          .logWarning("Unexpected error while copying tooling cache. This will not affect studio functionality but it may take longer to start the first time.",
                      e);
    }
  }
}
