package org.mule.tooling.messageflow.editor;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * Handle receiving resources dropped onto the viewer.
 *
 */
public class SubflowDropTargetListener extends AbstractTransferDropTargetListener
{
    /**
     * Creates an instance of this listener
     */
    public SubflowDropTargetListener(EditPartViewer viewer)
    {
        // Accepts only workspace resource transfers.
        super(viewer, ResourceTransfer.getInstance());
    }

    /**
     * Create request.
     *
     * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#createTargetRequest()
     */
    @Override
    protected Request createTargetRequest()
    {
        // The request carries no factory; only its location is filled in later.
        CreateRequest request = new CreateRequest();
        return request;
    }

    /**
     * Return the request.
     */
    protected final CreateRequest getCreateRequest()
    {
        // Holds while createTargetRequest returns a CreateRequest; a subclass override must keep
        // that type.
        return (CreateRequest) getTargetRequest();
    }

    /**
     * Update the request.
     *
     */
    @Override
    protected void updateTargetRequest()
    {
        CreateRequest request = getCreateRequest();
        // Refreshed on each drag update so targeting uses the current cursor position.
        request.setLocation(getDropLocation());
    }
}
