package org.mule.tooling.core.generator;

import java.util.List;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.SplitterNode;

public interface ISplitterModelGenerator extends IModelGenerator {

	/**
	 * Builds the route lanes for parentNode from the splitter's element.
	 */
	public List<CompartmentLane> generateRoutes(IElementWrapper elementWrapper, SplitterNode parentNode, String splitterName);
}
