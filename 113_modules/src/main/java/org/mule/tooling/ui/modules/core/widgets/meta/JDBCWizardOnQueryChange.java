/*
 * When the query changes, this reloads the query key selector on the third open page and keeps its
 * current selection.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.LocalRefEditor;

public class JDBCWizardOnQueryChange implements IDialogAction {

    @Override
    public void click(IFieldEditor e, AttributesPropertyPage page) {
        LocalRefEditor queryKeyEditor = (LocalRefEditor) page.getAllOpenPages().get(2).getEditors().get("queryKey");
        // The value is read before the refresh and written back after it, so reloading the choices
        // does not lose the selected key.
        String value = queryKeyEditor.getValue();
        queryKeyEditor.refreshEditor(value, true);
        queryKeyEditor.setValue(value);
    }

}
