/*
 * Forwards each perform call to the dispatcher as a remote "perform" call, with the declared value
 * type as the parameter type and the serialized value as the argument; nothing comes back.
 */
package org.mule.tooling.client.bootstrap.internal.wrapper;

import com.google.common.collect.ImmutableList;

import java.util.Objects;

import org.mule.tooling.client.api.feature.Action;
import org.mule.tooling.client.bootstrap.internal.reflection.Dispatcher;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * An action performed on its counterpart in the tooling class loader; the value crosses serialized.
 */
public class ActionWrapper<T> implements Action<T> {

  private final Dispatcher dispatcher;
  /**
   * Sent as the parameter type of the remote perform, since the type parameter T itself is erased
   * at run time.
   */
  private final Class<T> valueType;
  private final Serializer serializer;

  public ActionWrapper(Dispatcher dispatcher, Class<T> valueType, Serializer serializer) {
    Objects.requireNonNull(dispatcher, "dispatcher cannot be null");
    Objects.requireNonNull(valueType, "valueType cannot be null");
    Objects.requireNonNull(serializer, "serializer cannot be null");
    this.dispatcher = dispatcher;
    this.valueType = valueType;
    this.serializer = serializer;
  }

  @Override
  public void perform(T value) {
    dispatcher.dispatchRemoteMethod("perform", ImmutableList.of(valueType), ImmutableList.of(serializer.serialize(value)));
  }
}
