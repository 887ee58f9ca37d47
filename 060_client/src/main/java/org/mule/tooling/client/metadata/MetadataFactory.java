package org.mule.tooling.client.metadata;

import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;

/**
 * Types the studio makes itself: the undefined type, the error type of an event, an empty variables type, the
 * simple types of script literals, the placeholder types of an event not yet resolved, and builders.
 */
public final class MetadataFactory {

  private static final String UNDEFINED_ID = "undefined";

  private static final MetadataType UNDEFINED = BaseTypeBuilder.create(MetadataFormat.JAVA).anyType().id(UNDEFINED_ID).build();

  /** The type of an event's error: its description, its detailed description and its error type. */
  public static final ObjectType ERROR_TYPE;

  /** The variables of an event that has none. */
  public static final ObjectType NO_VARIABLES = BaseTypeBuilder.create(MetadataFormat.JAVA).objectType().build();

  public static final MetadataType STRING_TYPE = BaseTypeBuilder.create(MetadataFormat.JAVA).stringType().build();
  public static final MetadataType NUMBER_TYPE = BaseTypeBuilder.create(MetadataFormat.JAVA).numberType().build();
  public static final MetadataType BOOLEAN_TYPE = BaseTypeBuilder.create(MetadataFormat.JAVA).booleanType().build();
  public static final MetadataType NULL_TYPE = BaseTypeBuilder.create(MetadataFormat.JAVA).nullType().build();

  /** The payload, attributes and variables of an event whose metadata is not resolved yet: nothing is known. */
  public static final MetadataType PAYLOAD_TYPE = UNDEFINED;
  public static final MetadataType ATTRIBUTES_TYPE = UNDEFINED;
  public static final ObjectType VARIABLES_TYPE = NO_VARIABLES;

  static {
    var builder = BaseTypeBuilder.create(MetadataFormat.JAVA).objectType().id("org.mule.runtime.api.message.Error");
    builder.addField().key("description").value().stringType();
    builder.addField().key("detailedDescription").value().stringType();
    builder.addField().key("errorType").value().anyType();
    ERROR_TYPE = builder.build();
  }

  private MetadataFactory() {}

  /** The format of a type that holds values of any format. */
  public static final MetadataFormat ANY_METADATA_FORMAT = new MetadataFormat("any");

  /** An event whose payload is of the given type, with undefined attributes, the error type and no variables. */
  public static MetadataEvent newEventWithPayload(MetadataType payload) {
    return new MetadataEvent(new MetadataMessage(payload, ATTRIBUTES_TYPE), ERROR_TYPE, VARIABLES_TYPE);
  }

  public static MetadataType undefined() {
    return UNDEFINED;
  }

  /** A builder of types of the Java format. */
  public static BaseTypeBuilder newBuilder() {
    return BaseTypeBuilder.create(MetadataFormat.JAVA);
  }

  /** A builder of types of the given format. */
  public static BaseTypeBuilder newBuilder(MetadataFormat format) {
    return BaseTypeBuilder.create(format);
  }

  /** The undefined type of the given format (the type of a definition that yields none). */
  public static MetadataType newUndefined(MetadataFormat format) {
    return BaseTypeBuilder.create(format).anyType().id(UNDEFINED_ID).build();
  }

  /** Whether the type (or the type a proxy wraps) is the undefined type. */
  public static boolean isUndefined(MetadataType metadataType) {
    MetadataType type = MetadataTypeProxy.unwrapIfProxy(metadataType);
    return type == UNDEFINED || type != null && type.getAnnotation(TypeIdAnnotation.class)
        .map(id -> UNDEFINED_ID.equals(id.getValue())).orElse(false);
  }
}
