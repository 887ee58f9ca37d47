/*
 * Holds the name of a referenced global transformer and moves it to and from a property map under
 * a single key, which the page and the XML generator both use.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.ref;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class TransformerRefProperties {

    static public final String PROP_REF = "transformer.ref";
    
    private String ref;

    public void loadFrom(PropertyCollectionMap props) {
        // A missing key loads as an empty string instead of null.
        setRef(props.getProperty(PROP_REF, ""));
    }
    
    public void saveTo(PropertyCollectionMap props) {
        props.addProperty(PROP_REF, getRef());
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

}
