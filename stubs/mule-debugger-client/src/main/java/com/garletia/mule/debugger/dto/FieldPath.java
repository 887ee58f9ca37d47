// Stand-in for outside code: the runtime debugger's client (only what the studio and the runtime stand-in call).
package com.garletia.mule.debugger.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where a field of the paused event lies: the expression of its root (a variable, the payload...) and the names
 * of the fields walked from it.
 */
public class FieldPath implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String rootExpression;
  private final List<String> orderedPathElements;

  public FieldPath(String rootExpression) {
    this(rootExpression, Collections.emptyList());
  }

  public FieldPath(String rootExpression, List<String> orderedPathElements) {
    this.rootExpression = rootExpression;
    this.orderedPathElements = new ArrayList<>(orderedPathElements);
  }

  public String getRootExpression() {
    return rootExpression;
  }

  public List<String> getOrderedPathElements() {
    return orderedPathElements;
  }

  @Override
  public String toString() {
    StringBuilder path = new StringBuilder(String.valueOf(rootExpression));
    orderedPathElements.forEach(element -> path.append('.').append(element));
    return path.toString();
  }
}
