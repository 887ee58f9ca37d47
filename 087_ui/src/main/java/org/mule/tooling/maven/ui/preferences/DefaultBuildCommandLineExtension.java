/*
 * Describes one contribution to the default build command line extension point; the reader fills
 * the annotated commandLineExtension attribute of each contribution. getExtensions returns every
 * contribution read. The list is read once, when getExtensions first touches the nested holder
 * class, and is reused after that.
 */
package org.mule.tooling.maven.ui.preferences;

import java.util.List;

import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

@ExtensionPoint(extensionPointId = "org.mule.tooling.maven.ui.defaultbuildcommandline")
public class DefaultBuildCommandLineExtension {

    @ExtensionAttribute
    private String commandLineExtension;

    private static class Singleton {

        private static final List<DefaultBuildCommandLineExtension> extensions =
            IExtensionPointReader.create(DefaultBuildCommandLineExtension.class).readAll();
    }


    public static List<DefaultBuildCommandLineExtension> getExtensions() {
        return Singleton.extensions;
    }

    public String getCommandLineExtension() {
        return commandLineExtension;
    }

    public void setCommandLineExtension(String commandLineExtension) {
        this.commandLineExtension = commandLineExtension;
    }
}
