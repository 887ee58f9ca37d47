/*
 * Builds Salesforce connections for the authorization-code OAuth flow, using the token state
 * handed in through setAuthorizationCodeState. connect asks the parent class for a
 * ProviderCarrier, which holds a partner connection, the partner, bulk and metadata pools and the
 * access token. It wires these into a ForceWSCConnection together with an Apex client and a lazily
 * built streaming client. getUsername checks a pooled partner connection out and back in around a
 * user-info call. The same method turns faults that look like token expiry into
 * AccessTokenExpiredException and wraps every other fault in a MuleRuntimeException.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import com.sforce.soap.partner.PartnerConnection;
import com.sforce.soap.partner.fault.UnexpectedErrorFault;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.connection.pooling.PartnerConnectionPool;
import org.mule.extension.salesforce.internal.error.exception.service.ExceptionMessages;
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
import org.mule.runtime.extension.api.annotation.connectivity.oauth.AuthorizationCode;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.connectivity.oauth.AccessTokenExpiredException;
import org.mule.runtime.extension.api.connectivity.oauth.AuthorizationCodeState;

/**
 * The authorize and token endpoints come from this annotation, while the token state they produce
 * reaches this class through setAuthorizationCodeState.
 */
@AuthorizationCode(
    authorizationUrl = "https://login.salesforce.com/services/oauth2/authorize",
                   accessTokenUrl = "https://login.salesforce.com/services/oauth2/token")
@Alias("config-with-oauth")
@DisplayName("OAuth v2.0")
public class OAuthConnectionProvider extends AbstractOAuthConnectionProvider
    implements CachedConnectionProvider<SalesforceConnection> {

  private final static ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(OAuthConnectionProvider.class);

  private final static String COULD_NOT_EXTRACT_FIELD =
      "Not able to extract \"{0}\" neither from response returned on callback nor from an object store.";

  /**
   * Passed as the third argument of both warn calls in getUsername, next to the fault that is then
   * rethrown.
   */
  private final static String RUNTIME_TO_HANDLE_THE_CONNECTION_EXCEPTION = "Runtime to handle the ConnectionException";

  /**
   * Stays null until the setter runs, and connect and getUsername both dereference it, so it must
   * be set before either of them is called.
   */
  private AuthorizationCodeState authorizationCodeState;

  public void setAuthorizationCodeState(AuthorizationCodeState authorizationCodeState) {
    this.authorizationCodeState = authorizationCodeState;
  }

  @Override
  public SalesforceConnection connect() throws ConnectionException {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ESTABLISHING, "a \"OAuth Connection\" to Salesforce");

    // The carrier holds a partner connection taken from its pool; this method checks that
    // connection back in once it has read the service endpoint from it.
    ProviderCarrier carrier = super.oAuthConnectionProvider(this.authorizationCodeState);

    // The Apex client and the connection get the same base URL and access token, both derived from
    // the carrier's partner connection endpoint.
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
                               this.authorizationCodeState,
                               () -> new StreamingClientBuilder(new HttpClientAdapterImpl(new HttpClientFactory(proxyConfiguration,
                                                                                                                SalesforceUtils
                                                                                                                    .getSslContext(tlsContextFactory))
                                   .build()),
                                                                schedulerService),
                               super.getStreamingObjectStoreSupplier(new LazyValue<>(() -> getUsername(carrier
                                   .getPartnerConnectionPool()))),
                               super.getObjectStoreDataMigratorSupplier(new LazyValue<>(() -> getUsername(carrier
                                   .getPartnerConnectionPool()))));

    // The partner connection has been read for its endpoint, so it is returned to the pool for
    // getUsername and other callers to reuse.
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
      // The finally block checks the connection back in on every path, including the paths that
      // rethrow.
      partnerConnection = partnerConnectionPool.checkOut();
      // The pooled connection's session header is overwritten with the state's current access
      // token, so the call below does not reuse a token left on the connection by an earlier
      // session.
      setSessionIdForPartnerConnection(partnerConnection);
      // Returns the user ID from getUserInfo, and that ID is what the LazyValue suppliers in
      // connect see as the username.
      return partnerConnection.getUserInfo().getUserId();
    } catch (UnexpectedErrorFault unexpectedErrorFault) {
      String innerExceptionMessage = "an UnexpectedErrorFault exception occurred";
      connectorLogger.warn("retrieve username", innerExceptionMessage, RUNTIME_TO_HANDLE_THE_CONNECTION_EXCEPTION,
                           unexpectedErrorFault);
      final String exceptionMessage = unexpectedErrorFault.getExceptionMessage();
      final String exceptionCode = String.valueOf(unexpectedErrorFault.getExceptionCode());
      // A fault message that relates to token expiry becomes AccessTokenExpiredException keyed by
      // the resource owner ID, so the runtime can treat it as an expired token instead of a
      // general failure.
      if (ExceptionMessages.relatesToTokenExpiration(exceptionMessage)) {
        throw new AccessTokenExpiredException(authorizationCodeState.getResourceOwnerId());
      } else {
        // Any other fault is wrapped in a ConnectionException, itself wrapped in an unchecked
        // MuleRuntimeException, because this method declares only AccessTokenExpiredException.
        throw new MuleRuntimeException(new ConnectionException(unexpectedErrorFault.getExceptionMessage(),
                                                               unexpectedErrorFault));
      }
    } catch (com.sforce.ws.ConnectionException e) {
      connectorLogger.warn("retrieve username", "a ConnectionException occurred", RUNTIME_TO_HANDLE_THE_CONNECTION_EXCEPTION,
                           e);
      // The transport-level exception goes through the same expiry check, but it reads getMessage
      // rather than the fault's own message.
      if (ExceptionMessages.relatesToTokenExpiration(e.getMessage())) {
        throw new AccessTokenExpiredException(authorizationCodeState.getResourceOwnerId());
      } else {
        throw new MuleRuntimeException(new ConnectionException("Failed establishing connection with salesforce", e));
      }
    } finally {
      partnerConnectionPool.checkIn(partnerConnection);
    }
  }

  private void setSessionIdForPartnerConnection(PartnerConnection partnerConnection) {
    partnerConnection.getSessionHeader().setSessionId(this.authorizationCodeState.getAccessToken());
  }
}
