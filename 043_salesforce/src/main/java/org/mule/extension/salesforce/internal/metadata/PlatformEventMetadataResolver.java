/*
 * Resolves metadata for Salesforce platform events. Keys are the org's objects whose API names end
 * with "__e", and input types are built field by field from the object's describe data. Output
 * types reuse the shared SObject output builder in MetadataUtil. Each call pulls the connection
 * and its metadata service from the context, and nothing is kept between calls.
 */
package org.mule.extension.salesforce.internal.metadata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.mule.extension.salesforce.api.metadata.DescribeGlobalResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.metadata.util.DynamicObjectBuilderManager;
import org.mule.extension.salesforce.internal.metadata.util.ExcludedFieldTypes;
import org.mule.extension.salesforce.internal.metadata.util.MetadataUtil;
import org.mule.extension.salesforce.internal.metadata.util.enricher.InputMetadataEnricherFactoryCreator;
import org.mule.extension.salesforce.internal.metadata.util.enricher.MetadataEnricherFactory;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.MetadataService;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.java.api.JavaTypeLoader;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeyBuilder;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;
import org.mule.runtime.api.metadata.resolving.TypeKeysResolver;

public class PlatformEventMetadataResolver implements InputTypeResolver<String>, TypeKeysResolver, OutputTypeResolver<String> {

  @Override
  public MetadataType getInputMetadata(MetadataContext metadataContext, String key)
      throws MetadataResolvingException, ConnectionException {
    SalesforceConnection salesforceConnection = MetadataUtil.extractConnection(metadataContext);
    MetadataService metadataService = salesforceConnection.getMetadataService();

    // The object builder carries the key as its type id. The same DynamicObjectBuilderManager goes
    // both to the enricher factory and to computeMetadata, so they fill one object type.
    BaseTypeBuilder typeBuilder = new BaseTypeBuilder(JavaTypeLoader.JAVA);

    DynamicObjectBuilderManager currentDynamicObjectBuilderManager =
        new DynamicObjectBuilderManager(typeBuilder.objectType().id(key));
    InputMetadataEnricherFactoryCreator outputMetadataEnricherFactoryCreator = new InputMetadataEnricherFactoryCreator();

    MetadataEnricherFactory currentMetadataEnricherFactory =
        outputMetadataEnricherFactoryCreator.createMetadataEnricherFactory(currentDynamicObjectBuilderManager, key, 0);

    // computeMetadata receives the service, the factory, the key and the shared builder manager,
    // with ExcludedFieldTypes.NONE as the field-type exclusion setting.
    return MetadataUtil.computeMetadata(metadataService, currentMetadataEnricherFactory, key,
                                        currentDynamicObjectBuilderManager, ExcludedFieldTypes.NONE);
  }

  @Override
  public MetadataType getOutputType(MetadataContext metadataContext, String key)
      throws MetadataResolvingException, ConnectionException {
    // The output shape is delegated entirely to MetadataUtil, which works from the context and the
    // event's API name.
    return MetadataUtil.buildOutputMetadataForSObject(metadataContext, key);
  }

  @Override
  public Set<MetadataKey> getKeys(MetadataContext metadataContext)
      throws MetadataResolvingException, ConnectionException {

    Set<MetadataKey> metadataKeys = new HashSet<>();
    SalesforceConnection salesforceConnection = MetadataUtil.extractConnection(metadataContext);

    MetadataService metadataService = salesforceConnection.getMetadataService();

    // One describeGlobal call lists the objects visible to the connection. A null result, or a
    // null object list, leaves the key set empty.
    DescribeGlobalResult describeGlobalResult =
        metadataService.describeGlobal(new HashMap<>(), new ReadTimeoutParams(0, TimeUnit.SECONDS));

    if (describeGlobalResult != null) {
      List<DescribeGlobalResult.DescribeGlobalSObjectResult> sobjects = describeGlobalResult.getSobjects();

      if (sobjects != null) {
        for (DescribeGlobalResult.DescribeGlobalSObjectResult sobject : sobjects) {
          String key = sobject.getName();

          // StringUtils.endsWith is null-safe, so an object without a name is skipped instead of
          // throwing. Order_Event__e with label Order Event is kept with the display name "Order
          // Event (Order_Event__e)", while Account is skipped.
          if (StringUtils.endsWith(key, "__e")) {
            String displayName = String.format("%s (%s)", sobject.getLabel(), key);

            MetadataKey dataKey = MetadataKeyBuilder.newKey(sobject.getName())
                .withDisplayName(displayName)
                .build();
            metadataKeys.add(dataKey);
          }
        }
      }
    }

    return metadataKeys;
  }

  @Override
  public String getCategoryName() {
    // This category name differs from the resolver name below, which is the fully qualified class
    // name.
    return "PlatformEventMetadataResolver";
  }

  @Override
  public String getResolverName() {
    return PlatformEventMetadataResolver.class.getName();
  }

}
