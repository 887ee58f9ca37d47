package org.mule.tooling.core.builder;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.core.io.MuleResourceUtils;

/**
 * Normal incremental validation with no optimizations.  
 */
public class NormalFileValidation implements ValidationVisitFileStrategy {

    /**
     * Returns true if the file is a mule config file.
     *
     * @param file not null, the file to validate
     */
    @Override
    public boolean shouldValidate(IFile file) {
        // Every config file is validated, with no pruning by dependencies.
        return MuleResourceUtils.isConfigFile(file);
    }
}
