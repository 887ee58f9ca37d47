/*
 * A toolbar action that deletes the table's selected rows from the bound WritableList and disables
 * itself once the list is empty. setTableViewer and setWritableList must be called before run,
 * since run reads both.
 */
package org.mule.tooling.ui.contribution.cors.actions;

import java.util.Arrays;

import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class RemoveValueAction extends Action implements IObservableAction {

    public static final String REMOVE_VALUE_ACTION_ID = "Remove";
    
    private TableViewer tableViewer;

    private WritableList listInput;

    public RemoveValueAction() {
        setId(REMOVE_VALUE_ACTION_ID);
        setToolTipText("Remove");
        setText("Remove");
        setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
        setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
    }
    @Override
    public void run() {
        // All selected rows are removed together in one removeAll call.
        IStructuredSelection structuredSelection = (IStructuredSelection) tableViewer.getSelection();
        if(!structuredSelection.isEmpty()){
            Object[] elements = structuredSelection.toArray();
            listInput.removeAll((Arrays.asList(elements)));
        }
        // This runs even when nothing was selected, so the enabled state is refreshed on every
        // click. With an empty list the action greys out and shows the disabled icon set in the
        // constructor.
        setEnabled(!listInput.isEmpty());
    }
    public void setWritableList(WritableList writableList) {
        this.listInput = writableList;
    }
    
    public WritableList getWritableList(){
        return listInput;
    }
    
    @Override
    public void setTableViewer(TableViewer tableViewer) {
        this.tableViewer = tableViewer;
    }
    
}
