/*
 * Converts an IDFLType tree (objects with fields and attributes, arrays and simple types) into a
 * Mule MetadataType. buildMetadataType takes the format from the UI module registered for the MIME
 * type and unwraps a single-field XML root. It then hands off to the recursive toMetadataType,
 * which walks the type depth-first and builds each node through a CustomMetadataBuilder. An object
 * type whose schema carries a class value is tied to that Java class, loaded from the project
 * classpath.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLField;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.model.types.ExtendedType;
import org.mule.tooling.dfl.ui.module.IWeaveUIModule;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;
import org.mule.tooling.ui.dfl.contribution.editor.datasense.model.CustomMetadataBuilder;
import org.mule.tooling.ui.dfl.contribution.editor.datasense.model.IObjectBuilder;

public class DFLMetadataModelHelper {

    public static MetadataType buildMetadataType(IMuleProject project, IDFLType type, String mimeType) {
        IWeaveUIModule weaveUiModule = WeaveUIModuleManager.getModuleByContentType(mimeType);
        // Only the first format the module lists is used, and it governs every node built below.
        MetadataFormat metadataFormat = weaveUiModule.getMetadataFormat().get(0);

        //Check if this is an XML Approach
        if (MetadataFormat.XML.equals(metadataFormat) && type.isObject()) {
            List<IDFLField> rootFields = type.asObjectType().getFields();
            // Only a lone top-level object field counts as the XML document root. For example,
            // {order: {id, total}} is built from the order type, with order's attributes added as
            // fields, so the wrapper field disappears. Two root fields, or a simple root, fall
            // through to converting the whole type.
            if (rootFields.size() == 1) {
                IDFLField root = rootFields.get(0);
                IDFLType rootType = root.getType();
                if (rootType.isObject()) {
                    QName rootDefinition = root.getName();
                    TypeBuilder<MetadataType> xmlMetaDataModel = toMetadataType(project, metadataFormat, rootType, root.getAttributes());
                    return xmlMetaDataModel.build();
                }
            }
        }

        return toMetadataType(project, metadataFormat, type).build();

    }

    /**
     * Overload for a type with no attributes; it passes an empty attribute list.
     */
    public static TypeBuilder<MetadataType> toMetadataType(IMuleProject project, MetadataFormat contentType, IDFLType type) {
        return toMetadataType(project, contentType, type, Collections.emptyList());
    }

    /**
     * Objects add one field per child plus one per attribute, arrays build a list of their element
     * type, and simple types map through assignability checks. Each child is converted by a
     * recursive call, so nesting depth follows the input type.
     */
    public static TypeBuilder<MetadataType> toMetadataType(IMuleProject project, MetadataFormat contentType, IDFLType type, List<IDFLField> attributes) {
        CustomMetadataBuilder metadataBuilder = new CustomMetadataBuilder();
        if (type.isObject()) {

            // A "class" schema value names a Java class, loaded through the project's classpath,
            // that backs the built object.
            Optional<Object> classValue = type.getSchemaValue("class");
            IObjectBuilder dynamicObject;
            if (classValue.isPresent()) {
                Class<?> loadClass = ProjectClasspathUtils.loadClass(classValue.get().toString(), project);
                dynamicObject = metadataBuilder.createObject(contentType, loadClass);
            } else {
                dynamicObject = metadataBuilder.createObject(contentType);
            }
            List<IDFLField> fields = type.asObjectType().getFields();
            for (IDFLField field : fields) {
                TypeBuilder<MetadataType> metaDataModel = toMetadataType(project, contentType, field.getType(), field.getAttributes());
                // Carries the field's label, if any, onto the metadata field.
                TypeAnnotation[] propsArray = getMetadataProperties(field);
                dynamicObject.addField(field.getName(), metaDataModel, propsArray);
            }
            for (IDFLField attribute : attributes) {
                // Attributes become fields labelled with an "@" prefix, e.g. an attribute currency
                // is labelled "@currency". They are converted through the overload without
                // attributes, so an attribute's own attributes are not carried over.
                dynamicObject.addField(attribute.getName(), toMetadataType(project, contentType, attribute.getType()), new LabelAnnotation("@" + attribute.getName()));
            }

        } else if (type.isArray()) {
            metadataBuilder.createList().of(toMetadataType(project, contentType, type.asArrayType().getType()));
        } else {
            if (attributes.isEmpty()) {
                BaseTypeBuilder simpleType = BaseTypeBuilder.create(contentType);
                // Checks run in the order string, date, boolean, number, datetime, so a type
                // assignable from several takes the first match.
                if (type.isAssignableFrom(DFLTypeFactory.STRING)) {
                    metadataBuilder.createSimple(simpleType.stringType());
                } else if (type.isAssignableFrom(DFLTypeFactory.DATE)) {
                    metadataBuilder.createSimple(simpleType.dateType());
                } else if (type.isAssignableFrom(DFLTypeFactory.BOOLEAN)) {
                    metadataBuilder.createSimple(simpleType.booleanType());
                } else if (type.isAssignableFrom(DFLTypeFactory.NUMBER)) {
                    metadataBuilder.createSimple(simpleType.numberType());
                } else if (type.isAssignableFrom(DFLTypeFactory.DATETIME)) {
                    metadataBuilder.createSimple(simpleType.dateTimeType());
                } else {
                    // An unmatched ExtendedType is retried as the type it extends, keeping the
                    // same attributes; any other unmatched type becomes a string.
                    if (type instanceof ExtendedType) {
                        return toMetadataType(project, contentType, ((ExtendedType) type).getExtendedType(), attributes);
                    } else {
                        metadataBuilder.createSimple(simpleType.stringType());
                    }
                }
            } else {
                // A simple value with attributes becomes an object whose text content sits under a
                // string field keyed text().
                IObjectBuilder dynamicObject = metadataBuilder.createObject(contentType);
                dynamicObject.addField(new QName("text()"), new CustomMetadataBuilder().createSimple(BaseTypeBuilder.create(contentType).stringType()));
            }
        }
        return metadataBuilder;
    }

    /**
     * Returns a one-element array holding a LabelAnnotation when the field has a label, otherwise
     * an empty array, so addField always gets a non-null array.
     */
    private static TypeAnnotation[] getMetadataProperties(IDFLField field) {

        Optional<String> label = field.getLabel();
        if (label.isPresent()) {
            LabelAnnotation labelProperty = new LabelAnnotation(label.get());
            return new TypeAnnotation[]{labelProperty};
        }
        return new TypeAnnotation[0];
    }
}
