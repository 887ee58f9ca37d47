// Stand-in for outside code: the telemetry ingestion client (only the members the parts call).
package com.garletia.ingestion.telemetry;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Posts metric data points, one JSON object each, to the endpoint named by ingestion.endpoint.url.
 */
public class TelemetryReporter {

  private final URI endpoint;
  private final Map<String, Object> commonAttributes;
  private final Map<String, String> descriptions = new ConcurrentHashMap<>();
  private final HttpClient client = HttpClient.newHttpClient();

  TelemetryReporter(Properties properties, Map<String, Object> commonAttributes) {
    String url = properties.getProperty("ingestion.endpoint.url");
    if (url == null) {
      throw new IllegalArgumentException("ingestion.endpoint.url is not set");
    }
    this.endpoint = URI.create(url);
    this.commonAttributes = new LinkedHashMap<>(commonAttributes);
    properties.stringPropertyNames().stream().filter(k -> k.startsWith("telemetry.resource."))
        .forEach(k -> this.commonAttributes.put(k.substring("telemetry.resource.".length()), properties.getProperty(k)));
  }

  public static TelemetryReporterBuilder builder() {
    return new TelemetryReporterBuilder();
  }

  public void registerLongCounter(String name, String description, String unit) {
    descriptions.put(name, "counter");
  }

  public void registerLongGauge(String name, String description, String unit) {
    descriptions.put(name, "gauge");
  }

  public void incrementLongCounter(String name, long delta, Map<String, Object> attributes) {
    post(name, "counter", delta, attributes);
  }

  public void setLongGauge(String name, long value, Map<String, Object> attributes) {
    post(name, "gauge", value, attributes);
  }

  private void post(String name, String kind, long value, Map<String, Object> attributes) {
    Map<String, Object> all = new LinkedHashMap<>(commonAttributes);
    all.putAll(attributes);
    String json = "{\"name\":" + quote(name) + ",\"kind\":" + quote(kind) + ",\"value\":" + value + ",\"attributes\":{"
        + all.entrySet().stream().map(e -> quote(e.getKey()) + ":" + quote(String.valueOf(e.getValue())))
            .collect(Collectors.joining(","))
        + "}}";
    HttpRequest request = HttpRequest.newBuilder(endpoint).header("Content-Type", "application/json")
        .POST(HttpRequest.BodyPublishers.ofString(json)).build();
    try {
      HttpResponse<Void> response = client.send(request, HttpResponse.BodyHandlers.discarding());
      if (response.statusCode() >= 300) {
        throw new IllegalStateException("Ingestion answered " + response.statusCode());
      }
    } catch (IOException e) {
      throw new IllegalStateException("Could not send " + name + " to " + endpoint, e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException("Interrupted while sending " + name, e);
    }
  }

  private static String quote(String value) {
    return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
