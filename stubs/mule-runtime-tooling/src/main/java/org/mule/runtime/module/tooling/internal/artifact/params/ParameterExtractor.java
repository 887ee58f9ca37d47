// Stand-in for outside code: org.mule.runtime.module.tooling.internal.artifact.params.ParameterExtractor, with the members its callers use.
package org.mule.runtime.module.tooling.internal.artifact.params;

public interface ParameterExtractor {
}
