/*
 * Lists Salesforce SObjects as metadata keys and builds their input, output and query-entity
 * types. getKeys calls describeGlobal on the connection's metadata service and keeps the SObjects
 * accepted by the overridable filterSObjects hook. Each kept SObject becomes a key whose id is its
 * name and whose display name is its label, collected into a sorted set. getEntityKeys reuses
 * getKeys, and getEntityMetadata reuses getInputMetadata. Input and output types are both built by
 * MetadataUtil from the key.
 */
package org.mule.extension.salesforce.internal.metadata;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.mule.extension.salesforce.api.metadata.DescribeGlobalResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.metadata.util.MetadataUtil;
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
import org.mule.runtime.api.metadata.resolving.QueryEntityResolver;
import org.mule.runtime.api.metadata.resolving.TypeKeysResolver;

/**
 * A metadata resolver for SObjects.
 */
public class SObjectMetadataResolver implements InputTypeResolver<String>, TypeKeysResolver, OutputTypeResolver<String>, QueryEntityResolver {

  public static final String SOBJECT_METADATA_CATEGORY = "SObjectMetadataCategory";

  @Override
  public String getCategoryName() {
    return SOBJECT_METADATA_CATEGORY;
  }

  @Override
  public Set<MetadataKey> getEntityKeys(MetadataContext metadataContext)
      throws MetadataResolvingException, ConnectionException {

    // Because this reuses getKeys, any subclass filter also limits the entities offered to
    // queries.
    return getKeys(metadataContext);
  }

  @Override
  public MetadataType getEntityMetadata(MetadataContext metadataContext, String metadataKey)
      throws MetadataResolvingException, ConnectionException {

    // A query entity gets the same type as the SObject's input type.
    return getInputMetadata(metadataContext, metadataKey);
  }

  @Override
  public MetadataType getOutputType(MetadataContext metadataContext, String metadataKey)
      throws MetadataResolvingException, ConnectionException {

    return MetadataUtil.buildOutputMetadataForSObject(metadataContext, metadataKey);
  }

  @Override
  public Set<MetadataKey> getKeys(MetadataContext metadataContext)
      throws MetadataResolvingException, ConnectionException {

    SalesforceConnection salesforceConnection = MetadataUtil.extractConnection(metadataContext);

    MetadataService metadataService = salesforceConnection.getMetadataService();

    DescribeGlobalResult describeGlobalResult =
        metadataService.describeGlobal(Collections.emptyMap(), new ReadTimeoutParams(0, TimeUnit.SECONDS));

    List<DescribeGlobalResult.DescribeGlobalSObjectResult> sobjects = describeGlobalResult.getSobjects();

    // If describeGlobal returns no sobjects list, the method returns this empty immutable set.
    Set<MetadataKey> metadataKeys = Collections.emptySet();

    if (sobjects != null) {
      // Orders keys by display name (the label) and, on a tie, by id (the API name). For example,
      // labels "Account" and "Account" with names "Account" and "Account__c" stay as two keys in
      // that order. Because TreeSet treats a comparator result of 0 as equality, only keys
      // matching on both label and name are merged.
      Comparator<MetadataKey> byAPIName = (o1, o2) -> {
        int k1Result = o1.getDisplayName().compareTo(o2.getDisplayName());
        return k1Result == 0 ? o1.getId().compareTo(o2.getId()) : k1Result;
      };

      // Collectors.toCollection needs a factory, so each stream collection gets a fresh TreeSet
      // bound to this comparator.
      Supplier<TreeSet<MetadataKey>> metadataKeySupplier = () -> new TreeSet<>(byAPIName);

      metadataKeys = sobjects.stream().filter(filterSObjects())
          .map(sobject -> MetadataKeyBuilder.newKey(sobject.getName()).withDisplayName(sobject.getLabel()).build())
          .collect(Collectors.toCollection(metadataKeySupplier));
    }

    return metadataKeys;
  }

  /**
   * Subclasses override this to narrow the key list; the base version accepts every SObject.
   */
  protected Predicate<DescribeGlobalResult.DescribeGlobalSObjectResult> filterSObjects() {
    return sobject -> true;
  }

  @Override
  public String getResolverName() {
    // getClass() gives the runtime class, so a subclass that doesn't override this reports its own
    // fully qualified name.
    return this.getClass().getName();
  }

  @Override
  public MetadataType getInputMetadata(MetadataContext metadataContext, String metadataKey)
      throws MetadataResolvingException, ConnectionException {

    return MetadataUtil.buildInputMetadataForSObject(metadataContext, metadataKey);
  }

}
