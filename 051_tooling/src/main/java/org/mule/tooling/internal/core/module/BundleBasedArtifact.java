package org.mule.tooling.internal.core.module;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.module.Artifact;
import org.osgi.framework.Bundle;

/**
 * A module artifact that is an installed bundle: its symbolic name and version, its entries as resources, its
 * classes loaded by the bundle.
 */
public class BundleBasedArtifact implements Artifact {

  private final Bundle bundle;

  public BundleBasedArtifact(Bundle bundle) {
    this.bundle = bundle;
  }

  @Override
  public String getId() {
    return bundle.getSymbolicName();
  }

  @Override
  public URL getResource(IPath path) throws IOException {
    return getResource(path.toString());
  }

  /**
   * The entry of the bundle at the path, as a file: URL when the bundle lies unpacked; null when missing.
   */
  @Override
  public URL getResource(String path) throws IOException {
    URL entry = bundle.getEntry(path);
    return entry != null ? FileLocator.toFileURL(entry) : null;
  }

  @Override
  public String getVersion() {
    return bundle.getVersion().toString();
  }

  @Override
  public File getRoot() throws IOException {
    return FileLocator.getBundleFileLocation(bundle).orElseThrow(() -> new IOException("No location for bundle " + getId()));
  }

  @Override
  public File getOriginalFile() throws IOException {
    return getRoot();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T newInstance(String className) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
    try {
      return (T) bundle.loadClass(className).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      if (e instanceof InstantiationException) {
        throw (InstantiationException) e;
      }
      if (e instanceof IllegalAccessException) {
        throw (IllegalAccessException) e;
      }
      if (e instanceof ClassNotFoundException) {
        throw (ClassNotFoundException) e;
      }
      InstantiationException wrapped = new InstantiationException("Cannot create " + className);
      wrapped.initCause(e);
      throw wrapped;
    }
  }
}
