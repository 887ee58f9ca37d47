// Stand-in for outside code: org.mule.runtime.api.dsl.DslResolvingContext, with the members its callers use.
package org.mule.runtime.api.dsl;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.type.TypeCatalog;

/** The extensions whose DSL a configuration is written with. */
public interface DslResolvingContext {

  Set<ExtensionModel> getExtensions();

  /** The extension of that name among them. */
  default Optional<ExtensionModel> getExtension(String name) {
    return getExtensions().stream().filter(extension -> extension.getName().equals(name)).findFirst();
  }

  /** The types the extensions declare. */
  default TypeCatalog getTypeCatalog() {
    return TypeCatalog.getDefault(getExtensions());
  }

  /** A context over the given extensions. */
  static DslResolvingContext getDefault(Set<ExtensionModel> extensions) {
    Set<ExtensionModel> copy = new LinkedHashSet<>(extensions);
    return () -> copy;
  }
}
