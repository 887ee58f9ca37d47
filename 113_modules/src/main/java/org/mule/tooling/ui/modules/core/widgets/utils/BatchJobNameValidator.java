/*
 * Name validator for batch jobs that rejects a name used by more than one batch job across the
 * flows of the attribute context.
 */
package org.mule.tooling.ui.modules.core.widgets.utils;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;

public class BatchJobNameValidator extends BatchNameValidator {


    @Override
    Optional<String> doValidate(IMessageFlowNode node, String val, List<Container> allFlows) {
        // Any non-unique name maps to the shared Name must be unique message.
        if (!isBatchNameUnique(allFlows, val, node)) {
            return Optional.of(NAME_MUST_BE_UNIQUE);
        }
        return Optional.empty();
    }

    @Override
    boolean isBatchNameUnique(List<Container> allFlows, String val, IMessageFlowNode node) {
        // One match is allowed, so a name found once passes, and the second match returns false at
        // once. For jobs a, b, a with value a, the count goes 1 then 2 and fails at the third job.
        int count = 0;
        for (final Container batchJob : getBatchJobs(allFlows)) {
            final String jobName = getName(batchJob);
            if (val.equals(jobName)) {
                count++;
            }
            if (count > 1) {
                return false;
            }
        }
        return true;
    }

    @Override
    List<Container> getFlowsToValidate(AttributeContext context) {
        // Uses the context's full flow list.
        return context.getFlows();
    }
}
