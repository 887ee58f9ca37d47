/*
 * Resolves push topics. Keys are the names of all PushTopic records. The output type for a key
 * comes from looking up that topic's stored SOQL query and passing the query text to the inherited
 * NativeSOQLMetadataResolver.getOutputType. Both operations run non-paginated queries through the
 * connection's core service.
 */
package org.mule.extension.salesforce.internal.metadata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.mule.extension.salesforce.internal.metadata.util.MetadataUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.CoreService;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeyBuilder;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;
import org.mule.runtime.api.metadata.resolving.TypeKeysResolver;

/**
 * A metadata resolver for push topics.
 */
public class TopicMetadataResolver extends NativeSOQLMetadataResolver implements TypeKeysResolver, OutputTypeResolver<String> {

  private static final String SELECT_QUERY_BY_NAME = "SELECT Query FROM PushTopic WHERE Name='%s'";
  private static final String SELECT_ALL_PUSH_TOPICS = "SELECT Name, Query from PushTopic";

  @Override
  public MetadataType getOutputType(MetadataContext metadataContext, String metadataKey)
      throws MetadataResolvingException, ConnectionException {

    CoreService coreService = MetadataUtil.extractConnection(metadataContext).getCoreService();

    // escape the topic name so it cannot break out of the SOQL string literal
    String topicName = removeFilterFromTopicName(metadataKey).replace("\\", "\\\\").replace("'", "\\'");

    // For example, key "O'Brien" is escaped to O\'Brien, which gives SELECT Query FROM PushTopic
    // WHERE Name='O\'Brien'.
    List<Map<String, Object>> topicQueries =
        coreService.nonPaginatedQuery(String.format(SELECT_QUERY_BY_NAME, topicName),
                                      new HashMap<>(), new HashMap<>(), new ReadTimeoutParams(0, TimeUnit.SECONDS));

    // Only the first matching record is read. An empty result makes get(0) throw
    // IndexOutOfBoundsException.
    String query = topicQueries.get(0).get("Query").toString();

    // The parent resolves the type from the topic's query text, not from the topic name.
    return super.getOutputType(metadataContext, query);
  }

  @Override
  public Set<MetadataKey> getKeys(MetadataContext metadataContext)
      throws MetadataResolvingException, ConnectionException {

    CoreService coreService = MetadataUtil.extractConnection(metadataContext).getCoreService();

    List<Map<String, Object>> pushTopics =
        coreService.nonPaginatedQuery(SELECT_ALL_PUSH_TOPICS, new HashMap<>(), new HashMap<>(),
                                      new ReadTimeoutParams(0, TimeUnit.SECONDS));

    // Keys carry only the topic name as id and set no display name. Duplicate names collapse into
    // one entry in the set.
    return pushTopics.stream()
        .map(pushTopic -> MetadataKeyBuilder.newKey(pushTopic.get("Name").toString()).build())
        .collect(Collectors.toSet());
  }


  @Override
  public String getResolverName() {
    return TopicMetadataResolver.class.getSimpleName();
  }

  @Override
  public String getCategoryName() {
    return "TopicMetadataResolver";
  }

  private String removeFilterFromTopicName(String topicName) {
    // Cuts the name at the first '?', so "MyTopic?Status=Open" becomes "MyTopic". A name without
    // '?' is returned unchanged.
    return topicName.contains("?") ? topicName.substring(0, topicName.indexOf('?')) : topicName;
  }

}
