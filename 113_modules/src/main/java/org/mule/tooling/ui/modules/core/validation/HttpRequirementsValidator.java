package org.mule.tooling.ui.modules.core.validation;

import java.util.Arrays;
import java.util.List;

/**
 * Tells the configuration validator which required attributes of HTTP elements are not checked as
 * plain required attributes: the host and port of an HTTP request may be given by the request
 * configuration it refers to (config-ref), and the request's component validator checks them with
 * that configuration in view.
 */
public class HttpRequirementsValidator {

	static final String HTTP_NAMESPACE = "http://www.garletia.org/schema/mule/http";
	private static final List<String> CONFIGURABLE_REQUEST_ATTRIBUTES = Arrays.asList("host", "port");

	private final String namespace;
	private final String tag;
	private final String attributeName;

	public HttpRequirementsValidator(String namespace, String tag, String attributeName) {
		this.namespace = namespace;
		this.tag = tag;
		this.attributeName = attributeName;
	}

	/** Whether this attribute's requirement is decided here rather than by the default rule. */
	public boolean applies() {
		return HTTP_NAMESPACE.equals(namespace) && "request".equals(tag) && CONFIGURABLE_REQUEST_ATTRIBUTES.contains(attributeName);
	}

	/** Whether a missing value of the attribute is reported as a missing required attribute. */
	public boolean shouldAttributeBeValidated() {
		return !applies();
	}
}
