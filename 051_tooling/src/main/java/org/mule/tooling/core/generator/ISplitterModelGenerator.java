package org.mule.tooling.core.generator;

import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.dom4j.impl.AbstractNodeWrapperDOM4J;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.SplitterNode;

public interface ISplitterModelGenerator extends IModelGenerator {

	/**
	 * Builds the route lanes for parentNode from the splitter's element. Generators written against
	 * dom4j give the lanes of the routes they read from the element the wrapper holds.
	 */
	public default List<CompartmentLane> generateRoutes(IElementWrapper elementWrapper, SplitterNode parentNode, String splitterName) {
		Element element = (Element) ((AbstractNodeWrapperDOM4J) elementWrapper).getNode();
		return generateRoutes(element, parentNode, splitterName).stream().map(SplitterRoute::getLane).collect(Collectors.toList());
	}

	/**
	 * dom4j reading path: a generator written against dom4j overrides this.
	 */
	public default List<SplitterRoute> generateRoutes(Element element, SplitterNode parentNode, String splitterName) {
		throw new UnsupportedOperationException(getClass().getName() + " reads no routes");
	}
}
