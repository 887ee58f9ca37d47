/*
 * Generates an editor Namespace from an extension model and merges two editor namespaces. The
 * merge keeps the base's metadata and every base component, and adds only those components of the
 * other namespace whose local id and concrete class are not already present in the base.
 */
package org.mule.tooling.extension.api;

import java.util.Map;
import java.util.stream.Collectors;

import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.editor.model.AbstractBaseEditorElement;
import org.mule.tooling.editor.model.Namespace;
import org.mule.tooling.utils.Pair;

public class ExtensionDiscovererUtils {

  private ExtensionDiscovererUtils() {}

  public static Namespace getEditorModelFrom(String moduleId, ExtensionModel extensionModel,
                                             DslSyntaxResolver dslResolvingContext) {
    StudioEditorGenerator studioEditorGenerator = StudioEditorGenerator.newStudioEditorGenerator();
    return studioEditorGenerator.build(moduleId, extensionModel, dslResolvingContext);
  }

  public static Namespace merge(Namespace base, Namespace other) {
    Namespace merged = new Namespace();
    try {
      // Components are keyed by local id plus class name, so a component of another element class
      // with the same id is still added from the other namespace. Collectors.toMap throws
      // IllegalStateException if two base components share a key; the catch below then returns
      // base unchanged.
      Map<Pair<String, String>, AbstractBaseEditorElement> componentsById =
          base.getComponents().stream().collect(Collectors.toMap(p -> new Pair<>(p.getLocalId(), p.getClass().getName()),
                                                                 p -> p));
      merged.setDeprecatedMessage(base.getDeprecatedMessage());
      merged.setDeprecatedVersions(base.getDeprecatedVersions());
      merged.setPrefix(base.getPrefix());
      merged.setUrl(base.getUrl());
      merged.setVersions(base.getVersions());
      // Base components come first, followed by the new components from other in their original
      // order.
      merged.getComponents().addAll(base.getComponents());

      other.getComponents().stream()
          .filter(x -> !componentsById.containsKey(new Pair<>(x.getLocalId(), x.getClass().getName())))
          .forEach(component -> {
            merged.getComponents().add(component);
          });
      return merged;
    } catch (Exception e) {
      // Fall back to the unmerged base namespace
      return base;
    }
  }
}
