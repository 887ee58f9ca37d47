/*
 * Converts a DSL element declaration from a request into a DOM Element. It builds the DSL element
 * model from the request's resolving context and serializes it with an XML converter bound to an
 * owner Document. The owner is the request's own document if given, otherwise a new
 * namespace-aware one whose root is a "mule" element.
 */
package org.mule.tooling.client.internal;

import java.util.Optional;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.mule.runtime.api.util.Preconditions;
import org.mule.runtime.config.spring.dsl.model.DslElementModelFactory;
import org.mule.runtime.config.spring.dsl.model.XmlDslElementModelConverter;
import org.mule.tooling.client.api.dsl.XmlGenerationException;
import org.mule.tooling.client.api.dsl.XmlGenerationRequest;
import org.mule.tooling.client.api.dsl.XmlGenerationService;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DefaultXmlGenerationService implements XmlGenerationService {

    @Override
    public Optional<Element> convert(XmlGenerationRequest request) throws XmlGenerationException {
        // A missing declaration returns empty before the context is checked, so such a request
        // never fails.
        if (request.getElementDeclaration() == null) {
            return Optional.empty();
        }

        // Only checked after the declaration is known to be present; a null context then raises an
        // IllegalArgumentException-style precondition failure.
        Preconditions.checkArgument(request.getContext() != null, "Missing DslResolvingContext information, which is required for XML resolution");

        XmlDslElementModelConverter converter = XmlDslElementModelConverter.getDefault(getDocument(request));

        // If the factory cannot build a model for the declaration, the result is empty and no XML
        // is produced.
        return DslElementModelFactory
                .getDefault(request.getContext())
                .create(request.getElementDeclaration())
                .map(converter::asXml);
    }

    private Document getDocument(XmlGenerationRequest request) throws XmlGenerationException {
        Document owner = request.getOwner();
        if (owner == null) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                DocumentBuilder docBuilder = factory.newDocumentBuilder();

                owner = docBuilder.newDocument();
                Element mule = owner.createElement("mule");
                owner.appendChild(mule);
            } catch (Exception e) {
                // Any failure creating the parser or document is reported as an
                // XmlGenerationException.
                throw new XmlGenerationException("No 'owner' Document was provided and failed to create one", e);
            }
        }

        return owner;
    }

}
