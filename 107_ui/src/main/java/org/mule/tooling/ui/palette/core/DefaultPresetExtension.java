/*
 * Describes one palette preset contributed through the presets extension point and builds a
 * PalettePreset from it for a given server. The nested holder class reads every contribution once,
 * lazily, the first time the list is requested. build() checks the server against the target
 * matcher and then asks the contents provider for the category-to-nodes map.
 */
package org.mule.tooling.ui.palette.core;

import java.util.List;

import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.ServerMatcher;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

@ExtensionPoint(extensionPointId = "org.mule.tooling.ui.palette.presets")
public class DefaultPresetExtension {

    /**
     * Holder idiom: the JVM initialises this class, and so reads the extension point, only on the
     * first call to getDefaultPresetExtensions.
     */
    private static class Singleton {

        private static final List<DefaultPresetExtension> defaultPresetsExtensions = IExtensionPointReader.create(DefaultPresetExtension.class)
            .readAll();

    }

    public static List<DefaultPresetExtension> getDefaultPresetExtensions() {
        return Singleton.defaultPresetsExtensions;
    }


    @ExtensionAttribute
    private String presetId;

    @ExtensionAttribute
    private String editorId;

    @ExtensionAttribute
    private ServerMatcher targetServers;

    /**
     * When several presets share an editor id and no profile names one, DefaultProfileBuilder
     * takes the one with the highest priority.
     */
    @ExtensionAttribute
    private int priority;

    @ExtensionAttribute
    private PalettePresetContentsProvider contentsProvider;

    public void setPresetId(final String presetId) {
        this.presetId = presetId;
    }

    public String getPresetId() {
        return presetId;
    }

    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }

    public String getEditorId() {
        return editorId;
    }

    public void setTargetServers(final ServerMatcher targetServers) {
        this.targetServers = targetServers;
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setContentsProvider(final PalettePresetContentsProvider contentsProvider) {
        this.contentsProvider = contentsProvider;
    }

    /**
     * Throws IllegalArgumentException for a server that targetServers rejects, so callers must
     * pick presets that match the server.
     */
    public PalettePreset build(final IServerDefinition serverDefinition) {
        if (!targetServers.matches(serverDefinition)) {
            throw new IllegalArgumentException("Preset " + this + " doesn't match server " + serverDefinition);
        }
        return new PalettePreset(contentsProvider.getContents(serverDefinition));
    }

    @Override
    public String toString() {
        return "PalettePresetExtension [presetId=" + presetId + ", targetServers=" + targetServers + "]";
    }

}
