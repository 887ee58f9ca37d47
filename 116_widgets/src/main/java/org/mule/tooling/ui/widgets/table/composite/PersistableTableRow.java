/*
 * A row type whose save() yields its model, as PersistableCompositeTable requires.
 */
package org.mule.tooling.ui.widgets.table.composite;

import org.mule.tooling.ui.widgets.dynamic.table.TablePersistenceStrategy;

public interface PersistableTableRow<RowModel> extends TablePersistenceStrategy<RowModel> {

}
