/*
 * Turns a Mule transformer XML element back into the property map of its flow node, the reverse of
 * XsltXformXmlGenerator. The first child element inside xslt-text is stored as serialized XML.
 * Each attribute is copied under the property key that XsltXformProperties reads, and the map then
 * becomes the node's properties.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.xslt;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Parses the MuleModel to generate a MessageFlowNode.
 */
public class XsltXformModelGenerator implements IModelGenerator
{
    public void generate(Element muleModel, MessageFlowEntity uiModel)
    {
        // The cast assumes the entity is a MessageFlowNode; any other entity fails with
        // ClassCastException.
        MessageFlowNode node = (MessageFlowNode) uiModel;

        PropertyCollectionMap props = new PropertyCollectionMap();

        // get the xslt-text XML
        Element xsltText = muleModel.element("xslt-text");
        if (xsltText != null)
        {
            List<?> elements = xsltText.elements();
            // Only the first child element is kept; any further siblings and loose text inside
            // xslt-text are dropped.
            if (elements != null && elements.size() > 0)
            {
                Element first = (Element) elements.get(0);
                // asXML serializes the element with its whole subtree, giving the text the main
                // page edits and the XML generator parses again.
                String xml = first.asXML();
                props.addProperty(XsltXformProperties.PROP_XSLT_TEXT, xml);
            }
        }

        // name
        Attribute name = muleModel.attribute("name");
        props.addProperty("name", name);

        // xsl-file
        Attribute xslFile = muleModel.attribute("xsl-file");
        props.addProperty(XsltXformProperties.PROP_XSL_FILE, xslFile);

        // maxIdleTransformers
        Attribute maxIdleTransformers = muleModel.attribute("maxIdleTransformers");
        props.addProperty(XsltXformProperties.PROP_MAX_IDLE_XFORMERS, maxIdleTransformers);

        // maxActiveTransformers
        Attribute maxActiveTransformers = muleModel.attribute("maxActiveTransformers");
        props.addProperty(XsltXformProperties.PROP_MAX_ACTIVE_XFORMERS, maxActiveTransformers);

        // uriResolver
        Attribute uriResolver = muleModel.attribute("uriResolver");
        props.addProperty(XsltXformProperties.PROP_URI_RESOLVER, uriResolver);

        // transformerFactoryClass
        Attribute transformerFactoryClass = muleModel.attribute("transformerFactoryClass");
        props.addProperty(XsltXformProperties.PROP_XFORM_FACTORY_CLASS, transformerFactoryClass);

        // outputEncoding
        Attribute outputEncoding = muleModel.attribute("outputEncoding");
        props.addProperty(XsltXformProperties.PROP_OUTPUT_ENCODING, outputEncoding);

        // set on node
        node.setProperties(props.asPropertyCollection());
    }
}
