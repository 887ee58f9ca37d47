package org.mule.tooling.messageflow.figure;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.handles.MoveHandle;

/**
 * The handle that moves a selected or hovered part, carrying the CSS class by which the theme styles it.
 */
public class CssAwareMoveHandle extends MoveHandle implements ICssAwareFigure {

	private String cssId;

	private String cssClass;

	public CssAwareMoveHandle(GraphicalEditPart owner) {
		super(owner);
	}

	@Override
	public String getCssId() {
		return cssId;
	}

	@Override
	public void setCssId(String cssId) {
		this.cssId = cssId;
	}

	@Override
	public String getCssClass() {
		return cssClass;
	}

	@Override
	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}
}
