package org.mule.tooling.messageflow.editor;

import org.eclipse.gef.EditPart;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.NavigationLocation;
import org.mule.tooling.messageflow.editpart.ContainerEditPart;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowEntityRef;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;

/**
 * An {@link INavigationLocation} for use by the {@link MessageFlowEditor}'s graphical {@link EditPart}s
 * 
 */
public class MessageFlowNavigationLocation extends NavigationLocation {

    private String locationText;
    private MulePath partPath;

    /**
     * Constructs a {@link NavigationLocation} for the given {@link EntityEditPart}
     * 
     * @param editorPart
     *            the owning {@link IEditorPart}
     * @param editPart
     *            the {@link EntityEditPart} this location points to
     */
    protected MessageFlowNavigationLocation(IEditorPart editorPart, EntityEditPart<?> editPart) {
        // Only the text and the MulePath are kept, not the EditPart, so a location can still be
        // restored after the viewer rebuilds its parts.
        super(editorPart);

        this.locationText = computeLocationText(editPart);
        // If the entity is not found in any open editor, partPath stays null. Restoring then
        // leaves the selection as it is, and this location never merges with another.
        MessageFlowEntityRef entityRef = MessageFlowUtils.findMulePathForEntityInOpenEditors(editPart.getEntity());
        if (entityRef != null) {
            this.partPath = entityRef.getMulePath();
        }
    }

    /**
     * Locations are not persisted, so a restored history has nothing to restore here.
     */
    public void saveState(IMemento memento) {
        // This editor does not remember previous locations across restarts
    }

    public void restoreState(IMemento memento) {
        // This editor does not remember previous locations across restarts
    }

    /**
     * @see INavigationLocation#restoreLocation()
     */
    public void restoreLocation() {
        // This location only works for a MultiPageMessageFlowEditor; any other editor part fails
        // with a ClassCastException here.
        MultiPageMessageFlowEditor editor = (MultiPageMessageFlowEditor) getEditorPart();
        MessageFlowEditor flowEditor = editor.getFlowEditor();
        // The flow page is activated first because the selection and scroll below act on that
        // page's viewer.
        if (editor.getActiveEditor() != flowEditor) {
            editor.setActiveEditor(flowEditor);
        }
        restoreEntitySelection(flowEditor);
    }

    /**
     * Restores the selection of the destination {@link MessageFlowEditor} to select the {@link EntityEditPart} identified by
     * the recorded {@link MulePath}.
     * 
     * @param editor
     *            The destination {@link MessageFlowEditor}
     */
    protected void restoreEntitySelection(MessageFlowEditor editor) {
        // When there is no path, no entity or no EditPart, nothing is selected or deselected.
        EntityEditPart<?> partToSelect = null;
        if (partPath != null) {
            MuleConfiguration config = (MuleConfiguration) editor.getModelRoot().getEntity();
            MessageFlowEntity entityToSelect = config.getEntityFor(partPath, editor.getMuleProject());
            if (entityToSelect != null) {
                partToSelect = MessageFlowEditor.findEditPartInRegistry(editor.getViewer(), entityToSelect);
            }
        }

        if (partToSelect != null) {
            // Select the closest enclosing selectable ancestor when the specified EditPart exists but isn't selectable
            while ((!partToSelect.isSelectable()) && (partToSelect.getParent() instanceof EntityEditPart)) {
                partToSelect = (EntityEditPart<?>) partToSelect.getParent();
            }

            if ((partToSelect != null) && partToSelect.isSelectable()) {
                editor.select(partToSelect);
                editor.asyncScroll(partToSelect);
            } else {
                /*
                 * Deselect everything when no selectable EditPart could be found
                 */
                editor.getViewer().deselectAll();
            }
        }
    }

    /**
     * @see NavigationLocation#getText()
     */
    @Override
    public String getText() {
        return locationText;
    }

    /**
     * @return the locationText
     */
    private String computeLocationText(EntityEditPart<? extends MessageFlowEntity> entityEditPart) {
        // Gives "X in Y", where Y is the nearest enclosing container. Containers show only their
        // own name, and null gives "Unknown Step".
        String text = "Unknown Step";
        if (entityEditPart != null) {
            text = entityEditPart.getEntity().toString();
            if (!(entityEditPart instanceof ContainerEditPart)) {
                text = text + lookForParentName(entityEditPart);
            }

        }
        return text;
    }

    private String lookForParentName(EditPart editPartAux) {
        String textToAdd = " in ";
        // The walk stops at the first ContainerEditPart, which may be the starting part itself, or
        // at the root.
        while ((editPartAux.getParent() != null) && !(editPartAux instanceof ContainerEditPart)) {
            editPartAux = editPartAux.getParent();
        }

        // A part without a parent adds nothing, so the cast below is only reached for a
        // ContainerEditPart that has a parent.
        if (editPartAux.getParent() == null) {
            return "";
        }

        return textToAdd + ((ContainerEditPart) editPartAux).getEntity().toString();
    }

    /**
     * @see NavigationLocation#update()
     */
    @Override
    public void update() {}

    /**
     * @see INavigationLocation#mergeInto(INavigationLocation)
     */
    public boolean mergeInto(INavigationLocation currentLocation) {
        if (currentLocation instanceof MessageFlowNavigationLocation) {
            MulePath mergedPartPath = ((MessageFlowNavigationLocation) currentLocation).partPath;
            // Two locations merge only when both point to the same non-null path.
            boolean canBeMerge = (mergedPartPath != null && mergedPartPath.equals(partPath));
            return canBeMerge;
        } else {
            return false;
        }
    }

}
