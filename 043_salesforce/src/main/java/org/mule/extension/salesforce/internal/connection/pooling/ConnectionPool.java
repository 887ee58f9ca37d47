/*
 * Keeps reusable connections of one kind in two hashtables keyed by the connection:
 * lockedConnections for checked-out ones, availableConnections for returned ones, each mapped to a
 * millisecond timestamp. checkOut and checkIn run under one lock. checkOut blocks while maxSize
 * connections are out, then reuses an unexpired available connection or calls the subclass's
 * create. checkIn moves a connection back and wakes one waiter. A background task started in the
 * constructor drops available connections older than ttl, sharing cleanupLock with checkOut's
 * scan; closePool stops it. createPartnerConnection is the login helper subclasses build on.
 */
package org.mule.extension.salesforce.internal.connection.pooling;

import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.ENTERING;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.EXITING;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import com.sforce.soap.partner.Connector;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.ws.ConnectionException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.helpers.logger.MapBuilder;
import org.mule.extension.salesforce.internal.connection.provider.ConnectorConfigBuilder;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.api.scheduler.Scheduler;

/**
 * Pooling implementation for Salesforce connectors
 *
 * @param <T> Object type to pool.
 */
public abstract class ConnectionPool<T> {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(ConnectionPool.class);

  private static final String LOGGER_CONSTANTS_CONNECTION = "connection";

  private long ttl;
  private int maxSize;

  private final ScheduledFuture<?> expirationFuture;
  protected final ConnectorConfigBuilder connectorConfigBuilder;
  private final Double apiVersion;

  /**
   * Value is the check-out time in milliseconds; only the size of this map limits checkOut to
   * maxSize.
   */
  private final Hashtable<T, Long> lockedConnections;
  /**
   * Value is the check-in time in milliseconds, the start point for the ttl check.
   */
  private final Hashtable<T, Long> availableConnections;

  private final Lock lock = new ReentrantLock();
  /**
   * Guards only the scans of availableConnections, so the eviction task and getAvailableConnection
   * never enumerate and remove entries at the same time; the eviction task never takes the main
   * lock.
   */
  private final Lock cleanupLock = new ReentrantLock();
  private final Condition createCondition = lock.newCondition();

  /**
   * The first eviction run is immediate and later runs follow every SCHEDULER_PERIOD seconds, so
   * an expired connection may stay listed for up to that long; getAvailableConnection checks ttl
   * on its own.
   */
  private static final int SCHEDULER_INITIAL_DELAY = 0;
  private static final int SCHEDULER_PERIOD = 5;

  ConnectionPool(ConnectorConfigBuilder configBuilder, long ttl, int maxSize, Double apiVersion,
                 Scheduler objectPoolScheduler) {

    connectorLogger.debug("A new Connection pool has been created", () -> quickMap("connectionPool", this));

    this.connectorConfigBuilder = configBuilder;

    this.ttl = ttl;
    this.maxSize = maxSize;
    this.apiVersion = apiVersion;
    this.lockedConnections = new Hashtable<>();
    this.availableConnections = new Hashtable<>();

    // periodically evicts expired connections from the available ones
    expirationFuture = objectPoolScheduler.scheduleAtFixedRate(() -> {
      cleanupLock.lock();
      try {
        Enumeration<T> freeObjects;
        T object;
        freeObjects = availableConnections.keys();
        while (freeObjects.hasMoreElements()) {
          object = freeObjects.nextElement();
          // Compares against the check-in time: with ttl 60000, a connection checked in at 1000 ms
          // is evicted by the first run after 61000 ms, since equality does not count as expired.
          if (isConnectionExpired(System.currentTimeMillis(), availableConnections.get(object), ttl)) {
            // Evicted objects are only removed from the map; nothing is called on them.
            availableConnections.remove(object);
            connectorLogger
                .debug("An expired connection has been evicted from <availableConnections>. "
                    + "Connection was: " + object + ". Pool: " + this);
          }
        }
      } finally {
        cleanupLock.unlock();
      }
    }, SCHEDULER_INITIAL_DELAY, SCHEDULER_PERIOD, TimeUnit.SECONDS);

    connectorLogger.trace(TraceKeywords.INITIALIZING, "a connection pool instance", () -> quickMap(new Object[][] {
        { "ttl", ttl }, { "maxSize", maxSize }, { "apiVersion", apiVersion }, { "initialDelaySeconds", SCHEDULER_INITIAL_DELAY },
        { "periodSeconds", SCHEDULER_PERIOD }
    }));
  }

  public abstract T create();

  /**
   * Get an object from the pool
   *
   * @return an instance of the object
   */
  public T checkOut() {
    lock.lock();
    connectorLogger.trace(ENTERING, "check out");

    try {
      // A loop because a woken thread must recheck the count: with maxSize 2 and two connections
      // out, a third caller waits here until a checkIn signals and lockedConnections shrinks below
      // 2.
      while (lockedConnections.size() >= maxSize) {
        connectorLogger.debug("Awaiting a connection to become free");
        createCondition.await();
      }

      T connection;

      connection = getAvailableConnection();

      if (connection != null) {
        T availableConnection = connection;
        connectorLogger.debug("There is a free connection available",
                              () -> quickMap(LOGGER_CONSTANTS_CONNECTION, availableConnection));
        return connection;
      }

      // create runs while the pool lock is held, so other checkOut and checkIn calls wait for it;
      // if it throws, nothing is recorded and finally still releases the lock.
      connection = create();
      lockedConnections.put(connection, System.currentTimeMillis());
      T newConnection = connection;
      connectorLogger.debug("Returning a new connection", () -> quickMap(LOGGER_CONSTANTS_CONNECTION, newConnection));

      return connection;
    } catch (InterruptedException e) {
      // Restores the interrupt flag before turning the interruption into an unchecked
      // SalesforceException.
      Thread.currentThread().interrupt();
      connectorLogger.warn("create a new connection", "the thread was interrupted", "An exception will be thrown", e);
      throw new SalesforceException("Could not create a new connection object because the thread was interrupted.", e);
    } finally {
      connectorLogger.trace(EXITING, "check out");
      lock.unlock();
    }
  }

  /**
   * Check in the given object if it was already checked out from the pool
   *
   * @param connection The connection object to check in
   */
  public void checkIn(T connection) {
    lock.lock();
    connectorLogger.trace(ENTERING, "check in");

    try {
      if (connection != null) {
        lockedConnections.remove(connection);
        availableConnections.put(connection, System.currentTimeMillis());
        // signal wakes at most one waiter, which rechecks the locked count itself; a null
        // connection changes nothing and signals no one.
        createCondition.signal(); // inform a new connection may be available
      }
    } finally {
      connectorLogger.trace(EXITING, "check in");
      lock.unlock();
    }
  }

  /**
   * Closes the pool
   */
  public void closePool() {
    lock.lock();
    connectorLogger.trace(ENTERING, "close pool");

    try {
      // cancel(true) may interrupt a running eviction pass; connections in both maps are left
      // untouched.
      expirationFuture.cancel(true);
    } finally {
      connectorLogger.trace(ENTERING, "close pool");
      lock.unlock();
    }
  }

  /**
   * Get the current number of connections available
   */
  public int getAvailableConnectionsSize() {
    // Hashtable size is read without the pool lock, so the result is a snapshot that can change
    // right after; the same holds for getLockedConnectionSize.
    return availableConnections.size();
  }

  /**
   * Get the current number of locked connections
   */
  public int getLockedConnectionSize() {
    return lockedConnections.size();
  }

  /**
   * Creates a partner connection needed to authenticate into Salesforce Checks if Mutual TLS is enabled or not, when enabled
   * replaced the URL in the connection.
   *
   * @return The partner connection
   * @throws ConnectionException if failure occurred when creating connection.
   */
  public PartnerConnection createPartnerConnection() throws ConnectionException {
    connectorLogger.trace(ENTERING, "create partner connection");

    PartnerConnection partnerConnection = Connector.newConnection(connectorConfigBuilder.build());

    String partnerUrlField = partnerConnection.getConfig().getServiceEndpoint();
    if (StringUtils.isBlank(partnerUrlField)) {
      connectorLogger.warn("retrieve partner url", "partner URL field is blank", "An exception will be thrown");
      throw new SalesforceException("Partner URL could not be retrieved");
    }

    // For example, with apiVersion 52.0 the rest endpoint becomes the computed base URL followed
    // by /services/async/52.0, since a Double prints with its decimal.
    String baseUrl = SalesforceUtils.computeBaseUrl(partnerUrlField);
    String restEndpoint = baseUrl + "/services/async/" + apiVersion;
    partnerConnection.getConfig().setRestEndpoint(restEndpoint);

    // Both endpoints are rewritten for mutual TLS only when the config carries an SSL context and
    // the builder does not mark the setup as one-way TLS.
    if (partnerConnection.getConfig().getSslContext() != null && !connectorConfigBuilder.isOneWayTls()) {
      partnerConnection.getConfig()
          .setServiceEndpoint(SalesforceUtils.buildMutualTLSEndpoint(partnerConnection.getConfig().getServiceEndpoint()));
      partnerConnection.getConfig()
          .setRestEndpoint(SalesforceUtils.buildMutualTLSEndpoint(partnerConnection.getConfig().getRestEndpoint()));
    }

    // The logged endpoints are the local values taken before any mutual TLS rewrite.
    connectorLogger.debug("Partner connection created", () -> new MapBuilder().withEntry(LOGGER_CONSTANTS_CONNECTION,
                                                                                         partnerConnection)
        .withEntry("serviceEndpoint", partnerUrlField)
        .withEntry("restEndpoint", restEndpoint)
        .withEntry("config", connectorConfigBuilder)
        .build());

    connectorLogger.trace(EXITING, "create partner connection");
    return partnerConnection;
  }

  private static boolean isConnectionExpired(long now, long since, long ttl) {
    // Strictly greater: an age exactly equal to ttl still counts as valid; both times are in
    // milliseconds.
    return (now - since) > ttl;
  }

  /**
   * Called from checkOut with the pool lock held. Returns the first unexpired entry in hashtable
   * enumeration order, not the oldest or newest, moving it to lockedConnections with the current
   * time. Every expired entry passed on the way is dropped, and null is returned when none is
   * usable.
   */
  private T getAvailableConnection() {
    long now = System.currentTimeMillis();
    T object = null;
    Enumeration<T> freeObjects;

    if (availableConnections.size() > 0) {
      cleanupLock.lock();
      try {
        freeObjects = availableConnections.keys();
        while (freeObjects.hasMoreElements()) {
          object = freeObjects.nextElement();
          if (!isConnectionExpired(now, availableConnections.get(object), ttl)) {
            availableConnections.remove(object);
            lockedConnections.put(object, now);
            return object;
          } else {
            availableConnections.remove(object);
          }
        }
      } finally {
        cleanupLock.unlock();
      }
    }
    // no unexpired connection left, a new one has to be created
    return null;
  }
}
