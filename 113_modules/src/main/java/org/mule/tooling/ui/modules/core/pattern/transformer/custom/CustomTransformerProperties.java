package org.mule.tooling.ui.modules.core.pattern.transformer.custom;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Properties used by the Custom Transformer that are also used by other parts of the
 * Mule core module.
 */
public class CustomTransformerProperties {

    /**
     * The model generator, the property page and the XML generator all share this key. Renaming it
     * leaves values stored under the old key unread.
     */
    public static final String PROP_TRANSFORMER_CLASSNAME = "custom.transformer.classname";

    private String transformerClassname;

    /**
     * Constructor.
     */
    public CustomTransformerProperties() {
        super();
    }

    /**
     * Initialize the fields from the property map.
     * 
     * @param props
     *            Property map.
     */
    public void loadFrom(PropertyCollectionMap props) {
        // A missing key loads as "", not null, so callers can test for emptiness without a null
        // check.
        setTransformerClassname(props.getProperty(PROP_TRANSFORMER_CLASSNAME, ""));
    }

    /**
     * Save the fields to the property map.
     * 
     * @param props
     *            Property map.
     */
    public void saveTo(PropertyCollectionMap props) {
        props.addProperty(PROP_TRANSFORMER_CLASSNAME, getTransformerClassname());
    }

    public String getTransformerClassname() {
        return transformerClassname;
    }

    public void setTransformerClassname(String transformerClassname) {
        this.transformerClassname = transformerClassname;
    }

}
