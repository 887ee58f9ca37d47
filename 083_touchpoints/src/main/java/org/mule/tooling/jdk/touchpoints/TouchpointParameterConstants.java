package org.mule.tooling.jdk.touchpoints;

import java.util.List;

import org.eclipse.equinox.internal.p2.engine.Operand;
import org.eclipse.equinox.internal.p2.engine.Phase;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;

/**
 * Holds the operand parameter key; the private constructor means this class is never instantiated,
 * so the inherited Phase members are never used.
 */
public class TouchpointParameterConstants extends Phase {
    /**
     * Optional parameter defining the operand of an action.
     * The type of operand is typically context dependent
     */
    public static final String OPERAND = "operand";  //$NON-NLS-1$

    private TouchpointParameterConstants() {
        super(null, 0);
    }

    @Override
    protected List<ProvisioningAction> getActions(Operand operand) {
        return null;
    }
}
