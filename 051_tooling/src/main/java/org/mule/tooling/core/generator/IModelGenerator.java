package org.mule.tooling.core.generator;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

/**
 * generate returns nothing; any result lands in the arguments passed in.
 */
public interface IModelGenerator {
	
	public void generate(IElementWrapper elementWrapper, MessageFlowEntity entity);

}
