package org.mule.tooling.metadata.staticTypes;

import java.util.List;

/**
 * A Java type named in a definition (a method's argument or return type), as loaded from a
 * project's classpath: its name, its kind and its generic arguments, each a definition too.
 */
public class TypeDefinition {

  private final String typeName;
  private final TypeKind type;
  private final List<TypeDefinition> generics;
  private final boolean array;

  public TypeDefinition(String typeName, TypeKind type, List<TypeDefinition> generics, boolean array) {
    this.typeName = typeName;
    this.type = type;
    this.generics = generics;
    this.array = array;
  }

  /** The raw type's name; an array's ends with "[]". */
  public String getTypeName() {
    return typeName;
  }

  public TypeKind getType() {
    return type;
  }

  public List<TypeDefinition> getGenerics() {
    return generics;
  }

  public boolean isArray() {
    return array;
  }
}
