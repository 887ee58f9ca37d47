/*
 * Lets a host figure expose the inner figure used for feedback placement.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.IFigure;

public interface IHasContentFigure {

	public IFigure getContentFigure();
	
}
