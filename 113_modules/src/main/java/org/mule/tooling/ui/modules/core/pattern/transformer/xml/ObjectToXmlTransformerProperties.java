/*
 * Extends the shared XML transformer properties with one boolean, acceptMuleMessage, read from and
 * written to a PropertyCollectionMap under its own key after the base class handles the shared
 * values.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.xml;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class ObjectToXmlTransformerProperties extends BaseXmlTransformerProperties {

    public static final String PROP_XML_ACCEPT_MULE_MSG = "transformer.xml.accept.mule.msg";

    private boolean acceptMuleMessage = false;

    public ObjectToXmlTransformerProperties() {
    }

    @Override
    public void loadFrom(PropertyCollectionMap props) {
        super.loadFrom(props);
        
        // A missing key yields false, matching the field's default.
        setAcceptMuleMessage(props.getBooleanProperty(PROP_XML_ACCEPT_MULE_MSG, false));
    }

    @Override
    public void saveTo(PropertyCollectionMap props) {
        super.saveTo(props);

        // Stored as the text "true" or "false".
        props.addProperty(PROP_XML_ACCEPT_MULE_MSG, String.valueOf(getAcceptMuleMessage()));
    }

    public void setAcceptMuleMessage(boolean acceptMuleMessage) {
        this.acceptMuleMessage = acceptMuleMessage;
    }
 
    public boolean getAcceptMuleMessage() {
        return acceptMuleMessage;
    }

}
