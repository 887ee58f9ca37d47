/*
 * When the connector choice changes in the wizard, this fills the connector-name field on the
 * second open page. For a new connector it clears the field, and otherwise it copies the
 * referenced connector's name. It then clears the query key selector on the third open page.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.LinkedHashMap;

import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.LocalRefEditor;

public class JDBCWizardOnConnectorChange implements IDialogAction {

    @Override
    public void click(IFieldEditor e, AttributesPropertyPage page) {
        final LinkedHashMap<String, IFieldEditor> editors = page.getEditors();
        final AbstractFieldEditor newRadioButton = (AbstractFieldEditor) editors.get("new");
        final AbstractFieldEditor connectorNameEditor = (AbstractFieldEditor) page.getAllOpenPages().get(1).getEditors().get("connector-name");

        // If "new" is "true", the name is emptied. Otherwise it mirrors connector-ref, with null
        // becoming an empty string. If there is no "new" editor, neither branch runs and the name
        // is left unchanged.
        if (newRadioButton != null && newRadioButton.getValue().equals("true")) {
            connectorNameEditor.setValue("");
        } else if (newRadioButton != null) {
            AbstractFieldEditor connectorRefEditor = (AbstractFieldEditor) editors.get("connector-ref");
            String connectorName = connectorRefEditor.getValue();
            connectorNameEditor.setValue(connectorName != null ? connectorName : "");
        }
        // This runs after either branch, and also when "new" is missing.
        LocalRefEditor queryKeyEditor = (LocalRefEditor) page.getAllOpenPages().get(2).getEditors().get("queryKey");
        queryKeyEditor.refreshEditor("", true);
    }

}
