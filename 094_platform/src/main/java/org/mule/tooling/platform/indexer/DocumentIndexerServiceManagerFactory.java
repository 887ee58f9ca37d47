/*
 * Creates a DocumentIndexerServiceManager for a given project, under
 * DocumentIndexerServiceManager.class, the same class that getInstance passes to
 * ProjectComponentManager.
 */
package org.mule.tooling.platform.indexer;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.platform.component.IProjectComponentFactory;

public class DocumentIndexerServiceManagerFactory implements IProjectComponentFactory<DocumentIndexerServiceManager>{

    @Override
    public Class<DocumentIndexerServiceManager> getServiceInterface() {
        return DocumentIndexerServiceManager.class;
    }

    @Override
    public DocumentIndexerServiceManager createServiceImplementation(IProject project) {
        return new DocumentIndexerServiceManager(project);
    }
}
