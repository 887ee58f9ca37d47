/*
 * Contract for an extension that takes a Maven command line and returns the rewritten one.
 */
package org.mule.tooling.maven.runner;

import org.mule.tooling.maven.cmdline.MavenCommandLine;

public interface MavenCommandLineRunnerDefinition {

  MavenCommandLine buildCommand(MavenCommandLine commandLine);

}
