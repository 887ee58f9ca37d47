/*
 * Tooling application whose service getters each print a message and return a brand-new service
 * instance on every call, so two calls give separate objects and no state is shared between them.
 * close only prints a message, and getResourceLoader always reports no loader.
 */
package org.mule.tooling.client.mock.impl;

import java.io.IOException;
import java.util.Optional;

import org.mule.tooling.client.api.ConnectionToolingService;
import org.mule.tooling.client.api.DataSenseToolingService;
import org.mule.tooling.client.api.DataWeaveExecutionService;
import org.mule.tooling.client.api.IntrospectionToolingService;
import org.mule.tooling.client.api.MetadataToolingService;
import org.mule.tooling.client.api.ResourceLoader;
import org.mule.tooling.client.api.ToolingApplication;
import org.mule.tooling.client.api.ValueProviderToolingService;

public class DefaultMockMuleApplication implements ToolingApplication {
    @Override
    public MetadataToolingService getMetadataToolingService() {
        System.out.println("Getting Metadata Service");
        // A new instance per call; nothing is cached on this application.
        return new DefaultMockMetadataToolingService();
    }

    @Override
    public DataSenseToolingService getDataSenseToolingService() {
        System.out.println("Getting DataSense Service");
        return new DefaultMockDataSenseToolingService();
    }

    @Override
    public ConnectionToolingService getConnectionToolingService() {
        System.out.println("Getting Connection Service");
        return new DefaultMockConnectionToolingService();
    }

    @Override
    public DataWeaveExecutionService getDataWeaveExecutionService() {
        System.out.println("Getting DataWeave Execution Service");
        return new DefaultMockDataWeaveExecutionService();
    }

    @Override
    public ValueProviderToolingService getValueProviderToolingService() {
        // The printed label reads "DataValueProvider" while the returned object is the value
        // provider service.
        System.out.println("Getting DataValueProvider Service");
        return new DefaultMockValueProviderToolingService();
    }



    /**
     * Releases nothing and never throws the declared IOException.
     */
    @Override
    public void close() throws IOException {
        System.out.println("Disposing Mule Application");
    }

    @Override
    public IntrospectionToolingService getIntrospectionService() {
        System.out.println("Getting Introspection Service");
        return new DefaultMockIntrospectionService();
    }

    @Override
    public Optional<ResourceLoader> getResourceLoader() {
        // Callers always get an empty Optional, so any resource loading path is skipped.
        return Optional.empty();
    }


}
