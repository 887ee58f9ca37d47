/*
 * Keeps a lazily created singleton registry that maps lookup keys to ordered lists of
 * version-range matchers, filled once in the constructor from two extension sources.
 * Attribute-level field editor providers come from the Eclipse extension registry and are keyed as
 * "extension:path", while custom editor providers are keyed by group and artifact id.
 * getCustomizationFor and the dependency-based lookups rebuild the same key shape from their
 * arguments and return the first registered matcher whose range contains the requested version and
 * that carries the right kind of provider. Nothing is reloaded after construction, so
 * contributions registered later are not seen.
 */
package org.mule.tooling.internal.customization;

import com.google.common.collect.Lists;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.module.contribution.BundleId;
import org.mule.tooling.core.module.contribution.Version;
import org.mule.tooling.extension.api.IFieldEditorProvider;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class CustomizationManager {

  /**
   * Joins the extension name to the path, both when field providers are stored and when they are
   * looked up, so the two sides must build keys the same way.
   */
  private static final String SEPARATOR = ":";
  private static CustomizationManager INSTANCE;

  /**
   * The first call builds the instance and reads every contribution through the constructor; later
   * calls return that same instance.
   */
  public static CustomizationManager getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new CustomizationManager();
    }
    return INSTANCE;
  }

  /**
   * Keys are "extension:path" strings; each list keeps matchers in registration order, and lookups
   * return the first one that fits.
   */
  private Map<String, List<EditorProviderMatcher>> fieldEditorProviders = new HashMap<>();

  /**
   * Keys are the group and artifact id string given by each custom editor provider, compared with
   * MavenUtils.getGA of a dependency at lookup time.
   */
  private Map<String, List<EditorProviderMatcher>> customEditors = new HashMap<>();

  private CustomizationManager() {
    loadProviders();
  }

  /**
   * Field providers are loaded before custom editors, but the two go into separate maps and do not
   * depend on each other.
   */
  private void loadProviders() {
    loadAttributeProviders();
    loadCustomEditorProvider();
  }

  private void loadAttributeProviders() {
    String extensionPointId = "org.mule.tooling.extension.api.editorProvider";
    List<IConfigurationElement> configurationElements = Lists.newArrayList(Platform.getExtensionRegistry()
        .getConfigurationElementsFor(extensionPointId));
    // Only "attributeProvider" elements are used; other element names under the same extension
    // point are ignored here.
    configurationElements.stream().filter(element -> element.getName().equals("attributeProvider"))
        .forEach(element -> {
          try {
            String path = element.getAttribute("path");
            String version = element.getAttribute("version");
            String extension = element.getAttribute("extension");

            // Instantiates the class named by the "factory" attribute; a null result leaves the
            // element unregistered.
            Object fieldEditor = element.createExecutableExtension("factory");
            if (fieldEditor != null) {
              String key = extension + SEPARATOR + path;
              EditorProviderMatcher matcher = new EditorProviderMatcher(version, (IFieldEditorProvider) fieldEditor);
              cacheProviderMatcher(key, matcher, getFieldProviders());
            }
          } catch (CoreException e) {
            MuleCorePlugin.logError("Error while retrieving extension point objects from " + extensionPointId, e);
          }
        });
  }

  /**
   * Appends to the list under the key, creating it on first use, so several providers with the
   * same key but different version ranges can coexist.
   */
  private void cacheProviderMatcher(String key, EditorProviderMatcher matcher,
                                    Map<String, List<EditorProviderMatcher>> providers) {
    List<EditorProviderMatcher> customEditorMatchers = providers.get(key);
    if (customEditorMatchers == null) {
      List<EditorProviderMatcher> newCustomProviders = new ArrayList<>();
      newCustomProviders.add(matcher);
      providers.put(key, newCustomProviders);
    } else {
      customEditorMatchers.add(matcher);
    }
  }

  private void loadCustomEditorProvider() {
    List<CustomEditorProvider> customEditorProviders =
        IExtensionPointReader.create(CustomEditorProvider.class).readAll();
    customEditorProviders.stream().forEach(customEditorProvider -> {
      String groupIdArtifactId = customEditorProvider.getGA();
      EditorProviderMatcher editorMatcher =
          new EditorProviderMatcher(customEditorProvider.getVersion(), customEditorProvider);
      cacheProviderMatcher(groupIdArtifactId, editorMatcher, getCustomEditors());
    });
  }


  /**
   * Builds the key as extension:operationName/lastSegment, so for extension "db", operation
   * "select" and path "a/b/sql" it looks up "db:select/sql". It returns the first matcher whose
   * range contains the version and that holds a field provider, and empty when the key is unknown
   * or nothing matches.
   */
  public Optional<IFieldEditorProvider> getCustomizationFor(String extension, String operationName, String path,
                                                            String version) {
    List<EditorProviderMatcher> editorProviderMatchers = getFieldProviders()
        .get(extension + SEPARATOR + operationName + "/" + computeLastSegment(path));
    if (editorProviderMatchers != null) {
      return editorProviderMatchers.stream().filter(
                                                    editorProviderMatcher -> editorProviderMatcher.matches(version)
                                                        && editorProviderMatcher.getFieldEditorProvider().isPresent())
          .map(EditorProviderMatcher::getFieldEditorProvider).map(Optional::get).findFirst();
    }
    return Optional.empty();
  }

  /**
   * Maps the first matching custom editor to its bundle's symbolic name and version.
   */
  public Optional<BundleId> getCustomizationBundleId(MavenDependency dependency) {
    return mapMatchingCustomEditorTo(dependency,
                                     x -> new BundleId(x.getBundle().getSymbolicName(),
                                                       Version.from(x.getBundle().getVersion())));

  }

  /**
   * Shared lookup for dependency-based queries: it finds the list under the dependency's group and
   * artifact id and keeps the first matcher that both contains the dependency version and holds a
   * custom editor. It applies the mapping, and a null mapping result becomes empty.
   */
  private <T> Optional<T> mapMatchingCustomEditorTo(MavenDependency dependency, Function<CustomEditorProvider, T> mapping) {
    Map<String, List<EditorProviderMatcher>> savedCustomEditors = getCustomEditors();

    List<EditorProviderMatcher> possibleCustomEditorProviders = savedCustomEditors.get(MavenUtils.getGA(dependency));
    if (possibleCustomEditorProviders != null) {
      Optional<CustomEditorProvider> foundCustomEditorProvider = possibleCustomEditorProviders.stream()
          .filter(customEditorProvider -> customEditorProvider.matches(dependency.getVersion())
              && customEditorProvider.getCustomEditorProvider().isPresent())
          .map(EditorProviderMatcher::getCustomEditorProvider).map(Optional::get).findFirst();
      return foundCustomEditorProvider.isPresent() ? Optional.ofNullable(mapping.apply(foundCustomEditorProvider.get()))
          : Optional.empty();
    }
    return Optional.empty();
  }

  /**
   * Resolves the provider's path inside its bundle through FileLocator; an entry that cannot be
   * found yields empty, because the lookup wraps the mapped value with ofNullable.
   */
  public Optional<URL> customEditorPath(MavenDependency dependency) {
    return mapMatchingCustomEditorTo(dependency,
                                     x -> FileLocator.find(x.getBundle(), new Path(x.getPath()), null));
  }

  /**
   * Returns the internal map itself, not a copy, so changes made by a caller alter later lookups.
   */
  public Map<String, List<EditorProviderMatcher>> getFieldProviders() {
    return fieldEditorProviders;
  }

  public Map<String, List<EditorProviderMatcher>> getCustomEditors() {
    return customEditors;
  }

  /**
   * Example: "config/connection/host" gives "host", "host" gives "host", and a trailing "/" gives
   * an empty string.
   */
  private String computeLastSegment(String path) {
    // / can be both xpath and jpath separator, since most providers will use one kind only
    // we use the lastIndexOf to get the last separator in order to get the field path.
    return path.lastIndexOf('/') != -1 ? path.substring(path.lastIndexOf('/') + 1) : path;
  }
}
