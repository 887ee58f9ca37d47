/*
 * Sets up the shared plumbing for Salesforce connections and builds each connection on request.
 * initialise creates one started HTTP client and three named CPU-light schedulers. connect reuses
 * them for every connection it returns, so initialise must run before connect. connect checks the
 * API version, derives an SSL context, and creates partner and bulk pools from a subclass-supplied
 * config builder. It borrows one partner connection to learn the endpoint, credentials and
 * session, from which it builds a metadata pool. Everything is wrapped in a ForceWSCConnection
 * with lazy suppliers for streaming storage and data migration, and dispose stops the client and
 * schedulers.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import static java.lang.Double.parseDouble;
import static java.util.Optional.ofNullable;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.EXITING;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.VALIDATING;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;
import static org.mule.extension.salesforce.internal.service.util.SalesforceUtils.computeBaseUrl;
import static org.mule.extension.salesforce.internal.service.util.SalesforceUtils.getSslContext;
import static org.mule.runtime.api.meta.ExpressionSupport.NOT_SUPPORTED;
import static org.mule.runtime.api.scheduler.SchedulerConfig.config;
import static org.mule.runtime.extension.api.annotation.param.display.Placement.ADVANCED_TAB;

import com.garletia.connectors.commons.template.connection.provider.ConnectorConnectionProvider;
import com.sforce.soap.partner.PartnerConnection;

import java.io.Serializable;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.connection.pooling.BulkConnectionPool;
import org.mule.extension.salesforce.internal.connection.pooling.MetadataConnectionPool;
import org.mule.extension.salesforce.internal.connection.pooling.PartnerConnectionPool;
import org.mule.extension.salesforce.internal.connection.provider.mutualauthentication.InsecureTrustManager;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.extension.salesforce.internal.param.ProxyConfiguration;
import org.mule.extension.salesforce.internal.service.apex.util.ApexClient;
import org.mule.extension.salesforce.internal.service.streaming.StreamingClientBuilder;
import org.mule.extension.salesforce.internal.service.streaming.persistence.InMemoryStorageWithExpiration;
import org.mule.extension.salesforce.internal.service.streaming.persistence.ObjectStoreDataMigrator;
import org.mule.extension.salesforce.internal.service.streaming.persistence.ObjectStoreRetryStrategy;
import org.mule.extension.salesforce.internal.service.streaming.persistence.StreamingObjectStore;
import org.mule.extension.salesforce.internal.service.streaming.persistence.SynchronizedObjectStore;
import org.mule.extension.salesforce.internal.service.streaming.persistence.SynchronizedObjectStoreImpl;
import org.mule.extension.salesforce.internal.service.streaming.persistence.SynchronousExecutorImpl;
import org.mule.extension.salesforce.internal.service.streaming.persistence.migrationsteps.FromFailedListOfExpirableKeysToFailedListOfExpirableKeyWithPrev;
import org.mule.extension.salesforce.internal.service.streaming.persistence.migrationsteps.FromMultipleChannelKeysToGeneralKeyMigrationStep;
import org.mule.extension.salesforce.internal.service.streaming.persistence.migrationsteps.FromSetOfSuccessfullyProcessedIdsToSetOfFailedIds;
import org.mule.extension.salesforce.internal.service.streaming.transport.HttpClientAdapterImpl;
import org.mule.extension.salesforce.internal.service.streaming.transport.HttpClientFactory;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.lifecycle.Disposable;
import org.mule.runtime.api.lifecycle.Initialisable;
import org.mule.runtime.api.lifecycle.InitialisationException;
import org.mule.runtime.api.lock.LockFactory;
import org.mule.runtime.api.scheduler.Scheduler;
import org.mule.runtime.api.scheduler.SchedulerService;
import org.mule.runtime.api.store.ObjectStore;
import org.mule.runtime.api.store.ObjectStoreManager;
import org.mule.runtime.api.store.ObjectStoreSettings;
import org.mule.runtime.api.tls.TlsContextFactory;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.core.api.lifecycle.LifecycleUtils;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.RefName;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Example;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.connectivity.oauth.AccessTokenExpiredException;
import org.mule.runtime.http.api.HttpService;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.client.HttpClientConfiguration;
import org.mule.runtime.http.api.client.proxy.ProxyConfig;
import org.mule.runtime.http.api.tcp.TcpClientSocketProperties;
import org.mule.sdk.api.annotation.semantics.connectivity.ExcludeFromConnectivitySchema;

/**
 * Salesforce connection provider base implementation
 *
 */
public abstract class AbstractConnectionProvider implements ConnectorConnectionProvider<SalesforceConnection>, Initialisable,
    Disposable {

  /**
   * One static logger shared by every provider instance.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(AbstractConnectionProvider.class);

  /**
   * Lower bound enforced by checkApiVersion; any version below it makes connect throw before any
   * network work.
   */
  public static final double MIN_SUPPORTED_API_VERSION = 37.0;

  /**
   * Kept as text so it can be shown in messages, and parsed with parseDouble where it serves as
   * the upper bound of accepted versions.
   */
  public static final String DEFAULT_API_VERSION = "66.0";

  /**
   * Tab name grouping the three pool parameters below in the configuration UI.
   */
  private static final String CONNECTION_POOL_TAB = "Connection Pool Config";

  private static final String SECURITY_TAB = "Security";

  /**
   * Advice text attached to every version warning logged by checkApiVersion.
   */
  private static final String PLEASE_USE_RECOMMENDED_VERSION = "Please use recommended version.";

  /**
   * Operation name and map keys used in the structured version warnings.
   */
  private static final String CONNECT = "connect";
  private static final String RECOMMENDED_VERSION = "recommendedVersion";
  private static final String PROVIDED_VERSION = "providedVersion";

  /**
   * Filled by the runtime with the configuration's name, which becomes the HTTP client's name in
   * initialise.
   */
  @RefName
  protected String configName;

  /**
   * Timeout for establishing a connection.
   */
  @Summary("Specifies the amount of time that the consumer will attempt to establish a connection before it times out")
  @Parameter
  @Optional(defaultValue = "0")
  @DisplayName("Connection Timeout")
  @Placement(tab = ADVANCED_TAB, order = 1)
  @Example("0")
  @ExcludeFromConnectivitySchema
  protected int connectionTimeout;

  /**
   * Time unit for the connection timeout used.
   */
  @Parameter
  @Optional(defaultValue = "SECONDS")
  @DisplayName("Time unit")
  @Summary("Time unit to be used for the Connection Timeout parameter")
  @Placement(tab = ADVANCED_TAB, order = 2)
  @ExcludeFromConnectivitySchema
  @Alias("connectionTimeoutUnit")
  protected TimeUnit connectionTimeoutTimeUnit;

  /**
   * Timeout for waiting on the login response.
   */
  @Summary("Specifies the amount of time the client will wait until the answer for the login is received before it times out")
  @Parameter
  @Optional(defaultValue = "0")
  @DisplayName("Login Request Timeout")
  @Placement(tab = ADVANCED_TAB, order = 3)
  @Example("0")
  @ExcludeFromConnectivitySchema
  protected int loginRequestTimeout;

  /**
   * Time unit for the login request timeout used.
   */
  @Parameter
  @Optional(defaultValue = "SECONDS")
  @DisplayName("Login Request Time unit")
  @Summary("Time unit to be used for the Login Request Timeout parameter")
  @Placement(tab = ADVANCED_TAB, order = 4)
  @ExcludeFromConnectivitySchema
  protected TimeUnit loginRequestTimeoutUnit;


  /**
   * Proxy configuration used in order to manage connections when proxy is necessary
   */
  @Parameter
  @Placement(tab = ADVANCED_TAB, order = 9)
  @DisplayName("Proxy configuration")
  @Summary("Configuration for executing requests through a proxy.")
  @Optional
  @Expression(NOT_SUPPORTED)
  protected ProxyConfiguration proxyConfiguration;

  /**
   * Null when no TLS is configured; connect then passes a null SSL context and oneWayTls stays
   * false.
   */
  @Parameter
  @Placement(tab = SECURITY_TAB, order = 1)
  @DisplayName("TLS configuration")
  @Summary("If the HTTPS was configured as protocol, then the user needs to configure at least the keystore configuration")
  @Optional
  @Expression(NOT_SUPPORTED)
  @ExcludeFromConnectivitySchema
  protected TlsContextFactory tlsContextFactory;

  /**
   * Converted to milliseconds with objectTTLTimeoutUnit and passed to all three pools; the default
   * 30 SECONDS gives 30000 ms.
   */
  @Parameter
  @Placement(tab = CONNECTION_POOL_TAB, order = 1)
  @Optional(defaultValue = "30")
  @Summary("The amount of time, an object in the Connections pool will live if it was not used")
  @DisplayName("Object TTL")
  @ExcludeFromConnectivitySchema
  protected Long objectTTLTimeout;

  /**
   * Unit for objectTTLTimeout; toMillis is applied to the Long, so a null TTL fails on unboxing.
   */
  @Parameter
  @Placement(tab = CONNECTION_POOL_TAB, order = 2)
  @Optional(defaultValue = "SECONDS")
  @Summary("Time unit to be used in the Object TTL configuration")
  @DisplayName("Time unit")
  @ExcludeFromConnectivitySchema
  protected TimeUnit objectTTLTimeoutUnit;

  /**
   * The same value is passed unchanged to the partner, bulk and metadata pools.
   */
  @Parameter
  @Placement(tab = CONNECTION_POOL_TAB, order = 3)
  @Optional(defaultValue = "10")
  @Summary("Specifies the amount of objects that will live in the pool at a certain moment")
  @DisplayName("Max Entries")
  @ExcludeFromConnectivitySchema
  protected Integer maxEntries;

  /**
   * Used only in initialise to obtain the client factory.
   */
  @Inject
  protected HttpService httpService;

  /**
   * Supplies the three pool expiration schedulers and is also handed to the streaming client
   * builder and the in-memory streaming storage.
   */
  @Inject
  protected SchedulerService schedulerService;

  /**
   * Provides the persistent store that getSynchronizedObjectStore opens by name.
   */
  @Inject
  @Named("_muleObjectStoreManager")
  protected ObjectStoreManager objectStoreManager;

  /**
   * Creates the per-username lock that serialises access to the persistent streaming store.
   */
  @Inject
  protected LockFactory lockFactory;


  /**
   * Created and started in initialise, stopped in dispose, and passed to every connection built by
   * connect.
   */
  private HttpClient httpClient;

  /**
   * One scheduler per pool kind; each pool created in connect receives the matching scheduler, so
   * connections share them.
   */
  private Scheduler partnerConnectionPoolExpirationScheduler;
  private Scheduler bulkConnectionPoolExpirationScheduler;
  private Scheduler metadataConnectionPoolExpirationScheduler;

  /**
   * Must complete before connect, because connect reads httpClient and the three schedulers that
   * are assigned only here.
   */
  @Override
  public void initialise() throws InitialisationException {
    connectorLogger.trace(TraceKeywords.ENTERING, "initialization");
    // Initialised here so it is ready before it is given to the HTTP client below and to
    // createSslContext in connect.
    LifecycleUtils.initialiseIfNeeded(tlsContextFactory);

    HttpClientConfiguration.Builder httpClientConfigurationBuilder = new HttpClientConfiguration.Builder()
        .setName(configName);

    // Copies the proxy settings into the HTTP API's ProxyConfig; with no proxyConfiguration the
    // value is null and the client is configured without a proxy.
    httpClientConfigurationBuilder.setProxyConfig(ofNullable(proxyConfiguration)
        .map(proxy -> ProxyConfig.builder().username(proxy.getUsername()).password(proxy.getPassword()).host(proxy.getHost())
            .port(proxy.getPort()).build())
        .orElse(null));

    // Both timeouts are converted to milliseconds and cast to int. A connection timeout of 0
    // becomes -1, while a login timeout of 0 stays 0; for example, 5 SECONDS gives 5000.
    httpClient = httpService.getClientFactory()
        .create(httpClientConfigurationBuilder
            .setTlsContextFactory(tlsContextFactory)
            .setClientSocketProperties(TcpClientSocketProperties.builder()
                .clientTimeout((int) loginRequestTimeoutUnit.toMillis(loginRequestTimeout))
                .connectionTimeout(
                                   connectionTimeout == 0 ? -1 : (int) connectionTimeoutTimeUnit.toMillis(connectionTimeout))
                .build())
            .build());

    // Started once here; all connections reuse this instance rather than starting their own.
    httpClient.start();

    // Each scheduler gets its own name, so expiration work for the three pools shows up
    // separately.
    partnerConnectionPoolExpirationScheduler =
        schedulerService.cpuLightScheduler(config().withName("PartnerConnectionPoolExpirationScheduler"));
    bulkConnectionPoolExpirationScheduler =
        schedulerService.cpuLightScheduler(config().withName("BulkConnectionPoolExpirationScheduler"));
    metadataConnectionPoolExpirationScheduler =
        schedulerService.cpuLightScheduler(config().withName("MetadataConnectionPoolExpirationScheduler"));

    connectorLogger.trace(TraceKeywords.EXITING, "initialization", null);
  }


  /**
   * Builds a complete connection. Failures from the version check, SSL setup or the partner
   * checkout surface as exceptions before any pool is handed out.
   */
  @Override
  public SalesforceConnection connect() throws ConnectionException {
    connectorLogger.trace(TraceKeywords.ENTERING, "connection establishing routine");

    // Runs first, so an unsupported version fails without building SSL contexts or contacting the
    // server.
    checkApiVersion();

    // oneWayTls is true only when a trust store is configured and no key store is; for example,
    // trust store plus key store gives false.
    SSLContext sslContext = createSslContext(tlsContextFactory);
    boolean oneWayTls = tlsContextFactory != null
        && tlsContextFactory.isTrustStoreConfigured() && !tlsContextFactory.isKeyStoreConfigured();

    // Unlike the HTTP client in initialise, the connection timeout goes here in raw milliseconds,
    // so 0 stays 0 instead of becoming -1.
    ConnectorConfigBuilder connectorConfigBuilder = createConnectionConfigBuilder()
        .withSSLContext(sslContext, tlsContextFactory, oneWayTls)
        .withoutManualLogin()
        .withoutCompression()
        .withConnectionTimeout((int) connectionTimeoutTimeUnit.toMillis(connectionTimeout))
        .withReadTimeout((int) loginRequestTimeoutUnit.toMillis(loginRequestTimeout))
        .withProxyConfiguration(proxyConfiguration);

    // The partner and bulk pools share the same config builder, TTL in milliseconds, maxEntries
    // and API version, but each gets its own scheduler.
    PartnerConnectionPool partnerConnectionPool =
        new PartnerConnectionPool(connectorConfigBuilder, objectTTLTimeoutUnit.toMillis(objectTTLTimeout), maxEntries,
                                  getApiVersion(), partnerConnectionPoolExpirationScheduler);
    BulkConnectionPool bulkConnectionPool =
        new BulkConnectionPool(connectorConfigBuilder, objectTTLTimeoutUnit.toMillis(objectTTLTimeout), maxEntries,
                               getApiVersion(), bulkConnectionPoolExpirationScheduler);

    // One partner connection is borrowed solely to read its endpoint, credentials and session; it
    // is returned to the pool further down once the metadata builder is built.
    PartnerConnection partnerConnection = partnerConnectionPool.checkOut();
    String partnerUrlEndpoint = partnerConnection.getConfig().getServiceEndpoint();
    // A null, empty or whitespace endpoint cannot yield a metadata URL or base URL, so connect
    // stops with a SalesforceException.
    if (StringUtils.isBlank(partnerUrlEndpoint)) {
      throw new SalesforceException("Partner URL could not be retrieved");
    }
    // The metadata endpoint is the partner endpoint with "/Soap/u/" replaced by "/Soap/m/", for
    // example ".../Soap/u/66.0/x" becomes ".../Soap/m/66.0/x". A non-null session id from the
    // subclass wins; otherwise the borrowed connection's session header is used.
    ConnectorConfigBuilder metadataConnectorConfigBuilder = new ConnectorConfigBuilder(
                                                                                       partnerUrlEndpoint.replace("/Soap/u/",
                                                                                                                  "/Soap/m/"))
                                                                                                   .withSSLContext(sslContext,
                                                                                                                   tlsContextFactory,
                                                                                                                   oneWayTls)
                                                                                                   .withUsername(partnerConnection
                                                                                                       .getConfig()
                                                                                                       .getUsername())
                                                                                                   .withPassword(partnerConnection
                                                                                                       .getConfig()
                                                                                                       .getPassword())
                                                                                                   .withAuthEndpoint(partnerConnection
                                                                                                       .getConfig()
                                                                                                       .getAuthEndpoint())
                                                                                                   .withSessionId(getSessionId() != null
                                                                                                       ? getSessionId()
                                                                                                       : partnerConnection
                                                                                                           .getSessionHeader()
                                                                                                           .getSessionId())
                                                                                                   .withoutManualLogin()
                                                                                                   .withoutCompression()
                                                                                                   .withConnectionTimeout((int) connectionTimeoutTimeUnit
                                                                                                       .toMillis(connectionTimeout))
                                                                                                   .withReadTimeout((int) loginRequestTimeoutUnit
                                                                                                       .toMillis(loginRequestTimeout))
                                                                                                   .withProxyConfiguration(proxyConfiguration);

    // Built after the borrowed partner connection has supplied its endpoint and session, since the
    // metadata builder depends on both.
    MetadataConnectionPool metadataConnectionPool =
        new MetadataConnectionPool(metadataConnectorConfigBuilder,
                                   objectTTLTimeoutUnit.toMillis(objectTTLTimeout), maxEntries, getApiVersion(),
                                   metadataConnectionPoolExpirationScheduler);

    // Returned only after every value needed from it has been read.
    partnerConnectionPool.checkIn(partnerConnection);
    connectorLogger.trace(TraceKeywords.EXITING, "connection establishing routine");
    // The base URL is computed from the partner endpoint and the session id is chosen as for the
    // metadata builder. The username is fetched lazily through getUsername, so the first use
    // triggers the lookup. Each call of the streaming supplier builds a new HTTP client adapter
    // with the proxy and an SSL context from getSslContext.
    return new ForceWSCConnection(getApiVersion(),
                                  new LazyValue<>(() -> getUsername(partnerConnectionPool)),
                                  new ApexClient(this.proxyConfiguration,
                                                 (int) connectionTimeoutTimeUnit.toMillis(connectionTimeout),
                                                 computeBaseUrl(partnerUrlEndpoint),
                                                 getSessionId() != null ? getSessionId()
                                                     : partnerConnection.getSessionHeader().getSessionId()),
                                  getSessionId() != null ? getSessionId() : partnerConnection.getSessionHeader().getSessionId(),
                                  computeBaseUrl(partnerUrlEndpoint),
                                  partnerConnectionPool,
                                  bulkConnectionPool,
                                  metadataConnectionPool,
                                  httpClient,
                                  null,
                                  () -> new StreamingClientBuilder(new HttpClientAdapterImpl(new HttpClientFactory(
                                                                                                                   proxyConfiguration,
                                                                                                                   getSslContext(tlsContextFactory))
                                                                                                                       .build()),
                                                                   schedulerService),
                                  getStreamingObjectStoreSupplier(new LazyValue<>(() -> getUsername(partnerConnectionPool))),
                                  getObjectStoreDataMigratorSupplier(new LazyValue<>(() -> getUsername(partnerConnectionPool))));
  }

  /**
   * @return {@link SSLContext} built with the provided {@param tlsContextFactory} if any, null otherwise.
   *
   * @throws ConnectionException if the SSL context could not be created
   */
  @Nullable
  static SSLContext createSslContext(TlsContextFactory tlsContextFactory)
      throws ConnectionException {
    // Stays null when no TLS factory is configured, which callers pass on unchanged.
    SSLContext sslContext = null;
    if (tlsContextFactory != null) {
      try {
        // An insecure trust store bypasses the factory's own SSL context and uses an
        // InsecureTrustManager instead.
        if (tlsContextFactory.getTrustStoreConfiguration() != null
            && tlsContextFactory.getTrustStoreConfiguration().isInsecure()) {
          // Initialised with no key managers, so in this branch no key store material is loaded
          // into the context.
          sslContext = SSLContext.getInstance("SSL");
          sslContext.init(null, new TrustManager[] {new InsecureTrustManager()}, new SecureRandom());
        } else {
          // Otherwise the context comes entirely from the configured TLS factory.
          sslContext = tlsContextFactory.createSslContext();
        }
      } catch (KeyManagementException | NoSuchAlgorithmException e) {
        // Both checked exceptions are wrapped so that callers see a ConnectionException.
        throw new ConnectionException(e);
      }
    }
    return sslContext;
  }

  /**
   * Every username opens the same persistent "StreamingObjectStore"; entries live 360,000,000 ms
   * (100 hours) and expiry runs every 120,000 ms (2 minutes). Access is serialised by a lock named
   * "persistent" plus the username, for example "persistentu1".
   */
  protected SynchronizedObjectStore getSynchronizedObjectStore(String username) {
    ObjectStore<Serializable> objectStore =
        objectStoreManager.getOrCreateObjectStore("StreamingObjectStore", ObjectStoreSettings.builder()
            .persistent(true).entryTtl(360_000_000L).expirationInterval(120_000L).build());
    return new SynchronizedObjectStoreImpl(objectStore, new SynchronousExecutorImpl(lockFactory.createLock("persistent"
        + username)));
  }

  /**
   * Each supplier call builds a new storage instance; when the username supplier is a LazyValue,
   * as in connect, both get calls resolve the username only once.
   */
  protected Supplier<StreamingObjectStore> getStreamingObjectStoreSupplier(Supplier<String> username) {
    return () -> new InMemoryStorageWithExpiration(getSynchronizedObjectStore(username.get()), schedulerService,
                                                   username.get(), new ObjectStoreRetryStrategy(500, 5));
  }

  /**
   * Each supplier call builds a new migrator over the username's synchronized store. Steps are
   * registered in the order shown, and the last one is applied to the streaming backup key instead
   * of the username.
   */
  protected Supplier<ObjectStoreDataMigrator> getObjectStoreDataMigratorSupplier(Supplier<String> username) {
    return () -> new ObjectStoreDataMigrator.Builder()
        .withPersistentObjectStore(getSynchronizedObjectStore(username.get()))
        .withMigrationStep(new FromMultipleChannelKeysToGeneralKeyMigrationStep(username.get()))
        .withMigrationStep(new FromSetOfSuccessfullyProcessedIdsToSetOfFailedIds(username.get()))
        .withMigrationStep(new FromFailedListOfExpirableKeysToFailedListOfExpirableKeyWithPrev(username.get()))
        .withMigrationStep(new FromFailedListOfExpirableKeysToFailedListOfExpirableKeyWithPrev(StreamingObjectStore
            .getBackupKey(username.get())))
        .build();
  }

  /**
   * Versions from 37.0 up to 66.0 are accepted. Below 37.0 or above 66.0 it warns and throws, and
   * between the two it only warns. For example, 36.0 and 67.0 throw, 65.0 warns, and 66.0 passes
   * silently.
   */
  protected void checkApiVersion() throws ConnectionException {
    // getApiVersion returns a Double, so a null version fails with a NullPointerException when
    // unboxed here.
    if (getApiVersion() < MIN_SUPPORTED_API_VERSION) {
      connectorLogger.warn(CONNECT, "the API version is lower than the recommended version",
                           PLEASE_USE_RECOMMENDED_VERSION, () -> quickMap(PROVIDED_VERSION, getApiVersion(),
                                                                          RECOMMENDED_VERSION, DEFAULT_API_VERSION));
      throw new ConnectionException("Unsupported API version " + getApiVersion() + " Recommended version is "
          + DEFAULT_API_VERSION);
    } else if (getApiVersion() > parseDouble(DEFAULT_API_VERSION)) {
      // Same outcome as the low branch, logged before throwing so the provided and recommended
      // versions appear in the log.
      connectorLogger.warn(CONNECT, "the API version is grater than the recommended version",
                           PLEASE_USE_RECOMMENDED_VERSION, () -> quickMap(PROVIDED_VERSION, getApiVersion(),
                                                                          RECOMMENDED_VERSION, DEFAULT_API_VERSION));
      throw new ConnectionException("Unsupported API version " + getApiVersion() + " Recommended version is "
          + DEFAULT_API_VERSION);
    } else if (getApiVersion() < parseDouble(DEFAULT_API_VERSION)) {
      // Reached only for versions from 37.0 up to but not including 66.0; it logs and lets connect
      // continue.
      connectorLogger.warn(CONNECT, "the API version is lower than the recommended version",
                           PLEASE_USE_RECOMMENDED_VERSION, () -> quickMap(PROVIDED_VERSION, getApiVersion(),
                                                                          RECOMMENDED_VERSION, DEFAULT_API_VERSION));
    }
  }

  /**
   * Endpoint lookup left to each subclass.
   */
  protected abstract String getServiceEndpoint() throws ConnectionException;

  /**
   * Reports a successful validation if connection.validate returns normally.
   * AccessTokenExpiredException is rethrown rather than turned into a failure result, so it
   * reaches the caller. Any other exception becomes a failure result carrying its message.
   */
  @Override
  public ConnectionValidationResult validate(SalesforceConnection connection) {
    connectorLogger.trace(VALIDATING, "the connection", null);
    try {
      connection.validate();
      connectorLogger.debug("Connection successfully validated.",
                            null);
      connectorLogger.trace(EXITING, "connection validation", null);
      return ConnectionValidationResult.success();
    } catch (AccessTokenExpiredException e) {
      throw e;
    } catch (Exception e) {
      connectorLogger.warn("validate the connection", "an exception occurred",
                           "Please check credentials", e);
      return ConnectionValidationResult.failure(e.getMessage(), e);
    }
  }

  protected ProxyConfiguration getProxyConfiguration() {
    return this.proxyConfiguration;
  }

  /**
   * Called repeatedly by connect and checkApiVersion, so it should return the same value on each
   * call.
   */
  protected abstract Double getApiVersion();

  /**
   * Returning null makes connect fall back to the session id of the borrowed partner connection.
   */
  public abstract String getSessionId();

  /**
   * Called through a LazyValue, so it runs only when the username is first needed, and it may use
   * the given pool.
   */
  public abstract String getUsername(PartnerConnectionPool partnerConnectionPool);

  /**
   * Supplies the base builder that connect then extends with SSL, timeouts, proxy and the
   * no-compression, no-manual-login settings.
   */
  protected abstract ConnectorConfigBuilder createConnectionConfigBuilder() throws ConnectionException;

  /**
   * Returns null until initialise has run.
   */
  protected HttpClient getHttpClient() {
    return httpClient;
  }

  /**
   * The HTTP client is stopped only if it was created; the three schedulers are then stopped.
   */
  @Override
  public void dispose() {
    connectorLogger.trace(TraceKeywords.ENTERING, "dispose", null);
    if (httpClient != null) {
      httpClient.stop();
    }
    metadataConnectionPoolExpirationScheduler.stop();
    partnerConnectionPoolExpirationScheduler.stop();
    bulkConnectionPoolExpirationScheduler.stop();
    connectorLogger.trace(TraceKeywords.EXITING, "dispose", null);
  }
}
