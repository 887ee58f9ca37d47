/*
 * Moves script content between the inner-text and text properties around editing. On load, inner
 * text is exposed through the text property and a changed flag is set. After save, the flag moves
 * the text back to inner-text, and the flag is then cleared. onSave does nothing.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public final class LoadScriptPersistenceTransformer implements AttributesPersistenceTransformer, AfterSaveCorrection {
    final String _text = "text";
    final String _innerText = "inner-text";
    final String _changed = "changed";

    @Override
    public final void onLoad(IMessageFlowNode node, PropertyCollectionMap props) {
        String text = props.getProperty(_text, "");
        String innerText = props.getProperty(_innerText, "");
        // Applies only when text is blank and inner text has content: text "" with inner-text "x"
        // becomes text "x", inner-text null, changed "true".
        if (allSpaces(text) && !allSpaces(innerText)) {
            props.addProperty(_text, innerText);
            props.addProperty(_innerText, (String) null);
            props.addProperty(_changed, "true");
        }


    }

    /**
     * Returns true for the empty string, so a missing property, defaulted to "", counts as blank.
     */
    private static boolean allSpaces(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void onSave(IMessageFlowNode node, PropertyCollectionMap props) {
    // handled in afterSave
    }

    @Override
    public void afterSave(IMessageFlowNode node, PropertyCollectionMap props) {
        String changed = props.getProperty(_changed, "false");
        String text = props.getProperty(_text, "");
        // parseBoolean treats anything but "true" (ignoring case) as false, so unless load set the
        // flag, the text stays where it is.
        if (Boolean.parseBoolean(changed)) {
            props.addProperty(_innerText, text);
            props.addProperty(_text, (String) null);
        }
        // The temporary flag is set to null in every case, so it does not remain in the properties
        // after save.
        props.addProperty(_changed, (String) null);

    }
}
