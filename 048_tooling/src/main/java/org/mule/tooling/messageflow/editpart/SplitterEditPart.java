/*
 * Edit part for a splitter node. Its children are exactly two decorators: the pattern first, then
 * the compartment. The list is built lazily and cached until flushModel clears it. Decorators are
 * taken from edit parts already registered in the viewer for the same model entities, or created
 * when none exist. Keeping the same model objects lets GEF's refreshChildren keep the existing
 * child edit parts. updateFigure flushes the cache, rebuilds the children and then updates the
 * pattern's edit part. Drops and creations go through SplitterLayoutEditPolicy.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.figure.SplitterFigure;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.PatternDecorator;
import org.mule.tooling.model.messageflow.decorator.SplitterDecorator;

public class SplitterEditPart extends EntityEditPart<SplitterNode> implements NodeEditPart {

	/**
	 * Cached child model; null means the next getModelChildren call rebuilds it.
	 */
	private List<EntityDecorator<?>> displayModel;

	private PatternDecorator pattern;

	private CompartmentDecorator compartment;

	public SplitterEditPart(SplitterDecorator decorator) {
		super((EntityDecorator) decorator);
	}

	public void activate() {
		super.activate();
	}

	public void deactivate() {
		super.deactivate();
	}

	@Override
	protected IFigure createFigure() {
		SplitterFigure splitterFigure = new SplitterFigure(getEntity());
		return splitterFigure;
	}

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		installSplitterEditPolicy();
	}

	protected void installSplitterEditPolicy() {
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new SplitterLayoutEditPolicy());
	}


	protected List getModelChildren() {
		if (displayModel == null)
			displayModel = buildDisplayModel();
		return displayModel;
	}

	protected void flushModel() {
		displayModel = null;
	}

	/**
	 * The order matters: getErrorMarkersParticipants skips index 0 (the pattern), and the
	 * compartment looks for the pattern among this part's children.
	 */
	protected List<EntityDecorator<?>> buildDisplayModel() {

		PatternDecorator pattern = getOrCreatePatternDecorator();
		setPatternDecorator(pattern);

		CompartmentDecorator compartment = getOrCreateCompartmentDecorator();
		setCompartmentDecorator(compartment);

		List<EntityDecorator<?>> model = new ArrayList<>();

		model.add(pattern);
		model.add(compartment);
		return model;
	}

	/**
	 * Reusing the registered decorator keeps the compartment's lanes and edit part tied to the
	 * same object across rebuilds.
	 */
	protected CompartmentDecorator getOrCreateCompartmentDecorator() {
		CompartmentDecorator compartment;
		EntityEditPart<?> compEditPart = MessageFlowEditor.findEditPartInRegistry(getRoot().getViewer(),
				getEntity().getCompartment());

		if (compEditPart != null) {
			compartment = (CompartmentDecorator) compEditPart.getEntityDecorator();
		} else {
			compartment = new CompartmentDecorator(getEntity().getCompartment(), true);
		}
		return compartment;
	}

	/**
	 * Same lookup-or-create rule as the compartment, keyed on the splitter's pattern entity.
	 */
	protected PatternDecorator getOrCreatePatternDecorator() {
		PatternDecorator pattern;
		EntityEditPart<?> patternEditPart = MessageFlowEditor.findEditPartInRegistry(getRoot().getViewer(),
				getEntity().getPattern());
		if (patternEditPart != null) {
			pattern = (PatternDecorator) patternEditPart.getEntityDecorator();
		} else {
			pattern = new PatternDecorator(getEntity().getPattern());
		}
		return pattern;
	}

	protected void setCompartmentDecorator(CompartmentDecorator compartmentDecorator) {
		this.compartment = compartmentDecorator;
	}

	protected void setPatternDecorator(PatternDecorator patternDecorator) {
		this.pattern = patternDecorator;
	}

	@Override
	public void updateFigure() {
		// The cache must be cleared before refreshChildren, or GEF would see the old list and skip
		// the rebuild.
		flushModel();
		refreshChildren();
		super.updateFigure();
		// Runs after the children refresh, so the pattern repaints with connectors that the
		// compartment rebuild just recreated.
		EntityEditPart<?> patternEditPart = MessageFlowEditor.findEditPartInRegistry(getRoot().getViewer(), getEntity().getPattern());
		patternEditPart.updateFigure();
	}
	
	@Override
	public void refresh() {
		// Connections are refreshed before the children are rebuilt and the figure updated.
		refreshSourceConnections();
		refreshTargetConnections();
		updateFigure();
	}

	public CompartmentDecorator getCompartment() {
		return compartment;
	}

	public PatternDecorator getPattern() {
		return pattern;
	}

	/**
	 * Both connection ends attach at the centre of the splitter figure.
	 */
	@Override
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		return new CenterpointAnchor(getFigure());
	}

	@Override
	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return new CenterpointAnchor(getFigure());
	}

	/**
	 * No anchor is offered for request-based connection feedback.
	 */
	@Override
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return null;
	}

	@Override
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return null;
	}
	
	
	@Override
	protected List<EditPart> getErrorMarkersParticipants() {
		// Index 0 is the pattern, so errors are collected from index 1 on, which is the
		// compartment; with one child or none the list is empty.
		List children = getChildren();
		//We only want to search for errors in compartmentEditPart
		return children.size() <= 1 ?  Collections.emptyList() :  children.subList(1, children.size());
	}
	
}
