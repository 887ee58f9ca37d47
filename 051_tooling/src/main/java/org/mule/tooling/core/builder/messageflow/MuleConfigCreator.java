/*
 * Base class for building Mule XML configurations with dom4j, sharing the root element through
 * muleNode. createMuleConfiguration makes the document and its root and seeds the context's
 * namespaces. setNamespaces needs that root; it declares namespaces on it and writes
 * schemaLocation. getInputStream serializes a document for writing.
 */
package org.mule.tooling.core.builder.messageflow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.mule.tooling.core.sax.SAXUtils;

public abstract class MuleConfigCreator {

    protected Element muleNode;

    /**
     * Namespaces that every non-domain configuration starts with; the domain set adds NS_DOMAIN
     * after NS_MULE.
     */
    public static final Namespace[] DEFAULT_SCHEMA_MAPPINGS = new Namespace[] {
            IMuleNamespaces.NS_MULE,
            IMuleNamespaces.NS_SPRING,
            IMuleNamespaces.NS_MULE_DOC};
    public static final Namespace[] DEFAULT_DOMAIN_MAPPINGS = new Namespace[] {
            IMuleNamespaces.NS_MULE,
            IMuleNamespaces.NS_DOMAIN,
            IMuleNamespaces.NS_SPRING,
            IMuleNamespaces.NS_MULE_DOC};

    /**
     * Schema location entries parsed from oldLookup are kept, and the server lookup is asked only
     * about namespaces whose URI has no entry yet. Previous declarations that are not in the new
     * list are still declared, so they are not dropped. muleNode must already be set by
     * createMuleConfiguration.
     */
    public void setNamespaces(List<Namespace> namespaces, ISchemaLocationLookup serverLookup, List<Namespace> oldNamespaces, String oldLookup) {

        MuleConfigSchemaLocation currentSchemaLocation = new MuleConfigSchemaLocation(oldLookup);

        // Collect the namespaces that have no schema location yet
        List<Namespace> addedNamespaces = new ArrayList<Namespace>();
        for (Namespace uri : namespaces) {
            if (!currentSchemaLocation.hasNamespace(uri.getURI()))
                addedNamespaces.add(uri);
        }

        for (Namespace nsp : addedNamespaces) {
            String schemaLocation = serverLookup.getSchemaLocation(nsp);
            // A namespace the server cannot locate is still declared below, but it gets no schema
            // location entry.
            if (schemaLocation != null)
                currentSchemaLocation.add(nsp.getURI(), schemaLocation);
        }

        List<Namespace> oldNamespacesCopy = new ArrayList<Namespace>();
        if (oldNamespaces != null)
            oldNamespacesCopy.addAll(oldNamespaces);
        for (Namespace nsp : namespaces) {
            // Remove it from the copy so only the old namespaces not among the new ones remain
            if (oldNamespaces != null)
                oldNamespacesCopy.remove(nsp);
            // New namespaces are declared before the surviving old ones, so they come first on the
            // root.
            muleNode.addNamespace(nsp.getPrefix(), nsp.getURI());
        }
        if (oldNamespaces != null) {
            for (Namespace nsp : oldNamespacesCopy) {
                muleNode.addNamespace(nsp.getPrefix(), nsp.getURI());
            }
        }
        // The value covers the kept old entries plus any found above.
        muleNode.addAttribute(new QName("schemaLocation", IMuleNamespaces.NS_SCHEMA), currentSchemaLocation.getSchemaLocationAttributeValue());
    }

    protected Document createMuleConfiguration(FlowTransformerContext ctx) throws CoreException {
        Document document = DocumentHelper.createDocument();

        IMuleProject muleProject = ctx.getMuleProject();
        // Domain projects get the domain namespace list; all other projects get the standard list.
        if (MuleProjectKind.DOMAIN.classifies(muleProject)) {
            ctx.addNamespaces(Arrays.asList(DEFAULT_DOMAIN_MAPPINGS));
        } else {
            ctx.addNamespaces(Arrays.asList(DEFAULT_SCHEMA_MAPPINGS));
        }

        // The root's name comes from the project kind, and the root sits in the Mule namespace.
        // Each call replaces muleNode, so setNamespaces acts on the latest root.
        muleNode = SAXUtils.createElement(new QName(muleProject.getKind().getXmlRootNodeName(), IMuleNamespaces.NS_MULE));
        document.add(muleNode);

        return document;
    }

    protected InputStream getInputStream(Document document) throws CoreException {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final OutputFormat format = OutputFormat.createPrettyPrint();
            format.setIndentSize(4);

            XMLWriter writer = new XMLWriter(out, format);
            writer.write(document);
            // The output is decoded to a String only so the replacements below can run, and it is
            // then re-encoded as UTF-8.
            String string = new String(out.toByteArray(), "UTF-8");
            // Text holding "&#13;" or "&#10;" is written with an escaped ampersand; turning it
            // back makes a reader decode a CR or LF character.
            string = string.replace("&amp;#13;", "&#13;");
            string = string.replace("&amp;#10;", "&#10;");
            byte[] bytes = string.getBytes("UTF-8");
            return new ByteArrayInputStream(bytes);
        } catch (Exception ex) {
            // Writer failures and encoding failures alike are wrapped in a CoreException with
            // ERROR status.
            throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, ex.getMessage(), ex));
        }
    }

}
