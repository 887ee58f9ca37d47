/*
 * Common view of a swappable editor: value, event control and decorator margin.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.eclipse.swt.widgets.Control;

public interface FieldEditorValueAware {

    Control getEventControl();

    String getValue();

    void setValue(String value);

    int getDecoratorMarginWidth();
}
