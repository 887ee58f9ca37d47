// Stand-in for outside code: org.mule.maven.pom.parser.api.MavenPomParserProvider, with the members its callers use.
package org.mule.maven.pom.parser.api;

public class MavenPomParserProvider {
}
