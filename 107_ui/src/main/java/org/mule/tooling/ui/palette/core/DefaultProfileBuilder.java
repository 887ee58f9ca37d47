/*
 * Builds the default palette profiles for a server from three extension lists: profile
 * definitions, preset definitions and the known editors. For each profile whose matcher accepts
 * the server, it makes one preset per editor. It uses the preset id the profile names for that
 * editor or, if the profile names none, the highest-priority preset declared for the editor. The
 * id-to-preset map is filled once in the constructor, so presets added to the list later are not
 * seen.
 */
package org.mule.tooling.ui.palette.core;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.ui.editors.EditorsExtension;

public class DefaultProfileBuilder {

    private List<DefaultProfileExtension> defaultProfileExtensions;

    private List<EditorsExtension> editorExtensions;

    private Map<String, DefaultPresetExtension> idToDefaultPresetExtensions;

    public DefaultProfileBuilder(final List<DefaultProfileExtension> profileExtensions,
                                 final List<DefaultPresetExtension> defaultPresets,
                                 final List<EditorsExtension> editorExtensions) {
        this.defaultProfileExtensions = profileExtensions;
        this.idToDefaultPresetExtensions = init(defaultPresets);
        this.editorExtensions = editorExtensions;
    }

    /**
     * Keyed by preset id; if two presets share an id, the one later in the list replaces the
     * earlier one.
     */
    private Map<String, DefaultPresetExtension> init(final List<DefaultPresetExtension> defaultPresets) {
        Map<String, DefaultPresetExtension> idToPresets = new HashMap<>();
        for (DefaultPresetExtension extension : defaultPresets) {
            idToPresets.put(extension.getPresetId(), extension);
        }
        return idToPresets;
    }

    /**
     * Profiles come out in extension order; a server that no profile matches gives an empty list.
     */
    public List<PaletteProfile> buildDefaultProfiles(final IServerDefinition serverDefinition) {
        List<PaletteProfile> profiles = new ArrayList<>();
        for (DefaultProfileExtension defaultProfileExtension : defaultProfileExtensions) {
            if (defaultProfileExtension.matches(serverDefinition)) {
                profiles.add(buildDefaultProfile(defaultProfileExtension, serverDefinition));
            }
        }
        return profiles;
    }

    /**
     * Every editor must get a preset. An editor with no resolvable preset, or a preset whose
     * matcher rejects the server, aborts the whole build with IllegalArgumentException.
     */
    private PaletteProfile buildDefaultProfile(final DefaultProfileExtension defaultProfileExtension,
                                               final IServerDefinition serverDefinition) {
        Map<String, PalettePreset> presets = new HashMap<>();
        for (EditorsExtension editorExtension : editorExtensions) {
            String editorId = editorExtension.getEditorId();
            DefaultPresetExtension presetExtension = findPresetExtensionForProfile(defaultProfileExtension,
                                                                                   editorId);
            presets.put(editorId, presetExtension.build(serverDefinition));
        }
        // The profile records the server version string returned by getVersionWithEESign along
        // with the editor-to-preset map.
        return PaletteProfile.createDefault(defaultProfileExtension.getProfileId(),
                                            defaultProfileExtension.getName(),
                                            serverDefinition.getVersionWithEESign(),
                                            presets);
    }

    /**
     * A preset id named by the profile always wins and must exist in the map; the editor-id
     * fallback applies only when the profile names nothing for this editor.
     */
    private DefaultPresetExtension findPresetExtensionForProfile(final DefaultProfileExtension defaultProfileExtension,
                                                                 final String editorId) {
        Optional<String> maybePresetId = defaultProfileExtension.findPresetIdForEditor(editorId);
        DefaultPresetExtension presetExtension;
        if (maybePresetId.isPresent()) {
            presetExtension = getPresetById(maybePresetId.get());
        } else {
            presetExtension = getPresetForEditorId(editorId);
            if (presetExtension == null) {
                throw new IllegalArgumentException("No default preset for editor id: " + editorId);
            }
        }
        return presetExtension;
    }

    private DefaultPresetExtension getPresetForEditorId(final String editorId) {
        Collection<DefaultPresetExtension> presetExtensions = idToDefaultPresetExtensions.values();
        DefaultPresetExtension[] matchingPresetExtensions = FluentIterable.from(presetExtensions).filter(byMatchingEditorId(editorId))
            .toArray(DefaultPresetExtension.class);
        // Sorts by descending priority. For priorities 5 and 10, compare(5, 10) returns 10 - 5 =
        // 5, which is positive, so 10 is placed first.
        Arrays.sort(matchingPresetExtensions, byPriority());
        // Returns null when no preset declares this editor id, and the caller turns that into an
        // exception.
        return matchingPresetExtensions.length > 0 ? matchingPresetExtensions[0] : null;
    }

    private Comparator<? super DefaultPresetExtension> byPriority() {
        return new Comparator<DefaultPresetExtension>() {

            @Override
            public int compare(DefaultPresetExtension o1, DefaultPresetExtension o2) {
                return o2.getPriority() - o1.getPriority();
            }
        };

    }

    private Predicate<? super DefaultPresetExtension> byMatchingEditorId(final String editorId) {
        return new Predicate<DefaultPresetExtension>() {

            @Override
            public boolean apply(DefaultPresetExtension element) {
                return element.getEditorId().equals(editorId);
            }
        };
    }

    /**
     * An unknown id fails at once with IllegalArgumentException instead of returning null.
     */
    private DefaultPresetExtension getPresetById(final String presetId) {
        if (idToDefaultPresetExtensions.containsKey(presetId)) {
            return idToDefaultPresetExtensions.get(presetId);
        } else {
            throw new IllegalArgumentException("Preset ID " + presetId + " not found");
        }
    }

}
