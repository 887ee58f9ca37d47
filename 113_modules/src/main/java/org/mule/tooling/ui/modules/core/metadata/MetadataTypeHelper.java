/*
 * Derives display names, ids, labels and descriptions for DataSense metadata types, mostly from
 * their Label, TypeId and Description annotations, falling back to TypeLabelProvider. getName and
 * getId branch on format (Java, JSON, XML) and shape (object, array, simple), and recurse into
 * array element types. getLabel uses a visitor so that attribute fields, object keys, objects and
 * other types each get their own form. Several methods replace a null type with
 * MetadataFactory.undefined(), and the class keeps no state beyond two constants.
 */
package org.mule.tooling.ui.modules.core.metadata;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.metadata.api.annotation.DescriptionAnnotation;
import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.annotation.MetadataFormatPropertiesAnnotation;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectKeyType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.SimpleType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.client.metadata.TypeLabelProvider;
import org.mule.tooling.metadata.annotations.PropertiesAnnotation;
import org.mule.tooling.metadata.cache.MetadataCache;

public class MetadataTypeHelper {

    public static final String DEFAULT_TYPE_LABEL = "Default Type";
    /**
     * Prefix some XML type ids carry before the root element's QName; getLabel strips it before
     * parsing the name.
     */
    private static final String ROOT_ELEMENT_MARK = "#root:";

    /**
     * A type without PropertiesAnnotation gives a new empty HashMap rather than null.
     */
    public static Map<String, String> getAdditionalProperties(MetadataType metadataType) {
        Optional<PropertiesAnnotation> annotation = metadataType.getAnnotation(PropertiesAnnotation.class);
        return annotation.map(anno -> anno.getProperties()).orElse(new HashMap<>());
    }

    /**
     * A null model is named as the undefined type, so callers always get a string back.
     */
    public static String getName(MetadataType model) {
        if (model == null) {
            return getName(MetadataFactory.undefined());
        }
        if (model.getMetadataFormat().equals(MetadataFormat.JAVA) && (model instanceof ObjectType)) {
            // A Java object without a TypeId is shown as "Pojo"; otherwise it is shown by its last
            // dotted segment, so "java.util.Map" gives "Map".
            String className = model.getAnnotation(TypeIdAnnotation.class).map(TypeIdAnnotation::getValue).orElse("Pojo");
            return getClassNameLabel(className);
        }
        if (model instanceof ArrayType) {
            // Arrays are named after their element type plus "s", so an array of Order objects
            // gives "Orders", and nested arrays repeat the suffix.
            return getName(((ArrayType) model).getType()) + "s";
        }
        if (model.getMetadataFormat().equals(MetadataFormat.XML) && (model instanceof ObjectType)) {
            Optional<TypeIdAnnotation> typeId = model.getAnnotation(TypeIdAnnotation.class);
            // For a TypeId of "{urn:x}order" this keeps "order"; with no "}" present, indexOf
            // gives -1, so the whole id is kept.
            return typeId.map(value -> value.getValue().substring(value.getValue().indexOf("}") + 1)).orElse("Xml");
        }
        return getLabel(model);
    }

    /**
     * No MetadataFormatPropertiesAnnotation gives an empty mutable map.
     */
    public static Map<String, String> getReaderProperties(MetadataType metadata) {
        Optional<MetadataFormatPropertiesAnnotation> annotation = metadata.getAnnotation(MetadataFormatPropertiesAnnotation.class);
        return annotation.map(anno -> anno.getValue()).orElse(new HashMap<>());
    }

    /**
     * Builds a short id from format and shape. Simple types use their lowercased runtime class
     * name, Java objects the last segment of their TypeId, JSON objects "json", XML objects the
     * root element's local name, and arrays "list_" plus the element id. Anything else uses the
     * format's own id.
     */
    public static String getId(MetadataType model) {
        if (model == null) {
            return getId(MetadataFactory.undefined());
        }

        // The instanceof tests and getClass below run on whatever unwrapIfProxy returns, not on
        // the reference passed in.
        model = MetadataTypeProxy.unwrapIfProxy(model);
        if (model instanceof SimpleType) {
            return model.getClass().getSimpleName().toLowerCase();
        }
        if (model.getMetadataFormat().equals(MetadataFormat.JAVA) && (model instanceof ObjectType)) {
            return model.getAnnotation(TypeIdAnnotation.class).map(TypeIdAnnotation::getValue).map(MetadataTypeHelper::getClassNameLabel).orElse("java");
        }
        if (model.getMetadataFormat().equals(MetadataFormat.JSON) && (model instanceof ObjectType)) {
            return "json";
        }
        if (model.getMetadataFormat().equals(MetadataFormat.XML) && (model instanceof ObjectType)) {
            // The first field's key is taken as the XML root element, so an XML object with no
            // fields makes next() throw NoSuchElementException.
            ObjectFieldType rootType = ((ObjectType) model).getFields().iterator().next();
            QName rootElement = rootType.getKey().getName();
            return rootElement != null ? rootElement.getLocalPart() : "xml";
        }
        if (model instanceof ArrayType) {
            // The prefix nests: an array of arrays of Java Order objects gives "list_list_Order".
            return "list_" + getId(((ArrayType) model).getType());
        }
        return model.getMetadataFormat().getId();
    }

    public static String getLabel(MetadataFormat metadataFormat) {
        // Prefers the format's label over its id and capitalizes the first letter, so a format
        // with id "json" and no label gives "Json".
        return StringUtils.capitalize(metadataFormat.getLabel().orElse(metadataFormat.getId()));
    }

    public static String getTypeLabel(MetadataType metadataType) {
        return TypeLabelProvider.getLabel(metadataType);
    }

    public static Collection<AttributeFieldType> getAttributeFields(ObjectFieldType fieldType) {
        return fieldType.getKey().getAttributes();
    }

    /**
     * Returns the DescriptionAnnotation value first, then the TypeId value, and null when the type
     * is null or has neither annotation.
     */
    public static String getDescription(MetadataType metadataType) {
        if (metadataType != null) {
            Optional<DescriptionAnnotation> description = metadataType.getAnnotation(DescriptionAnnotation.class);
            if (description.isPresent()) {
                return description.get().getValue();
            }
            Optional<TypeIdAnnotation> typeId = metadataType.getAnnotation(TypeIdAnnotation.class);
            if (typeId.isPresent()) {
                return typeId.get().getValue();
            }
        }

        return null;
    }

    /**
     * Unlike getDescription, this returns "" when there is no description and does not accept a
     * null type.
     */
    public static String getFieldDescription(MetadataType fieldType) {
        Optional<DescriptionAnnotation> annotation = fieldType.getAnnotation(DescriptionAnnotation.class);
        return annotation.map(DescriptionAnnotation::getValue).orElse("");
    }

    public static String getFieldLabel(ObjectFieldType fieldType) {
        // getLabel on the key gives the local name, followed by "(label)" when the key carries a
        // LabelAnnotation.
        String fieldName = MetadataTypeHelper.getLabel(fieldType.getKey());
        String typeLabel = MetadataTypeHelper.getTypeLabel(fieldType);
        // Produces "name : typeLabel".
        return MessageFormat.format("{0} : {1}", fieldName, typeLabel);
    }

    public static String getFieldLabel(AttributeFieldType attribute) {
        String fieldName = MetadataTypeHelper.getLabel(attribute);
        String typeLabel = MetadataTypeHelper.getTypeLabel(attribute);
        return MessageFormat.format("{0} : {1}", fieldName, typeLabel);
    }

    /**
     * Renders "name : typeLabel" for a field, attribute or any other type. The visitor overrides
     * only these three cases, so other types reach defaultVisit; a null type is labelled as the
     * undefined type.
     */
    public static String getModelLabel(MetadataType metadataType) {

        StringBuilder labelBuilder = new StringBuilder();
        metadataType = metadataType != null ? metadataType : MetadataFactory.undefined();
        metadataType.accept(new MetadataTypeVisitor() {

            @Override
            public void visitAttributeField(AttributeFieldType attributeFieldType) {
                labelBuilder.append(MetadataTypeHelper.getLabel(attributeFieldType));
                labelBuilder.append(" : ");
                labelBuilder.append(MetadataTypeHelper.getTypeLabel(attributeFieldType));
            }

            @Override
            public void visitObjectField(ObjectFieldType objectFieldType) {
                labelBuilder.append(MetadataTypeHelper.getLabel(objectFieldType.getKey()));
                labelBuilder.append(" : ");
                labelBuilder.append(MetadataTypeHelper.getTypeLabel(objectFieldType));
            }

            @Override
            protected void defaultVisit(MetadataType metadataType) {
                labelBuilder.append(MetadataTypeHelper.getLabel(metadataType));
                labelBuilder.append(" : ");
                labelBuilder.append(MetadataTypeHelper.getTypeLabel(metadataType));
            }
        });

        return labelBuilder.toString();
    }

    /**
     * Each overridden visit appends exactly one label, chosen by the type's kind; the type must
     * not be null.
     */
    public static String getLabel(MetadataType metadataType) {
        StringBuilder builder = new StringBuilder();

        metadataType.accept(new MetadataTypeVisitor() {

            @Override
            public void visitAttributeField(AttributeFieldType attributeFieldType) {
                // An attribute named id renders as "@id".
                builder.append("@" + attributeFieldType.getKey().getName().getLocalPart());
            }

            @Override
            public void visitObjectKey(ObjectKeyType objectKeyType) {
                // A key named name with a LabelAnnotation of "Full name" renders as "name(Full
                // name)".
                builder.append(objectKeyType.getName().getLocalPart());
                Optional<LabelAnnotation> maybeLabel = objectKeyType.getAnnotation(LabelAnnotation.class);
                if (maybeLabel.isPresent()) {
                    builder.append("(" + maybeLabel.get().getValue() + ")");
                }
            }

            @Override
            public void visitObject(ObjectType objectType) {
                Optional<LabelAnnotation> maybeLabel = objectType.getAnnotation(LabelAnnotation.class);
                // A LabelAnnotation takes precedence over the TypeId for objects.
                if (maybeLabel.isPresent()) {
                    builder.append(maybeLabel.get().getValue());
                } else {
                    Optional<TypeIdAnnotation> maybeTypeIdAnnotation = objectType.getAnnotation(TypeIdAnnotation.class);
                    if (maybeTypeIdAnnotation.isPresent()) {
                        String id = maybeTypeIdAnnotation.get().getValue();
                        if (objectType.getMetadataFormat().equals(MetadataFormat.XML)) {
                            if (id.startsWith(ROOT_ELEMENT_MARK)) {
                                // For "#root:{urn:x}order" the mark is removed and QName.valueOf
                                // parses "{urn:x}order", giving "Xml<order>".
                                builder.append(String.format("Xml<%s>",
                                                             QName.valueOf(id.substring(ROOT_ELEMENT_MARK.length())).getLocalPart()));
                            } else {
                                builder.append(String.format("Xml<%s>", QName.valueOf(id).getLocalPart()));
                            }
                        } else {
                            // Non-XML object ids are treated as dotted class names and cut to
                            // their last segment.
                            builder.append(getClassNameLabel(id));
                        }

                    } else {
                        builder.append(TypeLabelProvider.getLabel(objectType));
                    }
                }
            }

            @Override
            protected void defaultVisit(MetadataType metadataType) {
                // For other kinds the order is the same as for objects: label, then the raw
                // TypeId, then the provider's label.
                Optional<LabelAnnotation> maybeLabelAnnotation = metadataType.getAnnotation(LabelAnnotation.class);
                if (maybeLabelAnnotation.isPresent()) {
                    builder.append(maybeLabelAnnotation.get().getValue());
                } else {
                    Optional<TypeIdAnnotation> maybeTypeIdAnnotation = metadataType.getAnnotation(TypeIdAnnotation.class);
                    if (maybeTypeIdAnnotation.isPresent()) {
                        builder.append(maybeTypeIdAnnotation.get().getValue());
                    } else {
                        builder.append(TypeLabelProvider.getLabel(metadataType));
                    }
                }
            }
        });

        return builder.toString();
    }

    /**
     * Labels an operation's type as "label : typeName". When id is the default operation type key,
     * the label comes from the type itself; otherwise the id is shown, so id "orders" gives
     * "orders : " plus the type label.
     */
    public static String getLabel(MetadataType metadataType, String id) {
        metadataType = metadataType != null ? metadataType : MetadataFactory.undefined();
        String metadataTypeName = getTypeLabel(metadataType);
        String metadataTypeLabel = !MetadataCache.DEFAULT_OPERATION_TYPE_KEY.equals(id) ? id : getLabel(metadataType);
        return metadataTypeLabel + " : " + metadataTypeName;
    }

    public static QName toQName(AttributeFieldType field) {
        return field.getKey().getName();
    }

    public static QName toQName(ObjectFieldType field) {
        return field.getKey().getName();
    }

    /**
     * Strips any number of nested array layers and returns the innermost element type; a non-array
     * type, or null, comes back unchanged.
     */
    public static MetadataType resolveModel(MetadataType metadataType) {
        if (metadataType instanceof ArrayType) {
            return resolveModel(((ArrayType) metadataType).getType());
        } else {
            return metadataType;
        }
    }

    /**
     * Keeps the text after the last dot, so "a.b.Order" gives "Order"; a name without dots is
     * returned as is.
     */
    private static String getClassNameLabel(String className) {
        String[] parts = className.split("\\.");
        return parts[parts.length - 1];
    }
}
