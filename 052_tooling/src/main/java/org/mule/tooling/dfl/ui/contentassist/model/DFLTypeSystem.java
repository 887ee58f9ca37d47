/*
 * Holds the named types available to DataWeave content assist. Every instance starts with the
 * built-in types from DFLTypeFactory, and create adds those declared by the document's type
 * directives. Types are kept in a map by name, so registering a second type with the same name
 * replaces the first, and lookups return an empty Optional for unknown names. Directives are
 * processed in document order through createType, which reads a type reference with its schema or
 * an array type and falls back to UNKNOWN for anything else.
 */
package org.mule.tooling.dfl.ui.contentassist.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.emf.common.util.EList;
import org.mule.tooling.dfl.dFL.ArrayType;
import org.mule.tooling.dfl.dFL.BasicTypeExpression;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.IntersectionTypeExpression;
import org.mule.tooling.dfl.dFL.Schema;
import org.mule.tooling.dfl.dFL.SchemaElement;
import org.mule.tooling.dfl.dFL.TypeDirective;
import org.mule.tooling.dfl.dFL.TypeExpression;
import org.mule.tooling.dfl.dFL.TypeReference;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.util.DFLModelHelper;

public class DFLTypeSystem {

  /**
   * Keyed by IDFLType.getName(); being a HashMap, it gives types() no particular order.
   */
  private Map<String, IDFLType> types = new HashMap<>();


  private DFLTypeSystem() {
    registerType(DFLTypeFactory.STRING);
    registerType(DFLTypeFactory.NUMBER);
    registerType(DFLTypeFactory.BOOLEAN);
    registerType(DFLTypeFactory.DATE);
    registerType(DFLTypeFactory.DATETIME);
    registerType(DFLTypeFactory.TIME);
    registerType(DFLTypeFactory.PERIOD);
    registerType(DFLTypeFactory.LOCALDATETIME);
    registerType(DFLTypeFactory.LOCALTIME);
    registerType(DFLTypeFactory.URI);
    registerType(DFLTypeFactory.BINARY);
    registerType(DFLTypeFactory.RANGE);
    registerType(DFLTypeFactory.REGEX);
    registerType(DFLTypeFactory.NULL);
    registerType(DFLTypeFactory.ANY);
    registerType(DFLTypeFactory.ANY_OBJECT);
    registerType(DFLTypeFactory.ANY_ARRAY);
    registerType(DFLTypeFactory.ANY_LAMBDA);
    registerType(DFLTypeFactory.TYPE);
    registerType(DFLTypeFactory.ITERATOR);
    registerType(DFLTypeFactory.CDATA);
  }

  /**
   * Returns this so that registrations can be chained.
   */
  public DFLTypeSystem registerType(IDFLType type) {
    this.types.put(type.getName(), type);
    return this;
  }

  public Collection<IDFLType> types() {
    return types.values();
  }

  public Optional<IDFLType> lookupType(String name) {
    return Optional.ofNullable(types.get(name));
  }

  public static DFLTypeSystem create(Document document) {
    List<TypeDirective> typeDirectives = DFLModelHelper.getTypeDirectives(document);
    DFLTypeSystem dflTypeSystem = new DFLTypeSystem();

    // The return value of createType is not used here, because registration happens inside it.
    for (TypeDirective typeDirective : typeDirectives) {
      String typeName = typeDirective.getName();
      TypeExpression unionType = typeDirective.getType();
      DFLTypeSystem.createType(typeName, unionType, dflTypeSystem);
    }
    return dflTypeSystem;
  }

  /**
   * Handles only a type expression with exactly one member and reads that member's first basic
   * expression; a null expression, several members or another kind of expression yield UNKNOWN. A
   * type reference becomes a type that extends the referenced fully qualified name with the schema
   * properties and is registered under typeName. An array wraps its element type, which is built
   * by recursion with a null name.
   */
  private static IDFLType createType(String typeName, TypeExpression unionType, DFLTypeSystem dflTypeSystem) {
    IDFLType returnType = DFLTypeFactory.UNKNOWN;
    if (unionType != null && unionType.getTypes() != null && unionType.getTypes().size() == 1) {
      BasicTypeExpression typeExpression =
          unionType.getTypes().get(0)
              .getTypes().get(0);
      if (typeExpression instanceof TypeReference) {
        TypeReference type = (TypeReference) typeExpression;
        Schema properties = type.getSchema();
        Map<String, Object> propertiesName = DFLTypeSystem.loadSchemaToMap(properties);
        IDFLType extendFrom = DFLTypeFactory.extendFrom(dflTypeSystem, type.getFullQualifiedName(), typeName, propertiesName);
        dflTypeSystem.registerType(extendFrom);
        returnType = extendFrom;

      } else if (typeExpression instanceof ArrayType) {
        ArrayType type = (ArrayType) typeExpression;
        final Schema schema = type.getSchema();
        // An array with a schema is returned without being registered; one without a schema is
        // also registered under typeName.
        if (schema != null) {
          IDFLArrayType array =
              DFLTypeFactory.arrayOf(DFLTypeSystem.createType(null, type.getTypeExpression(), dflTypeSystem), typeName, true);
          returnType = array;
        } else {
          IDFLArrayType array =
              DFLTypeFactory.arrayOf(DFLTypeSystem.createType(null, type.getTypeExpression(), dflTypeSystem), typeName, true);
          dflTypeSystem.registerType(array);
          returnType = array;
        }
      }
    }
    return returnType;
  }

  /**
   * Maps each schema element name to its literal value; a null schema or element list gives an
   * empty map, and a repeated name keeps the last value.
   */
  public static Map<String, Object> loadSchemaToMap(Schema properties) {
    Map<String, Object> propertiesName = new HashMap<>();
    if (properties != null) {
      EList<SchemaElement> listOfProperties = properties.getElements();
      if (listOfProperties != null) {
        for (SchemaElement property : listOfProperties) {
          propertiesName.put(property.getName(), DFLModelHelper.getLiteralValue(property.getValue()));
        }
        return propertiesName;
      }
    }
    return propertiesName;
  }

}
