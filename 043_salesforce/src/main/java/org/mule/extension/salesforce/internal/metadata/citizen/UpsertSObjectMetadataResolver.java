package org.mule.extension.salesforce.internal.metadata.citizen;

import static java.util.Collections.emptyMap;
import static java.util.stream.Collectors.toCollection;
import static org.mule.runtime.api.metadata.MetadataKeyBuilder.newKey;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.mule.extension.salesforce.api.UpsertCitizenMetadataKey;
import org.mule.extension.salesforce.api.metadata.DescribeGlobalResult;
import org.mule.extension.salesforce.api.metadata.DescribeGlobalResult.DescribeGlobalSObjectResult;
import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.metadata.util.MetadataUtil;
import org.mule.extension.salesforce.internal.operation.citizen.SimpleUpsertResult;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.MetadataService;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeyBuilder;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;
import org.mule.runtime.api.metadata.resolving.PartialTypeKeysResolver;

/**
 * Resolves metadata for standard SOBJects. Provides a set of candidate object keys according to the SOBject creatable or
 * updatable status and resolves the input and output types for the key provided.
 */
public class UpsertSObjectMetadataResolver
    implements InputTypeResolver<UpsertCitizenMetadataKey>, PartialTypeKeysResolver<UpsertCitizenMetadataKey>,
    OutputTypeResolver<UpsertCitizenMetadataKey> {

  public static final String SOBJECT_METADATA_CATEGORY_UPSERT = "SObjectMetadataCategoryUpsert";

  @Override
  public String getCategoryName() {
    // This category is used only by this resolver, which supplies keys, input and output types
    // together.
    return SOBJECT_METADATA_CATEGORY_UPSERT;
  }

  /**
   * Returns the {@link UpsertCitizenMetadataKey}s that are available, which encloses the Object Type and External Id Field Name
   * to be used, from all the available Sobject Types. Only SObjects that are either Creatable or Updatable are listed as valid
   * for Upsert operations.
   */
  @Override
  public Set<MetadataKey> getKeys(MetadataContext metadataContext) throws MetadataResolvingException, ConnectionException {
    SalesforceConnection salesforceConnection = MetadataUtil.extractConnection(metadataContext);

    MetadataService metadataService = salesforceConnection.getMetadataService();
    DescribeGlobalResult describeGlobalResult = metadataService.describeGlobal(emptyMap(),
                                                                               new ReadTimeoutParams(0, TimeUnit.SECONDS));
    List<DescribeGlobalSObjectResult> sobjects = describeGlobalResult.getSobjects();

    // If the describe returns no SObject list, this empty set is returned, so the result is no
    // keys rather than an error. The returned set is immutable.
    Set<MetadataKey> metadataKeys = Collections.emptySet();

    if (sobjects != null) {
      // Keys are sorted by display name, which is the SObject label, not the API name. The TreeSet
      // treats keys with equal labels as duplicates and keeps only the first. For example, two
      // types both labelled "Order" become one key.
      Comparator<MetadataKey> byDisplayName = Comparator.comparing(MetadataKey::getDisplayName);
      Supplier<TreeSet<MetadataKey>> metadataKeySupplier = () -> new TreeSet<>(byDisplayName);

      metadataKeys = sobjects
          .stream()
          // Only include SObjects that are Creatable or Updatable, as those
          // are the only ones that are valid for Upsert operations
          .filter(o -> o.isCreateable() || o.isUpdateable())
          .map(sobject -> newKey(sobject.getName()).withDisplayName(sobject.getLabel()).build())
          .collect(
                   toCollection(metadataKeySupplier));
    }

    return metadataKeys;
  }

  /**
   * Returns the External Id Field Name on the selected Object Type {@link UpsertCitizenMetadataKey}. This External Id Field is
   * the key field to use when performing the Upsert.
   */
  @Override
  public MetadataKey resolveChilds(MetadataContext metadataContext, UpsertCitizenMetadataKey key)
      throws MetadataResolvingException, ConnectionException {
    SalesforceConnection salesforceConnection = MetadataUtil.extractConnection(metadataContext);

    MetadataService metadataService = salesforceConnection.getMetadataService();

    // The top-level key uses the object type name as both id and display name, so it matches the
    // parent key chosen in getKeys.
    MetadataKeyBuilder topLevelBuilder = newKey(key.getObjectType()).withDisplayName(key.getObjectType());

    DescribeSObjectResult describeSObjectResult = metadataService.describeSObject(key.getObjectType(), emptyMap(),
                                                                                  new ReadTimeoutParams(0, TimeUnit.SECONDS));

    // Only fields with isIdLookup set become children, in the order the describe lists them. Each
    // child uses the field name as id and the label for display. A type with no such field yields
    // a key with no children.
    describeSObjectResult.getFields().stream()
        // Find the fields that qualify different Keys
        .filter(field -> field.isIdLookup())
        .forEach(field -> {
          topLevelBuilder.withChild(newKey(field.getName()).withDisplayName(field.getLabel()).build());
        });

    return topLevelBuilder.build();
  }

  @Override
  public String getResolverName() {
    return this.getClass().getName();
  }

  @Override
  public MetadataType getOutputType(MetadataContext context, UpsertCitizenMetadataKey key) {
    // The output is SimpleUpsertResult whatever object type or external id field is chosen.
    return context.getTypeLoader().load(SimpleUpsertResult.class);
  }

  @Override
  public MetadataType getInputMetadata(MetadataContext metadataContext, UpsertCitizenMetadataKey upsertCitizenMetadataKey)
      throws MetadataResolvingException, ConnectionException {
    // The chosen external id field is passed as the required identifier, so the input type
    // requires that field rather than always "Id".
    return MetadataUtil.buildInputMetadataWithRequiredIdForSObject(metadataContext,
                                                                   upsertCitizenMetadataKey.getObjectType(),
                                                                   upsertCitizenMetadataKey.getExternalIdFieldName());
  }
}
