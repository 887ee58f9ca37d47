package org.mule.tooling.core.utils;

/**
 * A callback that takes one argument and throws no checked exception: the utilities' CallableWithArgument without its
 * exception type.
 */
@FunctionalInterface
public interface CallableWithArgument<P, R> extends org.mule.tooling.utils.lang.CallableWithArgument<P, R, RuntimeException> {

  @Override
  R call(final P p);
}
