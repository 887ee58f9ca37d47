/*
 * Describes a string attribute that refers to a flow or sub flow by name. The constructor installs
 * a validator that looks the value up among flows from the attribute context and from the current
 * configuration. The subFlow and flows flags pick which message reports an unknown name, and
 * removeEmptyOption can suppress the empty choice the superclass would otherwise offer.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;

public class FlowAttributeHelper extends AttributeHelper {

    private static final String MESSAGE_1 = "Reference to unknown sub flow:";
    private static final String MESSAGE_2 = "Reference to unknown flow:";
    private static final String MESSAGE_3 = "Reference to unknown flow or sub flow:";

    /**
     * Defaults are subFlow true and flows false, so an unchanged helper reports unknown names with
     * MESSAGE_1.
     */
    private boolean removeEmptyOption = false;
    private boolean subFlow = true;
    private boolean flows;

    public FlowAttributeHelper(String id, boolean required) {
        super(id, String.class, required);
        setValidator(new IValidator() {

            public String validate(Object value, AttributeContext object, AttributeHelper attributeHelper) {
                if (value != null && value.toString().length() != 0) {
                    // ignore expressions and properties
                    if (!ExpressionUtils.isExpressionOrProperty(value.toString())) {
                        // The context must supply a configuration, since its flows are read below.
                        MuleConfiguration config = object.getMuleConfiguration();
                        List<Container> flowsFromAllFiles = object.getFlows();
                        List<Container> flowsFromCurrentFile = config.getFlows();
                        ArrayList<Container> allFlows = new ArrayList<>();
                        // Both lists are merged; a flow present in both appears twice, which does
                        // not affect the lookup.
                        allFlows.ensureCapacity(flowsFromCurrentFile.size() + flowsFromAllFiles.size());
                        allFlows.addAll(flowsFromAllFiles);
                        allFlows.addAll(flowsFromCurrentFile);
                        boolean found = false;
                        for (Container flow : allFlows) {
                            String flowName = flow.getName();
                            // String.equals(Object) matches only when the value is itself a String
                            // with the same characters, so a non-String value never matches even
                            // if its toString() would.
                            if (flowName != null && flowName.equals(value)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // Only subFlow gives MESSAGE_1, only flows gives MESSAGE_2, both give
                            // MESSAGE_3 with the quoted value appended, and neither returns null
                            // so the unknown name is accepted.
                            if (isSubFlow() && !isFlows()) {
                                return MESSAGE_1;
                            } else if (!isSubFlow() && isFlows()) {
                                return MESSAGE_2;
                            } else if (isSubFlow() && isFlows()) {
                                return MESSAGE_3 + " \"" + value.toString() + "\"";
                            }
                            return null;
                        }
                    }
                }
                return null;
            }
        });

    }

    /**
     * @deprecated Use isSubFlow() instead
     */
    @Deprecated
    public boolean isSubflows() {
        return subFlow;
    }

    public boolean isSubFlow() {
        return subFlow;
    }

    public void setSubFlow(boolean subflows) {
        this.subFlow = subflows;
    }

    public void setFlows(boolean flows) {
        this.flows = flows;
    }

    public boolean isFlows() {
        return flows;
    }

    public boolean isRemoveEmptyOption() {
        return removeEmptyOption;
    }

    public void setRemoveEmptyOption(boolean removeEmptyOption) {
        this.removeEmptyOption = removeEmptyOption;
    }

    @Override
    public boolean shouldAddEmptyOption() {
        // The empty option appears only when the superclass allows it and removeEmptyOption is
        // false.
        return super.shouldAddEmptyOption() && !isRemoveEmptyOption();
    }

}
