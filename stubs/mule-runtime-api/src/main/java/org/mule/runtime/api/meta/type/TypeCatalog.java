// Stand-in for outside code: org.mule.runtime.api.meta.type.TypeCatalog, with the members its callers use.
package org.mule.runtime.api.meta.type;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.ObjectType;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.SubTypesModel;

/** The types the extensions of a context declare, by type id, with their subtype relations. */
public interface TypeCatalog {

  Optional<ObjectType> getType(String typeId);

  Collection<ObjectType> getTypes();

  Set<ObjectType> getSubTypes(ObjectType type);

  Set<ObjectType> getSuperTypes(ObjectType type);

  Collection<ObjectType> getAllBaseTypes();

  Collection<ObjectType> getAllSubTypes();

  boolean containsBaseType(ObjectType type);

  Collection<ObjectType> getExtensionTypes(String extensionName);

  Optional<String> getDeclaringExtension(String typeId);

  /** The catalog of the types of those extensions. */
  static TypeCatalog getDefault(Set<ExtensionModel> extensions) {
    Map<String, ObjectType> types = new LinkedHashMap<>();
    Map<String, String> declaringExtension = new LinkedHashMap<>();
    Map<ObjectType, Set<ObjectType>> subTypes = new LinkedHashMap<>();
    for (ExtensionModel extension : extensions) {
      for (ObjectType type : extension.getTypes()) {
        typeId(type).ifPresent(id -> {
          types.put(id, type);
          declaringExtension.put(id, extension.getName());
        });
      }
      for (SubTypesModel subTypesModel : extension.getSubTypes()) {
        subTypes.computeIfAbsent(subTypesModel.getBaseType(), base -> new LinkedHashSet<>()).addAll(subTypesModel.getSubTypes());
      }
    }
    return new TypeCatalog() {

      @Override
      public Optional<ObjectType> getType(String typeId) {
        return Optional.ofNullable(types.get(typeId));
      }

      @Override
      public Collection<ObjectType> getTypes() {
        return types.values();
      }

      @Override
      public Set<ObjectType> getSubTypes(ObjectType type) {
        return subTypes.getOrDefault(type, new LinkedHashSet<>());
      }

      @Override
      public Set<ObjectType> getSuperTypes(ObjectType type) {
        return subTypes.entrySet().stream().filter(entry -> entry.getValue().contains(type)).map(Map.Entry::getKey)
            .collect(Collectors.toCollection(LinkedHashSet::new));
      }

      @Override
      public Collection<ObjectType> getAllBaseTypes() {
        return subTypes.keySet();
      }

      @Override
      public Collection<ObjectType> getAllSubTypes() {
        return subTypes.values().stream().flatMap(Set::stream).collect(Collectors.toList());
      }

      @Override
      public boolean containsBaseType(ObjectType type) {
        return subTypes.containsKey(type);
      }

      @Override
      public Collection<ObjectType> getExtensionTypes(String extensionName) {
        List<ObjectType> extensionTypes = declaringExtension.entrySet().stream()
            .filter(entry -> entry.getValue().equals(extensionName)).map(entry -> types.get(entry.getKey()))
            .collect(Collectors.toList());
        return extensionTypes;
      }

      @Override
      public Optional<String> getDeclaringExtension(String typeId) {
        return Optional.ofNullable(declaringExtension.get(typeId));
      }
    };
  }

  static Optional<String> typeId(ObjectType type) {
    return type.getAnnotation(TypeIdAnnotation.class).map(TypeIdAnnotation::getValue);
  }
}
