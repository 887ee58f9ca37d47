/*
 * A single enum instance gathers documentation providers from the extension point once, when it is
 * first accessed. It then answers descriptor queries for a node definition id by asking each
 * provider and keeping the non-null answers.
 */
package org.mule.tooling.ui.modules.core.contextualhelp;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public enum DocumentationProviderExtensionManager implements IDocumentationDescriptorProvider {

    INSTANCE;

    private List<IDocumentationProvider> documentationProviders;

    /**
     * The enum constructor runs once, on first access to INSTANCE, so the provider list is fixed
     * from then on.
     */
    DocumentationProviderExtensionManager() {
        initialize();
    }

    private void initialize() {
        IExtensionPointReader<DocumentationProviderExtension> reader = IExtensionPointReader.create(DocumentationProviderExtension.class);
        List<DocumentationProviderExtension> extensions = reader.readAll();
        documentationProviders = new ArrayList<>(extensions.size());
        for (DocumentationProviderExtension documentationProviderExtension : extensions) {
            IDocumentationProvider documentationProvider = documentationProviderExtension.getDocumentationProvider();
            documentationProviders.add(documentationProvider);
        }
    }


    @Override
    public List<DocumentationDescriptor> getAllDocumentDescriptorsFor(String nodeDefinitionId) {
        // Null providers and providers that return null are dropped. Each remaining provider is
        // called twice per query, once to filter and once to map, and results follow the reader's
        // order.
        return documentationProviders.stream()
                .filter(provider -> provider != null && provider.getDocumentationDescriptor(nodeDefinitionId) != null)
                .map(provider -> provider.getDocumentationDescriptor(nodeDefinitionId))
                .collect(Collectors.toList());
    }
}
