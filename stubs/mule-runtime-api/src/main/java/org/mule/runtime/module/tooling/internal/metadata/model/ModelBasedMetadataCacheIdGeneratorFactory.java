// Stand-in for outside code: org.mule.runtime.module.tooling.internal.metadata.model.ModelBasedMetadataCacheIdGeneratorFactory, with the members its callers use.
package org.mule.runtime.module.tooling.internal.metadata.model;

public class ModelBasedMetadataCacheIdGeneratorFactory {
}
