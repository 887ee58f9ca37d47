// Stand-in for outside code: org.mule.tooling.client.api.dsl.XmlGenerationService, with the members its callers use.
package org.mule.tooling.client.api.dsl;

import java.util.Optional;

import org.w3c.dom.Element;

/** Writes element declarations as XML. */
public interface XmlGenerationService {

  Optional<Element> convert(XmlGenerationRequest request) throws XmlGenerationException;
}
