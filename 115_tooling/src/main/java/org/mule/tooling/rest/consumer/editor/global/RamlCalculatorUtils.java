package org.mule.tooling.rest.consumer.editor.global;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

/**
 * Gives unified api access to aux property signaling to recalc values or not.
 */
public final class RamlCalculatorUtils {

    private RamlCalculatorUtils() {

    }


    /**
     * @param node aux property key 'shouldRecalcValues' on this node.
     * @return true - calculators should recalculate editors values.
     *         false - editors values are not recalculated.
     */
    public static boolean shouldRecalcValues(final IMessageFlowNode node) {
        // A null node never triggers recalculation.
        if (node == null) {
            return false;
        }
        // Only the text "true", in any case, enables recalculation; a missing property or any
        // other value means false.
        final String shouldRecalc = PropertiesUtils.getAuxiliaryPropertyValue(node, "shouldRecalcValues");
        return (shouldRecalc == null) ? false : Boolean.parseBoolean(shouldRecalc);        
    }
}
