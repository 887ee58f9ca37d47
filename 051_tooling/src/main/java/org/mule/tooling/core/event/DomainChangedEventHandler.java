/*
 * Receives both outcomes of DomainChangedEvent: dispatch calls either the success method with the
 * new domain or the failure method with the dependency, one call per event.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface DomainChangedEventHandler extends IEventHandler {

    void onDomainChangedSuccessfully(IMuleApplicationProject muleProject, IMuleDomain domain);

    void onDomainChangedFailed(IMuleApplicationProject muleProject, MavenDependency dependency);
}
