/*
 * Builds Salesforce connections for the OAuth client-credentials flow, using the token state
 * handed in through setClientCredentialsState. connect gets a ProviderCarrier from the parent
 * class and wires its pools, access token and endpoint into a ForceWSCConnection. It passes null
 * for the authorization-code state and adds the client-credentials state as a trailing argument.
 * getUsername borrows a pooled partner connection, sets the current access token on it and reads
 * the user ID. Unlike the authorization-code provider, it has no token-expiry branch: every fault
 * is wrapped in a MuleRuntimeException.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import com.sforce.soap.partner.PartnerConnection;
import com.sforce.soap.partner.fault.UnexpectedErrorFault;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.connection.pooling.PartnerConnectionPool;
import org.mule.extension.salesforce.internal.model.connection.provider.ProviderCarrier;
import org.mule.extension.salesforce.internal.service.apex.util.ApexClient;
import org.mule.extension.salesforce.internal.service.streaming.StreamingClientBuilder;
import org.mule.extension.salesforce.internal.service.streaming.transport.HttpClientAdapterImpl;
import org.mule.extension.salesforce.internal.service.streaming.transport.HttpClientFactory;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.api.connection.CachedConnectionProvider;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.connectivity.oauth.ClientCredentials;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.connectivity.oauth.AccessTokenExpiredException;
import org.mule.sdk.api.connectivity.oauth.ClientCredentialsState;

@Alias("oauth-client-credentials")
@DisplayName("OAuth Client Credentials")
@ClientCredentials(tokenUrl = "https://{domain}.my.salesforce.com/services/oauth2/token")
public class OauthClientCredentialsConnectionProvider extends AbstractOAuthConnectionProvider
    implements CachedConnectionProvider<SalesforceConnection> {

  private final static ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(OAuthConnectionProvider.class);

  /**
   * Passed as the third argument of both warn calls in getUsername.
   */
  private final static String RUNTIME_TO_HANDLE_THE_CONNECTION_EXCEPTION = "Runtime to handle the ConnectionException";

  /**
   * Null until the setter runs; connect and setSessionIdForPartnerConnection read it, so it must
   * be set before a connection is made or a username is requested.
   */
  private ClientCredentialsState clientCredentialsState;

  public void setClientCredentialsState(ClientCredentialsState clientCredentialsState) {
    this.clientCredentialsState = clientCredentialsState;
  }

  @Override
  public SalesforceConnection connect() throws ConnectionException {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ESTABLISHING, "a \"OAuth Connection\" to Salesforce");
    // The carrier is built from the client-credentials state, and its partner connection is
    // checked back in below once its endpoint has been read.
    ProviderCarrier carrier = super.oAuthConnectionProvider(this.clientCredentialsState);

    SalesforceConnection salesforceConnection =
        new ForceWSCConnection(getApiVersion(),
                               new LazyValue<>(() -> getUsername(carrier.getPartnerConnectionPool())),
                               new ApexClient(proxyConfiguration,
                                              Integer
                                                  .valueOf((int) connectionTimeoutTimeUnit
                                                      .toMillis(connectionTimeout)),
                                              SalesforceUtils.computeBaseUrl(carrier.getPartnerConnection().getConfig()
                                                  .getServiceEndpoint()),
                                              carrier.getoAuth2AccessToken()),
                               carrier.getoAuth2AccessToken(),
                               SalesforceUtils.computeBaseUrl(carrier.getPartnerConnection().getConfig().getServiceEndpoint()),
                               carrier.getPartnerConnectionPool(),
                               carrier.getBulkConnectionPool(),
                               carrier.getMetadataConnectionPool(),
                               this.getHttpClient(),
                               null,
                               () -> new StreamingClientBuilder(new HttpClientAdapterImpl(new HttpClientFactory(proxyConfiguration,
                                                                                                                SalesforceUtils
                                                                                                                    .getSslContext(tlsContextFactory))
                                   .build()),
                                                                schedulerService),
                               super.getStreamingObjectStoreSupplier(new LazyValue<>(() -> getUsername(carrier
                                   .getPartnerConnectionPool()))),
                               super.getObjectStoreDataMigratorSupplier(new LazyValue<>(() -> getUsername(carrier
                                   .getPartnerConnectionPool()))),
                               this.clientCredentialsState);

    // Returns the carrier's partner connection to its pool now that the endpoint has been read
    // from it.
    carrier.getPartnerConnectionPool().checkIn(carrier.getPartnerConnection());

    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, "connection establishing routine");

    return salesforceConnection;
  }

  @Override
  protected void onPreAuthorization() throws ConnectionException {}

  @Override
  public String getUsername(PartnerConnectionPool partnerConnectionPool) throws AccessTokenExpiredException {
    PartnerConnection partnerConnection = null;

    try {
      // Whatever happens after checkout, the finally block checks the connection back in.
      partnerConnection = partnerConnectionPool.checkOut();
      // Setting the session header from the state before the call means the request uses the
      // state's current access token, not whatever the pooled connection last held.
      setSessionIdForPartnerConnection(partnerConnection);
      return partnerConnection.getUserInfo().getUserId();
    } catch (UnexpectedErrorFault unexpectedErrorFault) {
      String innerExceptionMessage = "an UnexpectedErrorFault exception occurred";
      connectorLogger.warn("retrieve username", innerExceptionMessage, RUNTIME_TO_HANDLE_THE_CONNECTION_EXCEPTION,
                           unexpectedErrorFault);
      // Token expiry is not told apart here, so an expired token surfaces as a
      // MuleRuntimeException wrapping a ConnectionException rather than as
      // AccessTokenExpiredException.
      throw new MuleRuntimeException(new ConnectionException(unexpectedErrorFault.getExceptionMessage(),
                                                             unexpectedErrorFault));
    } catch (com.sforce.ws.ConnectionException e) {
      connectorLogger.warn("retrieve username", "a ConnectionException occurred", RUNTIME_TO_HANDLE_THE_CONNECTION_EXCEPTION,
                           e);
      // Transport failures are wrapped the same way, in an unchecked exception, since the
      // signature declares only AccessTokenExpiredException.
      throw new MuleRuntimeException(new ConnectionException("Failed establishing connection with salesforce", e));
    } finally {
      partnerConnectionPool.checkIn(partnerConnection);
    }
  }

  private void setSessionIdForPartnerConnection(PartnerConnection partnerConnection) {
    partnerConnection.getSessionHeader().setSessionId(this.clientCredentialsState.getAccessToken());
  }
}
