// Stand-in for outside code: org.mule.maven.pom.parser.api.model.MavenPomModel, with the members its callers use.
package org.mule.maven.pom.parser.api.model;

public interface MavenPomModel {
}
