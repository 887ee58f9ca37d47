/*
 * Starts in-place renaming of one selected entity in the message flow editor. Enablement finds the
 * single selected edit part and caches it, and run opens a direct-edit manager over that part's
 * label figure. Because run works on the cached part, calculateEnabled must have passed since the
 * selection last changed.
 */
package org.mule.tooling.messageflow.action;

import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.EntityCellEditorLocator;
import org.mule.tooling.messageflow.editor.EntityDirectEditManager;
import org.mule.tooling.messageflow.editor.EntityTextCellEditor;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.figure.EntityFigure;
import org.mule.tooling.messageflow.module.MessageFlowNodeAction;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.ui.MuleImages;

public class EntityDirectEditNameAction extends MessageFlowNodeAction {

	private EntityEditPart<?> entityEditPart;

	public EntityDirectEditNameAction(IMuleProject muleProject, MessageFlowNode node, IWorkbenchPart part) {
		super(muleProject, node, part);
		setText("Rename");
		setImageDescriptor(MuleImages.DESC_RENAME_SMALL);
	}

	@Override
	protected boolean calculateEnabled() {
		List<EntityEditPart<?>> entityEditParts = ((MessageFlowEditor) this.getWorkbenchPart()).getViewer()
				.getSelectedEditParts();

		// renaming needs exactly one selected element
		if (entityEditParts.size() != 1) {
			return false;
		}
		// This cached part is the one run edits; it is replaced only when exactly one part is
		// selected.
		this.entityEditPart = entityEditParts.get(0);
		// An EntityFigure with no label cannot be renamed in place, so it disables the action;
		// figures of any other type enable it.
		if (entityEditPart.getFigure() instanceof EntityFigure) {
			return ((EntityFigure) entityEditPart.getFigure()).hasLabel();
		} else {
			return true;
		}
	}

	@Override
	public void run() {
		Figure label = ((EntityFigure) entityEditPart.getFigure()).getLabel();
		String labelText = ((EntityFigure) entityEditPart.getFigure()).getLabelText();

		// The cell editor locator is built from the label figure, and the label's current text is
		// passed to the manager.
		EntityDirectEditManager manager = new EntityDirectEditManager(entityEditPart, EntityTextCellEditor.class,
				new EntityCellEditorLocator(label), labelText);
		manager.show();

	}
}
