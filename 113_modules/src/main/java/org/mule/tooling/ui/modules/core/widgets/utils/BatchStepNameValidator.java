/*
 * Name validator for batch steps. A step name must be unique among the steps in the
 * process-records container of each batch job in the current configuration's flows. The same name
 * in two different jobs passes.
 */
package org.mule.tooling.ui.modules.core.widgets.utils;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;

public class BatchStepNameValidator extends BatchNameValidator {
    
    @Override
    Optional<String> doValidate(IMessageFlowNode node, String val, List<Container> allFlows) {
        // Any non-unique step name maps to the shared Name must be unique message.
        if (!isBatchNameUnique(allFlows, val, node)) {
            return Optional.of(NAME_MUST_BE_UNIQUE);
        }
        return Optional.empty();
    }

    @Override
    boolean isBatchNameUnique(List<Container> allFlows, String val, IMessageFlowNode node) {
        // A batch job with no process-records nested container adds no steps.
        for (Container batchJob : getBatchJobs(allFlows)) {
            // step names only need to be unique within their own batch job
            int count = 0;
            final NestedContainer nestedContainer = batchJob.getNestedContainer("http://www.garletia.org/schema/mule/batch/process-records");
            if (nestedContainer != null) {
                final List<IMessageFlowEntity> compartmentLaneEntries = nestedContainer.getCompartmentLaneEntries();
                // Only Container entries of the process-records compartment are checked, and only
                // those with the batch step type count.
                for (final Container container : CoreUtils.filterByType(compartmentLaneEntries, Container.class)) {
                    if (isBatchStep(container) && (getName(container).equals(val))) {
                        count++;
                        // The second match within one job fails. Steps s1, s2, s1 in one job fail,
                        // while s1 in job A and s1 in job B pass because the count restarts per
                        // job.
                        if (count > 1) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private boolean isBatchStep(Container container) {
        return container.getType().equals("http://www.garletia.org/schema/mule/batch/step");
    }

    @Override
    List<Container> getFlowsToValidate(AttributeContext context) {
        // Unlike the job validator, this reads flows from the context's Mule configuration, so
        // steps in other configurations are not compared.
        return context.getMuleConfiguration().getFlows();
    }
}
