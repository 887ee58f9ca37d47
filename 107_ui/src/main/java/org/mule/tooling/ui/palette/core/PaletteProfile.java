/*
 * Holds one palette preset per editor id for a profile bound to a runtime version string, with the
 * exposed fields marked for Gson. The constructor makes a user profile with an empty preset map,
 * while createDefault makes a default profile around a supplied map. getPreset returns a default
 * profile's stored preset as is. For any other profile it wraps the stored preset in a
 * FilteringPalettePreset, checked against an all-elements preset for the server definition whose
 * version matches projectVersionWithEeSign. copy always yields a non-default profile; when copying
 * a default profile, its presets are first turned into concrete filtered element lists.
 */
package org.mule.tooling.ui.palette.core;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.runtime.server.IServerDefinition;

/**
 * Represents a palette profile containing different presets, one for each opened editor
 * 
 */
public class PaletteProfile {

  @Expose
  private String                    id;
  @Expose
  private String                    name;
  @Expose
  private String                    projectVersionWithEeSign;
  @Expose
  private Map<String, PalettePreset> presets;
  private boolean                   _default = false;

  /**
   * The id and the name both start as the given name, and presets start as an empty mutable map.
   */
  public PaletteProfile(String name) {
    this.id = name;
    this.name = name;
    this._default = false;
    this.presets = new HashMap<String, PalettePreset>();
  }

  /**
   * The constructor sets the id from the name, and setId then replaces it, so only here can id and
   * name differ at creation. The supplied map is stored by reference, not copied.
   */
  public static PaletteProfile createDefault(String id, String name, String projectVersionWithEeSign,
                                             Map<String, PalettePreset> presets) {
    PaletteProfile paletteProfile = new PaletteProfile(name);
    paletteProfile.setId(id);
    paletteProfile.setProjectVersion(projectVersionWithEeSign);
    paletteProfile.setPresets(presets);
    paletteProfile.setDefault(true);
    return paletteProfile;
  }

  private void setPresets(Map<String, PalettePreset> presets) {
    this.presets = presets;
  }

  public String getName() {
    return name;
  }

  /**
   * This also resets id to the new name, which overwrites any id given earlier through setId.
   */
  public void setName(String name) {
    this.id = name;
    this.name = name;
  }

  public String getProjectVersion() {
    return projectVersionWithEeSign;
  }

  public void setProjectVersion(String projectVersion) {
    this.projectVersionWithEeSign = projectVersion;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public boolean isDefault() {
    return this._default;
  }

  public void setDefault(boolean _default) {
    this._default = _default;
  }

  /**
   * An existing preset for the same editor id is replaced.
   */
  public void setPreset(String editorId, PalettePreset newPreset) {
    presets.put(editorId, newPreset);
  }

  /**
   * For a non-default profile, each call builds a new all-elements preset and looks up the server
   * definition again.
   */
  public IPalettePreset getPreset(String editorId) {
    PalettePreset palettePreset = presets.get(editorId);
    return isDefault() ? palettePreset
        : new FilteringPalettePreset(palettePreset, PalettePreset.createAllElementsPreset(getServerDefinition()));
  }

  /**
   * Iterables.find returns the first definition whose version matches and throws
   * NoSuchElementException when none does. A non-default getPreset or copy then fails.
   */
  private IServerDefinition getServerDefinition() {
    final List<IServerDefinition> serverDefinitions = MuleCorePlugin.getServerManager().getServerDefinitions();
    return Iterables.find(serverDefinitions, new Predicate<IServerDefinition>() {

      @Override
      public boolean apply(IServerDefinition definition) {
        return definition.getVersionWithEESign().equals(projectVersionWithEeSign);
      }
    });
  }

  /**
   * hashCode and equals use the same five fields, including the whole presets map. Calling
   * setPreset therefore changes the hash of a profile already held in a hash-based collection.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    result = prime * result + (_default ? 1231 : 1237);
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + ((presets == null) ? 0 : presets.hashCode());
    result = prime * result + ((projectVersionWithEeSign == null) ? 0 : projectVersionWithEeSign.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    PaletteProfile other = (PaletteProfile) obj;
    if (_default != other._default)
      return false;
    if (id == null) {
      if (other.id != null)
        return false;
    } else if (!id.equals(other.id))
      return false;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;
    if (presets == null) {
      if (other.presets != null)
        return false;
    } else if (!presets.equals(other.presets))
      return false;
    if (projectVersionWithEeSign == null) {
      if (other.projectVersionWithEeSign != null)
        return false;
    } else if (!projectVersionWithEeSign.equals(other.projectVersionWithEeSign))
      return false;
    return true;
  }

  /**
   * Both id and name take newProfileName, the runtime version is kept, and the result is never
   * default whatever the source was.
   */
  public PaletteProfile copy(String newProfileName) {
    PaletteProfile copy = new PaletteProfile(newProfileName);
    copy.setDefault(false);
    copy.setProjectVersion(getProjectVersion());
    copy.setPresets(createPresetsForCopy());
    return copy;
  }

  /**
   * A default source's presets are passed through the same filter getPreset would use and stored
   * as plain PalettePresets. transformEntries returns a lazy view, and copying it into a HashMap
   * evaluates each entry exactly once. A non-default source gets a new map that shares the same
   * preset objects.
   */
  private Map<String, PalettePreset> createPresetsForCopy() {
    final Map<String, PalettePreset> copyPresets;
    if (isDefault()) {
      final PalettePreset allElementsPreset = PalettePreset.createAllElementsPreset(getServerDefinition());
      copyPresets = new HashMap<String, PalettePreset>(Maps.<String, PalettePreset, PalettePreset> transformEntries(presets,
                                                                                                                    new Maps.EntryTransformer<String, PalettePreset, PalettePreset>() {

                                                                                                                      @Override
                                                                                                                      public PalettePreset transformEntry(String editorId,
                                                                                                                                                          PalettePreset preset) {
                                                                                                                        // getServerDefinition runs again for every entry, on
                                                                                                                        // top of the call that built allElementsPreset.
                                                                                                                        return new PalettePreset(new FilteringPalettePreset(preset,
                                                                                                                                                                            allElementsPreset).getElements(getServerDefinition()));
                                                                                                                      }

                                                                                                                    }));
    } else {
      copyPresets = new HashMap<String, PalettePreset>(presets);
    }
    return copyPresets;
  }

}
