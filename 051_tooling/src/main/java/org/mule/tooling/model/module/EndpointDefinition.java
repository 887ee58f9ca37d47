/*
 * Definition of an endpoint element, which can have separate inbound and outbound QNames. Flags
 * record whether each direction is supported, whether it takes part in the response and whether it
 * is a cloud connector endpoint. A default MEP string is also kept. A visitor reaches it through
 * visitEndpointDefinition.
 */
package org.mule.tooling.model.module;

import javax.xml.namespace.QName;

import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitor;

public class EndpointDefinition extends NodeDefinition
{
    /**
     * These two constants are the MEP values named in this model; setDefaultMep stores any string
     * without comparing it to them.
     */
    public static final String MEP_ONE_WAY = "OneWay";
    public static final String MEP_REQUEST_RESPONSE = "RequestResponse";


    private QName inboundMuleElement;
    private QName outboundMuleElement;
    private boolean supportsInbound;
    private boolean supportsOutbound;
    private String defaultMep;
    /**
     * Both flags start false until their setters are called.
     */
    private boolean responseParticipant = false;
    private boolean isCloudConnectorEndpoint = false;

    public QName getInboundMuleElement()
    {
        return inboundMuleElement;
    }

    public void setInboundMuleElement(QName inboundMuleElement)
    {
        this.inboundMuleElement = inboundMuleElement;
    }

    public QName getOutboundMuleElement()
    {
        return outboundMuleElement;
    }

    public void setOutboundMuleElement(QName outboundMuleElement)
    {
        this.outboundMuleElement = outboundMuleElement;
    }

    public boolean isSupportsInbound()
    {
        return supportsInbound;
    }

    public void setSupportsInbound(boolean supportsInbound)
    {
        this.supportsInbound = supportsInbound;
    }

    public boolean isSupportsOutbound()
    {
        return supportsOutbound;
    }

    public void setSupportsOutbound(boolean supportsOutbound)
    {
        this.supportsOutbound = supportsOutbound;
    }

    public void setDefaultMep(String defaultMep)
    {
        this.defaultMep = defaultMep;
    }

    public String getDefaultMep()
    {
        return defaultMep;
    }

    /**
     * Returns true when either QName equals the argument. A null inbound or outbound element is
     * skipped, so an endpoint with only one direction set still matches on that one. Example:
     * inbound set, outbound null, name equals inbound gives true.
     */
    @Override
    public boolean matches(QName name)
    {
        if (inboundMuleElement != null && inboundMuleElement.equals(name))
        {
            return true;

        }
        if (outboundMuleElement != null && outboundMuleElement.equals(name))
        {
            return true;

        }
        return false;
    }

    public boolean isResponseParticipant()
    {
        return responseParticipant;
    }

    public void setResponseParticipant(boolean responseParticipant)
    {
        this.responseParticipant = responseParticipant;
    }

    public boolean isCloudConnectorEndpoint() {
        return isCloudConnectorEndpoint;
    }

    public void setCloudConnectorEndpoint(boolean isCloudConnectorEndpoint) {
        this.isCloudConnectorEndpoint = isCloudConnectorEndpoint;
    }

    @Override
    public void accept(NodeDefinitionVisitor visitor)
    {
        visitor.visitEndpointDefinition(this);
    }
}
