/*
 * Wraps one authenticated Salesforce session: pooled partner, metadata and bulk SOAP clients, a
 * shared Apex client, an HTTP client and a streaming-client builder. Each executeOver method
 * checks a client out of its pool where there is one, stamps the current access token, read
 * timeout and headers on it, runs a caller-supplied executable, turns failures into module
 * exceptions through the static handlers, and checks the client back in from a finally block. send
 * and sendMultiPart both funnel through getHttpResponse, which rejects any non-2xx reply. A
 * class-wide map lets connections with the same username share one streaming object store,
 * disposed when its last source unlinks.
 */
package org.mule.extension.salesforce.internal.connection;

import static java.lang.String.format;
import static org.apache.commons.lang3.StringUtils.removeStart;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.ENTERING;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.EXITING;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.VALIDATING;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.CONNECTIVITY;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.INVALID_INPUT;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.LIMIT_EXCEEDED;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.MUTUAL_AUTHENTICATION_FAILED;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.NOT_FOUND;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.SOURCE;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.TIMEOUT;
import static org.mule.extension.salesforce.internal.model.exception.handling.BulkApiV1ErrorMappingType.InvalidSessionId;
import static org.mule.extension.salesforce.internal.service.util.SalesforceUtils.getSalesforceErrorTypeFromExceptionCode;

import com.sforce.async.AsyncApiException;
import com.sforce.async.BulkConnection;
import com.sforce.soap.metadata.MetadataConnection;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.soap.partner.fault.ApiFault;
import com.sforce.soap.partner.fault.ExceptionCode;
import com.sforce.soap.partner.fault.FaultCode;
import com.sforce.soap.partner.fault.InvalidFieldFault;
import com.sforce.soap.partner.fault.InvalidIdFault;
import com.sforce.soap.partner.fault.InvalidNewPasswordFault;
import com.sforce.soap.partner.fault.InvalidOldPasswordFault;
import com.sforce.soap.partner.fault.InvalidSObjectFault;
import com.sforce.soap.partner.fault.UnexpectedErrorFault;
import com.sforce.ws.ConnectionException;
import com.sforce.ws.SoapFaultException;
import com.sun.xml.ws.fault.ServerSOAPFaultException;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.api.stream.ReplayOption;
import org.mule.extension.salesforce.internal.connection.executable.SalesforceApexRestExecutable;
import org.mule.extension.salesforce.internal.connection.executable.SalesforceApexSoapExecutable;
import org.mule.extension.salesforce.internal.connection.executable.SalesforceBulkExecutable;
import org.mule.extension.salesforce.internal.connection.executable.SalesforceMetadataExecutable;
import org.mule.extension.salesforce.internal.connection.executable.SalesforcePartnerExecutable;
import org.mule.extension.salesforce.internal.connection.pooling.BulkConnectionPool;
import org.mule.extension.salesforce.internal.connection.pooling.MetadataConnectionPool;
import org.mule.extension.salesforce.internal.connection.pooling.PartnerConnectionPool;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.error.exception.metadata.wsdlinvoker.SoapCallException;
import org.mule.extension.salesforce.internal.error.exception.service.ExceptionMessages;
import org.mule.extension.salesforce.internal.error.exception.service.InvalidRequestDataException;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.extension.salesforce.internal.error.exception.service.handlers.IOExceptionHandler;
import org.mule.extension.salesforce.internal.metadata.util.converter.FieldValueConverterServiceFactory;
import org.mule.extension.salesforce.internal.metadata.util.converter.ValueConverterFactory;
import org.mule.extension.salesforce.internal.model.exception.handling.BulkApiV1ErrorMappingType;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.ApexService;
import org.mule.extension.salesforce.internal.service.ApexServiceImpl;
import org.mule.extension.salesforce.internal.service.BulkService;
import org.mule.extension.salesforce.internal.service.BulkServiceImpl;
import org.mule.extension.salesforce.internal.service.CoreService;
import org.mule.extension.salesforce.internal.service.CoreServiceImpl;
import org.mule.extension.salesforce.internal.service.MetadataService;
import org.mule.extension.salesforce.internal.service.MetadataServiceImpl;
import org.mule.extension.salesforce.internal.service.apex.util.ApexClient;
import org.mule.extension.salesforce.internal.service.citizen.CitizenService;
import org.mule.extension.salesforce.internal.service.citizen.CitizenServiceImpl;
import org.mule.extension.salesforce.internal.service.streaming.BayeuxParameters;
import org.mule.extension.salesforce.internal.service.streaming.SessionControl;
import org.mule.extension.salesforce.internal.service.streaming.StreamingClient;
import org.mule.extension.salesforce.internal.service.streaming.StreamingClientBuilder;
import org.mule.extension.salesforce.internal.service.streaming.listeners.AuthFailureListener;
import org.mule.extension.salesforce.internal.service.streaming.listeners.ConnectionValidationHandshakeListener;
import org.mule.extension.salesforce.internal.service.streaming.listeners.DisconnectHandler;
import org.mule.extension.salesforce.internal.service.streaming.listeners.HandshakeListener;
import org.mule.extension.salesforce.internal.service.streaming.persistence.ObjectStoreDataMigrator;
import org.mule.extension.salesforce.internal.service.streaming.persistence.StreamingObjectStore;
import org.mule.extension.salesforce.internal.service.streaming.replayidtracking.SalesforceReplayExtension;
import org.mule.extension.salesforce.internal.service.streaming.transport.BayeuxClientFactory;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.extension.salesforce.internal.source.AbstractReplayStreamingSource;
import org.mule.extension.salesforce.internal.source.SubscribeParams;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.api.util.Pair;
import org.mule.runtime.core.api.util.IOUtils;
import org.mule.runtime.extension.api.connectivity.oauth.AccessTokenExpiredException;
import org.mule.runtime.extension.api.connectivity.oauth.AuthorizationCodeState;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.domain.entity.EmptyHttpEntity;
import org.mule.runtime.http.api.domain.entity.HttpEntity;
import org.mule.runtime.http.api.domain.entity.InputStreamHttpEntity;
import org.mule.runtime.http.api.domain.entity.multipart.HttpPart;
import org.mule.runtime.http.api.domain.entity.multipart.MultipartHttpEntity;
import org.mule.runtime.http.api.domain.message.request.HttpRequest;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;
import org.mule.sdk.api.annotation.param.display.Summary;
import org.mule.sdk.api.connectivity.oauth.ClientCredentialsState;

/**
 * Each of the five service implementations built in the constructor is handed this very instance
 * rather than its own copies of the pools, clients and tokens.
 */
public class ForceWSCConnection implements SalesforceConnection {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(ForceWSCConnection.class);
  /**
   * Matched case-insensitively against a SoapCallException message, so that fault is reported as
   * NOT_FOUND instead of INVALID_INPUT.
   */
  private static final String EXCEPTION_MESSAGE_NO_OPERATION_AVAILABLE = "No operation available";
  private static final String HEADERS = "headers";
  private static final String READ_TIMEOUT = "readTimeout";
  private static final String LOGGER_CONSTANTS_CONNECTION = "connection";
  private static final String LOGGER_CONSTANTS_SOURCE = "source";
  private static final String LOGGER_CONSTANTS_ACTIVE_IN_MEMORY_STORAGE_INSTANCES = "activeInMemoryStorageInstances";
  /**
   * Reason text logged on both paths that treat a fault as an invalid session.
   */
  private static final String SESSION_ID_INVALID_MESSAGE = "the session ID is invalid";
  private static final String LOGGER_CONSTANTS_SEND_CONNECTION = "ForceWSCConnection send";
  /**
   * Resolved again on every getUserName call; its value at call time is the key into
   * activeInMemoryStorageInstances and also goes into the Bayeux parameters of every streaming
   * client built here.
   */
  private final Supplier<String> username;
  /**
   * Fixed session token used only when neither OAuth state is set; validate also writes it into
   * the partner header before any OAuth token overwrites it.
   */
  private final String sessionId;
  private final PartnerConnectionPool partnerConnectionPool;
  private final MetadataConnectionPool metadataConnectionPool;
  private final BulkConnectionPool bulkConnectionPool;
  private final ApexClient apexClient;
  private final Supplier<StreamingClientBuilder> streamingClientBuilder;
  /**
   * Passed into the Bayeux parameters of each streaming client, next to baseUrl and the username.
   */
  private final Double apiVersion;
  private final String baseUrl;
  /**
   * Concurrent map handed out by reference through its getter; this class never reads it, so its
   * contents are kept by callers.
   */
  private Map<String, Map<String, String>> referencedParams;
  /**
   * Plain HashMap, likewise shared by reference through its getter and filled only by callers.
   */
  private Map<String, Field[]> objectFieldsByTypeCache;
  /**
   * Taken once from the authorization-code state at construction and null without one; several
   * token-expiry branches raise AccessTokenExpiredException only when it is non-null.
   */
  private final String resourceOwnerId;
  /**
   * When non-null, its current access token wins over both other token sources in getSessionId.
   */
  private AuthorizationCodeState authorizationCodeState;
  private ClientCredentialsState clientCredentialsState;
  private final HttpClient httpClient;
  private final ApexService apexService;
  private final BulkService bulkService;
  private final CoreService coreService;
  private final CitizenService citizenService;
  private final MetadataService metadataService;
  private final FieldValueConverterServiceFactory fieldValueConverterServiceFactory;
  /**
   * The same map instance is given to the field value converter factory, so any describe results
   * the factory places there stay tied to this connection.
   */
  private final Map<String, DescribeSObjectResult> describedSObjectsCache = new HashMap<>();
  /**
   * Called only when no store is registered yet for the current username; the migrator supplier
   * below is used on that same path only.
   */
  private final Supplier<StreamingObjectStore> streamingObjectStoreSupplier;
  private final Supplier<ObjectStoreDataMigrator> objectStoreDataMigratorSupplier;

  /**
   * Static, so it is shared by every connection in the class loader: each username maps to its
   * store plus the list of sources currently linked to it. Every access in this class sits inside
   * a block synchronized on ForceWSCConnection.class.
   */
  @Summary("The active in memory storage instances.")
  private static final HashMap<String, Pair<StreamingObjectStore, List<Object>>> activeInMemoryStorageInstances = new HashMap<>();

  /**
   * Builds all five services and the converter factory eagerly; clientCredentialsState stays null
   * unless the second constructor sets it afterwards.
   */
  public ForceWSCConnection(Double apiVersion,
                            Supplier<String> username,
                            ApexClient apexClient,
                            String sessionId,
                            String baseUrl,
                            PartnerConnectionPool partnerConnectionPool,
                            BulkConnectionPool bulkConnectionPool,
                            MetadataConnectionPool metadataConnectionPool,
                            HttpClient httpClient,
                            AuthorizationCodeState authorizationCodeState,
                            Supplier<StreamingClientBuilder> streamingClientBuilder,
                            Supplier<StreamingObjectStore> streamingObjectStoreSupplier,
                            Supplier<ObjectStoreDataMigrator> objectStoreDataMigratorSupplier) {
    // Masks the token before logging and skips masking altogether when no session id was given.
    connectorLogger.debug("A new WSC Connection has been created",
                          () -> quickMap(LOGGER_CONSTANTS_CONNECTION, this, "sessionId",
                                         sessionId != null ? SalesforceUtils.maskSessionId(sessionId) : null));
    this.baseUrl = baseUrl;
    this.username = username;
    this.sessionId = sessionId;
    this.partnerConnectionPool = partnerConnectionPool;
    this.bulkConnectionPool = bulkConnectionPool;
    this.apiVersion = apiVersion;
    this.metadataConnectionPool = metadataConnectionPool;
    this.apexClient = apexClient;
    this.streamingClientBuilder = streamingClientBuilder;
    this.referencedParams = new ConcurrentHashMap<>();
    this.objectFieldsByTypeCache = new HashMap<>();
    this.httpClient = httpClient;
    // The services get this before resourceOwnerId, the OAuth state, the converter factory and the
    // store suppliers are assigned below, so their constructors see those fields unset.
    this.coreService = new CoreServiceImpl(this);
    this.citizenService = new CitizenServiceImpl(this);
    this.apexService = new ApexServiceImpl(this);
    this.bulkService = new BulkServiceImpl(this);
    this.metadataService = new MetadataServiceImpl(this);
    this.resourceOwnerId = authorizationCodeState != null ? authorizationCodeState.getResourceOwnerId() : null;
    this.authorizationCodeState = authorizationCodeState;
    // Built after metadataService exists, since the factory is given that service along with a new
    // empty map, a zero and the connection's describe cache.
    fieldValueConverterServiceFactory = new FieldValueConverterServiceFactory(new ValueConverterFactory(), metadataService,
                                                                              new HashMap<>(),
                                                                              0, describedSObjectsCache);
    this.streamingObjectStoreSupplier = streamingObjectStoreSupplier;
    this.objectStoreDataMigratorSupplier = objectStoreDataMigratorSupplier;
  }

  /**
   * Adds a client-credentials state on top of the first constructor; while the delegated
   * constructor runs, that field is still null.
   */
  public ForceWSCConnection(Double apiVersion, Supplier<String> username, ApexClient apexClient,
                            String sessionId, String baseUrl, PartnerConnectionPool partnerConnectionPool,
                            BulkConnectionPool bulkConnectionPool, MetadataConnectionPool metadataConnectionPool,
                            HttpClient httpClient,
                            AuthorizationCodeState authorizationCodeState, Supplier<StreamingClientBuilder> streamingClientBuilder,
                            Supplier<StreamingObjectStore> streamingObjectStoreSupplier,
                            Supplier<ObjectStoreDataMigrator> objectStoreDataMigratorSupplier,
                            ClientCredentialsState clientCredentialsState) {
    this(apiVersion, username, apexClient, sessionId, baseUrl, partnerConnectionPool, bulkConnectionPool, metadataConnectionPool,
         httpClient,
         authorizationCodeState,
         streamingClientBuilder, streamingObjectStoreSupplier, objectStoreDataMigratorSupplier);
    // Set last, so only calls made after construction see the client-credentials token.
    this.clientCredentialsState = clientCredentialsState;
  }

  /**
   * No caching: each call asks the supplier again, so two calls can differ if the supplier's
   * result changes.
   */
  public String getUserName() {
    return username.get();
  }

  public Double getApiVersion() {
    return apiVersion;
  }

  public Map<String, Map<String, String>> getReferencedParams() {
    return referencedParams;
  }

  public Map<String, Field[]> getObjectFieldsByTypeCache() {
    return objectFieldsByTypeCache;
  }

  /**
   * Precedence is authorization-code token, then client-credentials token, then the fixed session
   * id. Example: with both OAuth states present, the authorization-code token is returned and the
   * client-credentials one is ignored.
   */
  @Override
  public String getSessionId() {
    if (authorizationCodeState != null) {
      return this.authorizationCodeState.getAccessToken();
    }
    if (clientCredentialsState != null) {
      return this.clientCredentialsState.getAccessToken();
    }
    return this.sessionId;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  @Override
  public FieldValueConverterServiceFactory getFieldValueConverterServiceFactory() {
    return fieldValueConverterServiceFactory;
  }

  /**
   * Closes the partner, metadata and bulk pools in that order; the Apex client and the HTTP client
   * are not touched here.
   */
  public void disconnect() {
    connectorLogger.debug("WSCConnection disconnect",
                          () -> quickMap(LOGGER_CONSTANTS_CONNECTION, this, "sessionId",
                                         SalesforceUtils.maskSessionId(this.getSessionId())));
    connectorLogger.trace(ENTERING, "disconnection routine");
    this.partnerConnectionPool.closePool();
    this.metadataConnectionPool.closePool();
    this.bulkConnectionPool.closePool();
    connectorLogger.trace(EXITING, "disconnection routine");
  }

  /**
   * Two phases, both of which must succeed: a SOAP round trip on a pooled partner client, then a
   * throwaway streaming client that handshakes and is stopped again. The first failure ends
   * validation with an exception.
   */
  @Override
  public void validate() {
    connectorLogger.trace(VALIDATING, "the connection");
    PartnerConnection partnerConnection = partnerConnectionPool.checkOut();
    // Saved so the pooled client goes back into the pool with its previous token rather than the
    // one set for this check.
    String originalSessionId = partnerConnection.getSessionHeader().getSessionId();
    // The fixed session id goes in first; setSessionIdForPartnerConnection then overwrites it only
    // when an OAuth state is present.
    partnerConnection.getSessionHeader().setSessionId(this.sessionId);
    setSessionIdForPartnerConnection(partnerConnection);
    // Captured so the streaming check below authenticates with exactly the token the SOAP check
    // used.
    String sessionIdSet = partnerConnection.getSessionHeader().getSessionId();
    try {
      // Any authenticated call would do; this one only asks for the server time, so success proves
      // the token and endpoint work.
      partnerConnection.getServerTimestamp();
    } catch (ConnectionException e) {
      // The handler throws on every path, so a SOAP failure ends validation here, after the
      // finally block, and the streaming phase never runs.
      handleConnectionExceptionTree(e, resourceOwnerId, clientCredentialsState);
    } finally {
      // Runs on success and failure alike; the header is restored before check-in so the
      // validation token does not stay on the pooled client.
      partnerConnection.getSessionHeader().setSessionId(originalSessionId);
      partnerConnectionPool.checkIn(partnerConnection);
    }

    // A fresh client on a placeholder channel, with validation-only listeners on handshake and
    // connect and no topic listener attached.
    StreamingClient streamingClient = streamingClientBuilder.get()
        .withBayeuxParameters(new BayeuxParameters(baseUrl, apiVersion, getUserName()))
        .withBayeuxClientFactory(new BayeuxClientFactory())
        .withSessionControl(new StreamingClientValidationSessionControl(() -> sessionIdSet))
        .withSubscribeParams(new SubscribeParams("test_channel"))
        .withReplayExtension(new SalesforceReplayExtension("testConnectivity"))
        .withListener("/meta/handshake", client -> new ConnectionValidationHandshakeListener())
        .withListener("/meta/connect", client -> new ConnectionValidationHandshakeListener())
        .build();

    try {
      // Starts from the replay value of ONLY_NEW parsed as a long; a parse failure is caught below
      // like any other start error and reported as SOURCE.
      streamingClient.start(Long.parseLong(ReplayOption.ONLY_NEW.getValue()));
    } catch (Exception e) {
      throw new ModuleException(
                                "The connection cannot be validated because there is an error while testing the sources connection.",
                                SOURCE, e);
    } finally {
      // Stopped whether or not the start succeeded, so validation leaves no running streaming
      // client behind.
      streamingClient.stop();
    }
    connectorLogger.trace(EXITING, "connection validation");
  }

  public String getResourceOwnerId() {
    return resourceOwnerId;
  }

  @Override
  public ApexService getApexService() {
    return apexService;
  }

  @Override
  public BulkService getBulkService() {
    return bulkService;
  }

  @Override
  public CoreService getCoreService() {
    return coreService;
  }

  @Override
  public CitizenService getCitizenService() {
    return citizenService;
  }

  @Override
  public MetadataService getMetadataService() {
    return metadataService;
  }

  /**
   * Borrow, prepare, run, map, return: the pooled partner client gets the current OAuth token if
   * any, the read timeout in milliseconds and the caller's headers before the executable runs.
   * Every exit passes through the finally block that returns the client to the pool.
   */
  public <T> T executeOverPartnerClient(SalesforcePartnerExecutable<T> executable, Map<String, Object> headers,
                                        ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "execute over partner client");
    PartnerConnection partnerConnection = partnerConnectionPool.checkOut();
    try {
      setSessionIdForPartnerConnection(partnerConnection);
      // Converts the timeout to milliseconds and narrows to int, so 2 MINUTES becomes 120000; a
      // value past Integer.MAX_VALUE milliseconds wraps in the cast.
      partnerConnection.getConfig()
          .setReadTimeout((int) readTimeout.getReadTimeoutUnit().toMillis(readTimeout.getReadTimeout()));
      SalesforceUtils.addHeadersToPartnerConnection(partnerConnection, headers);
      connectorLogger.debug("Executing an action over partner client",
                            () -> quickMap(READ_TIMEOUT, readTimeout, HEADERS, headers, LOGGER_CONSTANTS_CONNECTION,
                                           partnerConnection));
      // The executable receives the fully prepared client; whatever it throws is sorted by the
      // catch blocks below, narrowest type first.
      T executionResult = executable.execute(partnerConnection);
      connectorLogger.trace(EXITING, "execute over partner client");
      return executionResult;
    } catch (InvalidFieldFault | InvalidSObjectFault | InvalidIdFault e) {
      connectorLogger.warn("execute action over partner client", "an invalid user input",
                           "An exception will be thrown", e);
      throw new ModuleException(((ApiFault) e).getExceptionMessage(), INVALID_INPUT, e);
    } catch (UnexpectedErrorFault e) {
      connectorLogger.warn("execute action over partner client", "an unexpected error has occurred",
                           "An exception will be thrown", e);
      // Returned only to satisfy the generic signature; the handler always throws.
      return handleUnexpectedErrorFault(e, resourceOwnerId, clientCredentialsState);
    } catch (ConnectionException e) {
      connectorLogger.warn("execute action over partner client", "a connection exception has occurred",
                           "Runtime to handle the connection exception", e);
      // Covers every other ConnectionException, SOAP faults included, through the same dispatcher
      // that validate uses.
      return handleConnectionExceptionTree(e, resourceOwnerId, clientCredentialsState);
    } catch (InvalidRequestDataException e) {
      connectorLogger.warn("execute action over partner client", "an invalid request data exception has occurred",
                           "An exception will be thrown", e);
      // Rethrown as is so callers keep its specific type rather than a SalesforceException
      // wrapper.
      throw e;
    } catch (Exception e) {
      connectorLogger.warn("execute action over partner client", "a generic exception has occurred",
                           "An exception will be thrown", e);
      // Anything left, runtime exceptions included, is wrapped with its message preserved.
      throw new SalesforceException(e.getMessage(), e);
    } finally {
      connectorLogger.debug("Execute over partner client - connection pool check in");
      // Reached on success and on every thrown exception, so a failure does not keep the client
      // out of the pool.
      partnerConnectionPool.checkIn(partnerConnection);
    }
  }

  /**
   * No pool here: the single shared Apex client is updated with the current OAuth token and used
   * directly. Every exception, checked or not, goes to handleRestFaultExceptionTree, which always
   * throws.
   */
  public <T> T executeOverApexRestClient(SalesforceApexRestExecutable<T> executable) {
    connectorLogger.trace(ENTERING, "execute over apex rest client");
    try {
      // With neither OAuth state set, the Apex client keeps whatever session id it already had.
      setSessionIdForApex();
      T result = executable.execute(apexClient);
      connectorLogger.trace(EXITING, "execute over apex rest client");
      return result;
    } catch (Exception e) {
      connectorLogger.warn("execute action over partner client", "an unexpected error has occurred",
                           "An exception will be thrown", e);
      return handleRestFaultExceptionTree(e, resourceOwnerId, clientCredentialsState);
    }
  }

  /**
   * Only SoapCallException is translated here; any other exception from the executable leaves this
   * method unchanged.
   */
  public <T> T executeOverApexSoapClient(SalesforceApexSoapExecutable<T> executable) {
    connectorLogger.trace(ENTERING, "execute over apex soap client");
    try {
      setSessionIdForApex();
      T result = executable.execute(apexClient);
      connectorLogger.trace(EXITING, "execute over apex soap client");
      return result;

    } catch (SoapCallException e) {
      // A server SOAP fault is classified from its text in a fixed order: token expiry, then
      // invalid session, then no operation, else invalid input.
      if (e.getCause() instanceof ServerSOAPFaultException) {
        String exceptionMessage = e.getCause().getMessage();
        // Raised only for authorization-code connections, where resourceOwnerId is non-null;
        // client-credentials connections fall through to the session check.
        if (ExceptionMessages.relatesToTokenExpiration(exceptionMessage) && resourceOwnerId != null) {
          connectorLogger.warn("execute action over apex soap client", "the token has expired",
                               "An exception will be thrown", e);
          throw new AccessTokenExpiredException(resourceOwnerId);
        }
        String cause = e.getCause().toString();
        // Substring test on the cause's string form against the invalid-session fault code text
        // with any leading fns: prefix removed.
        if (cause.contains(StringUtils.removeStart(FaultCode.INVALID_SESSION_ID.toString(), "fns:"))) {
          connectorLogger.warn("execute action over apex soap client", SESSION_ID_INVALID_MESSAGE,
                               "An exception will be thrown", e);
          throw new ModuleException(exceptionMessage, CONNECTIVITY, new org.mule.runtime.api.connection.ConnectionException(e));
        } else if (e.getMessage().toLowerCase().contains(EXCEPTION_MESSAGE_NO_OPERATION_AVAILABLE.toLowerCase())) {
          connectorLogger.warn("execute action over apex soap client", "no operation is available",
                               "An exception will be thrown", e);
          throw new ModuleException(exceptionMessage, NOT_FOUND);
        } else {
          connectorLogger.warn("execute action over apex soap client", "an invalid user input",
                               "An exception will be thrown", e);
          // The cause's full string is appended so the fault detail reaches the caller.
          throw new ModuleException(exceptionMessage + " Cause " + cause, INVALID_INPUT);
        }
      } else if (ExceptionUtils.getRootCause(e) instanceof SocketTimeoutException) {
        connectorLogger.warn("execute action over apex soap client", "a timeout exception occurred",
                             "An exception will be thrown", e);
        throw new ModuleException(e.getMessage(), TIMEOUT);
      } else {
        connectorLogger.warn("execute action over apex soap client", "a generic exception has occurred",
                             "An exception will be thrown", e);
        throw new SalesforceException(e.getMessage(), e);
      }
    }
  }

  /**
   * Same borrow-and-return pattern as the partner client, but only AsyncApiException is
   * translated; any other exception propagates unchanged after the client is checked in.
   */
  public <T> T executeOverBulkClient(SalesforceBulkExecutable<T> executable, Map<String, Object> headers,
                                     ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "execute over bulk client");
    BulkConnection bulkConnection = bulkConnectionPool.checkOut();
    try {
      setSessionIdForBulkConnection(bulkConnection);
      // The timeout goes onto the bulk config in milliseconds, converted and narrowed the same way
      // as for the partner client.
      bulkConnection.getConfig().setReadTimeout((int) readTimeout.getReadTimeoutUnit().toMillis(readTimeout.getReadTimeout()));
      SalesforceUtils.addHeadersToBulkConnection(bulkConnection, headers);
      T executionResult = executable.execute(bulkConnection);
      // Logged only after the executable returns, so a failing call never reaches this line.
      connectorLogger.debug("Executing an action over bulk client",
                            () -> quickMap(READ_TIMEOUT, readTimeout, HEADERS, headers));
      connectorLogger.trace(EXITING, "execute over bulk client");
      return executionResult;
    } catch (AsyncApiException e) {
      String exceptionMessage = e.getExceptionMessage();
      String exceptionCode = e.getExceptionCode().toString();
      // Token expiry is checked on the message before the code is looked at, and only when an
      // authorization-code owner id exists.
      if (ExceptionMessages.relatesToTokenExpiration(exceptionMessage) && resourceOwnerId != null) {
        connectorLogger.warn("execute action over bulk client", "the token has expired",
                             "An exception will be thrown", e);
        throw new AccessTokenExpiredException(resourceOwnerId);
      }
      // The code's string form is looked up as a constant of the mapping enum and compared with
      // InvalidSessionId.
      if (InvalidSessionId.equals(BulkApiV1ErrorMappingType.valueOf(exceptionCode))) {
        // A client-credentials connection treats an invalid session as an expired token, passing
        // resourceOwnerId, which is null for that flow unless an authorization-code state was also
        // given.
        if (clientCredentialsState != null) {
          connectorLogger.warn("execute action over bulk client", SESSION_ID_INVALID_MESSAGE,
                               "An exception will be thrown", e);
          throw new AccessTokenExpiredException(resourceOwnerId);
        } else {
          connectorLogger.warn("execute action over bulk client", SESSION_ID_INVALID_MESSAGE,
                               "An exception will be thrown", e);
          // Otherwise the invalid session becomes a connectivity error wrapped in the runtime's
          // ConnectionException.
          throw new ModuleException(exceptionMessage, CONNECTIVITY, new org.mule.runtime.api.connection.ConnectionException(e));
        }
      } else if (null != BulkApiV1ErrorMappingType.getSalesforceErrorType(exceptionCode)) {
        connectorLogger.warn("execute action over bulk client", "a known exception has occurred",
                             "An exception will be thrown", e);
        throw new ModuleException(exceptionCode, BulkApiV1ErrorMappingType.getSalesforceErrorType(exceptionCode));
      } else {
        connectorLogger.warn("execute action over bulk client", "a generic exception has occurred",
                             "An exception will be thrown", e);
        throw new SalesforceException(e.getMessage(), e);
      }
    } finally {
      connectorLogger.debug("Execute over bulk client - connection pool check in");
      // Runs after every outcome, including exceptions that are not caught here.
      bulkConnectionPool.checkIn(bulkConnection);
    }
  }

  /**
   * Builds a request from optional parts and hands it to getHttpResponse; a null body becomes an
   * empty entity and null headers an empty header set.
   */
  public HttpResponse send(String uri, HttpConstants.Method method, InputStream requestBody,
                           Map<String, String> headers, Map<String, String> cookies, ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, LOGGER_CONSTANTS_SEND_CONNECTION);

    // Cookies are folded into a single Cookie header as key=value pairs joined by semicolons:
    // {a=1, b=2} gives a=1;b=2 in the map's iteration order. This writes into the caller's headers
    // map, which must then be non-null and mutable.
    if (cookies != null && !cookies.isEmpty()) {
      headers.put("Cookie", Optional.ofNullable(cookies).orElseGet(HashMap::new).entrySet().stream()
          .map(cookie -> format("%s=%s", cookie.getKey(), cookie.getValue()))
          .collect(Collectors.joining(";")));
    }

    MultiMap<String, String> requestHeaders =
        Optional.ofNullable(headers).map(MultiMap::new).orElseGet(MultiMap::new);

    HttpEntity entity = Optional.ofNullable(requestBody).<HttpEntity>map(InputStreamHttpEntity::new).orElseGet(EmptyHttpEntity::new);

    HttpResponse response = getHttpResponse(uri, method, readTimeout, requestHeaders, entity);
    return response;
  }

  /**
   * Same header and cookie handling as send, but the body is always a multipart entity built from
   * the given parts.
   */
  public HttpResponse sendMultiPart(String uri, HttpConstants.Method method, List<HttpPart> parts, Map<String, String> headers,
                                    Map<String, String> cookies, ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, LOGGER_CONSTANTS_SEND_CONNECTION);

    // Same Cookie folding as in send, again writing into the caller's map.
    if (cookies != null && !cookies.isEmpty()) {
      headers.put("Cookie", Optional.ofNullable(cookies).orElseGet(HashMap::new).entrySet().stream()
          .map(cookie -> format("%s=%s", cookie.getKey(), cookie.getValue()))
          .collect(Collectors.joining(";")));
    }

    MultiMap<String, String> requestHeaders =
        Optional.ofNullable(headers).map(MultiMap::new).orElseGet(MultiMap::new);

    HttpEntity entity = new MultipartHttpEntity(parts);

    HttpResponse response = getHttpResponse(uri, method, readTimeout, requestHeaders, entity);
    return response;
  }

  /**
   * Same borrow-and-return pattern for the metadata client: ConnectionException goes through the
   * shared dispatcher and anything else becomes SalesforceException.
   */
  public <T> T executeOverMetadataClient(SalesforceMetadataExecutable<T> executable, Map<String, Object> headers,
                                         ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "execute over metadata client");
    MetadataConnection metadataConnection = metadataConnectionPool.checkOut();
    try {
      setSessionIdForMetadataConnection(metadataConnection);
      metadataConnection.getConfig().setReadTimeout((int) readTimeout.getReadTimeoutUnit().toMillis(readTimeout.getReadTimeout()));
      SalesforceUtils.addHeadersToMetadataConnection(metadataConnection, headers);
      T executionResult = executable.execute(metadataConnection);
      connectorLogger.trace(EXITING, "execute action over metadata client");
      return executionResult;
    } catch (ConnectionException e) {
      connectorLogger.warn("execute action over metadata client", "a connection exception has occurred",
                           "Runtime to handle the connection exception", e);
      return handleConnectionExceptionTree(e, resourceOwnerId, clientCredentialsState);
    } catch (Exception e) {
      connectorLogger.warn("execute action over metadata client", "a generic exception has occurred",
                           "An exception will be thrown", e);
      throw new SalesforceException(e.getMessage(), e);
    } finally {
      connectorLogger.debug("Execute over metadata client - connection pool check in");
      metadataConnectionPool.checkIn(metadataConnection);
    }
  }

  /**
   * Each call builds a new client with the caller's session control and channel. Handshake replies
   * reach both AuthFailureListener and HandshakeListener, connect replies only
   * AuthFailureListener, and disconnects the DisconnectHandler; the replay extension and the flow
   * name both use flowName.
   */
  @Override
  public StreamingClient createStreamingClient(SessionControl sessionControl, SubscribeParams subscribeParams,
                                               ClientSessionChannel.MessageListener topicListener, boolean cacheEventsInMemory,
                                               String flowName) {
    return streamingClientBuilder.get()
        .withBayeuxParameters(new BayeuxParameters(baseUrl, apiVersion, getUserName()))
        .withBayeuxClientFactory(new BayeuxClientFactory())
        .withSessionControl(sessionControl)
        .withSubscribeParams(subscribeParams)
        .withReplayExtension(new SalesforceReplayExtension(flowName))
        .withListener("/meta/connect", AuthFailureListener::new)
        .withListener("/meta/handshake", AuthFailureListener::new)
        .withListener("/meta/handshake", HandshakeListener::new)
        .withListener("/meta/disconnect", DisconnectHandler::new)
        .withTopicListener(topicListener)
        .isCacheEventsInMemory(cacheEventsInMemory)
        .withFlowName(flowName)
        .build();
  }

  /**
   * One store per username across all connections: the first source for a username triggers the
   * object store data migration and creates the store, while later sources are appended to its
   * list and get the same store back.
   */
  @Override
  public StreamingObjectStore createStreamingObjectStore(AbstractReplayStreamingSource source) {
    connectorLogger.debug("Creating StreamingObjectStore.",
                          () -> quickMap(LOGGER_CONSTANTS_CONNECTION, this, "key", getUserName(), LOGGER_CONSTANTS_SOURCE,
                                         source));
    // Locks on the class because the map is static and shared by every connection instance.
    synchronized (ForceWSCConnection.class) {
      if (!activeInMemoryStorageInstances.containsKey(getUserName())) {
        ObjectStoreDataMigrator objectStoreDataMigrator = objectStoreDataMigratorSupplier.get();
        // Runs before the store is created, and only when no store is registered for this
        // username.
        objectStoreDataMigrator.migrateStreamingSourcesData();

        StreamingObjectStore streamingObjectStore = streamingObjectStoreSupplier.get();
        List<Object> registeredSources = new ArrayList<>();
        registeredSources.add(source);
        // Registered together with a list holding this first source, so the store can be disposed
        // once that list empties.
        activeInMemoryStorageInstances.put(getUserName(), new Pair<>(streamingObjectStore, registeredSources));
        connectorLogger.debug("A new StreamingObjectStore has been created",
                              () -> quickMap(new Object[][] {
                                  {LOGGER_CONSTANTS_CONNECTION, this},
                                  {"streamingObjectStore", streamingObjectStore},
                                  {"key", getUserName()},
                                  {LOGGER_CONSTANTS_SOURCE, source}
                              }));
        return streamingObjectStore;
      } else {
        Pair<StreamingObjectStore, List<Object>> streamingObjectStoreListPair =
            activeInMemoryStorageInstances.get(getUserName());
        // Sources are appended without a duplicate check; a source linked twice appears twice and
        // needs two unlinks before the store is disposed.
        streamingObjectStoreListPair.getSecond().add(source);
        connectorLogger.debug("A StreamingObjectStore that functioned under the same key has been returned",
                              () -> quickMap(new Object[][] {{LOGGER_CONSTANTS_CONNECTION, this},
                                  {"streamingObjectStore", streamingObjectStoreListPair.getFirst()},
                                  {"key", getUserName()},
                                  {LOGGER_CONSTANTS_SOURCE, source}
                              }));
        // Returns the existing store; neither the migrator nor the store supplier is called on
        // this path.
        return streamingObjectStoreListPair.getFirst();
      }
    }
  }

  /**
   * Finds the store by searching every entry for this source rather than by the current username,
   * removes the source, and disposes the store when no sources remain.
   */
  @Override
  public void unlinkStreamingObjectStore(AbstractReplayStreamingSource source) {
    connectorLogger.debug("Unregistering a source from the StreamingObjectStore",
                          () -> quickMap(LOGGER_CONSTANTS_CONNECTION, this, LOGGER_CONSTANTS_SOURCE, source, "key",
                                         getUserName()));
    synchronized (ForceWSCConnection.class) {
      // Walks every username entry and stops at the first list that contains the source.
      Optional<String> keyWhereSourceIsLinked = activeInMemoryStorageInstances.entrySet().stream()
          .filter(p -> p.getValue().getSecond().contains(source))
          .map(Map.Entry::getKey)
          .findFirst();
      // An unknown source only produces a warning; nothing is removed or disposed.
      if (!keyWhereSourceIsLinked.isPresent()) {
        connectorLogger.warn("find the StreamingObjectStore linked to this source object",
                             "there might have been a problem when creating it", "The StreamingObjectStore might not stop correctly",
                             () -> quickMap(new Object[][] {
                                 {LOGGER_CONSTANTS_CONNECTION, this},
                                 {LOGGER_CONSTANTS_SOURCE, source},
                                 {LOGGER_CONSTANTS_ACTIVE_IN_MEMORY_STORAGE_INSTANCES, activeInMemoryStorageInstances},
                                 {"key", getUserName()}
                             }));
      } else {
        Pair<StreamingObjectStore, List<Object>> streamingObjectStoreListPair =
            activeInMemoryStorageInstances.get(keyWhereSourceIsLinked.get());
        List<Object> sourcesBoundToThisInMemStorage = streamingObjectStoreListPair.getSecond();
        // List.remove drops only the first matching entry.
        sourcesBoundToThisInMemStorage.remove(source);
        connectorLogger.debug("The source has been successfully unlinked from the InMemoryStorage",
                              () -> quickMap(new Object[][] {
                                  {LOGGER_CONSTANTS_CONNECTION, this},
                                  {LOGGER_CONSTANTS_SOURCE, source},
                                  {LOGGER_CONSTANTS_ACTIVE_IN_MEMORY_STORAGE_INSTANCES, activeInMemoryStorageInstances},
                                  {"key", getUserName()}
                              }));
        // After the last source leaves, the store is disposed and its key removed, so the next
        // link for that username runs the migration and creates a fresh store.
        if (sourcesBoundToThisInMemStorage.isEmpty()) {
          connectorLogger.debug("Disposing the InMemoryStorage because there are no more linked sources",
                                () -> quickMap(new Object[][] {
                                    {LOGGER_CONSTANTS_CONNECTION, this},
                                    {LOGGER_CONSTANTS_SOURCE, source},
                                    {LOGGER_CONSTANTS_ACTIVE_IN_MEMORY_STORAGE_INSTANCES, activeInMemoryStorageInstances},
                                    {"key", getUserName()}
                                }));
          // Disposed while the class lock is still held, so no concurrent link can pick up this
          // store between disposal and removal of its key.
          streamingObjectStoreListPair.getFirst().dispose();
          activeInMemoryStorageInstances.remove(keyWhereSourceIsLinked.get());
          connectorLogger.debug("The InMemoryStorage has been disposed",
                                () -> quickMap(new Object[][] {
                                    {LOGGER_CONSTANTS_CONNECTION, this},
                                    {LOGGER_CONSTANTS_SOURCE, source},
                                    {LOGGER_CONSTANTS_ACTIVE_IN_MEMORY_STORAGE_INSTANCES, activeInMemoryStorageInstances},
                                    {"key", getUserName()}
                                }));
        }
      }
    }
  }

  /**
   * Dispatcher for SOAP connection failures; it never returns normally, and the generic type lets
   * callers write return on it. UnexpectedErrorFault and the two password faults are tested before
   * the SoapFaultException branch, which would otherwise claim them.
   */
  private static <T> T handleConnectionExceptionTree(ConnectionException e, String resourceOwnerId,
                                                     ClientCredentialsState clientCredentialsState) {
    if (e instanceof UnexpectedErrorFault) {
      return handleUnexpectedErrorFault((UnexpectedErrorFault) e, resourceOwnerId, clientCredentialsState);
    } else if (e instanceof InvalidNewPasswordFault || e instanceof InvalidOldPasswordFault) {
      // Code and message are concatenated with no separator after the code.
      throw new ModuleException("ErrorCode: " + ((ApiFault) e).getExceptionCode() + ((ApiFault) e).getExceptionMessage(),
                                INVALID_INPUT, e);
    } else if (e instanceof SoapFaultException) {
      return handleSoapFaultException((SoapFaultException) e, resourceOwnerId);
    } else {
      return handleConnectionException(e, resourceOwnerId);
    }
  }


  /**
   * Every branch throws: token expiry, invalid session or invalid input, decided from the fault
   * message and the local part of the fault code.
   */
  private static <T> T handleSoapFaultException(SoapFaultException soapFaultException, String resourceOwnerId) {

    String exceptionMessage;
    // An ApiFault carries its own exception message; other faults fall back to the general
    // message, or to a fixed text when that is null or empty.
    if (soapFaultException instanceof ApiFault) {
      exceptionMessage = ((ApiFault) soapFaultException).getExceptionMessage();
    } else {
      exceptionMessage = soapFaultException.getMessage();
      if (exceptionMessage == null || exceptionMessage.isEmpty()) {
        exceptionMessage = "A SoapFaultException has been thrown. No exception details present.";
      }
    }

    // Local part of the fault's qualified name, so a namespace prefix does not affect the
    // comparison below.
    String faultCode = soapFaultException.getFaultCode().getLocalPart();

    if (ExceptionMessages.relatesToTokenExpiration(exceptionMessage) && resourceOwnerId != null) {
      throw new AccessTokenExpiredException(resourceOwnerId);
    } else if (removeStart(FaultCode.INVALID_SESSION_ID.toString(), "fns:").equals(faultCode)) {
      throw new ModuleException(exceptionMessage, CONNECTIVITY, new org.mule.runtime.api.connection.ConnectionException(
                                                                                                                       exceptionMessage));
    } else {
      // Everything else is INVALID_INPUT with the fault code appended to the message.
      throw new ModuleException(exceptionMessage + " ErrorCode " + faultCode, INVALID_INPUT, soapFaultException);
    }
  }

  /**
   * Token expiry is checked first, then the exception code picks the error type. Expiry counts for
   * client-credentials connections and for authorization-code ones with an owner id; the
   * client-credentials path passes resourceOwnerId even when it is null.
   */
  private static <T> T handleUnexpectedErrorFault(UnexpectedErrorFault e, String resourceOwnerId,
                                                  ClientCredentialsState clientCredentialsState) {
    String exceptionMessage = e.getExceptionMessage();
    final ExceptionCode exceptionCode = e.getExceptionCode();
    if (ExceptionMessages.relatesToTokenExpiration(exceptionMessage) && clientCredentialsState != null) {
      throw new AccessTokenExpiredException(resourceOwnerId);
    } else if (ExceptionMessages.relatesToTokenExpiration(exceptionMessage) && resourceOwnerId != null) {
      throw new AccessTokenExpiredException(resourceOwnerId);
    } else if (ExceptionCode.INVALID_SESSION_ID.equals(exceptionCode) || ExceptionCode.SERVER_UNAVAILABLE.equals(exceptionCode)) {
      throw new ModuleException(exceptionMessage, CONNECTIVITY, new org.mule.runtime.api.connection.ConnectionException(e));
    } else if (ExceptionCode.MUTUAL_AUTHENTICATION_FAILED.equals(exceptionCode)) {
      throw new ModuleException(exceptionMessage, MUTUAL_AUTHENTICATION_FAILED, e);
    } else if (ExceptionCode.EXCEEDED_ID_LIMIT.equals(exceptionCode) || ExceptionCode.LIMIT_EXCEEDED.equals(exceptionCode)) {
      throw new ModuleException(exceptionMessage, LIMIT_EXCEEDED, e);
    } else if (ExceptionCode.INVALID_TYPE_FOR_OPERATION.equals(exceptionCode)) {
      throw new ModuleException(exceptionMessage, INVALID_INPUT, e);
    } else {
      // Codes not listed above are mapped by the shared utility from the exception code.
      throw new ModuleException(exceptionMessage, getSalesforceErrorTypeFromExceptionCode(exceptionCode), e);
    }
  }

  /**
   * Last resort for other ConnectionException types: an expired token when an owner id exists,
   * otherwise CONNECTIVITY.
   */
  private static <T> T handleConnectionException(ConnectionException e, String resourceOwnerId) {
    if (ExceptionMessages.relatesToTokenExpiration(e.getMessage()) && resourceOwnerId != null) {
      throw new AccessTokenExpiredException(resourceOwnerId);
    } else {
      throw new ModuleException(e.getMessage(), CONNECTIVITY, new org.mule.runtime.api.connection.ConnectionException(e));
    }
  }

  /**
   * Maps any Apex REST failure, and every path throws. Only TIMEOUT and NOT_FOUND module errors
   * keep their type; every other ModuleException and every other exception becomes CONNECTIVITY,
   * so an INVALID_INPUT module error comes out as CONNECTIVITY.
   */
  private static <T> T handleRestFaultExceptionTree(Exception e, String resourceOwnerId,
                                                    ClientCredentialsState clientCredentialsState) {
    String exceptionMessage = e.getMessage();
    // Message-based expiry applies only with client credentials; an authorization-code expiry has
    // to arrive already as AccessTokenExpiredException.
    if (ExceptionMessages.relatesToTokenExpiration(exceptionMessage) && clientCredentialsState != null) {
      throw new AccessTokenExpiredException(resourceOwnerId);
    } else if (e instanceof AccessTokenExpiredException) {
      // Rethrown as a new exception carrying this connection's owner id.
      throw new AccessTokenExpiredException(resourceOwnerId);
    } else if (e instanceof ModuleException) {
      ModuleException moduleException = (ModuleException) e;
      if (SalesforceErrorType.TIMEOUT.equals(moduleException.getType())) {
        throw new ModuleException(exceptionMessage, SalesforceErrorType.TIMEOUT, e);
      } else if (SalesforceErrorType.NOT_FOUND.equals(moduleException.getType())) {
        throw new ModuleException(exceptionMessage, SalesforceErrorType.NOT_FOUND, e);
      } else {
        throw new ModuleException(exceptionMessage, SalesforceErrorType.CONNECTIVITY, e);
      }
    } else {
      throw new ModuleException(exceptionMessage, SalesforceErrorType.CONNECTIVITY, e);
    }
  }


  public BulkConnectionPool getBulkConnectionPool() {
    return bulkConnectionPool;
  }

  @Override
  public PartnerConnectionPool getPartnerConnectionPool() {
    return partnerConnectionPool;
  }

  /**
   * Applies the authorization-code token, then the client-credentials token, so if both states are
   * set the second one stays; with neither, the client keeps its current session id.
   */
  private void setSessionIdForApex() {
    if (authorizationCodeState != null) {
      apexClient.setSessionId(authorizationCodeState.getAccessToken());
    }
    if (clientCredentialsState != null) {
      apexClient.setSessionId(clientCredentialsState.getAccessToken());
    }
  }

  /**
   * Same two-step overwrite, applied to the partner session header.
   */
  private void setSessionIdForPartnerConnection(PartnerConnection partnerConnection) {
    if (authorizationCodeState != null) {
      partnerConnection.getSessionHeader().setSessionId(authorizationCodeState.getAccessToken());
    }
    if (clientCredentialsState != null) {
      partnerConnection.getSessionHeader().setSessionId(clientCredentialsState.getAccessToken());
    }
  }

  /**
   * Same two-step overwrite, applied to the metadata session header.
   */
  private void setSessionIdForMetadataConnection(MetadataConnection metadataConnection) {
    if (authorizationCodeState != null) {
      metadataConnection.getSessionHeader().setSessionId(authorizationCodeState.getAccessToken());
    }
    if (clientCredentialsState != null) {
      metadataConnection.getSessionHeader().setSessionId(clientCredentialsState.getAccessToken());
    }
  }

  /**
   * The bulk client keeps its session id on its connector config rather than in a session header.
   */
  private void setSessionIdForBulkConnection(BulkConnection bulkConnection) {
    if (authorizationCodeState != null) {
      bulkConnection.getConfig().setSessionId(authorizationCodeState.getAccessToken());
    }
    if (clientCredentialsState != null) {
      bulkConnection.getConfig().setSessionId(clientCredentialsState.getAccessToken());
    }
  }

  /**
   * Sends the request with the read timeout in milliseconds as the response timeout, redirects
   * followed and no HTTP authentication; any status outside 200 to 299 ends in an exception.
   */
  private HttpResponse getHttpResponse(String uri, HttpConstants.Method method, ReadTimeoutParams readTimeout,
                                       MultiMap<String, String> requestHeaders, HttpEntity entity) {
    HttpResponse response;

    try {
      connectorLogger.debug("Sending data over http client",
                            () -> quickMap(new Object[][] {
                                {"method", method},
                                {"uri", uri},
                                {"entity", entity},
                                {HEADERS, requestHeaders},
                                {READ_TIMEOUT, readTimeout}
                            }));
      response = httpClient.send(HttpRequest.builder().method(method).uri(uri).entity(entity).headers(requestHeaders).build(),
                                 (int) readTimeout.getReadTimeoutUnit().toMillis(readTimeout.getReadTimeout()), true, null);

      // Example: 204 passes, while 199 and 300 both fail. On failure the whole body is first read
      // into a string so it can be logged and put into the exception.
      if (response.getStatusCode() < 200 || response.getStatusCode() >= 300) {
        final HttpEntity httpEntity = response.getEntity();
        InputStream responseStream = httpEntity != null ? httpEntity.getContent() : null;
        // A missing entity or stream leaves the text null, which the message below renders as the
        // word null.
        String responseString = responseStream != null ? IOUtils.toString(responseStream) : null;
        int statusCode = response.getStatusCode();
        connectorLogger.warn("obtain a valid response code", "an error has occurred", "An exception will be thrown",
                             () -> quickMap("statusCode", statusCode, "response", responseString));

        // The handler receives the status code and the OAuth context and produces the exception
        // that is thrown.
        throw new IOExceptionHandler(resourceOwnerId, response.getStatusCode(), clientCredentialsState)
            .handle(new IOException(format("Invalid status code: %d, response body: %s", response.getStatusCode(), responseString)));
      }

    } catch (IOException e) {
      connectorLogger.warn("send data over http client", "an IOException has occurred", "An exception will be thrown", e);
      // Transport failures have no status code, so null is passed to the handler.
      throw new IOExceptionHandler(resourceOwnerId, null, clientCredentialsState).handle(e);
    } catch (TimeoutException e) {
      connectorLogger.warn("send data over http client", "a timeout exception has occurred", "An exception will be thrown", e);
      // Timeouts map to TIMEOUT carrying only the original message.
      throw new ModuleException(e.getMessage(), SalesforceErrorType.TIMEOUT);
    }
    connectorLogger.trace(EXITING, LOGGER_CONSTANTS_SEND_CONNECTION);
    return response;
  }

}
