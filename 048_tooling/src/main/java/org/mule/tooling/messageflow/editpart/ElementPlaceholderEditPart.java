/*
 * Edit part for an element placeholder. It draws the placeholder with ElementPlaceholderFigure and
 * accepts palette drops through ElementPlaceholderEditPolicy. Its children are a cached list of
 * decorators, one for each entity in the placeholder's compartment lane entries, in the same
 * order. The cache is built on the first request and dropped when a "patternTemplateNodes" update
 * arrives; refreshChildren then rebuilds it.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import javax.xml.bind.JAXBElement;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.figure.ElementPlaceholderFigure;
import org.mule.tooling.model.messageflow.ElementPlaceholder;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.decorator.ElementPlaceholderDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;

public class ElementPlaceholderEditPart extends EntityEditPart<ElementPlaceholder> {

	private List<EntityDecorator<?>> displayModel;

	public ElementPlaceholderEditPart(ElementPlaceholderDecorator decorator) {
		// The raw cast lets the placeholder decorator pass to the generically typed super
		// constructor.
		super((EntityDecorator) decorator);
	}

	@Override
	protected IFigure createFigure() {
		ElementPlaceholderFigure emFigure = new ElementPlaceholderFigure(getEntity());
		return emFigure;
	}

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new ElementPlaceholderEditPolicy());
	}

	
	@Override
	public void update(Observable o, Object arg) {
		super.update(o, arg);
		if ("patternTemplateNodes".equals(arg)) {
			// The cache must be cleared before refreshChildren; otherwise getModelChildren would
			// return the old list and the new template nodes would never appear.
			flushModel();
			refreshChildren();
		}

	}

	protected List getModelChildren() {
		if (displayModel == null) {
			// The list is built lazily and then reused, so repeated calls to getModelChildren
			// return the same instance until flushModel runs.
			displayModel = buildDisplayModel();
		}
		return displayModel;
	}

	protected void flushModel() {
		displayModel = null;
	}

	protected List<EntityDecorator<?>> buildDisplayModel() {
		List<EntityDecorator<?>> model = new ArrayList<EntityDecorator<?>>();

		for (JAXBElement<? extends MessageFlowEntity> entity : getEntity().getCompartmentLaneEntries()) {
			MessageFlowEntity embedded = entity.getValue();
			// Each raw entity is wrapped in its decorator so that the child edit parts are created
			// from decorators and not from model objects.
			EntityDecorator<?> decorator = MessageFlowFactory.getWrappedEntity(embedded);
			model.add(decorator);
		}

		return model;
	}

	public IMuleProject getMuleProject() {
		// Assumes the viewer's root contents is a MuleConfigurationEditPart; any other contents
		// throws ClassCastException.
		return ((MuleConfigurationEditPart)getRoot().getContents()).getMuleProject();
	}
	
}
