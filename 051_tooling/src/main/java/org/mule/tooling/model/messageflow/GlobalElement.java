/*
 * Global element node that can carry an optional wrapping element. The wrapper is exposed as a
 * Guava Optional, which stays absent until setWrapInElement receives a non-null wrapper.
 */
package org.mule.tooling.model.messageflow;

import com.google.common.base.Optional;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;

public class GlobalElement extends MessageFlowNode {

	private IElementWrapper wrapInElement = null;

	/**
	 * The public constructor gives each global element its own default name provider, so its
	 * display name is held locally and starts as null.
	 */
	public GlobalElement(IElementWrapper element) {
		this(new DefaultNodeNameProvider(), element);
	}

	protected GlobalElement(INodeNameProvider nameProvider, IElementWrapper element) {
		super(nameProvider, element);
	}

	@Override
	public void accept(MessageFlowEntityVisitor visitor) {
		visitor.visitGlobalElement(this);
	}

	public void setWrapInElement(IElementWrapper wrapInElement) {
		this.wrapInElement = wrapInElement;
	}

	public Optional<IElementWrapper> getWrapInElement() {
		return Optional.fromNullable(this.wrapInElement);
	}

}
