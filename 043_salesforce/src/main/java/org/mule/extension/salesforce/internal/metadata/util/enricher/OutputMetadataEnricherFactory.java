package org.mule.extension.salesforce.internal.metadata.util.enricher;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.metadata.util.DynamicObjectBuilderManager;
import org.mule.extension.salesforce.internal.metadata.util.MetadataUtil;

/**
 * Factory to create field enrichers, based on the specified {@link DescribeSObjectResult.Field}. This is used when the
 * {@link DescribeSObjectResult} is used as output.
 * 
 */
public class OutputMetadataEnricherFactory implements MetadataEnricherFactory {

  private DynamicObjectBuilderManager dynamicObjectBuilderManager;
  private String sObjectType;

  /**
   * The dynamic object builder is handling hierarchy changes and makes sure types are reused (when possible) and stores all
   * created POJO classes and builders.
   * 
   * @param dynamicObjectBuilderManager Manager for handling all the fields' types.
   * @param sObjectType Type of the SObject that is used inside the {@link DescribeSObjectResult}
   */
  public OutputMetadataEnricherFactory(DynamicObjectBuilderManager dynamicObjectBuilderManager, String sObjectType) {
    this.dynamicObjectBuilderManager = dynamicObjectBuilderManager;
    this.sObjectType = sObjectType;
  }

  /**
   * The field type is taken into account to create a matching enrichment strategy (e.g {@link DoubleMetadataEnricher} for
   * {@link DescribeSObjectResult.FieldType.DOUBLE}. If the field is null or there the field type is not set, a
   * {@link EmptyMetadataEnricher} is created.
   * 
   * @param field The field that is used to check for which concrete {@link MetadataEnricher} implementation it shall be created.
   */
  @Override
  public MetadataEnricher createMetadataEnricher(DescribeSObjectResult.Field field) {
    // A null field or null type is answered before the switch, because switching on a null enum
    // throws a NullPointerException.
    if (field == null || field.getFieldType() == null) {
      return new EmptyMetadataEnricher();
    } else {
      return createMetadataEnricherBasedOnFieldType(field);
    }
  }

  private MetadataEnricher createMetadataEnricherBasedOnFieldType(DescribeSObjectResult.Field field) {
    MetadataEnricher metadataEnricher = null;
    switch (field.getFieldType()) {
      case DOUBLE:
      case PERCENT:
      case CURRENCY:
        metadataEnricher = new DoubleMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      case INT:
        metadataEnricher = new IntegerMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      case LONG:
        metadataEnricher = new LongMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      // BASE64 is the only case that needs sObjectType, which MetadataUtil uses to build the
      // enricher.
      case BASE64:
        metadataEnricher = MetadataUtil.base64Enrich(sObjectType, dynamicObjectBuilderManager, field);
        break;
      case COMBOBOX:
      case MULTIPICKLIST:
      case PICKLIST:
        metadataEnricher = new EnumMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      case ANYTYPE:
        metadataEnricher = new PojoMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      // Unlike on input, ADDRESS and LOCATION fields get concrete enrichers on output.
      case ADDRESS:
        metadataEnricher = new AddressMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      case REFERENCE:
        metadataEnricher = new ReferenceMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      case DATE:
        metadataEnricher = new DateMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      case DATETIME:
        metadataEnricher = new DateTimeMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      case TIME:
        metadataEnricher = new TimeMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      case BOOLEAN:
        metadataEnricher = new BooleanMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      case LOCATION:
        metadataEnricher = new LocationMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      // All these text-like types, including ID, JSON and COMPLEXVALUE, are exposed as plain
      // strings.
      case COMPLEXVALUE:
      case STRING:
      case DATACATEGORYGROUPREFERENCE:
      case EMAIL:
      case ENCRYPTEDSTRING:
      case ID:
      case PHONE:
      case TEXTAREA:
      case URL:
      case JSON:
        metadataEnricher = new StringMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      // Any type not listed above falls back to the empty enricher, which only logs a warning.
      default:
        metadataEnricher = new EmptyMetadataEnricher();
        break;
    }
    return metadataEnricher;
  }

}
