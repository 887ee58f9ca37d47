/*
 * Edit part for a container that switches between an expanded view of its rows and a collapsed
 * view that shows only an expand icon and gives a tooltip preview of the hidden content. A
 * CollapseButton holds the current state and is rebuilt on each switch, while its listener and the
 * expand icon's mouse listener call collapse and expand. Each switch records or clears the
 * container's path in the shared CollapsibleContainerController. activate reads that record back,
 * so the state is reapplied whenever the edit part is activated, including when the controller
 * reports a move or creation.
 */
package org.mule.tooling.messageflow.editpart;

import com.google.common.base.Optional;

import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.figure.ContainerCollapseListener;
import org.mule.tooling.messageflow.figure.ContainerFigure;
import org.mule.tooling.messageflow.figure.OnErrorContainerFigure;
import org.mule.tooling.messageflow.util.MessageFlowEntityRef;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.ContainerDecorator;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.ui.widgets.WidgetsImages;
import org.mule.tooling.ui.widgets.button.CollapseButton;

/**
 * Edit Part for containers that can be collapsed and expanded.
 */
public class CollapsibleContainerEditPart extends ContainerEditPart implements ICollapsibleEditPart{

	/**
	 * Current collapse button; isCollapsed reads its state, so it is replaced on every collapse
	 * and expand.
	 */
	private CollapseButton collapseFigure;
	private ContainerCollapseListener collapseListener;
	/**
	 * Attached to the expand icon shown while collapsed.
	 */
	private MouseListener expandListener;

	private interface CollapsibleAction{ void run(IMuleProject muleProject, MuleConfiguration muleConfig, MulePath path); }

	public CollapsibleContainerEditPart(ContainerDecorator entity, IMuleProject project) {
		super(entity, project);
		// Created before setCollapseFigure, which attaches this listener to the new button.
		this.collapseListener = new ContainerCollapseListener(this);
		setCollapseFigure(false);
		this.expandListener = new MouseListener() {
			@Override public void mousePressed(MouseEvent me) { expand(); }
			@Override public void mouseReleased(MouseEvent me) { }
			@Override public void mouseDoubleClicked(MouseEvent me) { }
		};
	}

	@Override
	protected IFigure createFigure() {
		final Container entity = getEntity();
		ContainerFigure container;
		// Exception strategies get an OnErrorContainerFigure; both figure types receive the button
		// built in the constructor.
		if (MessageFlowUtils.isExceptionStrategy(entity)) {
			container = new OnErrorContainerFigure(entity, false);
		} else {
		  container = new ContainerFigure(entity, true);
		}
		container.setCollapseFigure(collapseFigure);
		return container;
	}

  /**
   * Erases the previous button before building a new one in the given state for the entity's
   * category.
   */
  private void setCollapseFigure(boolean collapsed) {
    if(collapseFigure != null){
      collapseFigure.erase();
    }
    collapseFigure = new CollapseButton(collapsed, getEntity().getDefinition().getCategoryId());
    collapseFigure.addListener(collapseListener);
  }

  @Override
	public void collapse(){
		// The preview must be taken here, before the content figure is replaced below.
		Optional<IFigure> previewFigure = createPreviewImage();
		final List<AbstractGraphicalEditPart> containersEditPart = getChildren();
		// Removing LAYOUT_ROLE from each child stops layout edits inside the hidden content;
		// expand reinstalls it for nested containers.
		for (AbstractGraphicalEditPart containerEditPart : containersEditPart) {
			containerEditPart.removeEditPolicy(EditPolicy.LAYOUT_ROLE);
		}
		hideChildrenConnections();
		ContainerFigure containerFigure = (ContainerFigure) figure;
		setCollapseFigure(true);
		containerFigure.setCollapseFigure(collapseFigure);
		containerFigure.updateImageFigure();
		// The old content and footer are taken out here and added back once the new content
		// holding only the expand icon is built.
		containerFigure.getChildren().remove(containerFigure.getContentFigure());
		containerFigure.removeFooterFigure();

		ImageFigure imageFigure = new ImageFigure(WidgetsImages.getImage("icons/expand-large-icon.png"));
		imageFigure.addMouseListener(expandListener);
		final Figure contentFigure = containerFigure.createContentFigure();
		contentFigure.add(imageFigure);
		containerFigure.setContentFigure(contentFigure);

		containerFigure.addContentFigure();
		containerFigure.addFooterFigure();
		refresh();
		containerFigure.updateImageFigure();
		// Records the collapsed state in the controller under the entity's current path; nothing
		// is recorded if the entity is not found in open editors.
		CollapsibleAction saveAction = (muleProject, muleConfig, path) -> CollapsibleContainerController.getDefault().addContainer(muleProject, muleConfig, path);
    doCollapsibleAction(saveAction);
    Optional<CollapsibleContainerDefinition> def = getCurrentDefinition();
		// A fresh preview is saved and shown; when none could be taken, a preview saved earlier
		// for this path is reused as the tooltip.
		if (previewFigure.isPresent()) {
      savePreviewFigure(def, previewFigure.get());
      figure.setToolTip(previewFigure.get());
		}
		else {
      previewFigure = CollapsibleContainerController.getDefault().getPreviewImage(def);
      if(previewFigure.isPresent()){
        figure.setToolTip(previewFigure.get());
      }
		}
	}

  private void savePreviewFigure(Optional<CollapsibleContainerDefinition> def, IFigure previewFigure) {
    if(def.isPresent()){
      CollapsibleContainerController.getDefault().savePreviewImage(def.get(), previewFigure);
    }
  }

  /**
   * Absent when the entity has no path in open editors; otherwise a record for the design
   * context's project, this configuration and that path.
   */
  private Optional<CollapsibleContainerDefinition> getCurrentDefinition() {
    MessageFlowEntityRef entityRef = MessageFlowUtils.findMulePathForEntityInOpenEditors(getEntity());
    if(entityRef != null){
      MulePath path = entityRef.getMulePath();
      return Optional.of(new CollapsibleContainerDefinition(MuleCorePlugin.getDesignContext().getMuleProject(), getMuleConfiguration(),path));
    }
    return Optional.absent();
  }

  private Optional<IFigure> createPreviewImage(){
    // A figure at x or y of 0 or less yields absent, which collapse treats as no new preview.
    if (figure.getBounds().x > 0 && figure.getBounds().y > 0) {
      final ContainerFigure containerFigure = (ContainerFigure) figure;
      final Figure contentFigure = containerFigure.getContentFigure();
      Image resultImage = MessageFlowUtils.getImageForPreview(contentFigure);
      ImageFigure tooltip = new ImageFigure(resultImage);
      return Optional.of(tooltip);
    }
    return Optional.absent();
	}

	/**
	 * Runs action with the entity's current path, or does nothing when the entity is not found in
	 * open editors.
	 */
	private void doCollapsibleAction(CollapsibleAction action) {
    MessageFlowEntityRef entityRef = MessageFlowUtils.findMulePathForEntityInOpenEditors(getEntity());
    if(entityRef != null){
      MulePath path = entityRef.getMulePath();
      action.run(MuleCorePlugin.getDesignContext().getMuleProject(), getMuleConfiguration(), path);
    }
  }

	@Override
	public void expand(){
    // The tooltip image is an SWT resource, so it is disposed before the tooltip is cleared.
    IFigure toolTipFigure = figure.getToolTip();
    if(toolTipFigure instanceof ImageFigure){
      ((ImageFigure) toolTipFigure).getImage().dispose();
    }
    figure.setToolTip(null);
		final List<AbstractGraphicalEditPart> containersEditPart = getChildren();
		// Only NestedContainerEditPart children get LAYOUT_ROLE back, built from their module
		// definition and decorator.
		for (AbstractGraphicalEditPart containerEditPart : containersEditPart) {
      if(containerEditPart instanceof NestedContainerEditPart){
        final NestedContainerEditPart nestedContainerEditPart = (NestedContainerEditPart) containerEditPart;
        NestedContainerDefinition definition = (NestedContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition(nestedContainerEditPart.getEntity().getType());
        containerEditPart.installEditPolicy(EditPolicy.LAYOUT_ROLE, new NestedContainerEditPolicy(nestedContainerEditPart.getMuleConfiguration(), definition, nestedContainerEditPart.getNestedContainerDecorator()));
      }
		}
		showChildrenConnections();
		refresh();
		ContainerFigure containerFigure = (ContainerFigure) figure;
		setCollapseFigure(false);
		containerFigure.setCollapseFigure(collapseFigure);
		containerFigure.updateImageFigure();
		containerFigure.getChildren().remove(containerFigure.getContentFigure());
		containerFigure.removeFooterFigure();
		containerFigure.setContentFigure(containerFigure.createContentFigure());

		// The row figures are re-added to a new content figure, restoring the expanded content.
		List<Figure> rowFigures = containerFigure.getRowFigures();
		for (Figure rowFigure : rowFigures) {
			containerFigure.getContentFigure().add(rowFigure);
		}
		containerFigure.addContentFigure();
		containerFigure.addFooterFigure();
		// Clears the controller record so a later activation does not collapse this container
		// again.
		CollapsibleAction saveState =(muleProject, muleConfig, path) -> CollapsibleContainerController.getDefault().removeContainer(muleProject, muleConfig, path);
		doCollapsibleAction(saveState);
	}

	@Override
	public void refresh(){
		super.refresh();
		// updateFigure runs after the children refresh, then the figure is repainted.
		updateFigure();
    getFigure().repaint();
	}

  @Override
	public void hideChildrenConnections(){
    MessageFlowUtils.hideFlowComponentConnections(this);
	}

  @Override
	public void showChildrenConnections(){
    MessageFlowUtils.showFlowComponentConnections(this);
  }

  @Override
  public boolean isCollapsed(){
    return collapseFigure.isCollapsed();
  }

  @Override
  protected void createEditPolicies() {
    // Only delete and direct-edit policies are installed here.
    installEditPolicy(EditPolicy.COMPONENT_ROLE, new EntityDeleteEditPolicy());
    installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new EntityDirectEditPolicy());
  }

	@Override
	public void activate() {
		super.activate();
    // Reapplies the controller's record on activation: collapse if the path is recorded, otherwise
    // expand if the button still shows collapsed.
    CollapsibleAction collapseIfNecessary = (muleProject, muleConfig, path) -> doCollapseIfNecessary(muleProject, muleConfig, path);
    doCollapsibleAction(collapseIfNecessary);
	}

	@Override
	public void deactivate() {
		super.deactivate();
		// Erases the button when the edit part is deactivated.
		collapseFigure.erase();
	}

  private void doCollapseIfNecessary(IMuleProject muleProject, MuleConfiguration muleConfig, MulePath path) {
    if (CollapsibleContainerController.getDefault().isCollapsed(muleProject, muleConfig, path)) {
      collapse();
    }
    else if (isCollapsed()) {
      expand();
    }
  }

}
