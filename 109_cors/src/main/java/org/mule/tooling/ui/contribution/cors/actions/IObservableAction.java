/*
 * Lets a table view give its backing WritableList and TableViewer to an action, so add and remove
 * actions can be wired the same way.
 */
package org.mule.tooling.ui.contribution.cors.actions;

import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.jface.viewers.TableViewer;

public interface IObservableAction {

    public void setWritableList(WritableList writableList);
    
    public WritableList getWritableList();
    
    public void setTableViewer(TableViewer tableViewer);
    
}
