package org.mule.tooling.model.messageflow.util;

/**
 * The message-flow model's name for the utilities' mutable reference.
 */
public class ObjectHolder<T> extends org.mule.tooling.utils.ObjectHolder<T> {

  public ObjectHolder() {
    super();
  }

  public ObjectHolder(T value) {
    super(value);
  }
}
