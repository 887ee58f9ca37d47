/*
 * Shows a PatternTemplate as a PatternTemplateFigure whose children are one lane decorator per
 * template lane. The lanes are built lazily and cached, and they are rebuilt after flushModel when
 * a "lanes" notification or reload arrives. A PatternTemplateEditPolicy in the layout role handles
 * drops into the template. Edits from the figure open a properties dialog, and changes are
 * committed through the command stack.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.command.UpdatePropertiesCommand;
import org.mule.tooling.messageflow.dialog.FlowPropertiesDialog;
import org.mule.tooling.messageflow.figure.IEditableFigureListener;
import org.mule.tooling.messageflow.figure.PatternTemplateFigure;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.PatternTemplate;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.PatternTemplateDecorator;

public class PatternTemplateEditPart extends EntityEditPart<PatternTemplate> implements IEditableFigureListener {
	
	/**
	 * Cached child model; null means it must be rebuilt on the next getModelChildren call.
	 */
	private List<EntityDecorator<?>> displayModel;

	public PatternTemplateEditPart(PatternTemplateDecorator decorator) {
		super((EntityDecorator) decorator);
	}


	@Override
	protected IFigure createFigure() {
		PatternTemplateFigure patternTemplateFigure = new PatternTemplateFigure(getEntity());
		// Registering this part as listener sends the figure's edit callbacks to editRequested.
		patternTemplateFigure.addEditableFigureListener(this);
		return patternTemplateFigure;
	}

	public boolean isSelectable() {
		return true;
	}

	@Override
	public void update(Observable o, Object arg) {
		super.update(o, arg);
		// Only the "lanes" notification drops the cached lanes; other arguments are handled by the
		// superclass alone.
		if ("lanes".equals(arg)) {
			flushModel();
			refreshChildren();
		}
	}
	public void reload(){
		flushModel();
		refreshChildren();
	}
	/**
	 * Builds the list once after each flushModel, so GEF refreshes keep the same decorators and
	 * child parts until the lanes change.
	 */
	protected List getModelChildren() {
		if (displayModel == null) {
			displayModel = buildDisplayModel();
		}
		return displayModel;
	}

	protected void flushModel() {
		displayModel = null;
	}

	protected List<EntityDecorator<?>> buildDisplayModel() {
		List<EntityDecorator<?>> model = new ArrayList<EntityDecorator<?>>();
		// One decorator per lane, in lane order; no lanes yields an empty list.
		for (CompartmentLane lane : getEntity().getLanes()) {
			CompartmentLaneDecorator decorator = new CompartmentLaneDecorator(lane, true);
			model.add(decorator);
		}
		return model;
	}

	
	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		// Installed after the inherited policies, so it takes the layout role over any layout
		// policy the superclass set.
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new PatternTemplateEditPolicy());
	}

	protected IMuleProject getMuleProject() {
		// Assumes the viewer's contents part is a MuleConfigurationEditPart, otherwise the cast
		// throws.
		return ((MuleConfigurationEditPart) getRoot().getContents()).getMuleProject();
	}


	@Override
	public void editRequested() {
		Shell shell = getRoot().getViewer().getControl().getShell();
		FlowPropertiesDialog dialog = new FlowPropertiesDialog(shell,getMuleProject(), getEntity());
		// On cancel nothing changes. On OK the new properties replace the old ones through an
		// undoable command, and no figure or children refresh is triggered here.
		if (dialog.open() == Window.OK) {
			PropertyCollection updated = dialog.getUpdatedProperties().asPropertyCollection();
			UpdatePropertiesCommand<PatternTemplate> command = new UpdatePropertiesCommand<PatternTemplate>(null, getEntityDecorator(), getEntity().getProperties(), updated);
			CommandStack stack = getViewer().getEditDomain().getCommandStack();
			stack.execute(command);
		}
	}


}
