/*
 * Turns the ingestion settings held in the public fields into one map of dotted keys for the
 * metric exporter. toMap picks an endpoint URL and adds queue settings. For https URLs it adds TLS
 * material, decrypting passwords through the EncryptionService. It then adds proxy, telemetry and
 * retry entries. A missing or malformed URL, or a failed decryption, surfaces as an unchecked
 * IngestionConfigurationException.
 */
package com.garletia.agent.ubp.plugin.service.configuration;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import com.garletia.agent.configuration.common.SecurityConfiguration;
import com.garletia.agent.exception.AgentEncryptionException;
import com.garletia.agent.services.EncryptionService;
import com.garletia.agent.ubp.plugin.meter.exporter.configuration.SendingQueueConfigurationTransformer;
import com.garletia.agent.ubp.plugin.service.MetricIngestion;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class IngestionConfiguration implements Serializable {
  public Map<String, String> endpoint = new HashMap<>();
  public String type;
  public String compression;
  public String exporterInterval;
  public String format;
  public Map<String, String> tls = new HashMap<>();
  public String sendingQueue;
  public Map<String, String> proxy = new HashMap<>();
  public Map<String, String> sendingQueueConfiguration = new HashMap<>();
  /**
   * Unlike the map fields this one starts as null, and while it stays null no retry entry is
   * written.
   */
  public Map<String, Object> retryOnFailureConfiguration;

  /**
   * metricIngestion may be null. securityConfiguration and encryptionService are used only when
   * the chosen URL is https.
   */
  public Map<String, Object> toMap(
      SecurityConfiguration securityConfiguration,
      MetricIngestion metricIngestion,
      EncryptionService encryptionService) {
    Map<String, Object> configuration = new HashMap<>();

    configuration.put("ingestion.type", type);

    String url = null;
    if (nonNull(metricIngestion)) {
      url = metricIngestion.getEndpoint();
    }
    // A url in the endpoint map wins over the MetricIngestion one. If metricIngestion gives A and
    // endpoint holds url B, B is used.
    if (nonNull(endpoint)) {
      String urlFromService = endpoint.get("url");
      if (nonNull(urlFromService)) {
        url = urlFromService;
      }
    }
    // Fails here, before any TLS or telemetry work, when neither source supplied a URL.
    if (isNull(url)) {
      throw new IngestionConfigurationException("The url for the ingestion has to be provided");
    }
    configuration.put("ingestion.endpoint.url", url);

    if (nonNull(sendingQueueConfiguration)) {
      // Propagate ingestion queue configuration.
      configuration.putAll(SendingQueueConfigurationTransformer.getSendingQueueConfigurationTransformer()
          .apply(sendingQueueConfiguration));
    }

    if (isHttps(url)) {
      try {
        // The keystore from the agent security configuration is the default. Entries in the tls
        // map below replace it one key at a time.
        configuration.put("ingestion.tls.keystore_file", securityConfiguration.getKeyStoreFile());
        configuration.put(
            "ingestion.tls.keystore_password",
            encryptionService.decrypt(securityConfiguration.getKeyStorePassword()));
        if (nonNull(tls)) {
          if (nonNull(tls.get("keyStoreFile"))) {
            configuration.put("ingestion.tls.keystore_file", tls.get("keyStoreFile"));
          }
          if (nonNull(tls.get("keyStorePassword"))) {
            configuration.put(
                "ingestion.tls.keystore_password",
                encryptionService.decrypt(tls.get("keyStorePassword")));
          }
          if (nonNull(tls.get("trustStoreFile"))) {
            configuration.put("ingestion.tls.truststore_file", tls.get("trustStoreFile"));
          }
          if (nonNull(tls.get("trustStorePassword"))) {
            configuration.put(
                "ingestion.tls.truststore_password",
                encryptionService.decrypt(tls.get("trustStorePassword")));
          }
          // These six keys are always added while tls is non-null, so an absent tls entry yields a
          // key that maps to null.
          configuration.put("ingestion.tls.ca_file", tls.get("caFile"));
          configuration.put("ingestion.tls.ca", tls.get("ca"));
          configuration.put("ingestion.tls.cert_file", tls.get("certFile"));
          configuration.put("ingestion.tls.cert", tls.get("cert"));
          configuration.put("ingestion.tls.key_file", tls.get("keyFile"));
          configuration.put("ingestion.tls.key", tls.get("key"));
        }
      } catch (AgentEncryptionException aee) {
        throw new IngestionConfigurationException(aee);
      }
    }

    if (nonNull(proxy)) {
      // Proxy entries are copied with their own keys, so a proxy key equal to an earlier key
      // overwrites that value.
      configuration.putAll(proxy);
    }

    configuration.put("telemetry.format", format);
    configuration.put("telemetry.metrics.export.interval", exporterInterval);
    configuration.put("telemetry.metrics.compression", compression);

    if (nonNull(retryOnFailureConfiguration)) {
      // Renames the camelCase input keys to the snake_case names the exporter reads. An input key
      // that is absent becomes a null value rather than being left out.
      Map<String, Object> retryOnFailureParameters = new HashMap<>();
      retryOnFailureParameters.put(
          "initial_backoff", retryOnFailureConfiguration.get("initialBackOff"));
      retryOnFailureParameters.put("max_attempts", retryOnFailureConfiguration.get("maxAttempts"));
      retryOnFailureParameters.put(
          "backoff_multiplier", retryOnFailureConfiguration.get("backOffMultiplier"));
      retryOnFailureParameters.put("max_backoff", retryOnFailureConfiguration.get("maxBackoff"));

      configuration.put("telemetry.metrics.retry_on_failure", retryOnFailureParameters);
    }

    configuration.put("telemetry.metrics.sending_queue", sendingQueue);

    return configuration;
  }

  private boolean isHttps(String url) {
    return "https".equalsIgnoreCase(getProtocol(url));
  }

  /**
   * Wraps the checked MalformedURLException so callers of toMap only deal with the unchecked
   * configuration exception.
   */
  private String getProtocol(String urlString) {
    try {
      URL url = new URL(urlString);
      return url.getProtocol();
    } catch (MalformedURLException e) {
      throw new IngestionConfigurationException(e);
    }
  }

  public Map<String, String> getEndpoint() {
    return endpoint;
  }

  public String getType() {
    return type;
  }

  public String getCompression() {
    return compression;
  }

  public String getExporterInterval() {
    return exporterInterval;
  }

  public String getFormat() {
    return format;
  }

  public Map<String, String> getTls() {
    return tls;
  }

  public String getSendingQueue() {
    return sendingQueue;
  }

  public Map<String, String> getProxy() {
    return proxy;
  }

  public Map<String, Object> getRetryOnFailureConfiguration() {
    return retryOnFailureConfiguration;
  }

}
