/*
 * Marker type for workbench-wide components that PlatformComponentManager keeps, one per service
 * interface.
 */
package org.mule.tooling.platform.component;

public interface IPlatformComponent extends ComponentLifecycle {

}
