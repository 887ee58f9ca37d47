/*
 * Wraps one object type builder and adds one metadata field to it for each described object field.
 * Each addAs method picks a value type, such as a string, an enum, a number, a date or time, a
 * nested address or location object, or an array. Defaults come from the matching custom builder,
 * and the required flag is set through isRequired, which depends on how the manager was
 * constructed. Callers add every field first and then call getMetadata, which builds the
 * accumulated object type.
 */
package org.mule.extension.salesforce.internal.metadata.util;

import java.util.ArrayList;
import java.util.List;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.metadata.util.builders.CustomBooleanTypeBuilder;
import org.mule.extension.salesforce.internal.metadata.util.builders.CustomDateTimeTypeBuilder;
import org.mule.extension.salesforce.internal.metadata.util.builders.CustomDateTypeBuilder;
import org.mule.extension.salesforce.internal.metadata.util.builders.CustomNumberTypeBuilder;
import org.mule.extension.salesforce.internal.metadata.util.builders.CustomStringTypeBuilder;
import org.mule.extension.salesforce.internal.metadata.util.builders.CustomTimeTypeBuilder;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.BooleanTypeBuilder;
import org.mule.metadata.api.builder.DateTimeBuilder;
import org.mule.metadata.api.builder.DateTypeBuilder;
import org.mule.metadata.api.builder.NumberTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.builder.StringTypeBuilder;
import org.mule.metadata.api.builder.TimeTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.java.api.JavaTypeLoader;

public class DynamicObjectBuilderManager {

  private static final String LATITUDE = "latitude";
  private static final String LONGITUDE = "longitude";
  private static final String LATITUDE_LABEL = "Latitude";
  private static final String LONGITUDE_LABEL = "Longitude";
  /**
   * Left false by the first and third constructors, so the field's own required flag is then
   * ignored.
   */
  private boolean setRequiredFields;
  /**
   * Names that are always marked required. The third constructor stores the caller's list as
   * given, so it must not be null, because isRequired calls contains on it.
   */
  private final List<String> customRequiredFieldsNames;

  private final ObjectTypeBuilder dynamicObjectBuilder;
  /**
   * One instance of each default-value helper is reused for every field this manager adds.
   */
  private final CustomStringTypeBuilder customStringTypeBuilder = new CustomStringTypeBuilder();
  private final CustomBooleanTypeBuilder customBooleanTypeBuilder = new CustomBooleanTypeBuilder();
  private final CustomDateTimeTypeBuilder customDateTimeBuilder = new CustomDateTimeTypeBuilder();
  private final CustomDateTypeBuilder customDateTypeBuilder = new CustomDateTypeBuilder();
  private final CustomTimeTypeBuilder customTimeTypeBuilder = new CustomTimeTypeBuilder();
  private final CustomNumberTypeBuilder customNumberTypeBuilder = new CustomNumberTypeBuilder();

  /**
   * With this constructor the list is empty and the flag is false, so isRequired returns false for
   * every field.
   */
  public DynamicObjectBuilderManager(ObjectTypeBuilder dynamicObjectBuilder) {
    this.dynamicObjectBuilder = dynamicObjectBuilder;
    customRequiredFieldsNames = new ArrayList<>();
  }

  /**
   * Passing true makes each field's required flag mirror what the describe result says.
   */
  public DynamicObjectBuilderManager(ObjectTypeBuilder dynamicObjectBuilder, boolean setRequiredFields) {
    this(dynamicObjectBuilder);
    this.setRequiredFields = setRequiredFields;
  }

  /**
   * Only fields named in the list become required. The describe result's required flag is never
   * consulted because setRequiredFields stays false.
   */
  public DynamicObjectBuilderManager(ObjectTypeBuilder dynamicObjectBuilder, List<String> customRequiredFields) {
    this.dynamicObjectBuilder = dynamicObjectBuilder;
    this.customRequiredFieldsNames = customRequiredFields;
  }

  /**
   * The key and type id both use the field name, and the label comes from the description. The
   * default value is applied after the type is created.
   */
  public void addAsString(DescribeSObjectResult.Field field) {
    StringTypeBuilder stringTypeBuilder = dynamicObjectBuilder
        .addField().key(field.getName())
        .label(field.getLabel())
        .required(isRequired(field))
        .value().stringType()
        .id(field.getName());
    customStringTypeBuilder.defaultValue(stringTypeBuilder, field);
  }

  /**
   * The picklist entries' values are copied into an array in entry order, and the string type is
   * then restricted to them. For entries with values Hot and Warm, enumOf receives ["Hot",
   * "Warm"]. An empty picklist leaves a plain string with no restriction.
   */
  public void addAsEnum(DescribeSObjectResult.Field field) {
    StringTypeBuilder enumMetaDataBuilder = dynamicObjectBuilder
        .addField()
        .key(field.getName())
        .label(field.getLabel())
        .required(isRequired(field))
        .value().stringType()
        .id(field.getName());
    customStringTypeBuilder.defaultValue(enumMetaDataBuilder, field);
    if (!field.getPicklistValues().isEmpty()) {
      String[] values = new String[field.getPicklistValues().size()];
      int i = 0;
      for (DescribeSObjectResult.Field.PickListEntry picklistEntry : field.getPicklistValues()) {
        values[i] = picklistEntry.getValue();
        i++;
      }
      enumMetaDataBuilder.enumOf(values);
    }
  }

  /**
   * The value is an unconstrained any type, and no default value is applied.
   */
  public void addAsPojo(DescribeSObjectResult.Field field) {
    dynamicObjectBuilder.addField().key(field.getName())
        .label(field.getLabel()).required(isRequired(field))
        .value().anyType()
        .id(field.getName());
  }

  /**
   * Creates a nested object with nine fixed subfields: city, country, countryCode, latitude,
   * longitude, postalCode, state, stateCode and street. Each subfield takes its required flag from
   * the parent field. Each default helper is also handed the parent field description, so any
   * default comes from the parent and not from the subfield.
   */
  public void addAsAddress(DescribeSObjectResult.Field field) {
    ObjectTypeBuilder addressBuilder = dynamicObjectBuilder
        .addField().key(field.getName()).label(field.getLabel())
        .required(isRequired(field))
        .value().objectType()
        .id(field.getName());

    StringTypeBuilder stringTypeBuilder = addressBuilder
        .addField().key("city").label("City")
        .required(isRequired(field))
        .value().stringType().id("city");
    customStringTypeBuilder.defaultValue(stringTypeBuilder, field);

    stringTypeBuilder = addressBuilder
        .addField().key("country").label("Country")
        .required(isRequired(field))
        .value().stringType().id("country");
    customStringTypeBuilder.defaultValue(stringTypeBuilder, field);

    stringTypeBuilder = addressBuilder
        .addField().key("countryCode").label("Country code")
        .required(isRequired(field))
        .value().stringType().id("countryCode");
    customStringTypeBuilder.defaultValue(stringTypeBuilder, field);

    NumberTypeBuilder numberTypeBuilder = addressBuilder
        .addField().key(LATITUDE).label(LATITUDE_LABEL)
        .required(isRequired(field))
        .value().numberType().id(LATITUDE);
    customNumberTypeBuilder.defaultValue(numberTypeBuilder, field);

    numberTypeBuilder = addressBuilder
        .addField().key(LONGITUDE).label(LONGITUDE_LABEL)
        .required(isRequired(field))
        .value().numberType().id(LONGITUDE);
    customNumberTypeBuilder.defaultValue(numberTypeBuilder, field);

    stringTypeBuilder = addressBuilder
        .addField().key("postalCode").label("Postal code")
        .required(isRequired(field))
        .value().stringType().id("postalCode");
    customStringTypeBuilder.defaultValue(stringTypeBuilder, field);

    stringTypeBuilder = addressBuilder
        .addField().key("state").label("State")
        .required(isRequired(field))
        .value().stringType().id("state");
    customStringTypeBuilder.defaultValue(stringTypeBuilder, field);

    stringTypeBuilder = addressBuilder
        .addField().key("stateCode").label("State code")
        .required(isRequired(field))
        .value().stringType().id("stateCode");
    customStringTypeBuilder.defaultValue(stringTypeBuilder, field);

    stringTypeBuilder = addressBuilder
        .addField().key("street").label("Street")
        .required(isRequired(field))
        .value().stringType().id("street");
    customStringTypeBuilder.defaultValue(stringTypeBuilder, field);
  }

  /**
   * A field is added only when referenceTo is non-null and non-empty, and otherwise nothing is
   * added. The added string field has no label, no id and no default.
   */
  public void addAsReference(DescribeSObjectResult.Field field) {
    List<String> references = field.getReferenceTo();
    if (references != null && !references.isEmpty()) {
        dynamicObjectBuilder
                .addField()
                .key(field.getName())
                .required(isRequired(field))
                .value()
                .stringType();
    }
  }

  /**
   * The builder parameter shadows the wrapped builder, so fields go to the builder passed in. The
   * switch needs a non-null field type, since switching on null throws.
   */
  public void addSimpleTypeFields(ObjectTypeBuilder dynamicObjectBuilder, DescribeSObjectResult.Field field) {
    DescribeSObjectResult.Field.FieldType fieldType = field.getFieldType();

    switch (fieldType) {
      case BOOLEAN:
        BooleanTypeBuilder booleanTypeBuilder =
            dynamicObjectBuilder.addField().key(field.getName())
                .label(field.getLabel())
                .required(isRequired(field))
                .value().booleanType()
                .id(field.getName());
        customBooleanTypeBuilder.defaultValue(booleanTypeBuilder, field);
        break;
      // DOUBLE, INT and LONG all produce the same number type. Only the builder variable name
      // differs.
      case DOUBLE:
        NumberTypeBuilder doubleTypeBuilder =
            dynamicObjectBuilder.addField().key(field.getName())
                .label(field.getLabel())
                .required(isRequired(field))
                .value().numberType().id(field.getName());
        customNumberTypeBuilder.defaultValue(doubleTypeBuilder, field);
        break;
      case INT:
        NumberTypeBuilder integerTypeBuilder =
            dynamicObjectBuilder.addField().key(field.getName())
                .label(field.getLabel())
                .required(isRequired(field))
                .value().numberType()
                .id(field.getName());
        customNumberTypeBuilder.defaultValue(integerTypeBuilder, field);
        break;
      case LONG:
        NumberTypeBuilder longTypeBuilder =
            dynamicObjectBuilder.addField().key(field.getName())
                .label(field.getLabel())
                .required(isRequired(field))
                .value().numberType()
                .id(field.getName());
        customNumberTypeBuilder.defaultValue(longTypeBuilder, field);
        break;
      case STRING:
        StringTypeBuilder stringTypeBuilder =
            dynamicObjectBuilder.addField().key(field.getName())
                .label(field.getLabel())
                .required(isRequired(field))
                .value().stringType()
                .id(field.getName());
        customStringTypeBuilder.defaultValue(stringTypeBuilder, field);
        break;
      // These three picklist kinds become plain strings with no enum restriction, unlike
      // addAsEnum.
      case COMBOBOX:
      case MULTIPICKLIST:
      case PICKLIST:
        StringTypeBuilder picklistTypeBuilder =
            dynamicObjectBuilder.addField().key(field.getName())
                .label(field.getLabel())
                .required(isRequired(field))
                .value().stringType()
                .id(field.getName());
        customStringTypeBuilder.defaultValue(picklistTypeBuilder, field);
        break;
      case ANYTYPE:
        dynamicObjectBuilder.addField().key(field.getName())
            .label(field.getLabel())
            .required(isRequired(field))
            .value().anyType()
            .id(field.getName());
        break;
      case DATE:
        DateTypeBuilder dateTypeBuilder =
            dynamicObjectBuilder.addField().key(field.getName())
                .label(field.getLabel())
                .required(isRequired(field))
                .value().dateType()
                .id(field.getName());
        customDateTypeBuilder.defaultValue(dateTypeBuilder, field);
        break;
      case DATETIME:
        DateTimeBuilder dateTimeBuilder =
            dynamicObjectBuilder.addField().key(field.getName())
                .label(field.getLabel())
                .required(isRequired(field))
                .value().dateTimeType()
                .id(field.getName());
        customDateTimeBuilder.defaultValue(dateTimeBuilder, field);
        break;
      case TIME:
        TimeTypeBuilder timeTypeBuilder =
            dynamicObjectBuilder.addField().key(field.getName())
                .label(field.getLabel())
                .required(isRequired(field))
                .value().timeType()
                .id(field.getName());
        customTimeTypeBuilder.defaultValue(timeTypeBuilder, field);
        break;
      // Any other field type falls back to a string. This branch never calls required, so
      // isRequired is not consulted for these types.
      default:
        StringTypeBuilder objectTypeBuilder = dynamicObjectBuilder.addField().key(field.getName())
            .label(field.getLabel())
            .value().stringType()
            .id(field.getName());
        customStringTypeBuilder.defaultValue(objectTypeBuilder, field);
        break;
    }
  }

  /**
   * Produces an array whose element is a string type carrying the field name as its id. The field
   * gets no label and no default.
   */
  public void addAsList(DescribeSObjectResult.Field field) {
    BaseTypeBuilder typeBuilder = new BaseTypeBuilder(JavaTypeLoader.JAVA);

    dynamicObjectBuilder.addField().key(field.getName())
        .required(this.isRequired(field))
        .value().arrayType()
        .of(typeBuilder.stringType().id(field.getName()));
  }

  /**
   * The element object builder is returned so the caller can add the element's own fields to it.
   * The array field itself has no label or required flag.
   */
  public ObjectTypeBuilder addAsList(String fieldName) {
    ObjectTypeBuilder typeBuilder = new ObjectTypeBuilder(JavaTypeLoader.JAVA);
    dynamicObjectBuilder.addField().key(fieldName)
        .value().arrayType()
        .of(typeBuilder);

    return typeBuilder;
  }

  /**
   * Builds whatever has been added to the wrapped builder so far, so it belongs after all add
   * calls.
   */
  public MetadataType getMetadata() {
    return dynamicObjectBuilder.build();
  }

  public void addAsDouble(DescribeSObjectResult.Field field) {
    NumberTypeBuilder numberTypeBuilder = dynamicObjectBuilder.addField()
        .required(this.isRequired(field))
        .key(field.getName())
        .label(field.getLabel())
        .value().numberType()
        .id(field.getName());
    customNumberTypeBuilder.defaultValue(numberTypeBuilder, field);
  }

  public void addAsInteger(DescribeSObjectResult.Field field) {
    NumberTypeBuilder numberTypeBuilder = dynamicObjectBuilder.addField().key(field.getName())
        .label(field.getLabel())
        .required(this.isRequired(field))
        .value().numberType()
        .id(field.getName());
    customNumberTypeBuilder.defaultValue(numberTypeBuilder, field);
  }

  /**
   * Long fields get exactly the same number type and defaults as integer fields.
   */
  public void addAsLong(DescribeSObjectResult.Field field) {
    addAsInteger(field);
  }

  public void addAsDate(DescribeSObjectResult.Field field) {
    DateTypeBuilder dateTypeBuilder = dynamicObjectBuilder.addField().key(field.getName())
        .label(field.getLabel())
        .required(this.isRequired(field))
        .value().dateType()
        .id(field.getName());
    customDateTypeBuilder.defaultValue(dateTypeBuilder, field);
  }

  public void addAsDateTime(DescribeSObjectResult.Field field) {
    DateTimeBuilder dateTimeBuilder =
        dynamicObjectBuilder.addField().key(field.getName())
            .label(field.getLabel())
            .required(isRequired(field))
            .value().dateTimeType()
            .id(field.getName());
    customDateTimeBuilder.defaultValue(dateTimeBuilder, field);
  }

  public void addAsTime(DescribeSObjectResult.Field field) {
    TimeTypeBuilder timeTypeBuilder =
        dynamicObjectBuilder.addField().key(field.getName())
            .label(field.getLabel())
            .required(isRequired(field))
            .value().timeType()
            .id(field.getName());
    customTimeTypeBuilder.defaultValue(timeTypeBuilder, field);
  }

  public void addAsBoolean(DescribeSObjectResult.Field field) {
    BooleanTypeBuilder booleanTypeBuilder =
        dynamicObjectBuilder.addField().key(field.getName())
            .label(field.getLabel())
            .required(isRequired(field))
            .value().booleanType()
            .id(field.getName());
    customBooleanTypeBuilder.defaultValue(booleanTypeBuilder, field);
  }

  /**
   * Like addAsAddress, but the nested object has only latitude and longitude. Both take the
   * parent's required flag, and any default comes from the parent field.
   */
  public void addAsLocation(DescribeSObjectResult.Field field) {
    ObjectTypeBuilder addressBuilder =
        dynamicObjectBuilder.addField().key(field.getName()).label(field.getLabel())
            .required(isRequired(field))
            .value().objectType()
            .id(field.getName());

    NumberTypeBuilder numberTypeBuilder = addressBuilder
        .addField()
        .key(LATITUDE).label(LATITUDE_LABEL)
        .required(isRequired(field))
        .value().numberType().id(LATITUDE);

    customNumberTypeBuilder.defaultValue(numberTypeBuilder, field);

    numberTypeBuilder = addressBuilder
        .addField()
        .key(LONGITUDE).label(LONGITUDE_LABEL)
        .required(isRequired(field))
        .value().numberType()
        .id(LONGITUDE);

    customNumberTypeBuilder.defaultValue(numberTypeBuilder, field);
  }

  /**
   * Adds an empty nested object keyed and identified by the given name, with no label, required
   * flag or subfields.
   */
  public void addComplexElement(String elementName) {
    dynamicObjectBuilder.addField().key(elementName).value().objectType().id(elementName);
  }

  /**
   * If the list holds "Name" and the flag is false, the field Name is required and Phone is not,
   * even when the describe result marks Phone as required. Once the flag is true, Phone follows
   * its own required flag.
   */
  public boolean isRequired(DescribeSObjectResult.Field field) {
    return customRequiredFieldsNames.contains(field.getName())
        || (setRequiredFields && field.isRequired());
  }
}
