/*
 * Lists the choices for the protocol field: HTTP, then HTTPS, built as new EnumOption objects on
 * every call.
 */
package org.mule.tooling.rest.consumer.editor.global;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IOptionsCalculator;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

public class ProtocolOptionsCalculator implements IOptionsCalculator {

    @Override
    public List<EnumOption> options(AbstractFieldEditor fe, IMessageFlowNode node) {

        final List<EnumOption> options = new ArrayList<EnumOption>();
        
        // With no node, the editor gets an empty but non-null list and so offers no protocol
        // choices.
        if (node == null) {
            return options;
        }
        
        options.add(new EnumOption("HTTP"));
        options.add(new EnumOption("HTTPS"));

        return options;
    }
}
