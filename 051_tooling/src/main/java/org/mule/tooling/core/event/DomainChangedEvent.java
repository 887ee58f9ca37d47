/*
 * Reports on the event bus whether changing an application project's domain worked, using one
 * event type for both outcomes. The two factories fix the outcome and the payload type together:
 * success carries the domain, failure carries the Maven dependency. dispatch reads the outcome and
 * casts the payload back to the type its factory stored. It then calls the matching handler
 * method.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class DomainChangedEvent<T> implements IEvent<DomainChangedEventHandler>{

    private enum ChangeState {SUCCESS, FAIL}

    /**
     * Set only by the factories, so it always agrees with the runtime type of parameter and the
     * casts in dispatch hold.
     */
    private final ChangeState kind;
    private final IMuleApplicationProject applicationProject;
    private final T parameter;

    public static DomainChangedEvent<IMuleDomain> changedSuccessfully(IMuleApplicationProject muleProject, IMuleDomain domain) {
        return new DomainChangedEvent<>(ChangeState.SUCCESS, muleProject, domain);
    }

    public static DomainChangedEvent<MavenDependency> changedFailed(IMuleApplicationProject muleProject, MavenDependency dependency) {
        return new DomainChangedEvent<>(ChangeState.FAIL, muleProject, dependency);
    }

    private DomainChangedEvent(ChangeState kind, IMuleApplicationProject applicationProject, T parameter) {
        this.kind = kind;
        this.applicationProject = applicationProject;
        this.parameter = parameter;
    }

    public EventType<DomainChangedEventHandler> getAssociatedType() {
        return CoreEventTypes.DOMAIN_CHANGED;
    }

    @Override
    public void dispatch(DomainChangedEventHandler handler) {
        switch (kind) {
            case SUCCESS:
                handler.onDomainChangedSuccessfully(applicationProject, (IMuleDomain) parameter);
                break;
            case FAIL:
                handler.onDomainChangedFailed(applicationProject, (MavenDependency) parameter);
                break;
            default:
                // Unreachable while the enum has two constants; a constant added without a case
                // fails here at dispatch time.
                throw new IllegalArgumentException("Unknown event kind " + kind);
        }
    }
}
