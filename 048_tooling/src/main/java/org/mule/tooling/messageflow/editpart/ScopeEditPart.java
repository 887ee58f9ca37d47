/*
 * Shows a ScopeNode as a ScopeFigure containing a single compartment child, and this part observes
 * that compartment's decorator. Two fixed type values mark a scope as invisible, which means no
 * selection, no inherited edit policies and no edit dialog. On a lanes change the part rebuilds
 * its compartment. If the scope sits directly under the configuration, it also writes that
 * compartment into the matching global element. For the invisible types, the update is passed up
 * to an enclosing top-level scope. Editing opens a global-element dialog for top-level scopes and
 * a scope dialog otherwise, and changes go through the command stack.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import javax.xml.bind.JAXBElement;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.command.UpdatePropertiesCommand;
import org.mule.tooling.messageflow.dialog.GlobalElementDialog;
import org.mule.tooling.messageflow.dialog.ScopePropertiesDialog;
import org.mule.tooling.messageflow.figure.IEditableFigureListener;
import org.mule.tooling.messageflow.figure.ScopeFigure;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.ScopeNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.GlobalElementDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.ScopeDecorator;
import org.mule.tooling.model.module.ScopeDefinition;

public class ScopeEditPart extends EntityEditPart<ScopeNode> implements IEditableFigureListener {

	private List<EntityDecorator<?>> displayModel;
	/**
	 * Set by buildDisplayModel, with this part registered as its observer; null until the children
	 * are first built.
	 */
	private CompartmentDecorator compartment;
	public ScopeEditPart(ScopeDecorator decorator) {
		super((EntityDecorator) decorator);
	}

	@Override
	protected IFigure createFigure() {
		ScopeFigure sfigure = new ScopeFigure(getEntity(),true);
		sfigure.addEditableFigureListener(this);
		return sfigure;
	}

	
	@Override
	public void setSelected(int value) {
		// Invisible scopes ignore every selection change.
		if (isInvisible())return;
		super.setSelected(value);
	}

	private boolean isInvisible(){
		// The same two type values are checked again in update.
		if (getEntity().getType().equals("http://www.garletia.org/schema/mule/core/!") || getEntity().getType().equals("http://www.garletia.org/schema/mule/core/on-redelivery-attempts-exceeded"))
			return true;
		return false;
	}
	@Override
	protected void createEditPolicies() {
		// Invisible scopes skip the inherited policies, but every scope still gets the empty-scope
		// layout policy.
		if (!isInvisible()){
			super.createEditPolicies();
		}
		
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new EmptyScopeLayoutEditPolicy());
	}

	@Override
	public void performRequest(Request req) {
		// Unlike the superclass path, an open request stops after editRequested.
		if (RequestConstants.REQ_OPEN.equals(req.getType())) {
			editRequested();
			return;
		}
		super.performRequest(req);
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		EditPart targetEditPart = super.getTargetEditPart(request);

		return targetEditPart;
	}

	
	@Override
	public void update(Observable o, Object arg) {
		super.update(o, arg);
		// A "properties" notification refreshes both visuals and children.
		if ("properties".equals(arg)){
			refresh();
		}
		if ("lanes".equals(arg)) {
			flushModel();
			refreshChildren();
			// refreshChildren has just rebuilt the compartment, so the global entry with the same
			// entity id receives the new compartment and stays in step with the display.
			if (getParent() instanceof MuleConfigurationEditPart){
				String entityId = getEntity().getEntityId();
				MuleConfigurationEditPart configurationEditPart=(MuleConfigurationEditPart)getParent();
				List<JAXBElement<? extends MessageFlowEntity>> globalEntries = configurationEditPart.getEntity().getGlobalEntries();
				for (JAXBElement<? extends MessageFlowEntity> entry:globalEntries){
					if (entry.getValue().getEntityId().equals(entityId)){
						GlobalElement globalElement=(GlobalElement)entry.getValue();
						globalElement.setCompartment((Compartment) getCompartmentDecorator().getEntity());
					}
				}
			}
			// For the invisible types, the walk goes up this part, then a CompartmentLaneEditPart,
			// then a CompartmentEditPart, then a ScopeEditPart under the configuration. The lanes
			// update is replayed on that outer scope, so it copies its own compartment into its
			// global element. If any step in that chain differs, nothing is propagated.
			if (getEntity().getType().equals("http://www.garletia.org/schema/mule/core/!") || getEntity().getType().equals("http://www.garletia.org/schema/mule/core/on-redelivery-attempts-exceeded")){
				EditPart container= getParent();
				if (container instanceof CompartmentLaneEditPart){
					EditPart parent= container.getParent();
					if (parent instanceof CompartmentEditPart){
						CompartmentEditPart compartmentEditPart=(CompartmentEditPart)parent;
						if (compartmentEditPart.getParent() instanceof ScopeEditPart){
							ScopeEditPart scopeParent=(ScopeEditPart)compartmentEditPart.getParent();
							if (scopeParent.getParent() instanceof MuleConfigurationEditPart){
								scopeParent.update(scopeParent.getCompartmentDecorator(), arg);
							}
						}
					}
				}
			}
		}
	}



	private String extractName(List<Property> properties) {
		Property property = findProperty(properties, "name");
		return (property != null) ? property.getValue() : null;
	}

	private Property findProperty(List<Property> properties, String propertyName) {
		for (Property property : properties) {
			if (property.getName().equals(propertyName)) {
				return property;
			}
		}
		return null;
	}

	@Override
	public void editRequested() {
		if (isInvisible())return;
		Shell shell = getRoot().getViewer().getControl().getShell();
		// A top-level scope is edited as a global element. Each global entry whose id matches
		// opens a GlobalElementDialog, and OK runs a command on a new GlobalElementDecorator
		// around that entry. The method then returns without showing the scope dialog.
		if (getParent() instanceof MuleConfigurationEditPart){
			String entityId = getEntity().getEntityId();
			MuleConfigurationEditPart configurationEditPart=(MuleConfigurationEditPart)getParent();
			List<JAXBElement<? extends MessageFlowEntity>> globalEntries = configurationEditPart.getEntity().getGlobalEntries();
			for (JAXBElement<? extends MessageFlowEntity> entry:globalEntries){
				if (entry.getValue().getEntityId().equals(entityId)){
					GlobalElementDialog dialog = new GlobalElementDialog(shell,getMuleProject(),(GlobalElement)entry.getValue());
					if (dialog.open() == Window.OK) {
						PropertyCollection previous = ((MessageFlowNode)entry.getValue()).getProperties();
						PropertyCollection updated = dialog.getUpdatedProperties().asPropertyCollection();
						EntityDecorator<GlobalElement> decorator = (EntityDecorator) new GlobalElementDecorator((GlobalElement)entry.getValue());
						UpdatePropertiesCommand<GlobalElement> command = new UpdatePropertiesCommand<GlobalElement>((MuleConfigurationDecorator) getParent().getModel(),decorator, previous, updated);
						getViewer().getEditDomain().getCommandStack().execute(command);
						refresh();
						
					}
				}
			}
			return;
		}
		ScopePropertiesDialog dialog = new ScopePropertiesDialog(shell,getMuleProject(), getEntity());
		if (dialog.open() == Window.OK) {
			PropertyCollection updated = dialog.getUpdatedProperties().asPropertyCollection();
			MuleConfigurationDecorator model = (getParent() instanceof MuleConfigurationEditPart) ? (MuleConfigurationDecorator) getParent().getModel() : null;
			UpdatePropertiesCommand<ScopeNode> command = new UpdatePropertiesCommand<ScopeNode>(model,getEntityDecorator(), getEntity().getProperties(), updated);
			CommandStack stack = getViewer().getEditDomain().getCommandStack();
			stack.execute(command);

			// After the command the cached children are dropped. The refresh runs only while the
			// part still has a parent, and the figure is redrawn only if it is a ScopeFigure.
			flushModel();
			if (getParent() != null) {
				refreshChildren();
				if (getFigure() instanceof ScopeFigure) {
					ScopeFigure figure = (ScopeFigure) getFigure();
					figure.doUpdate();
				}
			}
		}
	}

	/**
	 * Lazy cache; a rebuild replaces the observed compartment decorator.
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
		// Unregisters the old decorator, so a compartment that has been replaced no longer
		// notifies this part.
		if (compartment != null) {
			compartment.deleteObserver(this);
		}
		ScopeNode entity = getEntity();
		if (entity.getProperties() != null) {
			List<Property> properties = entity.getProperties().getProperties();
			for (Property p:properties ){
				if (p.getName().equals("maxRedeliveryAttempts")){
					if (p.getValue()!=null && p.getValue().trim().length()>0){
					}
				}
			}
		}
		// Whether the compartment accepts several children comes from the scope's module
		// definition; the result is a one-element list holding the new decorator.
		compartment = new CompartmentDecorator(getEntity().getCompartment(), isAllowsMultipleChildren());
		compartment.addObserver(this);

		List<EntityDecorator<?>> model = new ArrayList<EntityDecorator<?>>();
		model.add(compartment);
		return model;
	}
	
	protected boolean isAllowsMultipleChildren() {
		ScopeDefinition sdef= getScopeDefinition();
		return sdef.isAllowsMultipleChildren();
	}

	 private ScopeDefinition getScopeDefinition() {
		String template = getEntity().getType();
		// The definition is looked up by the entity's type and cast to ScopeDefinition. A
		// definition of another kind throws ClassCastException, and a null result fails in the
		// callers that call methods on it.
		ScopeDefinition sdef = (ScopeDefinition) MuleCorePlugin.getModuleManager().getDefinition(template);
		return sdef;
	}


	/**
	 * Null until buildDisplayModel has run at least once.
	 */
	public CompartmentDecorator getCompartmentDecorator() {
		return compartment;
	}
	
	
	protected IMuleProject getMuleProject() {
		// Assumes the viewer's contents part is a MuleConfigurationEditPart, otherwise the cast
		// throws.
		return ((MuleConfigurationEditPart) getRoot().getContents()).getMuleProject();
	}

	public boolean isAllowsAllExceptInbounds() {
		return getScopeDefinition().isAllowsAllExceptInbounds();
	}

}
