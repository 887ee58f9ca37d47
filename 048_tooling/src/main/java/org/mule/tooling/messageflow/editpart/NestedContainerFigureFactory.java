/*
 * Builds the diagram figure for a nested container entity as a NestedContainerFigure, always
 * passing true as its second argument.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.IFigure;
import org.mule.tooling.messageflow.figure.FigureFactory;
import org.mule.tooling.messageflow.figure.NestedContainerFigure;
import org.mule.tooling.model.messageflow.NestedContainer;

public class NestedContainerFigureFactory implements FigureFactory<NestedContainer>{

	@Override
	public IFigure create(NestedContainer entity) {
		return new NestedContainerFigure(entity,true);
	}

}
