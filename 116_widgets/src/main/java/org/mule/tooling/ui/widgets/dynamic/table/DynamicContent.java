/*
 * Content placed in a table row: it builds its controls under a parent and supplies its saving
 * strategy.
 */
package org.mule.tooling.ui.widgets.dynamic.table;

import org.eclipse.swt.widgets.Composite;

public interface DynamicContent {

    public void createControls(Composite parent);

    /**
     * The configuration type T is inferred at the call site.
     */
    public <T extends DynamicContentConfiguration> TablePersistenceStrategy<T> getPersistenceStrategy();
}
