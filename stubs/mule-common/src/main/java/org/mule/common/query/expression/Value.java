// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.expression;

/** A value compared with a field; toString gives it as DSQL writes it. */
public abstract class Value<T> {

  private final T value;

  protected Value(T value) {
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
