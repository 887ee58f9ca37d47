// Stand-in for outside code: org.mule.maven.pom.parser.api.MavenPomParserProvider, with the members its callers use.
package org.mule.maven.pom.parser.api;

import java.nio.file.Path;

/** Gives the parsers of the pom of a Maven project (a folder holding its pom.xml, or an expanded artifact). */
public class MavenPomParserProvider {

  public static MavenPomParserProvider discoverProvider() {
    return new MavenPomParserProvider();
  }

  public MavenPomParser createMavenPomParserClient(Path projectPath) {
    return new MavenPomParser(projectPath);
  }
}
