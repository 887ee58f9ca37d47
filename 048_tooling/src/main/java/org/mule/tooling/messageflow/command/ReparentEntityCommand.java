/*
 * Shared base for commands that move an entity from one container into another among compartment
 * lanes, keeping enough state to undo and redo the move. It tracks the source and target container
 * and compartment, plus a removeLane flag that is set when removeLane() deletes a lane left empty
 * by the move. The add-lane methods rebuild a lane only while that flag is set. The reset methods
 * replace held decorators with the ones the viewer's edit parts currently hold, found through
 * getRootEditPart(), which must be set first. Subclasses supply doExecute and undo, and redo
 * rebuilds lanes and refreshes decorators before executing again.
 */
package org.mule.tooling.messageflow.command;

import java.util.Optional;

import org.eclipse.gef.EditPart;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.CompartmentEditPart;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.ContainerOfMovableEntities;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.module.RouteDefinition;

public abstract class ReparentEntityCommand extends MoveEntityCommand {

  private ContainerOfMovableEntities oldContainer;
  /**
   * Held as Object and cast to CompartmentDecorator wherever it is used; the compartment field is
   * handled the same way.
   */
  private Object oldCompartment;
  /**
   * True after a lane was removed, or a new one requested, and not yet rebuilt; the add-lane
   * methods act only while it is set.
   */
  private boolean removeLane;
  private boolean isSplitter;
  private EditPart rootEditPart;
  private Object compartment;
  private MuleConfiguration muleConfiguration;
  /**
   * Supplies the entity that addNewLane pushes onto the transformer context, so that method needs
   * a non-null edit part.
   */
  private EntityEditPart<? extends MessageFlowEntity> entityEditPart;

  public ReparentEntityCommand(MuleConfiguration muleConfiguration, EntityEditPart<? extends IMessageFlowEntity> entityEditPart) {
    // Container and entity start as null here; callers using this constructor set them afterwards
    // through the setters.
    this(null, null, muleConfiguration, (EntityEditPart) entityEditPart);
  }

  public ReparentEntityCommand(ContainerOfMovableEntities containerOfMovableEntities, IMessageFlowEntity messageFlowEntity, MuleConfiguration muleConfiguration, EntityEditPart<? extends MessageFlowEntity> entityEditPart) {
    super(containerOfMovableEntities, messageFlowEntity);
    this.muleConfiguration = muleConfiguration;
    this.entityEditPart = entityEditPart;
  }

  protected MuleConfiguration getMuleConfiguration() {
    return muleConfiguration;
  }

  /**
   * Restores the lane that removeLane deleted from the old compartment and points oldContainer at
   * the decorator built for it. It then clears the flag, so a second call does nothing.
   */
  protected void addLaneToOldCompartment() {
    if (isRemoveLane()) {
      resetOldCompartment();
      CompartmentLane lane = (CompartmentLane) ((CompartmentLaneDecorator) getOldContainer()).getEntity();
      CompartmentDecorator oldCompartmentDecorator = (CompartmentDecorator) oldCompartment;
      EntityEditPart<?> compartmentPart = MessageFlowEditor.findEditPartInRegistry(getRootEditPart().getViewer(), oldCompartmentDecorator.getEntity());
      IMuleProject project = MuleCorePlugin.getDesignContext().getMuleProject();
      // Lane XML is regenerated for the compartment's edit part; when none is produced, the lane
      // keeps its current element.
      Optional<IElementWrapper> laneXml = MessageFlowUtils.generateSplitterLaneXml(project, compartmentPart, lane);
      laneXml.ifPresent(lane::setElement);
      // Executed inline, as part of this command's own work.
      AddCompartmentLaneCommand addLane = new AddCompartmentLaneCommand(oldCompartmentDecorator, (CompartmentLaneDecorator) getOldContainer());
      addLane.execute();

      // Looked up after the add, so the decorator comes from the edit part that now shows the
      // restored lane.
      EntityEditPart<?> lanePart = MessageFlowEditor.findEditPartInRegistry(getRootEditPart().getViewer(), lane);
      CompartmentLaneDecorator laneDecorator = (CompartmentLaneDecorator) lanePart.getEntityDecorator();
      setOldContainer(laneDecorator);
      setRemoveLane(false);
    }
  }

  /**
   * Builds a fresh lane in the target compartment when the flag is set and makes its decorator the
   * container. Unlike the old-compartment variant it leaves the flag set; redo clears it
   * afterwards.
   */
  protected void addLaneToCompartment() {
    if (isRemoveLane()) {
      resetCompartment();
      CompartmentLane lane = addNewLane(getCompartment());
      EntityEditPart<?> lanePart = MessageFlowEditor.findEditPartInRegistry(getRootEditPart().getViewer(), lane);
      CompartmentLaneDecorator laneDecorator = (CompartmentLaneDecorator) lanePart.getEntityDecorator();
      setContainer(laneDecorator);
    }
  }

  public void resetCompartment() {
    EntityEditPart<?> compartmentPart = MessageFlowEditor.findEditPartInRegistry(getRootEditPart().getViewer(), ((CompartmentDecorator) getCompartment()).getEntity());
    EntityDecorator<?> compartmentDecorator = compartmentPart.getEntityDecorator();
    setCompartment(compartmentDecorator);
  }

  /**
   * Creates the lane through the factory, using a context for the current project and
   * configuration whose entity stack holds the edit part's entity. It then adds the lane to the
   * compartment and returns the model lane, not its decorator.
   */
  public CompartmentLane addNewLane(Object compartment) {
    CompartmentDecorator compartmentDecorator = (CompartmentDecorator) compartment;
    IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), muleConfiguration);
    context.getEntityStack().push(entityEditPart.getEntity());
    CompartmentLane lane = MessageFlowFactory.createCompartmentLane(context);
    AddCompartmentLaneCommand addLane = new AddCompartmentLaneCommand(compartmentDecorator, lane);
    addLane.execute();
    return lane;
  }

  public void resetOldCompartment() {
    EntityEditPart<?> compartmentPart = MessageFlowEditor.findEditPartInRegistry(getRootEditPart().getViewer(), ((CompartmentDecorator) getOldCompartment()).getEntity());
    EntityDecorator<?> compartmentDecorator = compartmentPart.getEntityDecorator();
    setOldCompartment(compartmentDecorator);
  }

  protected void removeLane(Object compartment, ContainerOfMovableEntities container) {
    // A lane counts as empty only when both arguments have the expected decorator types and its
    // entry list has size 0; any other pair is left untouched.
    boolean laneIsEmpty = compartment instanceof CompartmentDecorator && container instanceof CompartmentLaneDecorator && ((CompartmentLane) ((CompartmentLaneDecorator) container).getEntity()).getCompartmentLaneEntries().size() == 0;
    if (laneIsEmpty) {
      CompartmentLaneDecorator<CompartmentLane> laneDecorator = (CompartmentLaneDecorator<CompartmentLane>) container;
      EntityEditPart<?> compartmentPart = MessageFlowEditor.findEditPartInRegistry(getRootEditPart().getViewer(), ((CompartmentDecorator) compartment).getEntity());
      CompartmentDecorator compartmentDecorator = (CompartmentDecorator) compartmentPart.getEntityDecorator();
      if (CompartmentEditPart.isFromRouter(compartmentPart)) {
        Route route = (Route) laneDecorator.getEntity();
        RouteDefinition routeDefinition = route.getDefinition();
        // Counts how many routes in the compartment share this definition. With a minimum of 1,
        // two such routes let the empty one go, while a single route stays.
        long routeCountForType = routeDefinition.count(compartmentDecorator.getLanes());
        if (routeCountForType > routeDefinition.getMinOccurrence()) {
          // The flag is set before removal so the add-lane methods can rebuild this lane later.
          setRemoveLane(true);
          compartmentDecorator.removeLane((CompartmentLane) laneDecorator.getEntity());
        }
      } else {
        // Lanes of compartments that are not routers are removed whenever they are empty.
        setRemoveLane(true);
        compartmentDecorator.removeLane((CompartmentLane) laneDecorator.getEntity());
      }
    }
  }

  /**
   * Empty defaults, overridden by each subclass with its own move and reversal.
   */
  public void undo() {}

  protected void doExecute() {}

  /**
   * The accessors below are synchronized on this command instance.
   */
  public synchronized ContainerOfMovableEntities getOldContainer() {
    return oldContainer;
  }

  public synchronized void setOldContainer(ContainerOfMovableEntities oldContainer) {
    this.oldContainer = oldContainer;
  }

  public synchronized Object getOldCompartment() {
    return oldCompartment;
  }

  public synchronized void setOldCompartment(Object oldCompartment) {
    this.oldCompartment = oldCompartment;
  }

  public synchronized boolean isRemoveLane() {
    return removeLane;
  }

  public synchronized void setRemoveLane(boolean removeLane) {
    this.removeLane = removeLane;
  }

  public synchronized boolean isSplitter() {
    return isSplitter;
  }

  public synchronized void setSplitter(boolean isSplitter) {
    this.isSplitter = isSplitter;
  }

  public synchronized EditPart getRootEditPart() {
    return rootEditPart;
  }

  public synchronized void setRootEditPart(EditPart editPart) {
    rootEditPart = editPart;
  }

  public synchronized Object getCompartment() {
    return compartment;
  }

  public synchronized void setCompartment(Object compartment) {
    this.compartment = compartment;
  }

  /**
   * Swaps a held lane decorator for the one its edit part now holds. Containers that are not
   * lanes, and lanes without an edit part, keep the current reference.
   */
  public void resetContainer() {
    if (getContainer() instanceof CompartmentLaneDecorator) {
      EntityEditPart<?> containerLanePart = MessageFlowEditor.findEditPartInRegistry(getRootEditPart().getViewer(),
                                                                                     ((CompartmentLaneDecorator) getContainer()).getEntity());
      if (containerLanePart != null) {
        CompartmentLaneDecorator compartmentLaneDecorator = (CompartmentLaneDecorator)containerLanePart.getEntityDecorator();
        setContainer(compartmentLaneDecorator);
      }
    }
  }

  public void resetOldContainer() {
    if (getOldContainer() instanceof CompartmentLaneDecorator) {
      EntityEditPart<?> containerLanePart = MessageFlowEditor.findEditPartInRegistry(getRootEditPart().getViewer(),
                                                                                     ((CompartmentLaneDecorator) getOldContainer()).getEntity());
      if (containerLanePart != null) {
        CompartmentLaneDecorator compartmentLaneDecorator = (CompartmentLaneDecorator)containerLanePart.getEntityDecorator();
        setOldContainer(compartmentLaneDecorator);
      }
    }
  }

  /**
   * Order matters here. The target lane is rebuilt while the flag is still set, the flag is then
   * cleared, and both containers are refreshed so that execute works on the decorators the viewer
   * currently holds.
   */
  public void redo() {
    addLaneToCompartment();
    setRemoveLane(false);
    resetContainer();
    resetOldContainer();
    execute();
  }
}
