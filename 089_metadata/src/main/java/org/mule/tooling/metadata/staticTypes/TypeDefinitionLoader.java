/*
 * Parses a type string recursively: generic arguments between the first '<' and the closing '>'
 * are split at top-level commas and loaded first, then the outer name is matched as void, a
 * primitive or an array, or loaded as a class and given a kind. A failure at any depth makes the
 * whole result null.
 */
package org.mule.tooling.metadata.staticTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.model.IMuleProject;

/**
 * Reads a Java type name as written in a definition, such as {@code java.util.Map<java.lang.String,
 * java.lang.Object>} or {@code com.acme.Order[]}, and loads it from the project's classpath.
 */
public class TypeDefinitionLoader {

  private static final List<String> PRIMITIVES = Arrays.asList("boolean", "byte", "char", "short", "int", "long", "float",
                                                               "double");

  /**
   * Null when the type, or one of its generic arguments, is not on the project's classpath.
   */
  public TypeDefinition loadType(String type, IMuleProject muleProject) {
    String name = type.trim();
    List<TypeDefinition> generics = new ArrayList<>();
    int genericsStart = name.indexOf('<');
    // Generics are read only when '<' is not the first character and the name ends with '>'. For
    // "java.util.Map<java.lang.String, java.util.List<java.lang.Integer>>" the inner text splits
    // into "java.lang.String" and " java.util.List<java.lang.Integer>"; the leading space goes at
    // the trim on recursion.
    if (genericsStart > 0 && name.endsWith(">")) {
      for (String argument : splitArguments(name.substring(genericsStart + 1, name.length() - 1))) {
        TypeDefinition generic = loadType(argument, muleProject);
        if (generic == null) {
          return null;
        }
        generics.add(generic);
      }
      name = name.substring(0, genericsStart).trim();
    }
    // Void and primitive names are matched before any class loading.
    if ("void".equals(name) || "java.lang.Void".equals(name)) {
      return new TypeDefinition(name, TypeKind.VOID, generics, false);
    }
    if (PRIMITIVES.contains(name)) {
      return new TypeDefinition(name, TypeKind.PRIMITIVE, generics, false);
    }
    // An array's kind is COLLECTION with array set, and its name keeps the "[]". Only the element
    // type is checked: "int[]" passes through PRIMITIVES, while "com.acme.Order[]" must load
    // "com.acme.Order".
    if (name.endsWith("[]")) {
      String elementName = name.substring(0, name.length() - 2);
      boolean loadable = PRIMITIVES.contains(elementName) || ProjectClasspathUtils.loadClass(elementName, muleProject) != null;
      return loadable ? new TypeDefinition(name, TypeKind.COLLECTION, generics, true) : null;
    }
    Class<?> loaded = ProjectClasspathUtils.loadClass(name, muleProject);
    if (loaded == null) {
      return null;
    }
    return new TypeDefinition(name, kindOf(loaded), generics, false);
  }

  /**
   * The checks run in order, so a class that implements both Map and Collection is a MAP. Object
   * and String match only exactly; their subclasses fall through to the later checks.
   */
  private static TypeKind kindOf(Class<?> loaded) {
    if (loaded == Object.class) {
      return TypeKind.UNKNOWN;
    }
    if (loaded == String.class) {
      return TypeKind.STRING;
    }
    if (loaded.isEnum()) {
      return TypeKind.ENUM;
    }
    if (Map.class.isAssignableFrom(loaded)) {
      return TypeKind.MAP;
    }
    if (Collection.class.isAssignableFrom(loaded)) {
      return TypeKind.COLLECTION;
    }
    return TypeKind.POJO;
  }

  /** Splits on the commas that are not inside a nested argument list. */
  private static List<String> splitArguments(String arguments) {
    List<String> result = new ArrayList<>();
    // Depth counts open '<' minus '>', so a comma inside "B<C, D>" is not a split point. "A, B<C,
    // D>" gives "A" and " B<C, D>". The last piece is always added, so an input without commas
    // gives one element.
    int depth = 0;
    int start = 0;
    for (int i = 0; i < arguments.length(); i++) {
      char c = arguments.charAt(i);
      if (c == '<') {
        depth++;
      } else if (c == '>') {
        depth--;
      } else if (c == ',' && depth == 0) {
        result.add(arguments.substring(start, i));
        start = i + 1;
      }
    }
    result.add(arguments.substring(start));
    return result;
  }
}
