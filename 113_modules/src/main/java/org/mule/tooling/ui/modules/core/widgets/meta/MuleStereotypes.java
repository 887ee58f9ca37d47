/*
 * Shared Stereotype values in the "MULE" namespace. The nested contribution handlers use PROCESSOR
 * as their default stereotype, and PROCESSOR with FLOW as a container's fallback accept list. The
 * private constructor keeps the class from being created.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.editor.model.element.Stereotype;

public class MuleStereotypes {

    private static final String MULE_NAMESPACE = "MULE";

    private MuleStereotypes(){}

    public static Stereotype PROCESSOR = new Stereotype(MULE_NAMESPACE, "PROCESSOR");
    public static Stereotype SOURCE = new Stereotype(MULE_NAMESPACE, "SOURCE");
    public static Stereotype FLOW = new Stereotype(MULE_NAMESPACE, "FLOW");
    public static Stereotype APP_CONFIG = new Stereotype(MULE_NAMESPACE, "APP_CONFIG");
    public static Stereotype ERROR_HANDLER = new Stereotype(MULE_NAMESPACE, "ERROR_HANDLER");
    public static Stereotype ON_ERROR = new Stereotype(MULE_NAMESPACE, "ON_ERROR");

}
