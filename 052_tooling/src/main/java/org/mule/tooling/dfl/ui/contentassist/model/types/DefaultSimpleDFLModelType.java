/*
 * Represents a primitive type identified by a name plus a set of property strings, which also
 * serve as its schema keys. It answers the type-kind queries only as a simple type: asSimpleType
 * returns itself and the other as-conversions throw.
 */
package org.mule.tooling.dfl.ui.contentassist.model.types;

import java.util.Optional;
import java.util.Set;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLArrayType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLLambdaType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLObjectType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLSimpleType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.utils.SetHelper;

public class DefaultSimpleDFLModelType implements IDFLSimpleType {

    private String name;
    private Set<String> properties;

    public DefaultSimpleDFLModelType(String name, String... properties) {
        this.name = name;
        this.properties = SetHelper.setOf(properties);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean isAssignableFrom(IDFLType type) {
        // Assignability is reference identity, so only this very instance is accepted. Another
        // instance with the same name and properties is rejected.
        if (this == type)
            return true;
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Set<String> getSchemaKeys() {
        return properties;
    }

    @Override
    public Optional<Object> getSchemaValue(String key) {
        // Properties are keys without values, so the lookup is empty for every key, including
        // those returned by getSchemaKeys.
        return Optional.empty();
    }

    @Override
    public boolean isSimple() {
        return true;
    }

    @Override
    public boolean isArray() {
        return false;
    }

    @Override
    public boolean isObject() {
        return false;
    }

    @Override
    public boolean isLambda() {
        return false;
    }

    @Override
    public IDFLSimpleType asSimpleType() {
        return this;
    }

    @Override
    public IDFLArrayType asArrayType() {
        throw new RuntimeException(this.getClass() + " is not a array type");
    }

    @Override
    public IDFLObjectType asObjectType() {
        throw new RuntimeException(this.getClass() + " is not an object type");
    }

    @Override
    public IDFLLambdaType asLambdaType() {
        throw new RuntimeException(this.getClass() + " is not an lambda type");
    }

    @Override
    public String textRepresentation(int tabulation) {
        // Renders the name followed by the property set's toString in angle brackets. The
        // tabulation is unused because a simple type takes one line.
        return name+"<"+properties+">";
    }
}
