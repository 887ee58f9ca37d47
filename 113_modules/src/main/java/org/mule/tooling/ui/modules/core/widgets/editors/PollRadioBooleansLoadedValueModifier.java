/*
 * Chooses the loaded value of the cron and fixed-frequency radio options from the child property
 * collections that the node already holds; in every other case it keeps the stored value.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.Set;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

public class PollRadioBooleansLoadedValueModifier implements ILoadedValueModifier
{

    @Override
    public String getModifiedValue(IFieldEditor currentFieldEditor, IMessageFlowNode node, PropertyCollectionMap props, String oldValue)
    {
        Set<String> keySet = props.getPropertyCollections().keySet();
        String id = currentFieldEditor.getHelper().getId();
        // A node with no property collections at all selects fixed-frequency, so that one option
        // is selected by default.
        if ("fixed-frequency".equals(id) && keySet.isEmpty()) //default is true
            return "true";
        // A key that starts with the cron schema prefix selects the cron editor, and a key with
        // the fixed-frequency prefix selects the fixed-frequency editor. An editor with any other
        // id, or with no matching key, keeps oldValue.
        for (String s : keySet)
        {
            if ("cron".equals(id) && s.startsWith("@http://www.garletia.org/schema/mule/core/cron"))
                return "true";
            if ("fixed-frequency".equals(id) && s.startsWith("@http://www.garletia.org/schema/mule/core/fixed-frequency"))
                return "true";
        }
        return oldValue;
    }

}
