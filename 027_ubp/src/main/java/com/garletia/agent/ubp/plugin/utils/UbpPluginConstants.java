/*
 * Holds the string keys shared by the plugin's configuration maps and collector registries, plus a
 * message template. Two lists group the keys for resource attributes and for ingestion client
 * settings, and their getters return copies that callers may change freely.
 */
package com.garletia.agent.ubp.plugin.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UbpPluginConstants {
  public static final String MULESOFT_WORKER_ID = "mulesoft.worker.id";

  /**
   * Dotted keys for the ingestion type and endpoint, the TLS files and inline material, and the
   * proxy host and port.
   */
  public static final String INGESTION_TYPE = "ingestion.type";
  public static final String INGESTION_ENDPOINT_URL = "ingestion.endpoint.url";
  public static final String INGESTION_TLS_KEYSTORE_FILE = "ingestion.tls.keystore_file";
  public static final String INGESTION_TLS_KEYSTORE_PASSWORD = "ingestion.tls.keystore_password";
  public static final String INGESTION_TLS_TRUSTSTORE_FILE = "ingestion.tls.truststore_file";
  public static final String INGESTION_TLS_TRUSTSTORE_PASSWORD = "ingestion.tls.truststore_password";
  public static final String INGESTION_TLS_CA_FILE = "ingestion.tls.ca_file";
  public static final String INGESTION_TLS_CA = "ingestion.tls.ca";
  public static final String INGESTION_TLS_CERT_FILE = "ingestion.tls.cert_file";
  public static final String INGESTION_TLS_CERT = "ingestion.tls.cert";
  public static final String INGESTION_TLS_KEY_FILE = "ingestion.tls.key_file";
  public static final String INGESTION_TLS_KEY = "ingestion.tls.key";
  public static final String INGESTION_PROXY_HOST = "ingestion.proxy.host";
  public static final String INGESTION_PROXY_PORT = "ingestion.proxy.port";


  public static final String ASSET_ID = "asset_id";

  /**
   * BaseCollectorRegistry answers this key with its own application name instead of a value from
   * the global configuration.
   */
  public static final String APPLICATION_NAME = "application_name";
  /**
   * Has one %s placeholder, which is filled with the application name when a deployed application
   * cannot be found.
   */
  public static final String APPLICATION_NOT_FOUND_TEMPLATE =
      "The application could not be found on deployment success. Application: %s";
  public static final String CORE_COUNTS_SUFFIX = "-core-counts";
  public static final String PRICING_SUFFIX = "-pricing";
  /**
   * The deployment listener sets this key to INVOCATION_USAGE_INGEST_GROUP in every
   * per-application configuration, overriding any global value.
   */
  public static final String INGEST_GROUP = "mulesoft.ingest.group";

  public static final String MULE_ASSET_SIDELOADED = "mulesoft.asset.sideloaded";
  public static final String INVOCATION_USAGE_INGEST_GROUP = "invocation_usage";
  public static final String CORE_COUNTING_SCHEDULER_THREAD_NAME = "core-counter";

  public static final String CORE_COUNTER_INGEST_GROUP = "hsa_core_count";
  /**
   * Set in each application's configuration to the name of the deployed application.
   */
  public static final String SAMPLER_NAME = "sampler_name";

  /**
   * Telemetry export settings use dotted keys, while the retry sub-keys that follow are camelCase.
   */
  public static final String TELEMETRY_METRICS_EXPORT_INTERVAL = "telemetry.metrics.export.interval";
  public static final String TELEMETRY_METRICS_COMPRESSION = "telemetry.metrics.compression";
  public static final String TELEMETRY_METRICS_RETRY_ON_FAILURE = "telemetry.metrics.retry_on_failure";
  /**
   * Each of these camelCase retry names has a snake_case counterpart in the constants below.
   */
  public static final String TELEMETRY_METRICS_RETRY_ON_FAILURE_INITIAL_BACKOFF = "initialBackOff";
  public static final String TELEMETRY_METRICS_RETRY_ON_FAILURE_MAX_ATTEMPTS = "maxAttempts";
  public static final String TELEMETRY_METRICS_RETRY_ON_FAILURE_MAX_BACKOFF = "maxBackoff";
  public static final String TELEMETRY_METRICS_RETRY_ON_FAILURE_BACKOFF_MULTIPLIER = "backOffMultiplier";
  // Retry keys as named for the ingestion client
  public static final String TELEMETRY_METRICS_RETRY_ON_FAILURE_INITIAL_BACKOFF_INGESTION_CLIENT_KEY =
      "initial_backoff";
  public static final String TELEMETRY_METRICS_RETRY_ON_FAILURE_MAX_BACKOFF_INGESTION_CLIENT_KEY = "max_backoff";
  public static final String TELEMETRY_METRICS_RETRY_ON_FAILURE_MAX_ATTEMPTS_INGESTION_CLIENT_KEY = "max_attempts";
  public static final String TELEMETRY_METRICS_RETRY_ON_FAILURE_BACKOFF_MULTIPLIER_INGESTION_KEY_CLIENT =
      "backoff_multiplier";
  /**
   * Parent key of the sending queue settings; the queue keys further down add a type and disk
   * options under it.
   */
  public static final String TELEMETRY_METRICS_SENDING_QUEUE = "telemetry.metrics.sending_queue";

  public static final String MULESOFT_INGEST_NAMESPACE = "mulesoft.ingest.namespace";

  public static final String MULESOFT_DEPLOYMENT_TYPE = "mulesoft.deployment.type";
  /**
   * A value for the MULESOFT_DEPLOYMENT_TYPE key, not a key itself.
   */
  public static final String HSA_MULESOFT_DEPLOYMENT_TYPE = "hybrid";

  // Sending queue properties
  public static final String TELEMETRY_METRICS_SENDING_QUEUE_TYPE = "telemetry.metrics.sending_queue.type";
  public static final String TELEMETRY_METRICS_SENDING_QUEUE_DISK_ROOT_DIR =
      "telemetry.metrics.sending_queue.disk.root_dir";
  public static final String TELEMETRY_METRICS_SENDING_QUEUE_DISK_DEBUG_ENABLED =
      "telemetry.metrics.sending_queue.disk.debug_enabled";
  public static final String TELEMETRY_METRICS_SENDING_QUEUE_DISK_MAX_FILE_SIZE =
      "telemetry.metrics.sending_queue.disk.max_file_size";
  public static final String TELEMETRY_METRICS_SENDING_QUEUE_DISK_MAX_FOLDER_SIZE =
      "telemetry.metrics.sending_queue.disk.max_folder_size";
  public static final String TELEMETRY_METRICS_SENDING_QUEUE_DISK_MAX_FILE_AGE_WRITE =
      "telemetry.metrics.sending_queue.disk.max_file_age_write";
  public static final String TELEMETRY_METRICS_SENDING_QUEUE_DISK_MIN_FILE_AGE_READ =
      "telemetry.metrics.sending_queue.disk.min_file_age_read";
  public static final String TELEMETRY_METRICS_SENDING_QUEUE_DISK_MAX_FILE_AGE_READ =
      "telemetry.metrics.sending_queue.disk.max_file_age_read";
  public static final String TELEMETRY_METRICS_SENDING_QUEUE_DISK_SCAN_FREQUENCY =
      "telemetry.metrics.sending_queue.disk.scan_frequency";

  public static final String RUNTIME_INVOCATION_USAGE_HSA = "runtime";
  public static final String MULESOFT_AGENT_VERSION = "mulesoft.mule_agent.version";
  public static final String UBB_PLUGIN_VERSION = "mulesoft.ubb_plugin.version";
  public static final String MULE_VERSION = "mulesoft.mule.version";

  /**
   * Short camelCase TLS names that pair with the dotted ingestion.tls.* keys, one each for the
   * keystore, truststore, CA, certificate and key entries.
   */
  public static final String TLS_KEY_STORE_FILE = "keyStoreFile";
  public static final String TLS_KEY_STORE_PASSWORD = "keyStorePassword";
  public static final String TLS_TRUST_STORE_FILE = "trustStoreFile";
  public static final String TLS_TRUST_STORE_PASSWORD = "trustStorePassword";

  public static final String TLS_CA_FILE = "caFile";
  public static final String TLS_CA = "ca";
  public static final String TLS_CERT_FILE = "certFile";
  public static final String TLS_CERT = "cert";
  public static final String TLS_KEY_FILE = "keyFile";
  public static final String TLS_KEY = "key";


  /**
   * Keys for the worker, namespace, versions and deployment type; private and reached only through
   * the copying getter.
   */
  private static List<String> RESOURCE_ATTRIBUTES = Arrays
      .asList(MULESOFT_WORKER_ID, MULESOFT_INGEST_NAMESPACE, MULESOFT_AGENT_VERSION, UBB_PLUGIN_VERSION, MULE_VERSION,
              MULESOFT_DEPLOYMENT_TYPE);
  /**
   * Ingestion client settings in order: type, endpoint, TLS, proxy, export interval, compression
   * and the sending queue keys.
   */
  private static List<String> INGESTION_CLIENT_CONFIGURATION_ATTRIBUTES =
      Arrays.asList(INGESTION_TYPE, INGESTION_ENDPOINT_URL,
                    INGESTION_TLS_KEYSTORE_FILE, INGESTION_TLS_KEYSTORE_PASSWORD,
                    INGESTION_TLS_TRUSTSTORE_FILE, INGESTION_TLS_TRUSTSTORE_PASSWORD,
                    INGESTION_TLS_CA, INGESTION_TLS_CERT_FILE, INGESTION_TLS_CERT, INGESTION_TLS_KEY_FILE, INGESTION_TLS_KEY,
                    INGESTION_PROXY_HOST, INGESTION_PROXY_PORT,
                    TELEMETRY_METRICS_EXPORT_INTERVAL, TELEMETRY_METRICS_COMPRESSION, TELEMETRY_METRICS_SENDING_QUEUE,
                    TELEMETRY_METRICS_SENDING_QUEUE_TYPE,
                    TELEMETRY_METRICS_SENDING_QUEUE_DISK_ROOT_DIR,
                    TELEMETRY_METRICS_SENDING_QUEUE_DISK_DEBUG_ENABLED,
                    TELEMETRY_METRICS_SENDING_QUEUE_DISK_MAX_FILE_SIZE,
                    TELEMETRY_METRICS_SENDING_QUEUE_DISK_MAX_FOLDER_SIZE,
                    TELEMETRY_METRICS_SENDING_QUEUE_DISK_MAX_FILE_AGE_WRITE,
                    TELEMETRY_METRICS_SENDING_QUEUE_DISK_MIN_FILE_AGE_READ,
                    TELEMETRY_METRICS_SENDING_QUEUE_DISK_MAX_FILE_AGE_READ,
                    TELEMETRY_METRICS_SENDING_QUEUE_DISK_SCAN_FREQUENCY);


  public static List<String> getIngestionClientConfigurationAttributes() {
    // Arrays.asList gives a fixed-size list, so copying into an ArrayList lets callers add or
    // remove entries without touching the shared list.
    return new ArrayList<>(INGESTION_CLIENT_CONFIGURATION_ATTRIBUTES);
  }

  public static List<String> resourceConfigurationAttributes() {
    // Each call returns a new list of the six resource keys that can grow or shrink.
    return new ArrayList<>(RESOURCE_ATTRIBUTES);
  }
}
