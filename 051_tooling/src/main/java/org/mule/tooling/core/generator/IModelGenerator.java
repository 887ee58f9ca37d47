package org.mule.tooling.core.generator;

import org.dom4j.Element;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.dom4j.impl.AbstractNodeWrapperDOM4J;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

/**
 * generate returns nothing; any result lands in the arguments passed in.
 */
public interface IModelGenerator {
	
	/**
	 * Generators written against dom4j read the element the wrapper holds.
	 */
	public default void generate(IElementWrapper elementWrapper, MessageFlowEntity entity) {
		generate((Element) ((AbstractNodeWrapperDOM4J) elementWrapper).getNode(), entity);
	}

	/**
	 * dom4j reading path: a generator written against dom4j overrides this.
	 */
	public default void generate(Element element, MessageFlowEntity entity) {
		throw new UnsupportedOperationException(getClass().getName() + " reads no element");
	}

}
