/*
 * Pastes the edit parts held on the GEF clipboard into the current selection. The paste is
 * requested as a clone at the mouse cursor position, and the command comes from whichever edit
 * part the selected graphical part names as the target. createPasteCommand builds that request and
 * run executes the resulting command. The action reports itself as always enabled, so a paste that
 * cannot be done shows up only as a null command.
 */
package org.mule.tooling.messageflow.action;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;

/**
 * This action pastes the clipboard contents into the selected edit part.
 * 
 */
@SuppressWarnings("deprecation")
public class PasteAction extends SelectionAction
{

    private static final String PASTE_ACTION_LABEL = "Paste";

    public PasteAction(IWorkbenchPart workbenchpart)
    {
        super(workbenchpart);
    }

    @Override
    protected boolean calculateEnabled()
    {
        return true;
    }

    /**
     * Returns null unless exactly one object is selected, it is a GraphicalEditPart, the clipboard
     * holds something and a target edit part is found; for example, selecting two parts yields
     * null.
     */
    protected Command createPasteCommand()
    {
        Command result = null;

        List<?> selection = this.getSelectedObjects();
        if (selection != null && selection.size() == 1)
        {
            Object obj = selection.get(0);
            if (obj instanceof GraphicalEditPart)
            {
                GraphicalEditPart gep = (GraphicalEditPart) obj;
                // The clipboard contents are taken to be the list of entity edit parts placed
                // there by a copy.
                List<EntityEditPart<?>> editPartsToBePasted = (List<EntityEditPart<?>>) Clipboard.getDefault()
                    .getContents();
                if (editPartsToBePasted != null)
                {
                    // REQ_CLONE asks the target for a command that duplicates the listed parts
                    // instead of moving them.
                    ChangeBoundsRequest changeBoundsRequest = new ChangeBoundsRequest(RequestConstants.REQ_CLONE);
                    changeBoundsRequest.setEditParts(editPartsToBePasted);
                    changeBoundsRequest.setLocation(getPasteLocation(gep));
                    // GEF resolves which edit part handles the request, which need not be the
                    // selected part itself; a null result leaves the command null.
                    EditPart targetEditPart = gep.getTargetEditPart(changeBoundsRequest);
                    if (targetEditPart != null)
                    {
                        result = targetEditPart.getCommand(changeBoundsRequest);
                    }
                }
            }
        }

        return result;
    }

    protected CreationFactory getFactory(Object template)
    {
        if (template instanceof CreationFactory)
        {
            return (CreationFactory) template;
        }

        return null;
    }

    /**
     * Ignores the container and places pasted parts at the current cursor position reported by
     * MessageFlowUtils.
     */
    protected Point getPasteLocation(GraphicalEditPart container)
    {
        return MessageFlowUtils.getCursorPosition();
    }

    @Override
    protected void init()
    {
        // Uses the workbench's standard Paste id, so the action matches the global Paste slot.
        setId(ActionFactory.PASTE.getId());

        setText(PASTE_ACTION_LABEL);
    }

    @Override
    public void run()
    {
        execute(createPasteCommand());
    }
}
