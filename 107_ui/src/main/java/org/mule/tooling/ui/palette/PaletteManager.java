package org.mule.tooling.ui.palette;

import static java.lang.Boolean.FALSE;
import static java.util.Arrays.asList;
import static org.mule.tooling.ui.palette.PalettePlugin.PLUGIN_ID;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.ui.editors.EditorsExtension;
import org.mule.tooling.ui.palette.core.DefaultPresetExtension;
import org.mule.tooling.ui.palette.core.DefaultProfileBuilder;
import org.mule.tooling.ui.palette.core.DefaultProfileExtension;
import org.mule.tooling.ui.palette.core.PaletteProfile;
import org.mule.tooling.ui.palette.utils.PaletteFavoritesChangedEvent;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Single enum constant, so there is one manager per JVM; all state lives in the instance-scope
 * preferences of the palette plugin.
 */
public enum PaletteManager {
  INSTANCE;
  private static final String FAVORITES_PREFERENCE_ID = "favorites";
  public static final String DEPRECATED_SUFFIX = " (Deprecated)";

  private static final String SHOW_DEPRECATED_ELEMENTS = "showDeprecatedElements";
  /**
   * Per runtime version with EE sign: the user's profiles (JSON of their exposed fields) and the id of the current one.
   */
  private static final String USER_PROFILES = "userProfiles";
  private static final String CURRENT_PROFILE = "currentProfile";
  private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
  /**
   * Comma-separated ids used until favorites are first written; after that the stored string fully
   * replaces this list.
   */
  private static final String DEFAULT_FAVORITES = "http://www.garletia.org/schema/mule/core/logger,http://www.garletia.org/schema/mule/http/listener,http://www.garletia.org/schema/mule/http/request,http://www.garletia.org/schema/mule/ee/core/transform,http://www.garletia.org/schema/mule/core/set-payload,http://www.garletia.org/schema/mule/core/flow-ref,http://www.garletia.org/schema/mule/core/variable-transformer,http://www.garletia.org/schema/mule/file/directory-listener,http://www.garletia.org/schema/mule/core/choice,http://www.garletia.org/schema/mule/json/object-to-json-transformer";

  private IEclipsePreferences getPreferences() {
    return InstanceScope.INSTANCE.getNode(PLUGIN_ID);
  }

  /**
   * One key per server version, e.g. version "4.4.0" gives "showDeprecatedElements4.4.0".
   */
  private String getShowDeprecatedElementsKey(String version) {
    return SHOW_DEPRECATED_ELEMENTS + version;
  }

  public void saveShowDeprecatedElements(IServerDefinition serverDefinition, boolean showDeprecatedElements) {
    String versionWithEESign = serverDefinition.getVersion();
    try {
      IEclipsePreferences preferences = getPreferences();
      preferences.putBoolean(getShowDeprecatedElementsKey(versionWithEESign), showDeprecatedElements);
      // Flush persists the value to disk; on failure it is only logged, so the change may live
      // only in memory.
      preferences.flush();
    } catch (BackingStoreException e) {
      MuleCorePlugin.logError("Failed to save the show deprecated preference for the " + versionWithEESign + " version ", e);
    }
  }

  public boolean showsDeprecatedComponents(IServerDefinition serverDefinition) {
    String showDeprecatedElementsKey = getShowDeprecatedElementsKey(serverDefinition.getVersion());
    return this.showDeprecatedComponents(showDeprecatedElementsKey);
  }

  /**
   * The argument is used as the full preference key; an absent key reads as false.
   */
  public boolean showDeprecatedComponents(String version) {
    IEclipsePreferences preferences = getPreferences();
    return preferences.getBoolean(version, FALSE);
  }


  public static void addToFavorites(String id) {
    List<String> userFavorites =
        asList(InstanceScope.INSTANCE.getNode(PLUGIN_ID).get(FAVORITES_PREFERENCE_ID, DEFAULT_FAVORITES).split(","));

    // Only an id not already listed is appended, so the event fires only on a real change.
    if (!userFavorites.contains(id)) {
      String currentIds = InstanceScope.INSTANCE.getNode(PLUGIN_ID).get(FAVORITES_PREFERENCE_ID, DEFAULT_FAVORITES);
      InstanceScope.INSTANCE.getNode(PLUGIN_ID).put(FAVORITES_PREFERENCE_ID, currentIds + "," + id);

      MuleCorePlugin.getEventBus().fireEvent(new PaletteFavoritesChangedEvent());
    }
  }

  public static List<String> getFavorites() {

    // Arrays.asList is fixed-size, so callers get a copy they can modify.
    List<String> favorites = new ArrayList<>();

    List<String> userFavorites =
        asList(InstanceScope.INSTANCE.getNode(PLUGIN_ID).get(FAVORITES_PREFERENCE_ID, DEFAULT_FAVORITES).split(","));
    favorites.addAll(userFavorites);

    return favorites;
  }

  public static void removeFromFavorites(String id) {
    List<String> userFavorites =
        asList(InstanceScope.INSTANCE.getNode(PLUGIN_ID).get(FAVORITES_PREFERENCE_ID, DEFAULT_FAVORITES).split(","));
    List<String> newList = new ArrayList<>();

    // Copied because the asList view does not support remove; remove drops only the first match.
    newList.addAll(userFavorites);
    newList.remove(id);

    InstanceScope.INSTANCE.getNode(PLUGIN_ID).put(FAVORITES_PREFERENCE_ID, newList.stream().collect(Collectors.joining(",")));

    MuleCorePlugin.getEventBus().fireEvent(new PaletteFavoritesChangedEvent());
  }


  /**
   * Overwrites any stored list with the defaults and notifies listeners.
   */
  public static void restoreDefaults() {
    InstanceScope.INSTANCE.getNode(PLUGIN_ID).put(FAVORITES_PREFERENCE_ID, DEFAULT_FAVORITES);
    MuleCorePlugin.getEventBus().fireEvent(new PaletteFavoritesChangedEvent());
  }

  /**
   * The runtime's default profiles, built from the contributed profiles and presets for each editor, then the profiles
   * the user saved for its version.
   */
  public List<PaletteProfile> retrieveAllProfilesForRuntime(IServerDefinition serverDefinition) {
    List<PaletteProfile> profiles = buildDefaultProfiles(serverDefinition);
    String json = getPreferences().get(USER_PROFILES + serverDefinition.getVersionWithEESign(), null);
    if (json != null) {
      profiles.addAll(GSON.<List<PaletteProfile>> fromJson(json, new TypeToken<List<PaletteProfile>>() {}.getType()));
    }
    return profiles;
  }

  /**
   * The first default profile contributed for the runtime, absent when none matches it.
   */
  public Optional<PaletteProfile> retrieveDefaultProfile(IServerDefinition serverDefinition) {
    return FluentIterable.from(buildDefaultProfiles(serverDefinition)).first();
  }

  /**
   * The profile last saved as current for the runtime's version, else (none saved, or it is gone) its default profile.
   */
  public Optional<PaletteProfile> retrieveCurrentProfile(IServerDefinition serverDefinition) {
    String currentId = getPreferences().get(CURRENT_PROFILE + serverDefinition.getVersionWithEESign(), null);
    for (PaletteProfile profile : retrieveAllProfilesForRuntime(serverDefinition)) {
      if (profile.getId().equals(currentId)) {
        return Optional.of(profile);
      }
    }
    return retrieveDefaultProfile(serverDefinition);
  }

  /**
   * Replaces the user's profiles of the version with those of the list that are not default profiles.
   */
  public void saveUserProfiles(List<PaletteProfile> profiles, String versionWithEESign) {
    List<PaletteProfile> userProfiles = profiles.stream().filter(profile -> !profile.isDefault()).collect(Collectors.toList());
    save(USER_PROFILES + versionWithEESign, GSON.toJson(userProfiles));
  }

  public void savePaletteProfileAsCurrent(PaletteProfile profile) {
    save(CURRENT_PROFILE + profile.getProjectVersion(), profile.getId());
  }

  private List<PaletteProfile> buildDefaultProfiles(IServerDefinition serverDefinition) {
    return new DefaultProfileBuilder(DefaultProfileExtension.getDefaultProfileExtensions(),
                                     DefaultPresetExtension.getDefaultPresetExtensions(),
                                     EditorsExtension.getEditorsExtensions()).buildDefaultProfiles(serverDefinition);
  }

  private void save(String key, String value) {
    try {
      IEclipsePreferences preferences = getPreferences();
      preferences.put(key, value);
      preferences.flush();
    } catch (BackingStoreException e) {
      MuleCorePlugin.logError("Failed to save the palette profiles under " + key, e);
    }
  }

}
