/*
 * Pools Salesforce partner SOAP connections, the kind exposed through the connection's
 * getPartnerConnectionPool, on the generic ConnectionPool. New connections come straight from
 * createPartnerConnection, so they carry its async rest endpoint and any mutual TLS rewrite. Login
 * failures are split into input and connectivity errors, and check-in resets the read timeout.
 */
package org.mule.extension.salesforce.internal.connection.pooling;

import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.ENTERING;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import com.sforce.soap.partner.PartnerConnection;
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

/**
 * Pooling implementation for the salesforce connector
 */
public class PartnerConnectionPool extends ConnectionPool<PartnerConnection> {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(PartnerConnectionPool.class);
  private static final String CREATE_PARTNER_CONNECTION = "create partner connection";

  /**
   * expirationTime is handed to the base class as ttl, so it is an age in milliseconds after which
   * an idle connection is no longer reused.
   */
  public PartnerConnectionPool(ConnectorConfigBuilder configBuilder, long expirationTime, int maxSize, Double apiVersion,
                               Scheduler objectPoolScheduler) {
    super(configBuilder, expirationTime, maxSize, apiVersion, objectPoolScheduler);

    connectorLogger.trace(TraceKeywords.INITIALIZING, "partner connection pool", () -> quickMap(new Object[][] {
        { "expirationTime", expirationTime }, { "maxSize", maxSize }, { "apiVersion", apiVersion },
        { "configBuilder", configBuilder }
    }));
  }

  @Override
  public PartnerConnection create() {
    connectorLogger.trace(ENTERING, CREATE_PARTNER_CONNECTION);

    try {
      // A SalesforceException for a blank partner URL is not one of the caught types and
      // propagates unwrapped.
      PartnerConnection partnerConnection = createPartnerConnection();
      connectorLogger.trace(ENTERING, CREATE_PARTNER_CONNECTION);
      return partnerConnection;
    } catch (ApiFault e) {
      // INVALID_LOGIN maps to INVALID_INPUT with the fault message; any other ApiFault maps to
      // CONNECTIVITY wrapped in a Mule ConnectionException.
      if (ExceptionCode.INVALID_LOGIN.equals(e.getExceptionCode())) {
        connectorLogger.warn(CREATE_PARTNER_CONNECTION, "an invalid login exception has occurred", "An exception will be thrown",
                             e);
        throw new ModuleException(e.getExceptionMessage(), SalesforceErrorType.INVALID_INPUT, e);
      } else {
        connectorLogger.warn(CREATE_PARTNER_CONNECTION, "an ApiFault exception has occurred", "An exception will be thrown", e);
        throw new ModuleException(SalesforceErrorType.CONNECTIVITY, new ConnectionException(e.getExceptionMessage(), e));
      }
    } catch (com.sforce.ws.ConnectionException e) {
      connectorLogger.warn(CREATE_PARTNER_CONNECTION, "an AsyncApiException exception has occurred",
                           "An exception will be thrown", e);
      // Any other WSC ConnectionException raised while creating the connection also becomes
      // CONNECTIVITY.
      throw new ModuleException(SalesforceErrorType.CONNECTIVITY, new ConnectionException(e));
    }
  }

  @Override
  public void checkIn(PartnerConnection connection) {
    if (connection != null) {
      // Resets the read timeout to the configured value before the connection becomes available
      // again; super.checkIn ignores null.
      connection.getConfig().setReadTimeout(connectorConfigBuilder.build().getReadTimeout());
    }
    super.checkIn(connection);
  }
}
