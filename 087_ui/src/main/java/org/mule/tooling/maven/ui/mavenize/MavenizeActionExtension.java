package org.mule.tooling.maven.ui.mavenize;

import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;

/**
 * Extension point implementation definition for
 * <code>org.mule.tooling.maven.ui.mavenize.MavenizeAction</code> extensions.
 */
@ExtensionPoint(extensionPointId = "org.mule.tooling.maven.ui.mavenizeactions")
public class MavenizeActionExtension {

    /**
     * Filled through the setter by the extension point reader from the declared extension;
     * MavenizeActionExtensionManager reads it back through getMavenizeAction.
     */
    @ExtensionAttribute
    private MavenizeAction mavenizeAction;

    /**
     * Sets the mavenize action implementation.
     * 
     * @param mavenizeAction
     *            the mavenizeAction to set
     */
    public void setMavenizeAction(MavenizeAction mavenizeAction) {
        this.mavenizeAction = mavenizeAction;
    }

    /**
     * Gets the mavenize action implementation.
     * 
     * @return the mavenizeAction
     */
    public MavenizeAction getMavenizeAction() {
        return this.mavenizeAction;
    }
}
