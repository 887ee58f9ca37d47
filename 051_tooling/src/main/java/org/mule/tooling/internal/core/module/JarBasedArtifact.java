package org.mule.tooling.internal.core.module;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.module.Artifact;

/**
 * A module artifact that is a jar (an extension in the local Maven repository): its entries as jar: URLs, its
 * classes loaded from the jar.
 */
public class JarBasedArtifact implements Artifact {

  private final String id;
  private final String version;
  private final File jar;

  public JarBasedArtifact(String id, String version, File jar) {
    this.id = id;
    this.version = version;
    this.jar = jar;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public URL getResource(IPath path) throws IOException {
    return getResource(path.toString());
  }

  /**
   * The entry of the jar at the path; null when the jar has no such entry.
   */
  @Override
  public URL getResource(String path) throws MalformedURLException, IOException {
    String entry = path.startsWith("/") ? path.substring(1) : path;
    try (ZipFile zip = new ZipFile(jar)) {
      if (zip.getEntry(entry) == null) {
        return null;
      }
    }
    return new URL("jar:" + jar.toURI().toURL() + "!/" + entry);
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public File getRoot() {
    return jar;
  }

  @Override
  public File getOriginalFile() {
    return jar;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T newInstance(String className) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
    try {
      URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
      return (T) loader.loadClass(className).getDeclaredConstructor().newInstance();
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
      throw e;
    } catch (ReflectiveOperationException | MalformedURLException e) {
      InstantiationException wrapped = new InstantiationException("Cannot create " + className);
      wrapped.initCause(e);
      throw wrapped;
    }
  }
}
