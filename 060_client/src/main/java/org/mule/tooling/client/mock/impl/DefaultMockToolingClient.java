/*
 * Client that prints the project it is given and returns a new DefaultMockMuleApplication for each
 * newToolingApplication call. getArtifactSerializationService builds a new anonymous serialization
 * service on each call; that service serializes any configuration to an empty string and loads
 * every file as null.
 */
package org.mule.tooling.client.mock.impl;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.tooling.client.api.ToolingApplication;
import org.mule.tooling.client.api.ToolingClient;
import org.mule.tooling.client.api.ToolingSerializationService;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.tooling.ToolingProject;

public class DefaultMockToolingClient implements ToolingClient {
    @Override
    public ToolingApplication newToolingApplication(ToolingProject toolingProject) {
        // The project is printed through string concatenation, so a null project prints as "null"
        // instead of failing.
        System.out.println("Creating Tooling Application: " + toolingProject);
        return new DefaultMockMuleApplication();
    }

    @Override
    public ToolingSerializationService getArtifactSerializationService() {
        return new ToolingSerializationService() {
            @Override
            public String serializeMuleConfiguration(IMuleProject muleProject, ArtifactDeclaration artifactDeclaration) {
                return "";
            }

            @Override
            public ArtifactDeclaration loadMuleConfiguration(IMuleProject muleProject, IFile configurationFile) throws IOException, CoreException {
                // Returns null for every file and never throws the declared IOException or
                // CoreException.
                return null;
            }
        };
    }
}
