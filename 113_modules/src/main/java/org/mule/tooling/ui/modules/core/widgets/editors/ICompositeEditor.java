/*
 * An editor that exposes the field editors it contains as a list.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.List;

import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

public interface ICompositeEditor {

    List<IFieldEditor> getChildren();
}
