/*
 * Builds the diagram's right-click menu each time it opens, from the viewer's current selection of
 * edit parts and the editor's project. buildContextMenu first installs the standard GEF groups and
 * then fills them. It adds undo, redo and delete from the shared action registry, and navigation
 * and rename actions when exactly one entity is selected. It adds Wrap in and Extract to submenus
 * when every selected node qualifies and all share one parent, then actions from a per-node
 * delegate and from the node provider manager. Collapse/expand-all appear when no single node is
 * selected. The editor part and registry are held until dispose clears them.
 */
package org.mule.tooling.messageflow.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.ResponseNodeUtils;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.Activator;
import org.mule.tooling.messageflow.action.EntityDirectEditNameAction;
import org.mule.tooling.messageflow.action.ExportImageToFileAction;
import org.mule.tooling.messageflow.action.ExtractEntityToFlowAction;
import org.mule.tooling.messageflow.action.GoToXMLAction;
import org.mule.tooling.messageflow.action.ReferencedByAction;
import org.mule.tooling.messageflow.action.ShowErrorHandlerAction;
import org.mule.tooling.messageflow.action.ShowFlowAction;
import org.mule.tooling.messageflow.action.WrapEntityInNewContainerAction;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.module.ExternaContributionModuleDelegate;
import org.mule.tooling.messageflow.module.IMessageFlowActionDelegate;
import org.mule.tooling.messageflow.module.MessageFlowNodeAction;
import org.mule.tooling.messageflow.util.GoToImplementationHandlerManager;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.utils.ObjectHolder;

public class MessageFlowContextMenuProvider extends ContextMenuProvider {

  /**
   * Cast to MessageFlowEditor wherever the project is needed, so the menu only works with that
   * editor type; nulled by dispose.
   */
  private IEditorPart editorPart;
  /**
   * Supplies the undo, redo and delete actions by their ActionFactory ids; nulled by dispose.
   */
  private ActionRegistry actionRegistry;

  public MessageFlowContextMenuProvider(IEditorPart editor, EditPartViewer viewer, ActionRegistry registry) {
    super(viewer);
    setEditorPart(editor);
    setActionRegistry(registry);
  }

  /**
   * Subclasses can change these implementations to fit their needs. These
   * are the actions that are part of the regular GEF workbench context
   * menu.
   */
  @Override
  public void buildContextMenu(IMenuManager menu) {

    // Read once per build: selectedEditPart is null unless exactly one EntityEditPart is selected,
    // and selectedNode is also null when that part's entity is not a MessageFlowNode.
    IMuleProject muleProject = ((MessageFlowEditor) getEditorPart()).getMuleProject();
    EntityEditPart<? extends MessageFlowEntity> selectedEditPart = getSelectedEditPart();
    MessageFlowNode selectedNode = getNode(selectedEditPart);

    // The standard groups must exist before any appendToGroup call below, because JFace rejects
    // appending to a group that was never added to the menu.
    GEFActionConstants.addStandardActionGroups(menu);
    IAction action = getActionRegistry().getAction(ActionFactory.UNDO.getId());
    menu.appendToGroup(GEFActionConstants.GROUP_UNDO, action);
    action = getActionRegistry().getAction(ActionFactory.REDO.getId());
    menu.appendToGroup(GEFActionConstants.GROUP_UNDO, action);

    // Any single selected entity can jump to its XML; error-handler nested containers also get a
    // Show action bound to F3.
    if (selectedEditPart != null) {
      action = new GoToXMLAction(selectedEditPart.getEntity(), getEditorPart());
      menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
      if (selectedEditPart.getEntity() instanceof NestedContainer) {
        NestedContainer nestedContainer = (NestedContainer) selectedEditPart.getEntity();
        if (ModelUtils.isErrorHandler(nestedContainer.getDefinition())) {
          ShowErrorHandlerAction showErrorHanlderAction = new ShowErrorHandlerAction(nestedContainer, getEditorPart());
          showErrorHanlderAction.setAccelerator(SWT.F3);
          menu.appendToGroup(GEFActionConstants.GROUP_EDIT, showErrorHanlderAction);
        }
      }

    }

    // Delete is appended whatever the selection, leaving its enablement to the registered action.
    action = getActionRegistry().getAction(ActionFactory.DELETE.getId());

    menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);


    // Unlike the rest of the menu, wrap/extract looks at the whole multi-selection, so it can
    // appear even when selectedEditPart is null.
    addWrapInExtractOptions(menu);

    // Runs for every menu, so the manager can receive a null selectedNode when the canvas or
    // several parts are selected.
    MessageFlowNodeContextMenuProviderManager.getDefault().addActions(muleProject, menu, selectedNode);

    if (selectedEditPart != null && selectedNode != null) {

      String nodeType = getNode(selectedEditPart).getType();

      GoToImplementationHandlerManager goToImplementationManager = GoToImplementationHandlerManager.INSTANCE;
      // The Go to item appears only when a handler is registered for the node's type and it
      // reports a non-empty action name, which addGoToOption then uses as the item's label.
      if (goToImplementationManager.hasHandler(nodeType)) {
        boolean enabled = !StringUtils.isEmpty(goToImplementationManager.getActionName(nodeType));
        if (enabled) {
          addGoToOption(menu);
        }
      }
      addActionsForSelectedNode(menu, selectedNode);

      MessageFlowNodeContextMenuProviderManager defaultMenuProvider = MessageFlowNodeContextMenuProviderManager.getDefault();

      defaultMenuProvider.addActionsForNode(menu, selectedNode);

    } else {

      // With no single node selected, only the diagram-wide collapse and expand actions are
      // offered.
      CollapseAllContainersAction collapseAll = new CollapseAllContainersAction();
      ExpandAllContainersAction expanddAll = new ExpandAllContainersAction();
      menu.appendToGroup(GEFActionConstants.GROUP_REST, collapseAll);
      menu.appendToGroup(GEFActionConstants.GROUP_REST, expanddAll);
    }

  }

  /**
   * Toggle comment is skipped when the selected entity is the configuration, which stands for the
   * canvas itself.
   */
  private void addToggleCommentOption(IMenuManager menu) {
    if(isCanvasSelected()) {
      return ;
    }
    ToggleCommentAction toggleComment = new ToggleCommentAction(getEditorPart());
    menu.appendToGroup(GEFActionConstants.GROUP_EDIT, toggleComment);
  }

  /**
   * False when nothing, or more than one thing, is selected; true only when the single selected
   * part's entity is the configuration.
   */
  private Boolean isCanvasSelected() {
    Optional<EntityEditPart<? extends MessageFlowEntity>> selectedEditPart =
        Optional.ofNullable(getSelectedEditPart());
    return selectedEditPart
        .map(EntityEditPart::getEntity).map(ModelUtils::isMuleConfiguration).orElse(false);
  }

  private void addWrapInExtractOptions(IMenuManager menu) {
    IMuleProject muleProject = ((MessageFlowEditor) getEditorPart()).getMuleProject();

    // version stays null when the project has no server definition, and is passed on as-is to the
    // definition lookup.
    String version = muleProject.getServerDefinition() == null ? null : muleProject.getServerDefinition().getVersionWithEESign();
    IMuleModuleManager moduleManager = muleProject.getModuleManager();

    List<EntityEditPart<? extends MessageFlowEntity>> selectedEditParts = getSelectedEditParts();

    boolean addWrapInOptions = shouldAddWrapInOptions(selectedEditParts);
    if (addWrapInOptions) {
      // shouldAddWrapInOptions has already checked that all parts share a parent, so the first
      // part's parent stands for the whole selection and its node drives the extract options.
      EntityEditPart<? extends MessageFlowEntity> firstEditPart = selectedEditParts.get(0);
      EditPart parent = firstEditPart.getParent();

      MessageFlowEntity parentNode = null;
      // parentNode stays null when the parent edit part is not an EntityEditPart.
      if (parent instanceof EntityEditPart<?> parentEditPart) {
        parentNode = getEntity(parentEditPart);
      }

      // Entities sitting directly under the configuration, such as top-level flows on the canvas,
      // get neither submenu.
      if (parentNode != null && ModelUtils.isMuleConfiguration(parentNode)) {
        return;
      }
      addWrapinExtractOptions(menu, muleProject, version, moduleManager, getNode(firstEditPart), parentNode);
    }
  }

  /*
   * in order to allow wrap in/extract to options the selected parts have to be wrap/extract
   * candidates and must have the same parents
   */
  private boolean shouldAddWrapInOptions(List<EntityEditPart<? extends MessageFlowEntity>> selectedEditParts) {
    // Starts true only for a non-empty list, and the & chain keeps it false once any part fails;
    // for parts with parents P, P, Q the first two pass and the third fails on Q != P.
    boolean addWrapInOptions = !selectedEditParts.isEmpty();
    EditPart lastParent = null;
    for (EntityEditPart<? extends MessageFlowEntity> entityEditPart : selectedEditParts) {
      MessageFlowNode node = getNode(entityEditPart);

      boolean wrapInExtractCandidate = node != null && isWrapInExtractCandidate(node);
      // Compares each part's parent with the previous part's, by identity; chained together, this
      // requires every part to share the first part's parent.
      boolean haveSameParent = lastParent == null || lastParent == entityEditPart.getParent();
      addWrapInOptions = addWrapInOptions & wrapInExtractCandidate & haveSameParent;
      lastParent = entityEditPart.getParent();
    }
    return addWrapInOptions;
  }

  /**
   * A container qualifies unless it is a flow, sub-flow or default error handler; a configuration
   * never qualifies; any entity handled by defaultVisit does.
   */
  private boolean isWrapInExtractCandidate(MessageFlowNode selectedNode) {
    ObjectHolder<Boolean> result = new ObjectHolder<>();
    selectedNode.accept(new MessageFlowEntityVisitorAdapter() {

      @Override
      public void visitContainer(Container container) {
        result.set(!ModelUtils.isFlowOrSubflow(container) && !ModelUtils.isDefaultErrorHandler(container));
      }

      @Override
      public void visitMuleConfiguration(MuleConfiguration muleConfiguration) {
        result.set(false);
      }

      @Override
      public void defaultVisit(IMessageFlowEntity entity) {
        result.set(true);
      }
    });
    return result.get();
  }

  private MessageFlowNode getSelectedNode() {
    return getNode(getSelectedEditPart());
  }

  private void addGoToOption(IMenuManager menu) {

    // run looks up the selected node again when clicked rather than capturing it now.
    Action goToImplementationAction = new Action() {

      @Override
      public void run() {
        GoToImplementationHandlerManager.INSTANCE.execute(getSelectedNode());
      }
    };

    goToImplementationAction.setText(GoToImplementationHandlerManager.INSTANCE.getActionName(getSelectedNode().getType()));

    // Added with menu.add instead of appendToGroup, so it sits outside the named groups near the
    // end of the menu.
    menu.add(goToImplementationAction);
  }

  private void addWrapinExtractOptions(IMenuManager menu, IMuleProject muleProject, String version,
                                       IMuleModuleManager moduleManager, MessageFlowNode selectedNode, MessageFlowEntity parentNode) {

    // Wrap targets are the scope-category definitions for the project's server version; each
    // becomes an item only if it is a container and its action reports itself enabled.
    MenuManager wrapInMenu = new MenuManager("Wrap in...", null, "wrap.in.menu");
    menu.appendToGroup(GEFActionConstants.GROUP_EDIT, wrapInMenu);
    List<NodeDefinition> definitions = moduleManager.getDefinitionsForCategory(Category.SCOPES.getCategoryString(), version);
    // The response scope is dropped from the candidates before the wrap actions are built.
    ResponseNodeUtils.removeResponseDefinition(definitions);
    addWrapActionForDefinitions(wrapInMenu, parentNode, muleProject, definitions);

    // The Extract to submenu is appended even when the visitor below adds nothing to it.
    MenuManager extractToMenu = new MenuManager("Extract to...", null, "extract.to.menu");
    menu.appendToGroup(GEFActionConstants.GROUP_EDIT, extractToMenu);

    addExtractEntityToContainerAction(extractToMenu, selectedNode, parentNode);

  }

  private void addExtractEntityToContainerAction(MenuManager extractToMenu, MessageFlowNode selectedNode,
                                                 MessageFlowEntity parentNode) {
    // The parent's type decides: a nested container of the inbound compartment lane type gets no
    // extract items, while any other parent falls through to defaultVisit and the per-node rules.
    parentNode.accept(new MessageFlowEntityVisitorAdapter() {

      public void visitNestedContainer(NestedContainer nestedContainer) { // entities in the Input Compartment
                                                                          // get no extract options
        if (!"http://www.garletia.org/schema/mule/core/inboundCompartmentLane"
            .equals(nestedContainer.getType()))
          defaultVisit(nestedContainer);
        // if the parent is not the Input Compartment then use the default behavior
      }

      @Override
      public void defaultVisit(IMessageFlowEntity entity) {
        addExtractEntityToContainerAction(extractToMenu, selectedNode);
      }

    });

  }

  /**
   * Flow and sub-flow definitions are looked up by their core type identifiers; the do methods
   * cast them to ContainerDefinition.
   */
  private void addExtractEntityToContainerAction(MenuManager extractToMenu, MessageFlowNode selectedNode) {
    IMuleProject muleProject = ((MessageFlowEditor) getEditorPart()).getMuleProject();
    IMuleModuleManager moduleManager = muleProject.getModuleManager();
    NodeDefinition flowDefinition = moduleManager.getDefinition("http://www.garletia.org/schema/mule/core/flow");
    NodeDefinition subFlowDefinition = moduleManager.getDefinition("http://www.garletia.org/schema/mule/core/sub-flow");
    selectedNode.accept(new MessageFlowEntityVisitorAdapter() {

      @Override
      public void visitContainer(Container container) {
        // flows and sub-flows themselves cannot be extracted
        if (!ModelUtils.isFlowOrSubflow(container)) {
          // A batch container may only be extracted to a flow; other containers (not flows or
          // sub-flows) and plain entities get both flow and sub-flow targets.
          if (!ModelUtils.isBatch(container))
            doAddExtractAction(extractToMenu, muleProject, flowDefinition, subFlowDefinition);
          else // if the entity is container and is batch then just add the option to extract
               // to flow
            doAddExtractFlowActionOnly(extractToMenu, muleProject, flowDefinition);
        }
      }

      @Override
      public void defaultVisit(IMessageFlowEntity entity) {
        doAddExtractAction(extractToMenu, muleProject, flowDefinition, subFlowDefinition);
      }

    });
  }

  /**
   * Adds two items, flow first and then sub-flow, each an extract action aimed at its container
   * definition.
   */
  private void doAddExtractAction(MenuManager extractToMenu, IMuleProject muleProject, NodeDefinition flowDefinition,
                                  NodeDefinition subFlowDefinition) {
    extractToMenu
        .add(new ExtractEntityToFlowAction(muleProject, getEditorPart(), (ContainerDefinition) flowDefinition));
    extractToMenu.add(
                      new ExtractEntityToFlowAction(muleProject, getEditorPart(), (ContainerDefinition) subFlowDefinition));
  }

  private void doAddExtractFlowActionOnly(MenuManager extractToMenu, IMuleProject muleProject, NodeDefinition flowDefinition) {
    extractToMenu
        .add(new ExtractEntityToFlowAction(muleProject, getEditorPart(), (ContainerDefinition) flowDefinition));
  }

  private void addWrapActionForDefinitions(MenuManager wrapperMenu, MessageFlowEntity parentNode, IMuleProject muleProject,
                                           List<NodeDefinition> definitions) {

    // parentDefinition is null when the parent is neither a nested container nor a node.
    NodeDefinition parentDefinition = getDefinition(parentNode, muleProject);
    for (NodeDefinition nodeDefinition : definitions) {
      // Only ContainerDefinition entries become wrap targets; other scope definitions are skipped.
      boolean isContainer = nodeDefinition instanceof ContainerDefinition;
      if (isContainer) {
        addWrapActionForDefinition(wrapperMenu, muleProject, nodeDefinition, parentDefinition);
      }
    }
  }

  private NodeDefinition getDefinition(MessageFlowEntity parentNode, IMuleProject muleProject) {
    // NestedContainer is tested before MessageFlowNode; any other entity, or null, yields null.
    if (parentNode instanceof NestedContainer nestedContainer) {
      return nestedContainer.getDefinition();
    } else if (parentNode instanceof MessageFlowNode messageFlowNode) {
      return messageFlowNode.getDefinition();
    }
    return null;
  }

  private void addWrapActionForDefinition(MenuManager wrapperMenu, IMuleProject muleProject,
                                          NodeDefinition nodeDefinition, NodeDefinition parentDefinition) {
    addWrapActionForDefinition(wrapperMenu, muleProject, nodeDefinition);

  }

  private void addWrapActionForDefinition(MenuManager wrapperMenu, IMuleProject muleProject,
                                          NodeDefinition nodeDefinition) {
    WrapEntityInNewContainerAction action =
        new WrapEntityInNewContainerAction(muleProject, getEditorPart(), nodeDefinition);
    // The action's own enablement filters which scopes appear, so the submenu can end up empty.
    if (action.isEnabled()) {
      wrapperMenu.add(action);
    }
  }

  /**
   * Determines the actions that should appear in the menu for the given node and the given
   * implementation.
   * 
   * @param menu
   * @param selected
   */
  protected void addActionsForSelectedNode(IMenuManager menu, MessageFlowNode selected) {

    // A failure to create the delegate shows an error dialog, while a failure in createActions is
    // only logged; in both cases the rest of this method still runs.
    MessageFlowEditor editor = (MessageFlowEditor) getEditorPart();
    IMessageFlowActionDelegate delegate = null;

    try {
      delegate = createActionDelegate(selected, editor.getMuleProject().getServerDefinition());
    } catch (CoreException e) {
      ErrorDialog.openError(editorPart.getSite().getShell(), "Error", "Unable to create actions for node.", e.getStatus());
    }

    if (delegate != null) {

      List<MessageFlowNodeAction> actions = new ArrayList<MessageFlowNodeAction>();
      try {
        actions.addAll(delegate.createActions(editor.getMuleProject(), selected, getEditorPart()));
      } catch (CoreException e) {
        Activator.getDefault().getLog().log(e.getStatus());
      }

      // The subclass hook runs after the delegate's actions, so anything it adds is listed after
      // them.
      addCommonActions(actions, editor.getMuleProject(), selected, getEditorPart());

      // Disabled node actions are left out rather than shown greyed.
      for (MessageFlowNodeAction nodeAction : actions) {
        if (nodeAction.isEnabled()) {
          menu.appendToGroup(GEFActionConstants.GROUP_REST, nodeAction);
        }
      }

    }

    IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();

    // Rename is offered when the first selected element is an edit part and the node is not a
    // comment.
    if (selection.getFirstElement() instanceof EditPart && !ModelUtils.isComment(selected)) {
      EntityDirectEditNameAction directEditNameAction =
          new EntityDirectEditNameAction(editor.getMuleProject(), selected, getEditorPart());
      menu.appendToGroup(GEFActionConstants.GROUP_EDIT, directEditNameAction);

      // Flow and sub-flow parts also get image export, collapse/expand actions and a Referenced By
      // view.
      if (MessageFlowUtils.isFlowOrSubflowEditPart((EditPart) selection.getFirstElement())) {

        ExportImageToFileAction exportImageToFileAction =
            new ExportImageToFileAction(editor.getMuleProject(), selected, getEditorPart());
        CollapseAllContainersAction collapseAll = new CollapseAllContainersAction();
        CollapseOtherContainersAction collapseOthers = new CollapseOtherContainersAction();
        ExpandAllContainersAction expanddAll = new ExpandAllContainersAction();

        ReferencedByAction referencedBy = new ReferencedByAction(editor.getMuleProject(), selected, getEditorPart());

        menu.appendToGroup(GEFActionConstants.GROUP_REST, exportImageToFileAction);
        menu.appendToGroup(GEFActionConstants.GROUP_REST, collapseAll);
        menu.appendToGroup(GEFActionConstants.GROUP_REST, collapseOthers);
        menu.appendToGroup(GEFActionConstants.GROUP_REST, expanddAll);
        menu.appendToGroup(GEFActionConstants.GROUP_VIEW, referencedBy);
      }

      // Error handlers get Referenced By as well, but none of the flow-only actions.
      if (MessageFlowUtils.isErrorHandler((EditPart) selection.getFirstElement())) {
        ReferencedByAction referencedBy = new ReferencedByAction(editor.getMuleProject(), selected, getEditorPart());
        menu.appendToGroup(GEFActionConstants.GROUP_VIEW, referencedBy);
      }
    }

    // Flow-ref nodes get a Show Flow action on F3 to jump to the referenced flow.
    if (MessageFlowUtils.isFlowRefNode(selected)) {
      ShowFlowAction showFlowAction = new ShowFlowAction(editor.getMuleProject(), selected, getEditorPart());
      showFlowAction.setAccelerator(SWT.F3);
      menu.appendToGroup(GEFActionConstants.GROUP_EDIT, showFlowAction);
    }
    
    // Runs after the node actions, so toggle comment is appended last to the edit group.
    addToggleCommentOption(menu);



  }

  /**
   * Creates the action delegate for the given node.
   * 
   * @param node
   * @return an action delegate, or null if none
   */
  protected IMessageFlowActionDelegate createActionDelegate(MessageFlowNode node, IServerDefinition server)
      throws CoreException {
    // The definition's own delegate class wins. Only when it has none is an external contribution
    // given ExternaContributionModuleDelegate; otherwise the result is null. Reflection failures
    // become CoreExceptions, and the inner ClassCastException catch runs before the outer one. Any
    // other RuntimeException, for example from reading the definition, returns null with no
    // message.
    try {
      NodeDefinition template = node.getDefinition();
      Class<?> delegateClass = template.getActionDelegate();

      // Check for another contribution, only when no delegate class is set
      if (delegateClass == null && CoreUtils.isExternalContribution(node, server)) {
        IMessageFlowActionDelegate externalDelegate = new ExternaContributionModuleDelegate();
        return externalDelegate;
      }
      if (delegateClass == null) {
        return null;
      }
      try {
        // newInstance needs an accessible no-argument constructor, or the reflection catches below
        // apply.
        IMessageFlowActionDelegate delegate = (IMessageFlowActionDelegate) delegateClass.newInstance();
        return delegate;
      } catch (InstantiationException e) {
        throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR,
                                                            "Unable to create instance of node action delegate.", e));
      } catch (IllegalAccessException e) {
        throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR,
                                                            "Unable to access instance of node action delegate.", e));
      } catch (ClassCastException e) {
        throw new CoreException(
                                MuleCorePlugin.createStatus(IStatus.ERROR, "Node action delegate not an instance of "
                                    + IMessageFlowActionDelegate.class.getName() + ".", e));
      }
    } catch (RuntimeException e) {
      return null;
    }
  }

  /**
   * Adds actions that are common to every node.
   * 
   * @param list list of MessageFlowNodeAction
   * @param muleProject - project
   * @param entity - entity
   * @param part - workbench part
   */
  protected void addCommonActions(List<MessageFlowNodeAction> list, IMuleProject muleProject, MessageFlowEntity entity,
                                  IWorkbenchPart part) {

  }

  /**
   * Null for a null part or for an entity that is not a MessageFlowNode; callers rely on this to
   * tell nodes from the canvas.
   */
  protected MessageFlowNode getNode(EntityEditPart<?> editPart) {
    if (editPart != null) {
      Object selModel = editPart.getEntity();
      if (selModel instanceof MessageFlowNode) {
        return (MessageFlowNode) selModel;
      }
    }
    return null;
  }

  protected MessageFlowEntity getEntity(EntityEditPart<?> editPart) {
    if (editPart != null) {
      Object selModel = editPart.getEntity();
      if (selModel instanceof MessageFlowEntity) {
        return (MessageFlowEntity) selModel;
      }
    }
    return null;
  }

  protected EntityEditPart<? extends MessageFlowEntity> getSelectedEditPart() {
    IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
    // A multi-selection returns null, so single-node actions disappear when several parts are
    // selected.
    if (selection.size() == 1) {
      Object selected = selection.getFirstElement();
      if (selected instanceof EntityEditPart) {
        return (EntityEditPart<? extends MessageFlowEntity>) selected;
      }
    }
    return null;
  }

  protected List<EntityEditPart<? extends MessageFlowEntity>> getSelectedEditParts() {
    List<EntityEditPart<? extends MessageFlowEntity>> selectedParts =
        new ArrayList<EntityEditPart<? extends MessageFlowEntity>>();
    IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
    // Selected elements that are not EntityEditParts are skipped; the rest keep the selection's
    // order.
    for (Object selected : selection.toList()) {
      if (selected instanceof EntityEditPart<?> part) {
        selectedParts.add((EntityEditPart<? extends MessageFlowEntity>) part);
      }
    }
    return selectedParts;
  }

  protected void setEditorPart(IEditorPart editorPart) {
    this.editorPart = editorPart;
  }

  protected IEditorPart getEditorPart() {
    return editorPart;
  }

  protected ActionRegistry getActionRegistry() {
    return actionRegistry;
  }

  protected void setActionRegistry(ActionRegistry registry) {
    actionRegistry = registry;
  }

  @Override
  public void dispose() {
    // super.dispose runs first; after this the provider must not build menus again, since the
    // editor and registry are gone.
    super.dispose();
    editorPart = null;
    actionRegistry = null;
  }
}
