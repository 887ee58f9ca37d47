/*
 * Lifecycle hooks for per-project components; both are no-ops by default.
 */
package org.mule.tooling.core.model;

public interface IMuleProjectComponent {

  default void init() {}

  default void stop() {}

}
