// Stand-in for outside code: org.mule.runtime.api.el.ExpressionLanguageCapabilitiesService, with the members its callers use.
package org.mule.runtime.api.el;

import java.util.Set;

/** Tells what the expression language supports. */
public interface ExpressionLanguageCapabilitiesService {

  Set<DataFormat> getSupportedDataFormats();
}
