package org.mule.tooling.dfl.ui.contentassist.model;

import java.util.Optional;
import java.util.Set;

/**
 * A content-assist type with schema properties and text output. Each asX view comes paired with an
 * isX test (simple, array, object or lambda) to check which views apply.
 */
public interface IDFLType {
    String CLASS_PROPERTY = "class";
    String FORMAT_PROPERTY = "format";
    boolean isAssignableFrom(IDFLType type);
    String getName();
    Set<String> getSchemaKeys();
    Optional<Object> getSchemaValue(String schemaKey);
    boolean isSimple();
    IDFLSimpleType asSimpleType();
    boolean isArray();
    IDFLArrayType asArrayType();
    boolean isObject();
    IDFLObjectType asObjectType();
    boolean isLambda();
    IDFLLambdaType asLambdaType();
    String textRepresentation(int indent);
}
