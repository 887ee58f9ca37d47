package org.mule.tooling.messageflow.editpart;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.Color;
import org.eclipse.gef.Handle;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editparts.GridLayer;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.tools.DragEditPartsTracker;
import org.eclipse.gef.tools.SelectEditPartTracker;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.icons.ImagesManager;
import org.mule.tooling.messageflow.figure.CssAwareMoveHandle;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.ui.MuleGhostImageFigure;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

/**
 * An edit policy which displays the Selection Handles.
 * 
 */
public class MuleSelectionEditPolicy extends NonResizableEditPolicy {
	/**
	 * The selection border itentifier
	 */
	private static final String SELECTION_BORDER = "selection-border"; //$NON-NLS-1$

	/**
	 * The hover handles which are displayed when the user is pointing a element
	 */
	private List<?> hoverHandles = null;

	/**
	 * true if the edit part is selected
	 */
	private boolean isSelected = false;

	/**
	 * True if we must hide the selection
	 */
	private boolean hidden;

	/**
	 * The colour of the selection border
	 */
	private final Color selectionColor;

	public MuleSelectionEditPolicy() {
		this(ColorConstants.black);
	}

	public MuleSelectionEditPolicy(Color selectionColor) {
		this.selectionColor = selectionColor;
	}

	/**
	 * Adds the handles which way appear in the selection state.
	 */
	@Override
	protected void addSelectionHandles() {
		// Selection replaces any hover handles, and isSelected stops showTargetFeedback from
		// adding new ones while the part is selected.
		isSelected = true;
		removeHoverHandles();
		// parent of handles layer
		@SuppressWarnings("unchecked")
		List<Handle> parts;
		// Clears handles from an earlier call so repeated selection leaves only one set on the
		// layer.
		removeSelectionHandles();
		// Handles go on the grid layer, which is made visible because it may be hidden; that layer
		// must be a GridLayer or the cast throws.
		GridLayer layer = (GridLayer) getLayer(LayerConstants.GRID_LAYER);
		layer.setVisible(true);
		parts = handles = createSelectionHandles();
		for (int i = 0; i < parts.size(); i++)
			layer.add((IFigure) parts.get(i));
	}

	/**
	 * Removes the selection handles from the handle layer.
	 */
	@Override
	protected void removeSelectionHandles() {
		if (handles == null)
			return;
		IFigure layer = getLayer(LayerConstants.GRID_LAYER);
		int size = handles.size();
		for (int i = 0; i < size; i++) {
			IFigure figure = (IFigure) handles.get(i);
			layer.remove(figure);
		}
		MessageFlowUtils.fireDisposedIFigureEvent(handles);
		// Null means no handles are shown and makes a second call return at once.
		handles = null;
	}

	@Override
	protected void setSelectedState(int state) {
		// SELECTED_NONE is not passed to the superclass. The selection is hidden directly, and the
		// hidden flag makes the next real state reset the superclass first.
		if (state == EditPart.SELECTED_NONE) {
			hidden = true;
			hideSelection();
		} else {
			if (hidden) {
				// The superclass never saw the swallowed SELECTED_NONE, so it still holds the old
				// state and would skip an unchanged state as a no-op. SELECTED_NONE is 0, so this
				// passes Integer.MIN_VALUE, which matches no real state and forces a change before
				// the real state is applied.
				super.setSelectedState(EditPart.SELECTED_NONE + Integer.MIN_VALUE);
				hidden = false;
			}
			super.setSelectedState(state);
		}
	}

	@Override
	protected void hideSelection() {
		// Clearing isSelected lets hover handles appear again.
		isSelected = false;
		removeHoverHandles();
		super.hideSelection();
	}

	/**
	 * Creates the handles shown while the element is selected, styled with the
	 * CSS class of the node's category.
	 * 
	 * @return list of handles
	 */
	@SuppressWarnings("unchecked")
	protected List<Handle> createSelectionHandles() {

		List<Handle> result = new ArrayList<Handle>();
		// DragEditPartsTracker makes dragging the selection handle move the part.
		DragEditPartsTracker tracker = new DragEditPartsTracker(getHost());
		EntityEditPart<MessageFlowEntity> entityEditPart = (EntityEditPart<MessageFlowEntity>) getHost();
		IMuleModuleManager moduleManager = entityEditPart.getMuleProject().getModuleManager();
		MessageFlowEntity entity = entityEditPart.getEntity();

		// Stays empty when the entity is not a node or has no definition.
		String cssClass = "";
		if (entity instanceof MessageFlowNode) {
			MessageFlowNode node = (MessageFlowNode) entity;
			if (node.getDefinition() != null) {
				Optional<CategoryDefinition> category = moduleManager.getCategory(node.getDefinition().getCategoryId());
				// The category id must resolve, or Optional.get throws NoSuchElementException.
				// Dots become dashes for the CSS class, so "a.b.c" gives "a-b-c".
				cssClass = category.get().getId().replace(".", "-");
			}
		}

		result.add(moveHandle((GraphicalEditPart) getHost(), tracker, cssClass));

		return result;
	}

	/**
	 * Creates the Handle used to move parts.
	 * 
	 * @param owner
	 *            The {@link GraphicalEditPart} owner of this
	 *            {@link SelectionHandlesEditPolicy}
	 * @param tracker
	 *            The {@link DragTracker} as the case may be.
	 *            {@link SelectEditPartTracker} for hover handles and
	 *            {@link DragEditPartsTracker} for selection handles
	 * @param cssClass
	 *            The CSS class identifier to be used for styling.
	 * @return the created handle.
	 */
	Handle moveHandle(GraphicalEditPart owner, DragTracker tracker, String cssClass) {
		CssAwareMoveHandle moveHandle = new CssAwareMoveHandle((GraphicalEditPart) getHost());
		moveHandle.setBorder(new MuleSelectionBorder(selectionColor));

		moveHandle.setDragTracker(tracker);
		// Not opaque, so the element's own figure stays visible under the handle.
		moveHandle.setOpaque(false);
		moveHandle.setCursor(Cursors.SIZEALL);

		// applying styling
		moveHandle.setCssClass(cssClass);
		// Styling runs after the CSS class is set so that the class is taken into account.
		ThemeUtils.applyStylingTo(moveHandle);
		return moveHandle;
	}

	@Override
	public void showTargetFeedback(Request request) {
		// Hover handles appear only for selection requests on entity parts that are not already
		// selected.
		if (RequestConstants.REQ_SELECTION.equals(request.getType()) && (getHost() instanceof EntityEditPart) && !isSelected) {
			addHoverHandles();
		}
		super.showTargetFeedback(request);
	}

	/**
	 * This will create the handles to display when the mouse is hovering an
	 * element. Hence, user must be able to select it.
	 */
	private void addHoverHandles() {
		// Target feedback repeats while the pointer moves; this keeps a single set of hover
		// handles.
		if (hoverHandles != null) {
			return;
		}
		removeHoverHandles();
		// parent of handles layer
		GridLayer layer = (GridLayer) getLayer(LayerConstants.GRID_LAYER);
		layer.setVisible(true);
		hoverHandles = createHoverHandles();
		for (int i = 0; i < hoverHandles.size(); i++) {
			layer.add((IFigure) hoverHandles.get(i));
		}
	}

	/**
	 * Creates the hover handles which appears when a element is hovered.
	 * 
	 * @return list of handles
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<Handle> createHoverHandles() {
		List<Handle> result = new ArrayList<Handle>();
		// SelectEditPartTracker makes a click on the hover handle select the part rather than drag
		// it.
		SelectEditPartTracker tracker = new SelectEditPartTracker(getHost());
		result.add(moveHandle((GraphicalEditPart) getHost(), tracker, SELECTION_BORDER));
		return result;
	}

	@SuppressWarnings("rawtypes")
	private void removeHoverHandles() {
		if (hoverHandles == null) {
			return;
		}
		IFigure layer = getLayer(LayerConstants.GRID_LAYER);
		int size = hoverHandles.size();
		for (int i = 0; i < size; i++) {
			IFigure figure = (IFigure) hoverHandles.get(i);
			layer.remove(figure);
		}
		MessageFlowUtils.fireDisposedIFigureEvent((List) hoverHandles);
		hoverHandles = null;
	}

	@Override
	public void eraseTargetFeedback(Request request) {
		// Hover handles are removed here even when the part is selected.
		if (RequestConstants.REQ_SELECTION.equals(request.getType()) && (getHost() instanceof EntityEditPart)) {
			removeHoverHandles();
		}
		super.eraseTargetFeedback(request);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected IFigure createDragSourceFeedbackFigure() {

		IFigure figure = null;

		// If the dragged item is not a node, it is a Comment
		if (!(((EntityDecorator<MessageFlowEntity>) getHost().getModel()).getEntity() instanceof MessageFlowNode)) {
			ImageDescriptor desc = ImagesManager.getInstance().getPaletteUnknownDescriptor();
			figure = new MuleGhostImageFigure(desc, 100, null);
		} else {
			EntityEditPart<MessageFlowEntity> host = (EntityEditPart<MessageFlowEntity>) getHost();
			Image resultImage = MessageFlowUtils.getImageToExport(host);
			ImageData imageData = resultImage.getImageData();
			// The ImageData copy outlives the SWT image, which is disposed here to free its native
			// resource.
			resultImage.dispose();
			// Create a ImageDescriptor containing the imagedata
			if (imageData != null) {
				ImageDescriptor desc = ImageDescriptor.createFromImageData(imageData);
				figure = new MuleGhostImageFigure(desc, 100, null);
			}
		}
		((Figure) figure).setForegroundColor(ColorConstants.white);

		// Make the figure track the mouse
		addFeedback(figure);
		return figure;
	}

}
