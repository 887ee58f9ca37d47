/*
 * Pools Salesforce Metadata API connections on the generic ConnectionPool. Each new one is built
 * straight from the configured ConnectorConfig, without the partner login helper, and a
 * ConnectionException during construction becomes a CONNECTIVITY ModuleException. On check-in the
 * read timeout is reset before the connection returns to the available set.
 */
package org.mule.extension.salesforce.internal.connection.pooling;

import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.ENTERING;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.EXITING;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import com.sforce.soap.metadata.MetadataConnection;
import com.sforce.ws.ConnectionException;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.provider.ConnectorConfigBuilder;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.api.scheduler.Scheduler;
import org.mule.runtime.extension.api.exception.ModuleException;

public class MetadataConnectionPool extends ConnectionPool<MetadataConnection> {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(MetadataConnectionPool.class);

  public MetadataConnectionPool(ConnectorConfigBuilder configBuilder, long ttl, int maxSize, Double apiVersion,
                               Scheduler objectPoolScheduler) {
    super(configBuilder, ttl, maxSize, apiVersion, objectPoolScheduler);

    connectorLogger.trace(TraceKeywords.INITIALIZING, "metadata connection pool", () -> quickMap(new Object[][] {
        { "ttl", ttl }, { "maxSize", maxSize }, { "apiVersion", apiVersion }, { "configBuilder", configBuilder }
    }));
  }

  @Override
  public MetadataConnection create() {
    connectorLogger.trace(ENTERING, "create metadata connection");

    try {
      // Only the service endpoint is handled here; there is no rest endpoint step as in
      // createPartnerConnection.
      MetadataConnection metadataConnection = new MetadataConnection(connectorConfigBuilder.build());

      // Same condition as the partner helper: the endpoint is rewritten for mutual TLS only when
      // an SSL context is present and one-way TLS is not set.
      if (metadataConnection.getConfig().getSslContext() != null && !connectorConfigBuilder.isOneWayTls()) {
        metadataConnection.getConfig()
            .setServiceEndpoint(SalesforceUtils.buildMutualTLSEndpoint(metadataConnection.getConfig().getServiceEndpoint()));
      }

      connectorLogger.trace(EXITING, "create metadata connection");
      return metadataConnection;
    } catch (ConnectionException e) {
      connectorLogger.warn("create a metadata connection", "an ConnectionException exception has occurred",
                           "An exception will be thrown", e);
      // The WSC exception is wrapped in the Mule ConnectionException, referenced by full name
      // because the WSC one is the imported type.
      throw new ModuleException(SalesforceErrorType.CONNECTIVITY, new org.mule.runtime.api.connection.ConnectionException(e));
    }
  }

  @Override
  public void checkIn(MetadataConnection connection) {
    if (connection != null) {
      // Replaces the connection's read timeout with the value from a freshly built config, so the
      // next checkOut starts from the configured timeout.
      connection.getConfig().setReadTimeout(connectorConfigBuilder.build().getReadTimeout());
    }
    super.checkIn(connection);
  }
}
