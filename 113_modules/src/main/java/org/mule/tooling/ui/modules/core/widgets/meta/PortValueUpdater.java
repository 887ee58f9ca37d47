/*
 * Keeps a port field in step with the selected node's protocol: a node whose id contains https
 * moves the default port to 8443, any other node moves 8443 back to the default, and a port typed
 * by the user is left alone.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IModeUpdater;
import org.mule.tooling.ui.modules.core.widgets.editors.IntegerFieldEditor;

public class PortValueUpdater implements IModeUpdater {

    /**
     * Updates the port to a specific default value due to the selected protocol
     */
    @Override
    public void updateToMode(IFieldEditor editor, AttributeHelper helper, NodeDefinition firstElement) {

        // The editor must be an IntegerFieldEditor and its value non-null, or the cast or the
        // equals calls below throw.
        IntegerFieldEditor fld = (IntegerFieldEditor) editor;
        String stringValue = fld.getValue();
        if (firstElement.getId().contains("https")) {
            if (stringValue.equals(helper.getDefaultValue().toString())) {
                fld.setValue("8443");
            }
        } else {
            if (stringValue.equals("8443")) {
                fld.setValue(helper.getDefaultValue().toString());
            }
        }
    }

}
