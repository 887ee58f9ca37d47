/*
 * Checks the given variable selectors against the sample service of the editor's project, using
 * the context's node and current input metadata. One method answers whether all samples exist, the
 * other lists the ones that are missing.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.output;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.tooling.metadata.sample.IMetadataEventSelector;
import org.mule.tooling.metadata.sample.MetadataSampleService;
import org.mule.tooling.ui.dfl.contribution.editor.script.EditorContext;

public class SampleDataValidator {

    private EditorContext context;

    public SampleDataValidator(EditorContext context) {
        this.context = context;
    }

    /**
     * Stops at the first selector without a sample; for [a, b, c] with b missing, a and b are
     * checked and false is returned before c.
     */
    public boolean areRequiredSampleDataDefined(List<IMetadataEventSelector> requiredVars) {
        if (requiredVars.isEmpty()) {
            return true;
        }
        MetadataSampleService service = MetadataSampleService.getInstance(context.getProject());
        for (IMetadataEventSelector metadataEventSelector : requiredVars) {
            boolean hasSampleDefined =
                    service.hasSampleDefined(context.getNode(), metadataEventSelector, context.getInputMetadataProvider().getMetadata());
            if (!hasSampleDefined) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks every selector without stopping early and keeps those lacking a sample, in input
     * order; an empty input gives an empty list.
     */
    public List<IMetadataEventSelector> calculateRequiredSamples(List<IMetadataEventSelector> requiredVars) {
        MetadataSampleService service = MetadataSampleService.getInstance(context.getProject());
        return requiredVars.stream()
                .filter(selector -> !service.hasSampleDefined(context.getNode(), selector, context.getInputMetadataProvider().getMetadata()))
                .collect(Collectors.toList());
    }

}
