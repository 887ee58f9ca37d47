/*
 * Gives a jar's Maven group, artifact and version, and tells whether it holds a POM file and
 * streams it.
 */
package org.mule.tooling.osgi.services.maven;

import java.io.InputStream;

public interface MavenJarFileInspector {

  public String getGroupId();

  public String getArtifactId();

  public String getVersion();

  public boolean hasPomFile();

  public InputStream getPomFile();
}
