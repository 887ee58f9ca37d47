/*
 * Attribute names read from Mule configuration elements; the private constructor keeps this
 * constants-only class from being instantiated.
 */
package org.mule.tooling.ui.modules.core;

public final class MuleConfigurationConstants {

    public static final String NAME_ATTRIBUTE_ID ="name";
    public static final String EVALUATOR_ATTRIBUTE_ID ="evaluator"; // NOSONAR
    public static final String EXPRESSION_ATTRIBUTE_ID ="expression"; // NOSONAR

    private MuleConfigurationConstants() {}

}
