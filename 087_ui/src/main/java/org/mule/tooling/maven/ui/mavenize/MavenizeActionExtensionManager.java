/*
 * Collects the MavenizeAction supplied by each MavenizeActionExtension that the extension point
 * reader finds into a list, built once per instance in the constructor. The shared instance lives
 * in a nested holder class, so Java creates it only on the first getInstance call. The constructor
 * stays public, and each direct construction reads the extensions again.
 */
package org.mule.tooling.maven.ui.mavenize;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class MavenizeActionExtensionManager {

    private List<MavenizeAction> actions;

    private static class Singleton {
        private static final MavenizeActionExtensionManager instance = new MavenizeActionExtensionManager();
    }

    public static MavenizeActionExtensionManager getInstance() {
        return Singleton.instance;
    }

    public MavenizeActionExtensionManager() {
        initialize();
    }

    private void initialize() {
            IExtensionPointReader<MavenizeActionExtension> reader = IExtensionPointReader.create(MavenizeActionExtension.class);
            List<MavenizeActionExtension> extensions = reader.readAll();
             actions = new ArrayList<>(extensions.size());
            for (MavenizeActionExtension mavenizeActionExtension : extensions) {
                actions.add(mavenizeActionExtension.getMavenizeAction());
            }
    }

    /**
     * Returns the internal list itself, not a copy, so any change a caller makes is seen by later
     * callers.
     */
    public List<MavenizeAction> getMavenizeActions() {
        return actions;
    }
}
