/*
 * Edit part for a response node whose only diagram child is a decorator around the node's default
 * nested container. The child list is built on first request and cached. An update carrying
 * "lanes" clears the cache and refreshes the children, which builds a fresh decorator. This part
 * then observes the new decorator and stops observing the old one.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.eclipse.draw2d.IFigure;
import org.mule.tooling.messageflow.figure.ResponseFigure;
import org.mule.tooling.model.messageflow.ResponseNode;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.messageflow.decorator.ResponseDecorator;

public class ResponseEditPart extends EntityEditPart<ResponseNode> {

	private List<EntityDecorator<?>> displayModel;
	private NestedContainerDecorator compartment;
	public ResponseEditPart(ResponseDecorator decorator) {
		super((EntityDecorator) decorator);
	}

	@Override
	protected IFigure createFigure() {
		return new ResponseFigure(getEntity());
	}
	
	@Override
	protected List getModelChildren() {
		//The display model is built once and kept until it is flushed
		if (displayModel == null){
			displayModel = buildDisplayModel();
		}
		return displayModel;
	}
	
	protected void flushModel() {
		displayModel = null;
	}
	
	@Override
	public void update(Observable o, Object arg) {
		super.update(o, arg);
		if ("lanes".equals(arg)){
			forceRefresh();
		}
	}
	
	public void forceRefresh() {
		flushModel();
		refreshChildren();
	}
	/**
	 * Detaching from the previous compartment first stops a replaced decorator from still
	 * notifying this part after a rebuild.
	 */
	protected List<EntityDecorator<?>> buildDisplayModel() {
		if (compartment!=null){
			compartment.deleteObserver(this);
		}
		List<EntityDecorator<?>> model = new ArrayList<EntityDecorator<?>>();
		compartment = new NestedContainerDecorator(getEntity().getDefaultNestedContainer());
		compartment.addObserver(this);;
		model.add(compartment);
		return model;
	}

}
