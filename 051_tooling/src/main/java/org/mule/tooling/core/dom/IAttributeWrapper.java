package org.mule.tooling.core.dom;

/**
 * Wrapper interface for an attribute {@link org.dom4j.Attribute} on a DOM
 * document.
 * 
 */
public interface IAttributeWrapper extends INodeWrapper {

}
