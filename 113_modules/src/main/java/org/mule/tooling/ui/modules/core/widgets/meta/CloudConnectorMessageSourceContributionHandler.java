/*
 * Turns a cloud connector message-source element into a node definition by passing it through two
 * contribution handlers in order. First a shared endpoint handler processes the element. Then,
 * unless the element is marked abstract, attributes are added to it and it goes to the registered
 * "composite" handler, whose result is returned.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.dom4j.Namespace;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.core.module.ContributionHandlerManager;
import org.mule.tooling.core.module.IContributionElementHandler;
import org.mule.tooling.core.module.IModuleLoaderHandler;
import org.mule.tooling.model.module.CloudConnectorEndpointDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.w3c.dom.Element;

public final class CloudConnectorMessageSourceContributionHandler implements IContributionElementHandler {
	private static IContributionElementHandler endpointHandler;

	static {
		// Built once for the class; its only override makes endpoints come out as
		// CloudConnectorEndpointDefinition.
		endpointHandler = new EndpointContributionHandler() {

			@Override
			protected EndpointDefinition createDefinition() {
				return new CloudConnectorEndpointDefinition();
			}
		};

	}

	@Override
	public NodeDefinition handleElement(Namespace ns, Element el,
			Artifact bundle, IModuleLoaderHandler handler) throws CoreException {

		IContributionElementHandler compositeHandler = ContributionHandlerManager
				.instance().getContributionElementHandler("composite");
		if (endpointHandler == null || compositeHandler == null) {
			throw new AssertionError();
		}
		String localId = el.getAttribute("localId");
		// Namespace URI a/b/sfdc with localId query gives a/b/sfdc/query.
		String endpointFullName = ns.getURI() + "/" + localId;

		String ccFullName = ns.getURI() + "/"
				+ determineConnectorName(ns);
		NodeDefinition nodeDefinition = null;
		try {
			endpointHandler.handleElement(ns, el, bundle, handler);
			// The endpoint handler's returned definition is discarded, and an abstract element
			// yields null.
			if (!el.getAttribute("abstract").equals("true")) {
				// These attributes must be set before the composite handler reads the element.
				el.setAttribute("elementToSkipCategory",
						"org.mule.tooling.category.endpoints");
				el.setAttribute("elementToSkipId", endpointFullName);
				el.setAttribute("compositeElementId", ccFullName);
				nodeDefinition = compositeHandler.handleElement(ns, el,
						bundle, handler);
			}
		} catch (CoreException e) {
			// A failure in either handler is logged, not rethrown, so the caller gets null.
			MuleCorePlugin.getLog().log(e.getStatus());
		}
		return nodeDefinition;
	}

	private String determineConnectorName(Namespace ns) {
		// URI a/b/sfdc gives sfdc-connector; split drops trailing empty strings, so a trailing
		// slash still picks sfdc.
		String[] splitted = ns.getURI().split("/");
		String connectorName = splitted[splitted.length - 1];
		return connectorName + "-connector";
	}

}
