/*
 * Builds a Maven CliRequest from a parsed command line and a class world, pointing both the
 * working directory and the multi-module project directory at the same path.
 */
package org.apache.maven.cli;

import java.io.File;

import org.codehaus.plexus.classworlds.ClassWorld;
import org.mule.tooling.maven.cmdline.MavenCommandLine;

public class CliRequestFactory {

    public static CliRequest createRequest(MavenCommandLine commandLine, ClassWorld classWorld, String workingDirectory) {
        // The argument list is copied into a new array sized to the list, so later changes to the
        // list do not affect the request.
        String[] args = commandLine.getArgumentsList().toArray(new String[commandLine.getArgumentsList().size()]);
        CliRequest cliRequest = new CliRequest(args, classWorld);
        cliRequest.workingDirectory = workingDirectory;
        cliRequest.multiModuleProjectDirectory = new File(workingDirectory);
        return cliRequest;
    }

}
