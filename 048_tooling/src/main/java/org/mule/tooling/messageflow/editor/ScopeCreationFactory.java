/*
 * Answers GEF creation requests with the given ScopeDefinition itself as the new object, the same
 * instance on every call, so create policies receive the definition and not a built node.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.gef.requests.CreationFactory;
import org.mule.tooling.model.module.ScopeDefinition;

public class ScopeCreationFactory implements CreationFactory {

	private ScopeDefinition scope;

	public ScopeCreationFactory(ScopeDefinition scope) {
		this.scope = scope;
	}

	protected ScopeDefinition getScopeDefinition() {
		return scope;
	}

	public Object getNewObject() {
		return scope;
	}

	public Object getObjectType() {
		return ScopeDefinition.class;
	}

}
