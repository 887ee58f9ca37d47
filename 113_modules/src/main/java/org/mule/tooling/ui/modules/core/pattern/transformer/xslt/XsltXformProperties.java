/*
 * Holds the XSLT transformer settings as typed fields and converts them to and from the string
 * property map of a flow node, on top of the base transformer fields handled by the superclass.
 * Callers create an instance, call loadFrom to fill it from a map, and read fields through the
 * getters. The pages then change fields through the setters and call saveTo, while the XML
 * generator only loads. The key constants are shared with XsltXformModelGenerator, which fills the
 * same keys from XML attributes.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.xslt;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.transformer.BaseTransformerProperties;

/**
 * XSLT transformer properties.
 */
public class XsltXformProperties extends BaseTransformerProperties
{
    /**
     * Property keys; each must stay identical across loadFrom, saveTo and XsltXformModelGenerator,
     * or stored values stop round-tripping.
     */
    public static final String PROP_XSLT_TEXT = "xslt.xslt.text";
    public static final String PROP_MAX_IDLE_XFORMERS = "xslt.max.idle.xformers";
    public static final String PROP_MAX_ACTIVE_XFORMERS = "xslt.max.active.xformers";
    public static final String PROP_XSL_FILE = "xslt.xsl.file";
    public static final String PROP_URI_RESOLVER = "xslt.uri.resolver";
    public static final String PROP_XFORM_FACTORY_CLASS = "xslt.xform.factory.class";
    public static final String PROP_OUTPUT_ENCODING = "xslt.output.encoding";

    private String xsltText;
    /**
     * Pool sizes, stored in the map as decimal strings and parsed back by getIntProperty.
     */
    private int maxIdleTransformers;
    private int maxActiveTransformers;
    private String xslFile;
    private String uriResolver;
    private String transformerFactoryClass;
    private String outputEncoding;

    @Override
    public void loadFrom(PropertyCollectionMap props)
    {
        // Base fields load first, so getName and the other inherited getters are ready once this
        // returns.
        super.loadFrom(props);

        this.setXsltText(props.getProperty(PROP_XSLT_TEXT, ""));
        // Absent keys default to 2 idle and 5 active transformers; string fields default to empty,
        // so a fresh node loads with no stylesheet text and no file.
        this.setMaxIdleTransformers(props.getIntProperty(PROP_MAX_IDLE_XFORMERS, 2));
        this.setMaxActiveTransformers(props.getIntProperty(PROP_MAX_ACTIVE_XFORMERS, 5));
        this.setXslFile(props.getProperty(PROP_XSL_FILE, ""));
        this.setUriResolver(props.getProperty(PROP_URI_RESOLVER, ""));
        this.setTransformerFactoryClass(props.getProperty(PROP_XFORM_FACTORY_CLASS, ""));
        this.setOutputEncoding(props.getProperty(PROP_OUTPUT_ENCODING, ""));
    }

    @Override
    public void saveTo(PropertyCollectionMap props)
    {
        // Base fields are written first, then all seven XSLT keys, so each key is present in the
        // map after a save even when its value is empty.
        super.saveTo(props);

        props.addProperty(PROP_XSLT_TEXT, this.getXsltText());
        // Example: 3 idle becomes the string "3", which getIntProperty reads back as 3 on the next
        // load.
        props.addProperty(PROP_MAX_IDLE_XFORMERS, String.valueOf(this.getMaxIdleTransformers()));
        props.addProperty(PROP_MAX_ACTIVE_XFORMERS, String.valueOf(this.getMaxActiveTransformers()));
        props.addProperty(PROP_XSL_FILE, this.getXslFile());
        props.addProperty(PROP_URI_RESOLVER, this.getUriResolver());
        props.addProperty(PROP_XFORM_FACTORY_CLASS, this.getTransformerFactoryClass());
        props.addProperty(PROP_OUTPUT_ENCODING, this.getOutputEncoding());
    }

    public String getXsltText()
    {
        return xsltText;
    }

    public void setXsltText(String xsltText)
    {
        this.xsltText = xsltText;
    }

    public int getMaxIdleTransformers()
    {
        return maxIdleTransformers;
    }

    public void setMaxIdleTransformers(int maxIdleTransformers)
    {
        this.maxIdleTransformers = maxIdleTransformers;
    }

    public int getMaxActiveTransformers()
    {
        return maxActiveTransformers;
    }

    public void setMaxActiveTransformers(int maxActiveTransformers)
    {
        this.maxActiveTransformers = maxActiveTransformers;
    }

    public String getXslFile()
    {
        return xslFile;
    }

    public void setXslFile(String xslFile)
    {
        this.xslFile = xslFile;
    }

    public String getUriResolver()
    {
        return uriResolver;
    }

    public void setUriResolver(String uriResolver)
    {
        this.uriResolver = uriResolver;
    }

    public String getTransformerFactoryClass()
    {
        return transformerFactoryClass;
    }

    public void setTransformerFactoryClass(String transformerFactoryClass)
    {
        this.transformerFactoryClass = transformerFactoryClass;
    }

    public String getOutputEncoding()
    {
        return outputEncoding;
    }

    public void setOutputEncoding(String outputEncoding)
    {
        this.outputEncoding = outputEncoding;
    }

}
