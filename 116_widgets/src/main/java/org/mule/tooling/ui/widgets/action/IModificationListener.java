package org.mule.tooling.ui.widgets.action;

import org.eclipse.jface.viewers.TableViewer;
import org.mule.tooling.ui.widgets.table.MapTableComposite;

/**
 * Told of each change to a MapTableComposite's rows: an addition has a null old value, a removal a
 * null new value.
 */
public interface IModificationListener {

    void onModified(Object oldValue, Object value, TableViewer control, MapTableComposite.ModificationType type);
}
