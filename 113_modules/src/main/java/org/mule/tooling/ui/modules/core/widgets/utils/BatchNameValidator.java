/*
 * Shared validation for batch job and batch step names. validate checks the identifier pattern
 * first, then the required-but-empty case when an editor with a helper is present. It then hands
 * uniqueness to subclasses, whose getFlowsToValidate and doValidate pick the flows to scan and the
 * rule to apply. getBatchJobs is the shared search for batch job containers.
 */
package org.mule.tooling.ui.modules.core.widgets.utils;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public abstract class BatchNameValidator extends NameValidator {


    public static final String NAME_MUST_BE_UNIQUE = "Name must be unique";
    public static final String NAME_MUST_BE_IDENT = "Name must be an identifier";
    public static final String NAME_MUST_NOT_BE_EMPTY = "Name must not be empty";
    /**
     * Must start with a letter and go on with letters, digits, underscore, dot, colon or hyphen;
     * job-1 passes, 1job fails.
     */
    public static final String NAME_REGEX = "[A-Za-z]+[A-Za-z0-9_\\.:-]*";

    @Override
    public String validate(Object value, AttributeContext context, AttributeHelper helper) {
        // Passing a null node and editor skips the empty-name check, so only the pattern and, with
        // a context, uniqueness are checked.
        return validate(value, context, null, null);
    }

    @Override
    public String validate(Object value, AttributeContext context, IMessageFlowNode node, IFieldEditor editor) {

        // value must not be null, because toString is called on it.
        String val = value.toString();
        // The pattern is skipped for an empty string, so emptiness is reported by the required
        // check and not as a bad identifier.
        if ((val.length() > 0) && !val.matches(NAME_REGEX)) {
            return NAME_MUST_BE_IDENT;
        }
        if ((editor != null) && (editor.getHelper() != null)) {
            // An empty optional name returns null at once and skips the uniqueness check.
            if (val.length() == 0) {
                return editor.getHelper().isRequired() ? NAME_MUST_NOT_BE_EMPTY : null;
            }
        }
        // Without a context there are no flows to compare against, so the name passes once the
        // format checks pass.
        if (context != null) {
            final List<Container> allFlows = getFlowsToValidate(context);
            Optional<String> result = doValidate(node, val, allFlows);
            if (result.isPresent()) {
                return result.get();
            }
        }
        return null;
    }


    /**
     * Looks only at direct lane entries of each flow whose type equals the batch job type
     * identifier; containers nested deeper are not searched.
     */
    protected List<Container> getBatchJobs(List<Container> flows) {
        List<Container> batchJobs = Lists.newArrayList();
        for (Container flow : flows) {
            for (CompartmentLane lane : flow.getLanes()) {
                for (IMessageFlowEntity entry : lane.getCompartmentLaneEntries()) {
                    if ((entry instanceof Container)
                            && (((Container) entry).getType().equals("http://www.garletia.org/schema/mule/batch/job"))) {
                        batchJobs.add((Container) entry);
                    }
                }
            }
        }
        return batchJobs;
    }

    abstract boolean isBatchNameUnique(List<Container> allFlows, String val, IMessageFlowNode node);
    abstract List<Container> getFlowsToValidate(AttributeContext context);
    abstract Optional<String> doValidate(IMessageFlowNode node, String val, List<Container> allFlows);
}
