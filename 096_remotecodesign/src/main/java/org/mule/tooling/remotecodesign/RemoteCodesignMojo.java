/*
 * Maven goal that signs one file remotely. It reads the service URI and the input and output files
 * from the plugin configuration. When the URI or the input is missing it logs a warning and does
 * nothing, and when no output is given it derives a name. It then runs RemoteCodesign with
 * progress sent to the build log.
 */
package org.mule.tooling.remotecodesign;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

@Mojo(name = "remote-codesign")
public class RemoteCodesignMojo extends AbstractMojo {
    @Parameter
    private URI codesignServiceUri;

    @Parameter
    private File input;

    @Parameter
    private File output;

    public void execute() throws MojoExecutionException, MojoFailureException {
        if (codesignServiceUri == null) {
            getLog().warn("Remote codesign: codesignServiceUri is not set, remote codesign will be ignored");
            return;
        }
        if (input == null) {
            getLog().warn("Remote codesign: input file is not set, remote codesign will be ignored");
            return;
        }
        if (output == null) {
            // When the name ends in a dot and three characters, "-signed" is inserted before the
            // dot, so app.exe becomes app-signed.exe; other names are left as they are.
            output = new File(input.getParent(), input.getName().replaceAll("\\.(.{3})$", "-signed.$1"));
            getLog().info("Remote codesign: Output file name not specified, using " + output);
        }

        try {
            new RemoteCodesign(input.toPath(), output.toPath(), codesignServiceUri, new MavenRemoteCodesignProgressListener(getLog()))
                    .execute();
        } catch (IOException exception) {
            // Wrapping the IOException in a MojoExecutionException fails the build and keeps the
            // original cause.
            throw new MojoExecutionException(exception.getMessage(), exception);
        }
    }
}
