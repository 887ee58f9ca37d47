/*
 * Checks a single expression string and reports the outcome as an IStatus.
 */
package org.mule.tooling.core.mel.partitioner;

import org.eclipse.core.runtime.IStatus;

public interface EvaluatorValidator {

    IStatus validate(String expression);

}
