/*
 * A model generator that can also narrow a list of child dom4j elements.
 */
package org.mule.tooling.core.generator;

import java.util.List;

import org.dom4j.Element;

public interface IScopeModelGenerator extends IModelGenerator {

	public List<Element> getFilteredElements(List<Element> childs);

}
