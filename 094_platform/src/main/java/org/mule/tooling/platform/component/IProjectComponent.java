/*
 * Marker type for per-project components that ProjectComponentManager creates and tracks for each
 * project.
 */
package org.mule.tooling.platform.component;

public interface IProjectComponent extends ComponentLifecycle {

}
