/*
 * Defines the connection object used by the connector's operations and sources. It extends the
 * shared ConnectorConnection contract with the session id and one accessor per service (Apex,
 * Bulk, Core, Citizen, Metadata). It also exposes the field-value converter factory and the
 * partner connection pool. Streaming clients and their object stores are created per subscription.
 */
package org.mule.extension.salesforce.internal.connection;

import com.garletia.connectors.commons.template.connection.ConnectorConnection;

import org.cometd.bayeux.client.ClientSessionChannel;
import org.mule.extension.salesforce.internal.connection.pooling.PartnerConnectionPool;
import org.mule.extension.salesforce.internal.metadata.util.converter.FieldValueConverterServiceFactory;
import org.mule.extension.salesforce.internal.service.ApexService;
import org.mule.extension.salesforce.internal.service.BulkService;
import org.mule.extension.salesforce.internal.service.CoreService;
import org.mule.extension.salesforce.internal.service.MetadataService;
import org.mule.extension.salesforce.internal.service.citizen.CitizenService;
import org.mule.extension.salesforce.internal.service.streaming.SessionControl;
import org.mule.extension.salesforce.internal.service.streaming.StreamingClient;
import org.mule.extension.salesforce.internal.service.streaming.persistence.StreamingObjectStore;
import org.mule.extension.salesforce.internal.source.AbstractReplayStreamingSource;
import org.mule.extension.salesforce.internal.source.SubscribeParams;

public interface SalesforceConnection extends ConnectorConnection {

  String getSessionId();

  ApexService getApexService();

  BulkService getBulkService();

  CoreService getCoreService();

  CitizenService getCitizenService();

  MetadataService getMetadataService();

  /**
   * Creates a streaming client from a session control, subscription parameters and a CometD
   * message listener for incoming channel messages; replayEnabled and topicPattern are passed
   * along with them.
   */
  StreamingClient createStreamingClient(SessionControl sessionControl,
                                        SubscribeParams params,
                                        ClientSessionChannel.MessageListener subscriberListener,
                                        boolean replayEnabled,
                                        String topicPattern);

  /**
   * Paired with unlinkStreamingObjectStore below: both take the same replay streaming source as
   * their argument.
   */
  StreamingObjectStore createStreamingObjectStore(AbstractReplayStreamingSource source);

  FieldValueConverterServiceFactory getFieldValueConverterServiceFactory();

  void unlinkStreamingObjectStore(AbstractReplayStreamingSource source);

  PartnerConnectionPool getPartnerConnectionPool();
}
