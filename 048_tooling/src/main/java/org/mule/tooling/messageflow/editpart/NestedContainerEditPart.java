/*
 * Edit part for a nested container entity, built from its decorator, the owning project and a
 * figure factory. The constructor resolves the container's definition through the module manager
 * and picks a children creator by the definition's id, falling back to DefaultChildrenCreator, so
 * the creator is never null. createEditPolicies installs either a registered layout policy or a
 * NestedContainerEditPolicy, and model children are cached until cleanChildren clears them. update
 * rebuilds children when entities change and passes every notification on to an optional
 * registered update participant.
 */
package org.mule.tooling.messageflow.editpart;

import com.google.common.base.Optional;

import java.util.List;
import java.util.Observable;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editpolicy.ContainerEditPolicyFactoryManager;
import org.mule.tooling.messageflow.editpolicy.EditPolicyFactory;
import org.mule.tooling.messageflow.figure.FigureFactory;
import org.mule.tooling.messageflow.layout.ContainerChildrenCreatorManager;
import org.mule.tooling.messageflow.layout.NestedContainerChildrenCreator;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.module.NestedContainerDefinition;

/**
 * This edit part holds the representation of nested containers such as: async,
 * try/catch scopes, etc.
 * 
 * 
 */
public class NestedContainerEditPart extends EntityEditPart<NestedContainer> implements IMuleProjectAwareEditPart {

	// not null
	private IMuleProject project;
	/**
	 * Cached model children; null means getModelChildren must rebuild them from childrenCreator on
	 * the next call.
	 */
	private List<EntityDecorator<?>> children;
	// not null
	private NestedContainerDecorator nestedContainerDecorator;
	// not null
	private FigureFactory<NestedContainer> figureFactory;

	private final NestedContainerChildrenCreator childrenCreator;

	public NestedContainerEditPart(NestedContainerDecorator nestedContainerDecorator, IMuleProject project, FigureFactory<NestedContainer> figureFactory) {
		super(nestedContainerDecorator);
		this.nestedContainerDecorator = nestedContainerDecorator;
		this.project = project;
		this.figureFactory = figureFactory;
		// getDefinition casts the module manager's definition for the entity's type, so the entity
		// must resolve to a NestedContainerDefinition or the cast throws ClassCastException.
		NestedContainerDefinition definition = getDefinition();
		String childrenCreatorId = definition.getChildrenCreatorId();
		Optional<NestedContainerChildrenCreator> childrenCreator = ContainerChildrenCreatorManager.instance().getChildrenCreator(childrenCreatorId);
		// Guava's or() substitutes the shared default creator when nothing is registered under the
		// definition's children creator id.
		this.childrenCreator = childrenCreator.or(DefaultChildrenCreator.instance);
	}

	@Override
	public IMuleProject getMuleProject() {
		return project;
	}

	@Override
	protected IFigure createFigure() {
		return figureFactory.create(getEntity());
	}

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		// When no factory is registered under the definition's edit policy factory id, the default
		// NestedContainerEditPolicy is used instead.
		Optional<EditPolicyFactory> editPolicyFactory = ContainerEditPolicyFactoryManager.instance().getEditPolicyFactory(getDefinition().getEditPolicyFactoryId());
		EditPolicy editPolicy = editPolicyFactory.isPresent() ?
				editPolicyFactory.get().create(getMuleConfiguration(), getDefinition(), nestedContainerDecorator) :
				createDefaultEditPolicy();
		installEditPolicy(EditPolicy.LAYOUT_ROLE, editPolicy);
		// TODO: avoid hardcoding the error handler namespace here
		if ("http://www.garletia.org/schema/mule/core/error-handler".equals(getDefinition().getId())) {
			// Handle the edition of an existing part
			EditPolicy selectionPolicy = new MuleSelectionEditPolicy();
			// Only the definition with this id also gets a MuleSelectionEditPolicy in the primary
			// drag role, giving it selection and hover handles and drag feedback; this method
			// installs nothing in that role for other definitions.
			installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, selectionPolicy);
		}
	}

	private NestedContainerEditPolicy createDefaultEditPolicy() {
		return new NestedContainerEditPolicy(getMuleConfiguration(), getDefinition(), nestedContainerDecorator);
	}

	private NestedContainerDefinition getDefinition() {
		return (NestedContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition(getEntity().getType());
	}

	@Override
	public void update(Observable model, Object propertyName) {
		super.update(model, propertyName);
		// equals is called on propertyName, so it must not be null here; the later check compares
		// from the literal side.
		if (propertyName.equals("properties")) {
			// Attributes have changed, redraw the figure
			refresh();
		}
		if ("entities".equals(propertyName)) {
			// Clearing the cache first forces refreshChildren to ask childrenCreator again, so
			// added or removed entities appear.
			cleanChildren();
			refreshChildren();
		}
		// Runs for every notification, whatever the property, after this part's own refresh.
		String updateParticipantId = getDefinition().getUpdateParticipantId();
		Optional<ContainerUpdateParticipant> updateParticipant = ContainerUpdateParticipantManager.instance().getUpdateParticipant(updateParticipantId);
		if (updateParticipant.isPresent()) {
			updateParticipant.get().update(model, propertyName, this);
		}
	}

	public void cleanChildren() {
		children = null;
	}

	@Override
	protected List<EntityDecorator<?>> getModelChildren() {
		// Lazily built; repeated calls return the same list until cleanChildren resets it.
		if (children == null) {
			children = childrenCreator.createChildren(this);
		}
		return children;
	}

	@Override
	public void refreshChildren() {
		super.refreshChildren();
		// After GEF reconciles the child parts, each one recomputes its connections; the cast
		// requires every child to be an EntityEditPart.
		for (EntityEditPart<?> entity : (List<EntityEditPart<?>>) getChildren()) {
			entity.updateConnections();
		}
	}

	/**
	 * Create and change-bounds requests target this container itself.
	 */
	@Override
	public EditPart getTargetEditPart(Request request) {
		if (request instanceof CreateRequest) {
			return this;
		} else if (request instanceof ChangeBoundsRequest) {
			// Returning this routes creates and moves to the layout policy installed here; other
			// requests fall through to the default lookup.
			return this;
		}
		return super.getTargetEditPart(request);
	}

	public NestedContainerDecorator getNestedContainerDecorator() {
		return nestedContainerDecorator;
	}

	public ContainerEditPart getParentContainer() {
		// The cast requires the parent edit part to be a ContainerEditPart.
		return (ContainerEditPart) getParent();
	}

}
