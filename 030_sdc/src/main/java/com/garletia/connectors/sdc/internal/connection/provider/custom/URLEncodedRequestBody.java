/*
 * Collects form fields in insertion order and writes them as name=value pairs joined by &, with
 * each side UTF-8 form-encoded.
 */
package com.garletia.connectors.sdc.internal.connection.provider.custom;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * An application/x-www-form-urlencoded body; toString gives the encoded form.
 */
public class URLEncodedRequestBody {

  private final Map<String, String> parameters = new LinkedHashMap<>();

  public URLEncodedRequestBody put(String name, String value) {
    // Putting a name again replaces its value but keeps its first position.
    parameters.put(name, value);
    return this;
  }

  @Override
  public String toString() {
    // A null value is written as empty. For example, put("a", null).put("b c", "x&y") gives
    // a=&b+c=x%26y.
    return parameters.entrySet().stream()
        .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
            + URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8))
        .collect(Collectors.joining("&"));
  }
}
