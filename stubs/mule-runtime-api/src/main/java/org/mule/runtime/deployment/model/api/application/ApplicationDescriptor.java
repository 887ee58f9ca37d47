// Stand-in for outside code: org.mule.runtime.deployment.model.api.application.ApplicationDescriptor, with the members its callers use.
package org.mule.runtime.deployment.model.api.application;

public interface ApplicationDescriptor {
}
