/*
 * Child-element attribute helper that only forwards its id and required flag.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

public class SOAPInterceptorHelper extends ChildElementAttributeHelper {

    public SOAPInterceptorHelper(String id, boolean required) {
        super(id, required);
    }

}
