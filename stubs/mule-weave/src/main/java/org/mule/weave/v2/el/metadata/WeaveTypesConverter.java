// Stand-in for outside code: org.mule.weave.v2.el.metadata.WeaveTypesConverter, with the members its callers use.
package org.mule.weave.v2.el.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.BinaryType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.DateType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NullType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.model.TimeType;
import org.mule.weave.v2.ts.WeaveType;

/** Turns the runtime's metadata types into DataWeave types. */
public class WeaveTypesConverter {

  public WeaveType toWeaveType(MetadataType type) {
    if (type instanceof ObjectType) {
      Map<String, WeaveType> fields = new LinkedHashMap<>();
      for (ObjectFieldType field : ((ObjectType) type).getFields()) {
        fields.put(field.getKey().getName().getLocalPart(), toWeaveType(field.getValue()));
      }
      return new WeaveType("Object", fields, null);
    }
    if (type instanceof ArrayType) {
      return new WeaveType("Array", java.util.Collections.emptyMap(), toWeaveType(((ArrayType) type).getType()));
    }
    // Any other metadata type, such as a union, becomes Any in this stub, while DataWeave's
    // converter keeps unions as union types.
    String name = type instanceof StringType ? "String" : type instanceof NumberType ? "Number"
        : type instanceof BooleanType ? "Boolean" : type instanceof DateTimeType ? "DateTime"
            : type instanceof DateType ? "Date" : type instanceof TimeType ? "Time"
                : type instanceof BinaryType ? "Binary" : type instanceof NullType ? "Null" : "Any";
    return new WeaveType(name);
  }
}
