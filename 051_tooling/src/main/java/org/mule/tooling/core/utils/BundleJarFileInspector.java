package org.mule.tooling.core.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.mule.tooling.osgi.services.maven.MavenJarFileInspector;

/**
 * Reads the coordinates of a jar that has no Maven metadata from its OSGi manifest: the symbolic name (without
 * its directives) stands for group and artifact, the bundle version for the version. A jar without a manifest
 * gives its file name (without ".jar") and no version. It never has a pom.
 */
public class BundleJarFileInspector implements MavenJarFileInspector {

  private final String symbolicName;
  private final String version;

  public BundleJarFileInspector(JarFile jarFile) {
    Attributes attributes = mainAttributes(jarFile);
    String name = attributes != null ? attributes.getValue("Bundle-SymbolicName") : null;
    if (name == null) {
      name = new File(jarFile.getName()).getName().replaceFirst("\\.jar$", "");
    }
    int directives = name.indexOf(';');
    this.symbolicName = (directives >= 0 ? name.substring(0, directives) : name).trim();
    this.version = attributes != null ? attributes.getValue("Bundle-Version") : null;
  }

  private static Attributes mainAttributes(JarFile jarFile) {
    try {
      Manifest manifest = jarFile.getManifest();
      return manifest != null ? manifest.getMainAttributes() : null;
    } catch (IOException e) {
      return null;
    }
  }

  @Override
  public String getGroupId() {
    return symbolicName;
  }

  @Override
  public String getArtifactId() {
    return symbolicName;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public boolean hasPomFile() {
    return false;
  }

  @Override
  public InputStream getPomFile() {
    return null;
  }
}
