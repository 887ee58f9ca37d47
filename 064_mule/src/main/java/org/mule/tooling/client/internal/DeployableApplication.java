/*
 * Pairs an application id with the RuntimeToolingService that serves it; both are required and
 * cannot be reassigned after construction.
 */
package org.mule.tooling.client.internal;

import com.google.common.base.Preconditions;

import org.apache.commons.lang.ClassUtils;
import org.mule.tooling.agent.RuntimeToolingService;

public class DeployableApplication {

    private String applicationId;
    private RuntimeToolingService runtimeToolingService;

    public DeployableApplication(String applicationId, RuntimeToolingService runtimeToolingService) {
        // Fails fast with a NullPointerException naming the missing argument, so the getters never
        // return null.
        Preconditions.checkNotNull(applicationId, "applicationId cannot be null");
        Preconditions.checkNotNull(runtimeToolingService, "runtimeToolingService cannot be null");

        this.applicationId = applicationId;
        this.runtimeToolingService = runtimeToolingService;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public RuntimeToolingService getRuntimeToolingService() {
        return runtimeToolingService;
    }

    /**
     * Shows only the short class name and the id, for example
     * "DeployableApplication{applicationId=app1}", as used in the metadata debug logs.
     */
    @Override
    public String toString() {
        return String.format("%s{applicationId=%s}",
                      ClassUtils.getShortClassName(getClass()), applicationId);
    }
}
