/*
 * Announces that an API spec dependency was removed from a project's classpath. Dispatch, under
 * ON_API_SPEC_REMOVED, passes both the dependency and the project to each classpath listener's
 * onApiRemovedFromClasspath.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ApiSpecRemovedEvent implements IEvent<IClasspathEventListener> {

    public ApiSpecRemovedEvent(MavenDependency apiSpecDependency, IMuleProject muleProject) {
        this.apiSpecDependency = apiSpecDependency;
        this.muleProject = muleProject;
    }

    private final IMuleProject muleProject;

    public EventType<IClasspathEventListener> getAssociatedType() {
            return CoreEventTypes.ON_API_SPEC_REMOVED;
    }

    public void dispatch(IClasspathEventListener handler) {
            handler.onApiRemovedFromClasspath(apiSpecDependency,muleProject);
    }

    /**
     * Set only by the constructor, although the field is not declared final.
     */
    private MavenDependency apiSpecDependency;

    public IMuleProject getMuleProject() {
        return muleProject;
    }

    /**
     * Calls toString on the dependency explicitly, so a null dependency throws
     * NullPointerException here, while a null project just prints "null".
     */
    public String toString() {
        return "ApiSpecRemovedEvent [removedDependency=" + apiSpecDependency.toString() + ", muleProject=" + muleProject
                + "]";
    }
}
