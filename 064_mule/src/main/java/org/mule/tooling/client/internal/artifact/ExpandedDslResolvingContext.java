/*
 * Extends an existing DSL resolving context with extra extension models without changing it.
 * Extension lookups go to the wrapped context first, then to the added models. Added models whose
 * name the wrapped context already resolves are dropped at construction, so the wrapped context
 * wins name clashes. A nested catalog layers a default catalog built from the kept models over the
 * wrapped context's catalog: single lookups try the added side first, and collection results list
 * the wrapped side's entries first.
 */
package org.mule.tooling.client.internal.artifact;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.mule.metadata.api.model.ObjectType;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.type.TypeCatalog;

public class ExpandedDslResolvingContext implements DslResolvingContext {

  private final TypeCatalog typeCatalog;
  private final DslResolvingContext delegate;
  /**
   * Kept added models keyed by name, in the order their names first appear while iterating the
   * input set.
   */
  private final Map<String, ExtensionModel> extensions;

  public ExpandedDslResolvingContext(DslResolvingContext delegate, Set<ExtensionModel> addedExtensions) {
    this.delegate = delegate;
    // Any model whose name the delegate already knows is filtered out first; if two remaining
    // models share a name the later one replaces the earlier, so inputs A and B both named "x"
    // leave only B.
    this.extensions = addedExtensions.stream()
        .filter(e -> !delegate.getExtension(e.getName()).isPresent())
        .collect(Collectors.toMap(ExtensionModel::getName, e -> e, (u, v) -> v, LinkedHashMap::new));
    // Built from the filtered map, so types of dropped models never reach the extending catalog.
    this.typeCatalog = new DelegatingTypeCatalog(delegate.getTypeCatalog(), ImmutableSet.copyOf(extensions.values()));
  }

  @Override
  public Optional<ExtensionModel> getExtension(String name) {
    // orElseGet yields null when neither source has the name, and ofNullable turns that into an
    // empty Optional.
    return Optional.ofNullable(delegate.getExtension(name).orElseGet(() -> extensions.get(name)));
  }

  @Override
  public Set<ExtensionModel> getExtensions() {
    // Delegate models come first; the set builder skips a model equal to one already added.
    return ImmutableSet.<ExtensionModel>builder()
        .addAll(delegate.getExtensions())
        .addAll(extensions.values())
        .build();
  }

  @Override
  public TypeCatalog getTypeCatalog() {
    return typeCatalog;
  }

  private final static class DelegatingTypeCatalog implements TypeCatalog {

    private final TypeCatalog originalCatalog;
    private final TypeCatalog extendingCatalog;

    public DelegatingTypeCatalog(TypeCatalog delegate, Set<ExtensionModel> addedExtensions) {
      originalCatalog = delegate;
      // Default catalog over only the added models, queried before the original in single-value
      // lookups.
      extendingCatalog = TypeCatalog.getDefault(addedExtensions);
    }

    @Override
    public Optional<ObjectType> getType(String typeId) {
      Optional<ObjectType> type = extendingCatalog.getType(typeId);
      return type.isPresent() ? type : originalCatalog.getType(typeId);
    }

    @Override
    public Collection<ObjectType> getTypes() {
      return mergeAvoidingDuplicates(ImmutableList.builder(), originalCatalog.getTypes(), extendingCatalog.getTypes());
    }

    @Override
    public Set<ObjectType> getSubTypes(ObjectType type) {
      return mergeAvoidingDuplicates(ImmutableSet.builder(), originalCatalog.getSubTypes(type),
                                     extendingCatalog.getSubTypes(type));
    }

    @Override
    public Set<ObjectType> getSuperTypes(ObjectType type) {
      return mergeAvoidingDuplicates(ImmutableSet.builder(), originalCatalog.getSuperTypes(type),
                                     extendingCatalog.getSuperTypes(type));
    }

    @Override
    public Collection<ObjectType> getAllBaseTypes() {
      return mergeAvoidingDuplicates(ImmutableList.builder(), originalCatalog.getAllBaseTypes(),
                                     extendingCatalog.getAllBaseTypes());
    }

    @Override
    public Collection<ObjectType> getAllSubTypes() {
      return mergeAvoidingDuplicates(ImmutableList.builder(), originalCatalog.getAllSubTypes(),
                                     extendingCatalog.getAllSubTypes());
    }

    @Override
    public boolean containsBaseType(ObjectType type) {
      return extendingCatalog.containsBaseType(type) || originalCatalog.containsBaseType(type);
    }

    @Override
    public Collection<ObjectType> getExtensionTypes(String extensionName) {
      return mergeAvoidingDuplicates(ImmutableList.builder(), originalCatalog.getExtensionTypes(extensionName),
                                     extendingCatalog.getExtensionTypes(extensionName));
    }

    @Override
    public Optional<String> getDeclaringExtension(String typeId) {
      Optional<String> extension = extendingCatalog.getDeclaringExtension(typeId);
      // Same precedence as getType: an id declared by an added model reports that model's
      // extension even if the original catalog knows the id too.
      return extension.isPresent() ? extension : originalCatalog.getDeclaringExtension(typeId);
    }

    /**
     * Adds all of first, then each element of second not contained in first; a list builder keeps
     * duplicates inside first while a set builder collapses them. The cast is unchecked, so
     * callers pass a set builder where a Set is returned.
     */
    private <T extends Collection> T mergeAvoidingDuplicates(ImmutableCollection.Builder builder,
                                                             Collection first,
                                                             Collection second) {
      builder.addAll(first);
      second.stream().filter(o -> !first.contains(o)).forEach(builder::add);
      return (T) builder.build();
    }
  }
}
