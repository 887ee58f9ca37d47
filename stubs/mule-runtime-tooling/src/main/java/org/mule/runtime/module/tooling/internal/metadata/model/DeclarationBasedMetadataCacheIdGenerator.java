// Stand-in for outside code: org.mule.runtime.module.tooling.internal.metadata.model.DeclarationBasedMetadataCacheIdGenerator, with the members its callers use.
package org.mule.runtime.module.tooling.internal.metadata.model;

public class DeclarationBasedMetadataCacheIdGenerator {
}
