package org.mule.tooling.core.preferences;

/**
 * Fired after a confirmed region change; dispatch calls each registered listener's hook.
 * <p>
 * Both this class and {@link org.mule.tooling.core.auth.UpdateRegionServicesUrlsEvent} go out under the same
 * event type (id {@code UPDATE_REGION_URL}), so they share one set of listeners. This copy therefore is the
 * {@code core.auth} event, and its listener interface extends the {@code core.auth} one: either event reaches
 * the listeners registered with either type.
 */
public class UpdateRegionServicesUrlsEvent extends org.mule.tooling.core.auth.UpdateRegionServicesUrlsEvent {
}
