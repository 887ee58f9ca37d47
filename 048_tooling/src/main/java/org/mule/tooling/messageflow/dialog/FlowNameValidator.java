/*
 * Checks a flow name against the other flows held by an AttributeContext and against a fixed set
 * of forbidden characters, returning one error text or null. validate copies the context's flow
 * list so the context's own list is left untouched, and drops one entry with the same name. It
 * then reports a duplicate before it tests the characters.
 */
package org.mule.tooling.messageflow.dialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;

public class FlowNameValidator {

    private static final String[] INVALID_CHARACTERS = new String[]{"/", "[", "]", "{", "}", "#"};
    public static final String FLOW_NAME_SHOULD_BE_UNIQUE = "Flow name should be unique";
    public static final String FLOW_NAME_SHOULD_NOT_CONTAIN_INVALID_CHARACTERS =
            "Flow name should not contain " + String.join(", ", INVALID_CHARACTERS);

    public static String validate(Object value, AttributeContext context) {
        // Without a context no check runs at all, not even the character check.
        if (context == null) return null;
        String currentFlowName = value.toString();
        List<Container> flows = new ArrayList<>(context.getFlows());
        // The flow being edited carries the current name itself, so one match is dropped
        if (currentFlowName != null && !currentFlowName.isEmpty()) {
            inplaceRemove(flows, new Pred<Container>() {
                @Override
                public boolean eval(Container flow) {
                    return currentFlowName.equals(flow.getName());
                }
            });
        }
        // For example, with flows A, B, A and the name A, one A is dropped but the other remains,
        // giving Flow name should be unique ("A"). With a single A, nothing is left to clash.
        for (Container flow : flows) {
            if (flow.getName().equals(currentFlowName)) {
                return buildMessage(currentFlowName);
            }
        }
        // This is reached only when no duplicate was found, so a name that is both a duplicate and
        // contains '#' reports only the uniqueness error.
        if (StringUtils.containsAny(currentFlowName, INVALID_CHARACTERS)) {
            return FLOW_NAME_SHOULD_NOT_CONTAIN_INVALID_CHARACTERS;
        }
        return null;
    }

    public static String buildMessage(String currentFlowName) {
        return FLOW_NAME_SHOULD_BE_UNIQUE + " (\"" + currentFlowName + "\")";
    }

    private interface Pred<T> {
        boolean eval(T it);
    }

    // Removes the last element matching the predicate, if any
    private static <T> void inplaceRemove(Collection<T> collection, Pred<T> pred) {
        T toRemove = null;
        for (T t : collection) {
            if (pred.eval(t)) {
                toRemove = t;
            }
        }
        if (toRemove != null) collection.remove(toRemove);
    }

}
