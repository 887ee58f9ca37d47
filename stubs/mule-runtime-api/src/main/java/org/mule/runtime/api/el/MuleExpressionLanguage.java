// Stand-in for outside code: org.mule.runtime.api.el.MuleExpressionLanguage, with the members its callers use.
package org.mule.runtime.api.el;

/** The runtime's expression language (DataWeave) as a service injected into components. */
public interface MuleExpressionLanguage extends ExpressionLanguage {
}
