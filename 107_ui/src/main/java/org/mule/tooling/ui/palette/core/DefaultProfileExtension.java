/*
 * Describes a default palette profile contributed through the defaultprofiles extension point: its
 * id, display name, target servers, and child defaultPreset elements that pin a preset id to an
 * editor id. The holder class reads every contribution once, lazily. DefaultProfileBuilder calls
 * matches() to choose the profiles for a server and findPresetIdForEditor() to resolve each
 * editor's preset.
 */
package org.mule.tooling.ui.palette.core;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.List;

import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.ServerMatcher;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionChildElement;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

@ExtensionPoint(extensionPointId = "org.mule.tooling.ui.palette.defaultprofiles")
public class DefaultProfileExtension {

    /**
     * Holder idiom: the extension point is read only on the first call to
     * getDefaultProfileExtensions.
     */
    private static class Singleton {

        private static final List<DefaultProfileExtension> defaultProfileExtensions = IExtensionPointReader.create(DefaultProfileExtension.class)
            .readAll();

    }

    public static List<DefaultProfileExtension> getDefaultProfileExtensions() {
        return Singleton.defaultProfileExtensions;
    }

    @ExtensionAttribute
    private String profileId;

    @ExtensionAttribute
    private String name;

    @ExtensionAttribute
    private ServerMatcher targetServers;

    /**
     * Each defaultPreset child element becomes a DefaultPresetEntity. These pairs need not cover
     * every editor, because the builder falls back to presets chosen by priority.
     */
    @ExtensionChildElement(childElementsName = "defaultPreset",
                           elementType = DefaultPresetEntity.class)
    private List<DefaultPresetEntity> defaultPresets;

    public String getProfileId() {
        return profileId;
    }

    public String getName() {
        return name;
    }

    public ServerMatcher getTargetServers() {
        return targetServers;
    }

    public List<DefaultPresetEntity> getDefaultPresets() {
        return defaultPresets;
    }

    public void setProfileId(final String profileId) {
        this.profileId = profileId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setTargetServers(final ServerMatcher targetServers) {
        this.targetServers = targetServers;
    }

    public void setDefaultPresets(final List<DefaultPresetEntity> defaultPresets) {
        this.defaultPresets = defaultPresets;
    }

    /**
     * Delegates entirely to the target server matcher, which DefaultProfileBuilder uses to filter
     * profiles for a server.
     */
    public boolean matches(final IServerDefinition serverDefinition) {
        return targetServers.matches(serverDefinition);
    }

    /**
     * One pairing of an editor id with a preset id, read from a defaultPreset child element.
     */
    public static class DefaultPresetEntity {

        @ExtensionAttribute
        private String editorId;

        @ExtensionAttribute
        private String presetId;

        public String getEditorId() {
            return editorId;
        }

        public void setEditorId(final String editorId) {
            this.editorId = editorId;
        }

        public String getPresetId() {
            return presetId;
        }

        public void setPresetId(final String presetId) {
            this.presetId = presetId;
        }

    }

    /**
     * Returns the preset id of the first entry whose editor id equals the given one, or absent if
     * there is none. With entries (flow, p1) and (flow, p2), asking for flow yields p1.
     */
    public Optional<String> findPresetIdForEditor(final String editorId) {
        Optional<DefaultPresetEntity> tryFind = Iterables.tryFind(defaultPresets, new Predicate<DefaultPresetEntity>() {

            @Override
            public boolean apply(DefaultPresetEntity defaultPresentEntity) {
                return defaultPresentEntity.getEditorId().equals(editorId);
            }
        });
        // transform maps a present entity to its preset id and leaves an absent result absent.
        return tryFind.transform(new Function<DefaultProfileExtension.DefaultPresetEntity, String>() {

            @Override
            public String apply(DefaultPresetEntity defaultPresetEntity) {
                return defaultPresetEntity.getPresetId();
            }
        });
    }

}
