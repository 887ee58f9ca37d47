/*
 * read parses the stream, fills definitions from each catalog's types and then enrichers from each
 * enrichment element, and collects them in a CustomMetadata. write builds a fresh document in the
 * same layout and serializes it indented. Every element is created and looked up in one namespace
 * by local name, and each format and origin travels as a lower-case attribute mapped to its enum
 * name. The two static factories are configured once, while each call makes its own builder or
 * transformer.
 */
package org.mule.tooling.metadata.types.persistence;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.mule.tooling.client.metadata.MetadataTypeFormat;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.client.metadata.enricher.InputParameterEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataEventEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataOperationEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataTypeRef;
import org.mule.tooling.client.metadata.enricher.OutputMessageEnricher;
import org.mule.tooling.metadata.types.model.MetadataTypeDefinition;
import org.mule.tooling.model.messageflow.ComponentId;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes a project's custom types file: the catalog of type definitions and the enrichments that assign
 * them to components (by doc id), e.g.
 *
 * <pre>
 * &lt;types:mule xmlns:types="http://www.garletia.org/schema/mule/types"&gt;
 *   &lt;types:catalog&gt;
 *     &lt;types:type name="order" format="json" origin="example"&gt;
 *       &lt;types:shape&gt;...&lt;/types:shape&gt;
 *       &lt;types:info name="example" value="examples/order.json"/&gt;
 *     &lt;/types:type&gt;
 *   &lt;/types:catalog&gt;
 *   &lt;types:enrichment select="#1234"&gt;
 *     &lt;types:input-event&gt;&lt;types:payload type="order"/&gt;&lt;/types:input-event&gt;
 *   &lt;/types:enrichment&gt;
 * &lt;/types:mule&gt;
 * </pre>
 *
 * The XML factories are made when the class loads (the plug-in loads it in a background job at start).
 */
public class XMLCustomMetadataPersister {

    /**
     * Used both to create and to find elements, so a file whose elements use another namespace
     * reads as empty.
     */
    public static final String NAMESPACE = "http://www.garletia.org/schema/mule/types";
    /**
     * Only created elements carry this prefix; reading ignores prefixes, since lookup goes by
     * namespace and local name.
     */
    private static final String PREFIX = "types:";
    /**
     * References whose module equals this value are written without a module attribute.
     */
    private static final String CUSTOM_MODULE = "#Custom Type#";

    private static final DocumentBuilderFactory DOCUMENTS = DocumentBuilderFactory.newInstance();
    private static final TransformerFactory TRANSFORMERS = TransformerFactory.newInstance();

    static {
        // Without namespace awareness the parsed elements would have no namespace, and children()
        // would match none of them.
        DOCUMENTS.setNamespaceAware(true);
        try {
            DOCUMENTS.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // A document that declares a DOCTYPE fails to parse. If either feature is unsupported,
            // the exception below is thrown from the static initializer and the class fails to
            // load.
            DOCUMENTS.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot configure the XML parser", e);
        }
    }

    /** What a custom types file holds. */
    public static class CustomMetadata {

        /**
         * Insertion-ordered, so types and enrichments keep their file order through a read and a
         * later write.
         */
        private final Map<String, MetadataTypeDefinition> types = new LinkedHashMap<>();
        private final Map<ComponentId, MetadataEnricher> enrichers = new LinkedHashMap<>();

        public Map<String, MetadataTypeDefinition> getTypes() {
            return types;
        }

        public Map<ComponentId, MetadataEnricher> getEnrichers() {
            return enrichers;
        }
    }

    public CustomMetadata read(InputStream in) throws Exception {
        // A builder holds parse state, so each call makes a new one from the shared factory.
        DocumentBuilder builder = DOCUMENTS.newDocumentBuilder();
        Element root = builder.parse(in).getDocumentElement();
        CustomMetadata result = new CustomMetadata();
        for (Element catalog : children(root, "catalog")) {
            // A repeated type name replaces the earlier definition, which keeps its earlier
            // position in the map.
            for (Element type : children(catalog, "type")) {
                MetadataTypeDefinition definition = new MetadataTypeDefinition();
                definition.setName(type.getAttribute("name"));
                // The reverse of write: format "json" becomes APPLICATION_JSON. A missing
                // attribute reads as "", and that or any unknown value makes valueOf throw,
                // failing the whole read.
                definition.setFormat(MetadataTypeFormat.valueOf("APPLICATION_" + type.getAttribute("format").toUpperCase()));
                // Origin "weave" becomes WEAVE; a missing or unknown origin throws the same way.
                definition.setOrigin(MetadataTypeOrigin.valueOf(type.getAttribute("origin").toUpperCase()));
                // When there are several shapes, the last one's text (its CDATA included) wins.
                for (Element shape : children(type, "shape")) {
                    definition.setContent(shape.getTextContent());
                }
                // Properties are set only when at least one property element exists, whereas info
                // is always set, possibly to an empty map.
                if (!children(type, "property").isEmpty()) {
                    definition.setProperties(pairs(type, "property"));
                }
                definition.setAdditionalInformation(pairs(type, "info"));
                result.getTypes().put(definition.getName(), definition);
            }
        }
        for (Element enrichment : children(root, "enrichment")) {
            // Drops the leading "#" that write adds, so "#1234" gives "1234". An empty select
            // attribute makes substring throw.
            ComponentId id = ComponentId.fromDocId(enrichment.getAttribute("select").substring(1));
            // event() and operation() return objects even when their elements are absent, so every
            // enricher read here gets both events and an operation.
            MetadataEnricher enricher = new MetadataEnricher(id, event(enrichment, "input-event"),
                                                             event(enrichment, "output-event"), operation(enrichment));
            result.getEnrichers().put(id, enricher);
        }
        return result;
    }

    public void write(Map<String, MetadataTypeDefinition> types, Collection<MetadataEnricher> enrichers, OutputStream out)
        throws Exception {
        // Elements are created in the namespace and appended in order: root, catalog, each type,
        // then the enrichments after the catalog.
        Document document = DOCUMENTS.newDocumentBuilder().newDocument();
        Element root = element(document, "mule");
        document.appendChild(root);
        Element catalog = element(document, "catalog");
        root.appendChild(catalog);
        for (MetadataTypeDefinition definition : types.values()) {
            Element type = element(document, "type");
            type.setAttribute("name", definition.getName());
            // APPLICATION_JSON loses its "APPLICATION_" prefix and becomes "json", which read
            // turns back into the enum.
            type.setAttribute("format", definition.getFormat().name().substring("APPLICATION_".length()).toLowerCase());
            type.setAttribute("origin", definition.getOrigin().name().toLowerCase());
            // With no content no shape element is written, and a later read leaves the content
            // unset.
            if (definition.getContent() != null) {
                Element shape = element(document, "shape");
                // CDATA keeps any markup in the content as literal text.
                shape.appendChild(document.createCDATASection(definition.getContent()));
                type.appendChild(shape);
            }
            writePairs(document, type, "property", definition.getProperties());
            writePairs(document, type, "info", definition.getAdditionalInformation());
            catalog.appendChild(type);
        }
        for (MetadataEnricher enricher : enrichers) {
            Element enrichment = element(document, "enrichment");
            enrichment.setAttribute("select", "#" + enricher.getId().getId());
            // Each part is optional; writeEvent and writeOperation also skip empty parts, so an
            // enricher with nothing set is written as a bare enrichment with only its select.
            enricher.getInputEnricher().ifPresent(e -> writeEvent(document, enrichment, "input-event", e));
            enricher.getOutputEnricher().ifPresent(e -> writeEvent(document, enrichment, "output-event", e));
            enricher.getOperationEnricher().ifPresent(o -> writeOperation(document, enrichment, o));
            root.appendChild(enrichment);
        }
        Transformer transformer = TRANSFORMERS.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // The indent-amount property gives two spaces per level to processors that honour it.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        transformer.transform(new DOMSource(document), new StreamResult(out));
    }

    /**
     * Every matching element is read; a repeated payload or attributes overwrites the earlier one,
     * while variables are added under their name attribute.
     */
    private static MetadataEventEnricher event(Element enrichment, String name) {
        MetadataEventEnricher event = new MetadataEventEnricher();
        for (Element element : children(enrichment, name)) {
            children(element, "payload").forEach(p -> event.setPayload(ref(p)));
            children(element, "attributes").forEach(a -> event.setAttributes(ref(a)));
            children(element, "variable").forEach(v -> event.addVariable(v.getAttribute("name"), ref(v)));
        }
        return event;
    }

    private static MetadataOperationEnricher operation(Element enrichment) {
        MetadataOperationEnricher operation = new MetadataOperationEnricher();
        // A later output element replaces an earlier one, and parameters are appended in document
        // order.
        for (Element element : children(enrichment, "operation")) {
            for (Element output : children(element, "output")) {
                OutputMessageEnricher message = new OutputMessageEnricher();
                children(output, "payload").forEach(p -> message.setPayload(ref(p)));
                children(output, "attributes").forEach(a -> message.setAttribues(ref(a)));
                operation.setOutput(message);
            }
            children(element, "parameter")
                .forEach(p -> operation.getInputs().add(new InputParameterEnricher(p.getAttribute("name"), ref(p))));
        }
        return operation;
    }

    private static void writeEvent(Document document, Element enrichment, String name, MetadataEventEnricher event) {
        // An empty event writes no element at all.
        if (event.isEmpty()) {
            return;
        }
        Element element = element(document, name);
        writeRef(document, element, "payload", event.getPayload());
        writeRef(document, element, "attributes", event.getAttributes());
        event.getVariables().forEach((variable, ref) -> {
            // The name goes only on a reference that was written; a variable whose reference is
            // null is dropped.
            Element written = writeRef(document, element, "variable", ref);
            if (written != null) {
                written.setAttribute("name", variable);
            }
        });
        enrichment.appendChild(element);
    }

    private static void writeOperation(Document document, Element enrichment, MetadataOperationEnricher operation) {
        // An operation with neither output nor inputs is omitted.
        if (operation.getOutput() == null && operation.getInputs().isEmpty()) {
            return;
        }
        Element element = element(document, "operation");
        if (operation.getOutput() != null) {
            Element output = element(document, "output");
            writeRef(document, output, "payload", operation.getOutput().getPayload());
            writeRef(document, output, "attributes", operation.getOutput().getAttribues());
            element.appendChild(output);
        }
        for (InputParameterEnricher input : operation.getInputs()) {
            Element written = writeRef(document, element, "parameter", input.getTypeRef());
            if (written != null) {
                written.setAttribute("name", input.getName());
            }
        }
        enrichment.appendChild(element);
    }

    private static MetadataTypeRef ref(Element element) {
        // A missing collection attribute reads as "" and parses to false; a missing type gives an
        // empty key.
        MetadataTypeRef.MetadataTypeRefBuilder ref = MetadataTypeRef.builder().withKey(element.getAttribute("type"))
            .withCollection(Boolean.parseBoolean(element.getAttribute("collection")));
        // withModule is called only for an explicit module, the counterpart of omitting the custom
        // module on write.
        if (element.hasAttribute("module")) {
            ref.withModule(element.getAttribute("module"));
        }
        return ref.build();
    }

    /** A reference without a type is not written. */
    private static Element writeRef(Document document, Element parent, String name, MetadataTypeRef ref) {
        // Returns null so that callers know not to set a name on an element that was never
        // created.
        if (ref == null || ref.isNull()) {
            return null;
        }
        Element element = element(document, name);
        element.setAttribute("type", ref.getKey());
        if (!CUSTOM_MODULE.equals(ref.getModule())) {
            element.setAttribute("module", ref.getModule());
        }
        // Written only when true, matching the false default that read applies.
        if (ref.isCollection()) {
            element.setAttribute("collection", "true");
        }
        parent.appendChild(element);
        return element;
    }

    private static Map<String, String> pairs(Element parent, String name) {
        Map<String, String> pairs = new LinkedHashMap<>();
        // A repeated name overwrites the earlier value, and a missing value reads as "".
        children(parent, name).forEach(pair -> pairs.put(pair.getAttribute("name"), pair.getAttribute("value")));
        return pairs;
    }

    private static void writePairs(Document document, Element parent, String name, Map<String, String> pairs) {
        // A null map writes nothing; read then gives an empty info map and unset properties.
        if (pairs != null) {
            pairs.forEach((key, value) -> {
                Element pair = element(document, name);
                pair.setAttribute("name", key);
                pair.setAttribute("value", value);
                parent.appendChild(pair);
            });
        }
    }

    private static Element element(Document document, String name) {
        // For example "catalog" becomes the qualified name "types:catalog".
        return document.createElementNS(NAMESPACE, PREFIX + name);
    }

    /** The child elements of the types namespace with the given name, at any depth below the parent. */
    private static List<Element> children(Element parent, String name) {
        List<Element> children = new ArrayList<>();
        // The node list holds only elements, in document order, so the cast holds and later
        // matches win in the readers above.
        NodeList nodes = parent.getElementsByTagNameNS(NAMESPACE, name);
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            children.add((Element) node);
        }
        return children;
    }
}
