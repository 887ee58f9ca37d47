// Stand-in for outside code (the DataMapper plug-in, the studio host of 072 and 076): com.garletia.mule.datamapper.ui.graph.SimpleMetadataFieldType, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

/** The simple types of a field, by the type name its metadata gives. */
public enum SimpleMetadataFieldType implements IMetadataType {
  String("string"), Boolean("boolean"), Byte("byte"), Calendar("datetime"), Date("date"), Number("number"), Integer("integer"),
  Long("long"), Decimal("decimal");

  private final java.lang.String typeName;

  SimpleMetadataFieldType(java.lang.String typeName) {
    this.typeName = typeName;
  }

  /** The simple type of a type name (case ignored), null when none has it. */
  public static SimpleMetadataFieldType fromTypeName(java.lang.String typeName) {
    for (SimpleMetadataFieldType type : values()) {
      if (type.typeName.equalsIgnoreCase(typeName)) {
        return type;
      }
    }
    return null;
  }
}
