package org.mule.extension.salesforce.internal.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.mule.extension.salesforce.api.metadata.FileProperties;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.metadata.util.MetadataUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.CoreService;
import org.mule.extension.salesforce.internal.service.MetadataService;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeyBuilder;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;
import org.mule.runtime.api.metadata.resolving.TypeKeysResolver;

/**
 * Gets keys and metadata for streaming channels.
 */
public class StreamingChannelMetadataResolver implements OutputTypeResolver<String>, TypeKeysResolver {

  /**
   * Only Name is read from each row. It serves as both key and display name.
   */
  private static final String KEYS_QUERY = "SELECT Name, Description FROM StreamingChannel";

  /**
   * Get the metadata shared by every channel type:
   * - Generic Event
   * - Platform Event
   * - Change Data Capture Event
   *
   * The generic metadata generated is of a typed object with 2 properties :
   * - data : contains 2 properties:
   *    - payload : the payload of the event.
   *    - event : contains createdDate and replayId.
   * - channel : the channel name.
   */
  @Override
  public MetadataType getOutputType(MetadataContext metadataContext, String metadataKey) {
    // Generic metadata structure for all events.
    BaseTypeBuilder typeBuilder = new BaseTypeBuilder(MetadataFormat.JSON);
    // Top level holds "data" (payload plus event info) and "channel".
    ObjectTypeBuilder dynamicObjectBuilder = typeBuilder.objectType();

    ObjectTypeBuilder data = typeBuilder.objectType();
    data.addField().key("payload").value().stringType();

    ObjectTypeBuilder event = typeBuilder.objectType();
    event.addField().key("createdDate").value().dateTimeType();
    event.addField().key("replayId").value().numberType();


    data.addField().key("event").value(event);

    dynamicObjectBuilder.addField().key("data").value(data);
    dynamicObjectBuilder.addField().key("channel").value().stringType();


    // metadataKey is not consulted, so every channel, whatever its kind, gets this same type.
    return dynamicObjectBuilder.build();
  }

  /**
   * Merges keys from three sources: generic streaming channels, platform events and Change Data
   * Capture members. The HashSet keeps no order.
   */
  @Override
  public Set<MetadataKey> getKeys(MetadataContext context) throws MetadataResolvingException, ConnectionException {
    Set<MetadataKey> allMetadataKeys = new HashSet<>();
    // extract connection
    ForceWSCConnection forceWSCConnection = MetadataUtil.extractConnection(context);

    MetadataService metadataService = forceWSCConnection.getMetadataService();

    // get names from generic events defined and set them as channel names
    allMetadataKeys.addAll(getMetadataKeysForGenericEvents(context));

    // get channels for: PE/ObjectMetadata and Selected Entity : ChangeDataCapture
    allMetadataKeys.addAll(getMetadataKeysForPlatformEvents(metadataService));
    allMetadataKeys.addAll(getMetadataKeysForChangeDataCaptureEvents(forceWSCConnection));

    return allMetadataKeys;
  }

  @Override
  public String getResolverName() {
    return StreamingChannelMetadataResolver.class.getSimpleName();
  }

  @Override
  public String getCategoryName() {
    return "StreamingChannelMetadataCategory";
  }


  /**
   * Gets the keys for generic events, it will use the name of the streaming channel both as Key and as Display name.
   */
  private Set<MetadataKey> getMetadataKeysForGenericEvents(MetadataContext context)
      throws MetadataResolvingException, ConnectionException {
    CoreService coreService = MetadataUtil.extractConnection(context).getCoreService();
    List<Map<String, Object>> streamingChannelsForGenericEvents =
        coreService.nonPaginatedQuery(KEYS_QUERY, new HashMap<>(), new HashMap<>(), new ReadTimeoutParams(0, TimeUnit.SECONDS));

    String name = "Name";
    // A generic event key is the bare channel name, with no prefix added.
    return streamingChannelsForGenericEvents.stream()
        .map(pushTopic -> MetadataKeyBuilder.newKey(pushTopic.get(name).toString())
            .withDisplayName(pushTopic.get(name).toString()).build())
        .collect(Collectors.toSet());
  }

  private Set<MetadataKey> getMetadataKeysForPlatformEvents(MetadataService metadataService) {
    // PlatformEvent needs to be preceded by /event/
    Map<String, String> sobjectKeyLabelMap = MetadataUtil.getPlatformEventsNameLabelMap(metadataService);
    Set<MetadataKey> results = new HashSet<>();

    sobjectKeyLabelMap.keySet().forEach(p -> {
      // For name "Order_Event__e" and label "Order Event", the display name is "Order Event
      // (Order_Event__e)" and the key is "/event/Order_Event__e".
      String displayName = String.format("%s (%s)", sobjectKeyLabelMap.get(p), p);
      String platFormEvent = String.format("/event/%s", p);
      MetadataKey dataKey = MetadataKeyBuilder.newKey(platFormEvent)
          .withDisplayName(displayName)
          .build();
      results.add(dataKey);
    });
    return results;
  }

  /**
   * Builds "/data/" keys from PlatformEventChannelMember metadata. Each member may add up to two
   * keys, one for its selected entity and one for its channel.
   */
  private Set<MetadataKey> getMetadataKeysForChangeDataCaptureEvents(ForceWSCConnection forceWSCConnection) {
    // For Change Data Capture, it uses the PlatformEventChannelMember metadata, it reflects the configuration on the custom
    // channel
    String metadataType = "PlatformEventChannelMember";

    // Stays empty below API version 47, and then no metadata calls are made.
    Set<MetadataKey> metadataKeysForChangeDataCaptureEvents = new HashSet<>();

    // Check if the API version is at least 47
    if (forceWSCConnection.getApiVersion() >= 47) {
      MetadataService metadataService = forceWSCConnection.getMetadataService();

      // From metadata, gets all the PlatformEventChannelMember
      List<FileProperties> fileProperties =
          metadataService.listMetadata(metadataType, null, new ReadTimeoutParams(0, TimeUnit.SECONDS));
      List<String> fullNames = fileProperties.stream()
          .map(FileProperties::getFullName)
          .collect(Collectors.toList());

      // function to avoid call to readMetadata when fullNames is empty and return empty collections instead.
      List<Map<String, Object>> results = fullNames.isEmpty() ? new ArrayList<>() :
          metadataService.readMetadata(metadataType, fullNames, new HashMap<>(), new ReadTimeoutParams(0, TimeUnit.SECONDS));

      // Iterate the list of PlatformEventChannelMember, then check for selectedEntity and eventChannel defined and add if they
      // are not NULL. Otherwise, skip it
      String changeDataCaptureEventPrefix = "/data/";
      String selectedEntity = "selectedEntity";
      String eventChannel = "eventChannel";
      // Members missing a field add no key for that field. For selectedEntity
      // "AccountChangeEvent", the key and display name are both "/data/AccountChangeEvent".
      for (Map<String, Object> result : results) {
        if (result.get(selectedEntity) != null) {
          String selectedEntityKey = changeDataCaptureEventPrefix + result.get(selectedEntity).toString();
          metadataKeysForChangeDataCaptureEvents.add(MetadataKeyBuilder.newKey(selectedEntityKey)
              .withDisplayName(selectedEntityKey)
              .build());
        }
        if (result.get(eventChannel) != null) {
          String eventChannelKey = changeDataCaptureEventPrefix + result.get(eventChannel).toString();
          metadataKeysForChangeDataCaptureEvents.add(MetadataKeyBuilder.newKey(eventChannelKey)
              .withDisplayName(eventChannelKey)
              .build());
        }
      }
    }

    return metadataKeysForChangeDataCaptureEvents;
  }

}
