// Stand-in for outside code: org.mule.tooling.client.api.feature.Action, with the members its callers use.
package org.mule.tooling.client.api.feature;

/** An action taking one value. */
@FunctionalInterface
public interface Action<T> {

  void perform(T value);
}
