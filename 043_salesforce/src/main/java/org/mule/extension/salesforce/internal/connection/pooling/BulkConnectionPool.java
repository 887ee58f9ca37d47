/*
 * Pools Salesforce Bulk API connections on top of the generic ConnectionPool. Each new one is
 * derived from a freshly created partner connection, and any creation failure is turned into a
 * ModuleException carrying a Salesforce error type. On check-in the read timeout is reset before
 * the connection goes back to the available set.
 */
package org.mule.extension.salesforce.internal.connection.pooling;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import com.sforce.async.AsyncApiException;
import com.sforce.async.BulkConnection;
import com.sforce.soap.partner.fault.ApiFault;
import com.sforce.soap.partner.fault.ExceptionCode;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.provider.ConnectorConfigBuilder;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.scheduler.Scheduler;
import org.mule.runtime.extension.api.exception.ModuleException;

public class BulkConnectionPool extends ConnectionPool<BulkConnection> {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(BulkConnectionPool.class);
  private static final String CREATE_BULK_CONNECTION = "create bulk connection";

  public BulkConnectionPool(ConnectorConfigBuilder configBuilder, long ttl, int maxSize, Double apiVersion,
                               Scheduler objectPoolScheduler) {
    super(configBuilder, ttl, maxSize, apiVersion, objectPoolScheduler);

    connectorLogger.trace(TraceKeywords.INITIALIZING, "bulk connection pool", () -> quickMap(new Object[][] {
        { "ttl", ttl }, { "maxSize", maxSize }, { "apiVersion", apiVersion }, { "configBuilder", configBuilder }
    }));
  }

  @Override
  public BulkConnection create() {
    connectorLogger.trace(TraceKeywords.ENTERING, CREATE_BULK_CONNECTION);
    try {

      // The bulk connection reuses the partner connection's config, whose rest endpoint
      // createPartnerConnection set to the base URL plus /services/async/ and the API version,
      // rewritten for mutual TLS when that applies; a SalesforceException for a blank partner URL
      // is not caught here and propagates as is.
      BulkConnection bulkConnection = new BulkConnection(createPartnerConnection().getConfig());
      connectorLogger.trace(TraceKeywords.EXITING, CREATE_BULK_CONNECTION);
      return bulkConnection;
    } catch (ApiFault e) {
      // Only an INVALID_LOGIN fault becomes INVALID_INPUT with the fault's own message; every
      // other ApiFault is reported as CONNECTIVITY.
      if (ExceptionCode.INVALID_LOGIN.equals(e.getExceptionCode())) {
        connectorLogger.warn(CREATE_BULK_CONNECTION, "an invalid login exception has occurred", "An exception will be thrown", e);

        throw new ModuleException(e.getExceptionMessage(), SalesforceErrorType.INVALID_INPUT, e);
      } else {
        connectorLogger.warn(CREATE_BULK_CONNECTION, "an ApiFault exception has occurred", "An exception will be thrown", e);
        throw new ModuleException(SalesforceErrorType.CONNECTIVITY, new ConnectionException(e.getExceptionMessage(), e));
      }
    } catch (com.sforce.ws.ConnectionException e) {
      connectorLogger.warn(CREATE_BULK_CONNECTION, "an ConnectionException exception has occurred", "An exception will be thrown",
                           e);
      throw new ModuleException(SalesforceErrorType.CONNECTIVITY, new ConnectionException(e));
    } catch (AsyncApiException e) {
      connectorLogger.warn(CREATE_BULK_CONNECTION, "an AsyncApiException exception has occurred", "An exception will be thrown",
                           e);
      // AsyncApiException can only come from the BulkConnection constructor here and is reported
      // as CONNECTIVITY with a fixed message naming the Bulk Api.
      throw new ModuleException(SalesforceErrorType.CONNECTIVITY,
                                new ConnectionException(String.format("Unable to configure connection with %s.", "Bulk Api"),
                                                        e));
    }
  }

  @Override
  public void checkIn(BulkConnection connection) {
    if (connection != null) {
      // Overwrites whatever read timeout the connection carries with the one from a newly built
      // config, so the next borrower starts from the configured value.
      connection.getConfig().setReadTimeout(connectorConfigBuilder.build().getReadTimeout());
    }
    super.checkIn(connection);
  }
}
