/*
 * Writes a string value into a BooleanListEditor and reads one back.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.ui.modules.core.widgets.editors.BooleanListEditor;

public interface IBooleanListController {
    void setValue(String value, BooleanListEditor ed);

    String getValue(BooleanListEditor ed);
}
