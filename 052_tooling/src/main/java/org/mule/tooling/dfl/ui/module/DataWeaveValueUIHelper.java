/*
 * Picks the style for a value's suffix in the tree from its DataWeave type code: strings, numbers
 * and booleans each get their own style from WeaveUIConstants, and every other type falls back to
 * the default style.
 */
package org.mule.tooling.dfl.ui.module;

import org.eclipse.jface.viewers.StyledString;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;
import org.mule.weave.v2.runtime.DataWeaveValue;
import org.mule.weave.v2.runtime.DataWeaveValueTypes;

public class DataWeaveValueUIHelper {

    public static StyledString.Styler getStyler(DataWeaveValue value) {
        final int valueType = value.typeOf();
        if(valueType == DataWeaveValueTypes.String()){
            return WeaveUIConstants.STRING_STYLE;
        } else if(valueType == DataWeaveValueTypes.Number()){
            return WeaveUIConstants.NUMBER_STYLE;
        } else if(valueType == DataWeaveValueTypes.Boolean()){
            return WeaveUIConstants.KEYWORD_STYLE;
        } else {
            return WeaveUIConstants.DEFAULT_STYLE;
        }

    }
}
