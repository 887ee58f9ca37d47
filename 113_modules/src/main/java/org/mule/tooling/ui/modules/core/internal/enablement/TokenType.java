/*
 * Kinds of token an enablement expression is split into.
 */
package org.mule.tooling.ui.modules.core.internal.enablement;

public enum TokenType
{
    FUNCTION, NEGATION, PARAMETER_OPEN, PARAMETER_CLOSE, AND, OR, GROUP_OPEN, GROUP_CLOSE, PARAMETER_NAME;
}
