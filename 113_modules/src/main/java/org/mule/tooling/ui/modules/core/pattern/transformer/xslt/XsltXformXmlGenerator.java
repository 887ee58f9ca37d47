/*
 * Produces the Mule XML element for an XSLT transformer node from its stored properties. start
 * loads XsltXformProperties from the node and builds an xslt-transformer element in the Mule XML
 * namespace. It fills in the attributes and an optional xslt-text child, appends the element to
 * the context's parent and returns it. Problems are added to the context's error list instead of
 * being thrown, so an element is produced even for invalid input.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.xslt;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Creates an XML Mule Element from an XSLT transformer message flow node.
 */
public class XsltXformXmlGenerator implements INodeXmlGenerator
{
    public List<Namespace> getNamespaces(MessageFlowEntity messageFlowEntity)
    {
        // Only this namespace is declared, since the element built and its xslt-text child both
        // use it.
        List<Namespace> results = new ArrayList<Namespace>();
        results.add(IMuleNamespaces.NS_XML);
        return results;
    }

    public Element start(MessageFlowEntity messageFlowEntity, FlowTransformerContext context)
    {
        MessageFlowNode node = (MessageFlowNode) messageFlowEntity;

        XsltXformProperties props = new XsltXformProperties();
        // Loading through XsltXformProperties applies its defaults, so absent pool sizes become 2
        // and 5.
        props.loadFrom(new PropertyCollectionMap(node.getProperties()));

        // <xslt-transformer>
        Element xformElement = DocumentHelper.createElement(new QName("xslt-transformer", IMuleNamespaces.NS_XML));

        // name
        if (!StringUtils.isBlank(props.getName()))
        {
            xformElement.addAttribute("name", props.getName());
        }

        // name validation
        if (StringUtils.isBlank(props.getName()) && messageFlowEntity instanceof GlobalElement)
        {
            context.getErrors().add(
                MessageFlowEntityError.create(node.getEntityId(), node.getName(),
                    "Name can not be blank for a global transformer.", 2));
        }

        // xslt-text
        if (!StringUtils.isBlank(props.getXsltText()))
        {
            // Added before parsing, so when the text fails to parse the element still holds an
            // empty xslt-text child next to the recorded error.
            Element textElement = DocumentHelper.createElement(new QName("xslt-text", IMuleNamespaces.NS_XML));
            xformElement.add(textElement);
            try
            {
                // external entities resolve to nothing
                SAXReader reader = new SAXReader();
                // With this resolver a DOCTYPE or entity that names an external resource is read
                // as empty content, so parsing does not open the file or URL it names.
                reader.setEntityResolver(new EntityResolver()
                {
                    public InputSource resolveEntity(String publicId, String systemId)
                        throws SAXException, IOException
                    {
                        return new InputSource(new StringReader(""));
                    }
                });
                Document document = reader.read(new StringReader(props.getXsltText()));
                // The parsed root becomes the only child of xslt-text, which is the first child
                // XsltXformModelGenerator reads back.
                textElement.add(document.getRootElement());
            }
            catch (DocumentException e)
            {
                context.getErrors().add(
                    MessageFlowEntityError.create(node.getEntityId(), node.getName(),
                        "XSLT could not be parsed as a valid XML document.",
                        2));
            }
        }

        // xsl-file
        if (!StringUtils.isBlank(props.getXslFile()))
        {
            xformElement.addAttribute("xsl-file", props.getXslFile());
        }

        // xslt / xsl-file validation
        if (StringUtils.isBlank(props.getXsltText()) && StringUtils.isBlank(props.getXslFile()))
        {
            context.getErrors().add(
                MessageFlowEntityError.create(node.getEntityId(), node.getName(),
                    "Either XSLT content or an XSL file must be specified.", 2));
        }

        // maxIdleTransformers
        xformElement.addAttribute("maxIdleTransformers", String.valueOf(props.getMaxIdleTransformers()));

        // maxActiveTransformers
        xformElement.addAttribute("maxActiveTransformers", String.valueOf(props.getMaxActiveTransformers()));

        // uriResolver
        if (!StringUtils.isBlank(props.getUriResolver()))
        {
            xformElement.addAttribute("uriResolver", props.getUriResolver());
        }

        // transformerFactoryClass
        if (!StringUtils.isBlank(props.getTransformerFactoryClass()))
        {
            xformElement.addAttribute("transformerFactoryClass", props.getTransformerFactoryClass());
        }

        // outputEncoding
        if (!StringUtils.isBlank(props.getOutputEncoding()))
        {
            xformElement.addAttribute("outputEncoding", props.getOutputEncoding());
        }

        // add
        context.getParent().add(xformElement);

        // return
        return xformElement;
    }

    /**
     * Nothing to close, because start has already built and attached the whole element.
     */
    public void finish(MessageFlowEntity messageFlowEntity, FlowTransformerContext context)
    {
    }
}
