/*
 * Builds the field metadata of one SObject for write operations. computeMetadata describes the
 * object, enriches each field that the requested ExcludedFieldTypes mode keeps, adds list entries
 * for its junction ids, and by default adds a fieldsToNull list field. Output goes to the shared
 * DynamicObjectBuilderManager, partly through enrichers from the supplied factory.
 */
package org.mule.extension.salesforce.internal.metadata.util;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.metadata.util.enricher.ListMetadataEnricher;
import org.mule.extension.salesforce.internal.metadata.util.enricher.MetadataEnricher;
import org.mule.extension.salesforce.internal.metadata.util.enricher.MetadataEnricherFactory;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.MetadataService;
import org.mule.sdk.api.annotation.param.display.Summary;

public class SObjectMetadataAgregator {

  private static final String FIELDS_TO_NULL = "fieldsToNull";

  /**
   * Setting this property to true skips the fieldsToNull entry; if it is unset or holds any other
   * value the entry is kept, since Boolean.parseBoolean returns false for null.
   */
  @Summary("System property disables the fieldsToNull field.")
  public static final String DISABLE_SDK_IGNORE_COMPONENT = "mule.disableSdkComponentIgnore";

  private final MetadataService metadataService;


  private DynamicObjectBuilderManager dynamicObjectBuilderManager;

  private String sObjectType;
  private MetadataEnricherFactory metadataEnricherFactory;

  public SObjectMetadataAgregator(MetadataEnricherFactory metadataEnricherFactory, String sObjectType,
                                  DynamicObjectBuilderManager dynamicObjectBuilderManager,
                                  MetadataService metadataService) {
    this.metadataService = metadataService;
    this.metadataEnricherFactory = metadataEnricherFactory;
    this.sObjectType = sObjectType;
    this.dynamicObjectBuilderManager = dynamicObjectBuilderManager;
  }

  public void computeMetadata(ExcludedFieldTypes excludedFieldTypes) {

    DescribeSObjectResult currentObjectDescription =
        metadataService.describeSObject(sObjectType, Collections.emptyMap(),
                                        new ReadTimeoutParams(0, TimeUnit.SECONDS));
    List<DescribeSObjectResult.Field> fields = currentObjectDescription.getFields();
    List<String> currentFieldJunctionIds =
        MetadataUtil.getJunctionIdsFromDescribeSObjectRelationships(currentObjectDescription.getChildRelationships());
    List<DescribeSObjectResult.Field> fieldsFromJunctionIds =
        MetadataUtil.createFieldsFromJunctionIds(currentFieldJunctionIds);

    // CREATABLE drops non-createable fields, UPDATEABLE drops non-updateable fields except Id,
    // UPSERTABLE drops non-createable fields except Id, and any other mode keeps every field; e.g.
    // under UPDATEABLE a read-only CreatedDate is skipped while a read-only Id is still enriched.
    for (DescribeSObjectResult.Field field : fields) {
      if (!((excludedFieldTypes.equals(ExcludedFieldTypes.CREATABLE) && !field.isCreateable())
          || (excludedFieldTypes.equals(ExcludedFieldTypes.UPDATEABLE) && !field.isUpdateable()
              && !field.getName().equalsIgnoreCase("id"))
          || (excludedFieldTypes.equals(ExcludedFieldTypes.UPSERTABLE) && !field.isCreateable()
          && !field.getName().equalsIgnoreCase("id")))) {
        metadataEnricherFactory.createMetadataEnricher(field)
            .enrich();
      }
    }
    // Junction id fields are added as list metadata after the regular fields, whatever the
    // exclusion mode.
    MetadataUtil.addListMetadataToFields(fieldsFromJunctionIds, dynamicObjectBuilderManager);

    if (!Boolean.parseBoolean(System.getProperty(DISABLE_SDK_IGNORE_COMPONENT))) {
      addMetadataForFieldsToNull();
    }
  }

  private void addMetadataForFieldsToNull() {
    // A Field carrying only a name is enough for ListMetadataEnricher to add fieldsToNull as a
    // list entry.
    DescribeSObjectResult.Field field = new DescribeSObjectResult.Field();
    field.setName(FIELDS_TO_NULL);
    MetadataEnricher metadataEnricher = new ListMetadataEnricher(field, dynamicObjectBuilderManager);
    metadataEnricher.enrich();
  }
}
