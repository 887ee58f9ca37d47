/*
 * Wraps another type under a new name with extra schema properties, reaching the wrapped type
 * through a LazyVal read by get() on each use. Every kind check and as-conversion delegates to the
 * wrapped type, so an ExtendedType over an object behaves as an object. Its schema keys are the
 * union of its own and the wrapped type's, and its own property values take precedence.
 */
package org.mule.tooling.dfl.ui.contentassist.model.types;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLArrayType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLLambdaType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLObjectType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLSimpleType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.utils.LazyVal;

public class ExtendedType implements IDFLType {

    private LazyVal<IDFLType> type;
    private String name;
    private Map<String, Object> properties;

    public ExtendedType(LazyVal<IDFLType> type, String name, Map<String, Object> properties) {
        this.type = type;
        this.name = name;
        this.properties = properties;
    }

    @Override
    public boolean isAssignableFrom(IDFLType type) {
        // A type with the same name is accepted at once; otherwise the wrapped type decides.
        // getName is called on the argument, so a null argument throws.
        if (type.getName().equals(name))
            return true;

        return this.type.get().isAssignableFrom(type);
    }


    public IDFLType getExtendedType() {
        return this.type.get();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Set<String> getSchemaKeys() {
        HashSet<String> result = new HashSet<String>(this.properties.keySet());
        result.addAll(this.type.get().getSchemaKeys());
        return result;
    }

    @Override
    public Optional<Object> getSchemaValue(String key) {
        Object value = properties.get(key);
        Optional<Object> schemaValue = this.type.get().getSchemaValue(key);
        // Both lookups run, but a non-null local value wins. With properties {max=5} and a wrapped
        // value of 10 for max, the result is Optional.of(5); a key mapped to null falls back to
        // the wrapped value.
        return value != null ? Optional.of(value) : schemaValue;
    }

    @Override
    public IDFLSimpleType asSimpleType() {
        return type.get().asSimpleType();
    }

    @Override
    public IDFLArrayType asArrayType() {
        return type.get().asArrayType();
    }

    @Override
    public IDFLObjectType asObjectType() {
        return type.get().asObjectType();
    }

    @Override
    public IDFLLambdaType asLambdaType() {
        return type.get().asLambdaType();
    }

    @Override
    public boolean isSimple() {
        return type.get().isSimple();
    }

    @Override
    public boolean isArray() {
        return type.get().isArray();
    }

    @Override
    public boolean isObject() {
        return type.get().isObject();
    }

    @Override
    public boolean isLambda() {
        return type.get().isLambda();
    }

    @Override
    public String textRepresentation(int tabulation) {
        return type.get().textRepresentation(tabulation) + " as "+name + " " +properties;
    }
}
