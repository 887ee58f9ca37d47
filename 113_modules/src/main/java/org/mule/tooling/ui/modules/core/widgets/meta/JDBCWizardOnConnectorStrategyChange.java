/*
 * When the connector strategy changes, this checks whether the connector-name field on the second
 * open page is enabled. From that it either prepares that page for a new connector or copies the
 * referenced connector's name into the field. Each path sets the state of the JDBC DataSource and
 * Bean reference editors differently. Finally it refreshes the query key selector on the third
 * open page with an empty value.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.BaseAbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.GlobalRefEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.LocalRefEditor;

public class JDBCWizardOnConnectorStrategyChange implements IDialogAction {

    @Override
    public void click(IFieldEditor e, AttributesPropertyPage page) {
        final LinkedHashMap<String, IFieldEditor> editors = page.getEditors();
        final BaseAbstractFieldEditor newRadioButton = (BaseAbstractFieldEditor) editors.get("new");
        final ArrayList<AttributesPropertyPage> allOpenPages = page.getAllOpenPages();
        final AttributesPropertyPage page1 = allOpenPages.get(1);
        final AttributesPropertyPage page2 = allOpenPages.get(2);
        final LinkedHashMap<String, IFieldEditor> page1Editors = page1.getEditors();
        final LinkedHashMap<String, IFieldEditor> page2Editors = page2.getEditors();
        final AbstractFieldEditor connectorNameEditor = (AbstractFieldEditor) page1Editors.get("connector-name");
        // The branch is chosen by this enabled flag, not by the value of "new". The "new" editor
        // only has to exist.
        final boolean enabled = connectorNameEditor.getControl().isEnabled();
        final GlobalRefEditor dataSource1 = (GlobalRefEditor) page1Editors.get("dataSource-ref to JDBC DataSource");
        final GlobalRefEditor dataSource2 = (GlobalRefEditor) page1Editors.get("dataSource-ref to Bean");

        // When the name control is disabled, the name is cleared. The JDBC DataSource reference
        // then gets state (true, true) and the Bean reference gets (false, false).
        if (newRadioButton != null && !enabled) {
            connectorNameEditor.setValue("");
            dataSource1.setState(true, true);
            dataSource2.setState(false, false);
        } else if (newRadioButton != null) {
            AbstractFieldEditor connectorRefEditor = (AbstractFieldEditor) editors.get("connector-ref");
            String connectorName = connectorRefEditor.getValue();
            connectorNameEditor.setValue(connectorName != null ? connectorName : "");
            dataSource1.setValue("");
            dataSource2.setValue("");
            dataSource1.setState(false, false);
            dataSource2.setState(false, false);
        }
        // This refresh runs whichever branch was taken, and even when "new" is absent.
        LocalRefEditor queryKeyEditor = (LocalRefEditor) page2Editors.get("queryKey");
        queryKeyEditor.refreshEditor("", true);
    }

}
