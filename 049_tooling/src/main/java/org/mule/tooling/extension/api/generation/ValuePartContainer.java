/*
 * Maps an integer order to a parameter name, so callers can look up the name at one order or all
 * names before it.
 */
package org.mule.tooling.extension.api.generation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ValuePartContainer {

  private Map<Integer, String> keyParts;

  public ValuePartContainer() {
    keyParts = new HashMap<>();
  }

  public void addKeyPart(Integer order, String parameterName) {
    keyParts.put(order, parameterName);
  }

  public Optional<String> getPreviousParameterName(Integer currentOrder) {
    return Optional.ofNullable(keyParts.get(currentOrder - 1));

  }

  public Optional<String> getParameterName(Integer currentOrder) {
    return Optional.ofNullable(keyParts.get(currentOrder));
  }

  public void reset() {
    keyParts.clear();
  }

  /**
   * Walks orders from order down to 1, reading order minus one each time and inserting at the
   * front. With parts {0:a, 1:b, 2:c}, getPreviousParameters(2) returns [a, b]; gaps are skipped.
   */
  public List<String> getPreviousParameters(int order) {
    List<String> previousParameters = new ArrayList<>();
    for (int currentOrder = order; currentOrder > 0; currentOrder--) {
      getPreviousParameterName(currentOrder).ifPresent(x -> previousParameters.add(0, x));
    }
    return previousParameters;
  }

}
