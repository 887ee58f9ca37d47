/*
 * Represents a record type made of a list of fields, named "Object" unless a name is passed in. It
 * answers the type-kind queries only as an object: asObjectType returns itself and the other
 * as-conversions throw, so callers should check isObject first. Any object type counts as
 * assignable, whatever its fields. textRepresentation renders the fields recursively, indenting
 * each nesting level by one more space.
 */
package org.mule.tooling.dfl.ui.contentassist.model.types;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLArrayType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLField;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLLambdaType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLObjectType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLSimpleType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.utils.ListHelper;
import org.mule.tooling.utils.SetHelper;

public class DefaultObjectDFLModelType implements IDFLObjectType {

    private List<IDFLField> fields;
    private String name = "Object";

    public DefaultObjectDFLModelType(List<IDFLField> fields) {
        this.fields = fields;
    }

    public DefaultObjectDFLModelType(List<IDFLField> fields, String objectName) {
        this(fields);
        this.name = objectName;
    }

    @Override
    public boolean isAssignableFrom(IDFLType type) {
        return type instanceof IDFLObjectType;
    }

    @Override
    public List<IDFLField> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Set<String> getSchemaKeys() {
        // The schema key set is fixed to "class"; no values are stored, so getSchemaValue is empty
        // for any key.
        return SetHelper.setOf("class");
    }

    @Override
    public Optional<Object> getSchemaValue(String key) {
        return Optional.empty();
    }

    @Override
    public IDFLSimpleType asSimpleType() {
        throw new RuntimeException(this.getClass() + " is not a simple type");
    }

    @Override
    public IDFLArrayType asArrayType() {
        throw new RuntimeException(this.getClass() + " is not a array type");
    }

    @Override
    public IDFLObjectType asObjectType() {
        return this;
    }

    @Override
    public IDFLLambdaType asLambdaType() {
        throw new RuntimeException(this.getClass() + " is not an lambda type");
    }

    @Override
    public boolean isSimple() {
        return false;
    }

    @Override
    public boolean isArray() {
        return false;
    }

    @Override
    public boolean isObject() {
        return true;
    }

    @Override
    public boolean isLambda() {
        return false;
    }

    @Override
    public String textRepresentation(final int tabulation) {
        // Each field is rendered at tabulation + 1, so its name sits one space deeper than this
        // object's closing brace.
        final Iterable<String> transform = Iterables.transform(fields, new Function<IDFLField, String>() {
            @Override
            public String apply(IDFLField field) {
                return field.textRepresentation(tabulation + 1);
            }
        });
        // Joins the rendered fields pairwise with a comma and newline; a null result is rendered
        // below as "Empty".
        String reduce = ListHelper.reduce(transform, new ListHelper.ReduceFunction<String>() {
            @Override
            public String apply(String result, String item) {
                return result+",\n"+item;
            }
        });

        // Example at tabulation 0 with one field a whose type renders as T: "{", newline, " a: T",
        // newline, then "}" indented to this object's own tabulation, which is zero spaces here.
        return "{" + (reduce != null ? "\n" + reduce +"\n" + StringUtils.repeat(" ", tabulation): "Empty") + "}";
    }
}
