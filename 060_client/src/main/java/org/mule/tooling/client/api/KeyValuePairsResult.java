package org.mule.tooling.client.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** The key/value pairs read from a DataWeave object script, in their order, or the errors that kept them from being read. */
public class KeyValuePairsResult {

  private final Map<String, String> keyValuePairs;
  private final List<DataWeaveExecutionError> errors;

  private KeyValuePairsResult(Map<String, String> keyValuePairs, List<DataWeaveExecutionError> errors) {
    this.keyValuePairs = keyValuePairs;
    this.errors = errors;
  }

  public static KeyValuePairsResult fromKeyValuePairs(LinkedHashMap<String, String> keyValuePairs) {
    return new KeyValuePairsResult(keyValuePairs, Collections.emptyList());
  }

  /** An empty list still makes a failed result: the script was not an object of pairs. */
  public static KeyValuePairsResult fromErrors(List<DataWeaveExecutionError> errors) {
    return new KeyValuePairsResult(null, errors);
  }

  public boolean isSuccess() {
    return keyValuePairs != null;
  }

  public Optional<Map<String, String>> getKeyValuePairs() {
    return Optional.ofNullable(keyValuePairs);
  }

  public List<DataWeaveExecutionError> getErrors() {
    return errors;
  }
}
