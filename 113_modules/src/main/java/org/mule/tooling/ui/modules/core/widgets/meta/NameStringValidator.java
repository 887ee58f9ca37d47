/*
 * Checks that an attribute value is an identifier: a letter first, then letters, digits,
 * underscore, dot, colon or hyphen. Null and blank values pass. Both public entry points return
 * null on success and an error message otherwise. They differ only in where the message prefix
 * comes from: the helper's caption followed by ": ", or the text of the editor's SWT label
 * followed by a space.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEntityAwareValidator;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.editors.LabelledFieldEditor;

public class NameStringValidator implements IValidator, IEntityAwareValidator {

    @Override
    public String validate(Object value, AttributeContext context, AttributeHelper helper) {
        if (value == null) {
            return null;
        }
        String val = value.toString();
        if (validate(val)) {
            return null;
        }
        String label = helper.getCaption();
        // A null caption gives the bare message with no prefix.
        return (label == null ? "" : label + ": ") + "attribute value should be identifier";
    }

    @Override
    public String validate(Object value, AttributeContext context, IMessageFlowNode node, IFieldEditor editor) {
        if (value == null) {
            return null;
        }
        String val = value.toString();
        if (validate(val)) {
            return null;
        }
        String label = null;
        // A prefix is used only when the editor is a LabelledFieldEditor whose label control is an
        // SWT Label. In every other case the message has no prefix.
        if (editor instanceof LabelledFieldEditor) {
            Control labelControl = ((LabelledFieldEditor) editor).getLabel();
            if (labelControl instanceof Label) {
                label = ((Label) labelControl).getText();
            }
        }

        return (label == null ? "" : label + " ") + "attribute value should be identifier";
    }

    /**
     * True for a blank value or a full regex match. For example, "my.flow-1" and "" pass, while
     * "1abc" and "a b" fail.
     */
    private boolean validate(String value) {
        if (StringUtils.isNotBlank(value) && !value.matches("[A-Za-z]+[A-Za-z0-9_\\.:-]*")) {
            return false;
        }
        return true;
    }
}
