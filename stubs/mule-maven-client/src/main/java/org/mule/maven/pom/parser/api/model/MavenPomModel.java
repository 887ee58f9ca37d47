// Stand-in for outside code: org.mule.maven.pom.parser.api.model.MavenPomModel, with the members its callers use.
package org.mule.maven.pom.parser.api.model;

/** What a project's pom declares. */
public interface MavenPomModel {

  String getPackaging();
}
