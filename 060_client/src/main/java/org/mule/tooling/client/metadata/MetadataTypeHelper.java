/*
 * Static helpers that derive names, ids and display labels from MetadataType models, plus
 * assignability checks and identity hashing. Most lookups read TypeIdAnnotation, LabelAnnotation
 * or DescriptionAnnotation and then fall back by format. Java object types use the last dotted
 * segment of the class name, XML types use the local part of a QName, and arrays recurse into
 * their item type. getLabel and getModelLabel walk a type with a MetadataTypeVisitor that appends
 * to a shared StringBuilder, choosing output by node kind. getName, getId, getModelLabel and
 * getLabel(type, id) replace a null type with MetadataFactory.undefined().
 */
package org.mule.tooling.client.metadata;

import static org.mule.metadata.api.model.MetadataFormat.JAVA;
import static org.mule.metadata.api.model.MetadataFormat.JSON;
import static org.mule.metadata.api.model.MetadataFormat.XML;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;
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
import org.mule.tooling.client.ToolingMetadataKeyBuilder;
import org.mule.tooling.client.api.metadata.MetadataKey;

/**
 * Utilities for {@link MetadataType}
 */
public final class MetadataTypeHelper {

  /**
   * getLabel(type, id) compares its id with this key to choose between the type's own label and
   * the given id.
   */
  public static final MetadataKey DEFAULT_OPERATION_TYPE_KEY = ToolingMetadataKeyBuilder.newKey("__default__").build();
  public static final String DEFAULT_TYPE_LABEL = "Default Type";
  /**
   * Prefix that some XML type ids carry before a QName string; getLabel strips it before parsing,
   * so '#root:{ns}order' renders as 'Xml<order>'.
   */
  private static final String ROOT_ELEMENT_MARK = "#root:";
  private MetadataTypeHelper() {}

  /**
   * True only when the runtime class of from is the same as, or a subclass of, the class of to,
   * and their type ids agree. For example, two ObjectTypes that both have id 'a.B' pass, while an
   * ObjectType with an id against one without fails.
   */
  public static boolean isAssignable(MetadataType to, MetadataType from) {

    if (to.getClass().isAssignableFrom(from.getClass())) {
      if (compareTypeIdAnnotation(to, from))
        return true;
    }
    return false;
  }

  private static boolean compareTypeIdAnnotation(MetadataType to, MetadataType from) {

    Optional<TypeIdAnnotation> annotationTo = to.getAnnotation(TypeIdAnnotation.class);
    Optional<TypeIdAnnotation> annotationFrom = from.getAnnotation(TypeIdAnnotation.class);

    if (!annotationTo.isPresent() && !annotationFrom.isPresent()) {
      return true;
    }

    // Reached when at least one side has a type id. If only one side has it the result is false:
    // an absent 'to' falls through to orElse, and an absent 'from' fails isPresent.
    return annotationTo.map(typeAnn -> annotationFrom.isPresent() && typeAnn.getValue().equals(annotationFrom.get().getValue()))
        .orElse(false);
  }

  /**
   * Unwrapping first makes a proxy and the type it wraps hash the same, while distinct but
   * structurally equal instances usually hash differently.
   */
  public static int hashCode(MetadataType metadataType) {
    MetadataType type = MetadataTypeProxy.unwrapIfProxy(metadataType);
    return System.identityHashCode(type);
  }

  public static String getName(MetadataType model) {
    if (model == null) {
      return getName(MetadataFactory.undefined());
    }
    // A Java object yields its simple class name, so type id 'a.b.Order' gives 'Order', and a
    // missing id gives 'Pojo'.
    if (model.getMetadataFormat().equals(JAVA) && model instanceof ObjectType) {
      String className = model.getAnnotation(TypeIdAnnotation.class).map(TypeIdAnnotation::getValue).orElse("Pojo");
      return getClassNameLabel(className);
    } else if (model instanceof ArrayType) {
      // Arrays pluralize the item name, so an array of Order gives 'Orders' and each nested array
      // level adds one more 's'.
      return getName(((ArrayType) model).getType()) + "s";
    } else if (model.getMetadataFormat().equals(XML) && model instanceof ObjectType) {
      Optional<TypeIdAnnotation> typeId = model.getAnnotation(TypeIdAnnotation.class);
      // An XML object keeps the text after the first '}' of its id, so '{ns}order' gives 'order'.
      // An id with no '}' is returned whole, because indexOf gives -1 and substring then starts at
      // 0.
      return typeId
          .map(value -> value.getValue().substring(value.getValue().indexOf("}") + 1))
          .orElse("Xml");
    } else {
      return getLabel(model);
    }
  }

  public static Map<String, String> getReaderProperties(MetadataType metadata) {
    Optional<MetadataFormatPropertiesAnnotation> annotation =
        metadata.getAnnotation(MetadataFormatPropertiesAnnotation.class);
    // Without a format-properties annotation, a new empty HashMap is returned.
    return annotation.map(anno -> anno.getValue()).orElse(new HashMap<String, String>());
  }

  public static String getId(MetadataType model) {
    if (model == null) {
      return getId(MetadataFactory.undefined());
    }
    // Unwrapped first so that the instanceof checks below see the real type rather than its proxy.
    model = MetadataTypeProxy.unwrapIfProxy(model);
    if (model instanceof SimpleType) {
      // A simple type's id is its lowercased implementation class name.
      return model.getClass().getSimpleName().toLowerCase();
    } else if (model.getMetadataFormat().equals(JAVA) && model instanceof ObjectType) {
      return model.getAnnotation(TypeIdAnnotation.class)
          .map(TypeIdAnnotation::getValue)
          .map(MetadataTypeHelper::getClassNameLabel)
          .orElse("java");
    } else if (model.getMetadataFormat().equals(JSON) && model instanceof ObjectType) {
      return "json";
    } else if (model.getMetadataFormat().equals(XML) && model instanceof ObjectType) {
      // An XML object's id is the local part of its first field's key name, which is the root
      // element, or 'xml' when that name is null.
      final ObjectFieldType rootType = ((ObjectType) model).getFields().iterator().next();
      final QName rootElement = rootType.getKey().getName();
      return rootElement != null ? rootElement.getLocalPart() : "xml";
    } else if (model instanceof ArrayType) {
      // Each array level adds the prefix 'list_', so an array of arrays gives 'list_list_'
      // followed by the item's id.
      return "list_" + getId(((ArrayType) model).getType());
    } else {
      return model.getMetadataFormat().getId();
    }
  }

  public static String getLabel(MetadataFormat metadataFormat) {
    // Prefers the format's label, falls back to its id, and upper-cases the first character
    // through StringUtils.capitalize.
    return StringUtils.capitalize(metadataFormat.getLabel().orElse(metadataFormat.getId()));
  }

  public static String getTypeLabel(MetadataType metadataType) {
    return TypeLabelProvider.getLabel(metadataType);
  }

  public static Collection<AttributeFieldType> getAttributeFields(ObjectFieldType fieldType) {
    return fieldType.getKey().getAttributes();
  }

  public static String getDescription(MetadataType metadataType) {
    if (metadataType != null) {
      Optional<DescriptionAnnotation> description = metadataType.getAnnotation(DescriptionAnnotation.class);
      // A description wins over a type id; null is returned when the type is null or has neither
      // annotation.
      if (description.isPresent()) {
        return description.get().getValue();
      } else {
        Optional<TypeIdAnnotation> typeId = metadataType.getAnnotation(TypeIdAnnotation.class);
        if (typeId.isPresent()) {
          return typeId.get().getValue();
        }
      }
    }
    return null;
  }

  public static String getFieldDescription(MetadataType fieldType) {
    Optional<DescriptionAnnotation> annotation = fieldType.getAnnotation(DescriptionAnnotation.class);
    // Returns an empty string, not null, when there is no description.
    return annotation.map(DescriptionAnnotation::getValue).orElse("");
  }

  public static String getFieldLabel(ObjectFieldType fieldType) {
    String fieldName = getLabel(fieldType.getKey());
    String typeLabel = getTypeLabel(fieldType);
    // Produces 'name : type', with the name from the key's getLabel and the type from
    // TypeLabelProvider.
    return MessageFormat.format("{0} : {1}", fieldName, typeLabel);
  }

  public static String getFieldLabel(AttributeFieldType attribute) {
    // getLabel on an attribute field takes the visitAttributeField branch, so the result reads
    // like '@id : typeLabel'.
    String fieldName = getLabel(attribute);
    String typeLabel = getTypeLabel(attribute);
    return MessageFormat.format("{0} : {1}", fieldName, typeLabel);
  }

  public static String getModelLabel(MetadataType metadataType) {
    final StringBuilder labelBuilder = new StringBuilder();

    metadataType = metadataType != null ? metadataType : MetadataFactory.undefined();
    // A field type is labelled by its key name and any other type by its own getLabel, each
    // followed by ' : ' and the TypeLabelProvider label.
    metadataType.accept(new MetadataTypeVisitor() {

      @Override
      public void visitAttributeField(AttributeFieldType attributeFieldType) {
        labelBuilder.append(getLabel(attributeFieldType));
        labelBuilder.append(" : ");
        labelBuilder.append(getTypeLabel(attributeFieldType));
      }

      @Override
      public void visitObjectField(ObjectFieldType objectFieldType) {
        labelBuilder.append(getLabel(objectFieldType.getKey()));
        labelBuilder.append(" : ");
        labelBuilder.append(getTypeLabel(objectFieldType));
      }

      @Override
      protected void defaultVisit(MetadataType metadataType) {
        labelBuilder.append(getLabel(metadataType));
        labelBuilder.append(" : ");
        labelBuilder.append(getTypeLabel(metadataType));
      }
    });

    return labelBuilder.toString();
  }

  public static String getLabel(MetadataType metadataType) {
    final StringBuilder builder = new StringBuilder();

    // The anonymous visitor chooses a rendering from the kind of node it is given and appends it
    // to builder, which becomes the result.
    metadataType.accept(new MetadataTypeVisitor() {

      @Override
      public void visitAttributeField(AttributeFieldType attributeFieldType) {
        // An attribute field renders as '@' plus its local name, for example '@id'.
        builder.append("@" + attributeFieldType.getKey().getName().getLocalPart());
      }


      @Override
      public void visitObjectKey(ObjectKeyType objectKeyType) {
        // An object key renders its local name followed by any label in parentheses, for example
        // 'order(Order)'.
        builder.append(objectKeyType.getName().getLocalPart());
        Optional<LabelAnnotation> maybeLabel = objectKeyType.getAnnotation(LabelAnnotation.class);
        if (maybeLabel.isPresent()) {
          builder.append("(" + maybeLabel.get().getValue() + ")");
        }
      }

      @Override
      public void visitObject(ObjectType objectType) {

        // Order of preference for object types: explicit label, then type id, then
        // TypeLabelProvider.
        Optional<LabelAnnotation> maybeLabel = objectType.getAnnotation(LabelAnnotation.class);
        if (maybeLabel.isPresent()) {
          builder.append(maybeLabel.get().getValue());
        } else {
          Optional<TypeIdAnnotation> maybeTypeIdAnnotation = objectType.getAnnotation(TypeIdAnnotation.class);
          if (maybeTypeIdAnnotation.isPresent()) {
            final String id = maybeTypeIdAnnotation.get().getValue();

            // XML ids are parsed as QName strings once any '#root:' prefix is removed, so
            // '#root:{ns}order' and '{ns}order' both give 'Xml<order>'. Other formats keep the
            // last dotted segment of the id.
            if (objectType.getMetadataFormat().equals(MetadataFormat.XML)) {
              if (id.startsWith(ROOT_ELEMENT_MARK)) {
                builder.append(String.format("Xml<%s>", QName.valueOf(id.substring(ROOT_ELEMENT_MARK.length())).getLocalPart()));
              } else {
                builder.append(String.format("Xml<%s>", QName.valueOf(id).getLocalPart()));
              }
            } else {
              builder.append(getClassNameLabel(id));
            }
          } else
            builder.append(TypeLabelProvider.getLabel(objectType));
        }
      }



      @Override
      protected void defaultVisit(MetadataType metadataType) {
        // Other types use their label, then their raw, unshortened type id, then the provider
        // label.
        final Optional<LabelAnnotation> maybeLabelAnnotation = metadataType.getAnnotation(LabelAnnotation.class);
        if (maybeLabelAnnotation.isPresent()) {
          builder.append(maybeLabelAnnotation.get().getValue());
        } else {
          final Optional<TypeIdAnnotation> maybeTypeIdAnnotation = metadataType.getAnnotation(TypeIdAnnotation.class);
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

  public static String getLabel(MetadataType metadataType, String id) {
    metadataType = metadataType != null ? metadataType : MetadataFactory.undefined();
    String metadataTypeName = getTypeLabel(metadataType);
    // When the id matches the default key, the type's own label stands in for it; the result is
    // always 'label : typeName'.
    String metadataTypeLabel = DEFAULT_OPERATION_TYPE_KEY.equals(id) ? getLabel(metadataType) : id;
    return metadataTypeLabel + " : " + metadataTypeName;
  }

  public static QName toQName(AttributeFieldType field) {
    return field.getKey().getName();
  }

  public static QName toQName(ObjectFieldType field) {
    return field.getKey().getName();
  }

  public static MetadataType resolveModel(MetadataType metadataType) {
    // Strips every array level, so a list of lists of Order resolves to the Order type itself.
    if (metadataType instanceof ArrayType) {
      return resolveModel(((ArrayType) metadataType).getType());
    }
    return metadataType;
  }

  private static String getClassNameLabel(String className) {
    // Splits on literal dots, so a name without dots is returned whole, and 'a.B$C' gives 'B$C'.
    String[] parts = className.split("\\.");
    return parts[parts.length - 1];
  }

}
