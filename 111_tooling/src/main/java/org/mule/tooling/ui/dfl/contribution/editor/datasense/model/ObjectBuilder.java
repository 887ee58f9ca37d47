/*
 * Collects named fields and turns them into an object metadata type whose shape depends on the
 * format. For XML, fields sharing a QName are merged into one array-typed field, as repeated
 * elements would be. For Java with an implementation class, the fields are ignored and the type is
 * loaded from the class. In every other case, fields are added in insertion order. Labels and
 * annotations are pushed onto each field's builder as the field is added.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.ArrayTypeBuilder;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.builder.WithAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.java.api.JavaTypeLoader;

public class ObjectBuilder implements IObjectBuilder, TypeBuilder<MetadataType> {


    private final MetadataFormat contentType;
    private final Class<?> implementationClass;
    /**
     * Insertion-ordered and may hold several fields with the same QName; only the XML path
     * collapses them.
     */
    private final List<MetadataField> fields;

    public ObjectBuilder(MetadataFormat contentType, Class<?> implementationClass) {
        this.fields = new ArrayList<>();
        this.contentType = contentType;
        this.implementationClass = implementationClass;
    }


    @Override
    public IObjectBuilder addField(QName name, TypeBuilder<MetadataType> metaDataModel, TypeAnnotation... properties) {

        MetadataField field = createField(name, metaDataModel, properties);
        this.fields.add(field);
        return this;
    }

    /**
     * Mutates the given builder when it accepts annotations, so one builder shared between fields
     * would collect every field's annotations. Builders without annotation support get neither the
     * label nor the properties.
     */
    private MetadataField createField(QName name, TypeBuilder<?> builder, TypeAnnotation... properties) {
        if (builder instanceof WithAnnotation) {
            // A QName with prefix ns and local part order gets the label ns:order; unprefixed
            // names get no label.
            if (!StringUtils.isEmpty(name.getPrefix())) {
                ((WithAnnotation) builder).with(new LabelAnnotation(name.getPrefix() + ":" + name.getLocalPart()));
            }

            for (TypeAnnotation metaDataFieldProperty : properties) {
                ((WithAnnotation) builder).with(metaDataFieldProperty);
            }
        }


        return new MetadataField(name, builder);
    }

    @Override
    public MetadataType build() {
        MetadataType result;

        if (MetadataFormat.XML.equals(contentType)) {
            ObjectTypeBuilder builder = BaseTypeBuilder.create(contentType).objectType();
            List<MetadataField> convertedFields = this.convertRepeatedFieldToList();
            addFields(builder, convertedFields);
            result = builder.build();
        } else if (MetadataFormat.JAVA.equals(contentType)) {
            if (implementationClass == null) {
                ObjectTypeBuilder builder = new ObjectTypeBuilder(contentType);
                addFields(builder, fields);
                result = builder.build();
            } else {
                // Loads with the implementation class's own class loader; any fields added earlier
                // play no part on this path.
                result = new JavaTypeLoader(implementationClass.getClassLoader()).load(implementationClass);
            }
        } else {
            ObjectTypeBuilder builder = new ObjectTypeBuilder(contentType);
            addFields(builder, fields);
            result = builder.build();
        }

        return result;
    }

    protected void addFields(ObjectTypeBuilder objectTypeBuilder, List<MetadataField> fields) {
        for (MetadataField field : fields) {
            ObjectFieldTypeBuilder newField = objectTypeBuilder.addField();
            newField.key(field.name);
            newField.value(field.builder);
        }
    }

    /**
     * Keeps the first field for each name in first-seen order and counts occurrences. For fields
     * a, b, a the counts are a=2 and b=1, giving a as an array field followed by b. Builders of
     * later duplicates are discarded, so the array element type comes from the first occurrence.
     */
    private List<MetadataField> convertRepeatedFieldToList() {
        Map<QName, Integer> fieldRepetition = new LinkedHashMap<>();
        List<MetadataField> uniqueFields = new ArrayList<>();
        for (MetadataField field : this.fields) {
            QName name = field.name;

            if (fieldRepetition.containsKey(name)) {
                fieldRepetition.put(name, fieldRepetition.get(name) + 1);
            } else {
                fieldRepetition.put(name, 1);
                uniqueFields.add(field);
            }
        }


        List<MetadataField> convertedFields = new ArrayList<>();
        for (MetadataField field : uniqueFields) {
            QName name = field.name;

            if (fieldRepetition.get(name) > 1) {

                // Builds the element once just to read its annotations, which createField then
                // reapplies to the array builder when that builder accepts annotations.
                Set<TypeAnnotation> annotationsSet = field.builder.build().getAnnotations();
                TypeAnnotation[] properties = annotationsSet.toArray(new TypeAnnotation[annotationsSet.size()]);

                ArrayTypeBuilder arrayBuilder = BaseTypeBuilder.create(contentType).arrayType().of(field.builder);
                convertedFields.add(createField(name, arrayBuilder, properties));
            } else {
                convertedFields.add(field);
            }

        }

        return convertedFields;
    }


    private final class MetadataField {

        private final QName name;
        private final TypeBuilder<?> builder;

        public MetadataField(QName name, TypeBuilder<?> builder) {
            this.name = name;
            this.builder = builder;
        }
    }
}
