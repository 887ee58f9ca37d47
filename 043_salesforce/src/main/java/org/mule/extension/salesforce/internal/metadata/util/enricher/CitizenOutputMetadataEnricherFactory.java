package org.mule.extension.salesforce.internal.metadata.util.enricher;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.metadata.util.DynamicObjectBuilderManager;
import org.mule.extension.salesforce.internal.metadata.util.MetadataUtil;

/**
 * Creates the correct implementation of {@link MetadataEnricher} to handle Citizen Output. The choice depends on the
 * {@link DescribeSObjectResult.Field#getFieldType()}.
 */
public class CitizenOutputMetadataEnricherFactory implements MetadataEnricherFactory {

  /**
   * Manager of the builders that will be used to add attributes to them.
   */
  private DynamicObjectBuilderManager dynamicObjectBuilderManager;

  /**
   * The type of the s object that will be used to retrieve metadata.
   */
  private String sObjectType;

  /**
   * Creates a new instance of the factory.
   * 
   * @param dynamicObjectBuilderManager is needed to be present in the implementations of {@link MetadataEnricher}
   * @param sObjectType is needed by the implementation of {@link MetadataEnricher}, but not to all implementations
   */
  public CitizenOutputMetadataEnricherFactory(DynamicObjectBuilderManager dynamicObjectBuilderManager, String sObjectType) {
    this.dynamicObjectBuilderManager = dynamicObjectBuilderManager;
    // Within this factory the sObjectType is used only for base64 fields; every other enricher
    // gets the field and manager alone.
    this.sObjectType = sObjectType;
  }

  @Override
  public MetadataEnricher createMetadataEnricher(DescribeSObjectResult.Field field) {
    // A missing field or field type gives an enricher that adds nothing, so this method never
    // returns null.
    if (field == null || field.getFieldType() == null) {
      return new EmptyMetadataEnricher();
    }

    return createMetadataEnricherBasedOnFieldType(field);
  }

  private MetadataEnricher createMetadataEnricherBasedOnFieldType(DescribeSObjectResult.Field field) {
    MetadataEnricher metadataEnricher;
    switch (field.getFieldType()) {
      // Currency and percent values share the double representation.
      case CURRENCY:
      case PERCENT:
      case DOUBLE:
        metadataEnricher = new DoubleMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      case INT:
        metadataEnricher = new IntegerMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      case LONG:
        metadataEnricher = new LongMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      case BASE64:
        // Base64 handling is left to MetadataUtil, the only branch that also receives the
        // sObjectType.
        metadataEnricher = MetadataUtil.base64Enrich(sObjectType, dynamicObjectBuilderManager, field);
        break;
      // Multi-select picklists become the same enum type as single picklists and comboboxes.
      case COMBOBOX:
      case MULTIPICKLIST:
      case PICKLIST:
        metadataEnricher = new EnumMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      case ANYTYPE:
        metadataEnricher = new PojoMetadataEnricher(field, dynamicObjectBuilderManager);
        break;
      // Unlike the input factory, output metadata keeps address and location fields, each with its
      // own structure.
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
      // Complex values, JSON and the other text-like types all enter the metadata as plain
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
      // Any field type not listed above adds nothing to the builders instead of failing.
      default:
        metadataEnricher = new EmptyMetadataEnricher();
        break;
    }

    return metadataEnricher;
  }
}
