/*
 * Endpoint node that keeps a URI, a template and a direction as fields, and each setter notifies
 * observers only when the value really changes. The exchange pattern is not a field: it is read
 * from and written to the "exchange-pattern" entry of the node's property collection. The text
 * "request-response" maps to that pattern and any other text maps to one-way.
 */
package org.mule.tooling.model.messageflow;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

/**
 * Represents the broad concept of an endpoint. This is a relatively loose concept at present so the set of attributes used to model this class are diverse
 * and may need further refinement.
 */
public class EndpointNode extends MessageFlowNode {

	private static final String ONE_WAY = "one-way";
	private static final String REQUEST_RESPONSE = "request-response";
	public static final String EXCHANGE_PATTERN_PROPERTY_NAME = "exchange-pattern";
	protected String endpointUri;
	protected String endpointTemplate;
	protected EndpointDirection direction;

	public EndpointNode(INodeNameProvider nameProvider) {
		this(nameProvider, null);
	}

	public EndpointNode(INodeNameProvider nameProvider, IElementWrapper element) {
		super(nameProvider, element);
	}

	public String getEndpointUri() {
		return endpointUri;
	}

	public void setEndpointUri(String value) {
		if (different(this.endpointUri, value)) {
			this.endpointUri = value;
			notifyChanged("endpointUri");
		}
	}

	public String getEndpointTemplate() {
		return endpointTemplate;
	}

	public void setEndpointTemplate(String value) {
		if (different(this.endpointTemplate, value)) {
			this.endpointTemplate = value;
			notifyChanged("endpointTemplate");
		}
	}

	public EndpointDirection getDirection() {
		return direction;
	}

	/**
	 * Throws if no direction has been set, because equals is called on the stored value.
	 */
	public boolean isInbound() {
		return getDirection().equals(EndpointDirection.INBOUND);
	}

	public void setDirection(EndpointDirection value) {
		if (different(this.direction, value)) {
			this.direction = value;
			notifyChanged("direction");
		}
	}

	/**
	 * Returns null when there are no properties, when the entry is missing, or when its value is
	 * blank; any other text that is not "request-response", for example "async", reads as one-way.
	 */
	public MessageExchangePattern getMessageExchangePattern() {
		if (getProperties() != null) {
			IReadOnlyProperty property = getProperties().getProperty(EXCHANGE_PATTERN_PROPERTY_NAME);
			if (property != null && !StringUtils.isBlank(property.getValue())) {
				return toExchangePattern(property.getValue());
			}
		}
		return null;
	}

	/**
	 * Writes into a writable copy of the current properties and swaps that copy in through
	 * setProperties. Setting null when a pattern is present counts as a change and stores
	 * "one-way".
	 */
	public void setMessageExchangePattern(MessageExchangePattern value) {
		MessageExchangePattern current = getMessageExchangePattern();
		if (different(current, value)) {
			PropertyCollection newProperties = PropertiesUtils.toWritablePropertyCollection(getProperties());
			newProperties.setProperty(EXCHANGE_PATTERN_PROPERTY_NAME, toPropertyValue(value));
			setProperties(newProperties);
			notifyChanged("messageExchangePattern");
		}
	}

	public String toPropertyValue(MessageExchangePattern exchangePattern) {
		return (exchangePattern == MessageExchangePattern.REQUEST_RESPONSE) ? REQUEST_RESPONSE : ONE_WAY;
	}

	public MessageExchangePattern toExchangePattern(String propertyValue) {
		return (REQUEST_RESPONSE.equals(propertyValue)) ? MessageExchangePattern.REQUEST_RESPONSE
				: MessageExchangePattern.ONE_WAY;
	}

	@Override
	public void accept(MessageFlowEntityVisitor visitor) {
		visitor.visitEndpointNode(this);
	}
}
