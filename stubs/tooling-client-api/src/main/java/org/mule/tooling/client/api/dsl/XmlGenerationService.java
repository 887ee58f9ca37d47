// Stand-in for outside code: org.mule.tooling.client.api.dsl.XmlGenerationService, with the members its callers use.
package org.mule.tooling.client.api.dsl;

public interface XmlGenerationService {
}
