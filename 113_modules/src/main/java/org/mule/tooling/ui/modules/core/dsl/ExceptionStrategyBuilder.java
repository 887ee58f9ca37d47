/*
 * Wraps a Container in a fluent builder whose parent builder is a MessageFlowEntityBuilder.
 */
package org.mule.tooling.ui.modules.core.dsl;

import org.mule.tooling.model.messageflow.Container;

public class ExceptionStrategyBuilder extends ContainerBuilder<MessageFlowEntityBuilder> {

	public ExceptionStrategyBuilder(MessageFlowEntityBuilder mulBuilder, Container container) {
		super(mulBuilder, container);
	}

	/**
	 * Treats nested container index 0 as the on-exception section.
	 */
	public NestedContainerBuilder<MessageFlowEntityBuilder> onException() {
		return this.editNested(0);
	}

}
