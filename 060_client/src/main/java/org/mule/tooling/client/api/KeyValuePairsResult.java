package org.mule.tooling.client.api;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The outcome of reading a DataWeave object of key-value pairs (a properties script): the pairs, key code to value
 * code in script order, or the errors that kept the script from being read.
 */
public class KeyValuePairsResult {

  private final Map<String, String> keyValuePairs;
  private final List<DataWeaveExecutionError> errors;

  private KeyValuePairsResult(Map<String, String> keyValuePairs, List<DataWeaveExecutionError> errors) {
    this.keyValuePairs = keyValuePairs;
    this.errors = errors;
  }

  public static KeyValuePairsResult fromKeyValuePairs(Map<String, String> keyValuePairs) {
    return new KeyValuePairsResult(keyValuePairs, Collections.emptyList());
  }

  public static KeyValuePairsResult fromErrors(List<DataWeaveExecutionError> errors) {
    return new KeyValuePairsResult(null, errors);
  }

  public boolean isSuccess() {
    return keyValuePairs != null;
  }

  public Optional<Map<String, String>> getKeyValuePairs() {
    return Optional.ofNullable(keyValuePairs);
  }
}
