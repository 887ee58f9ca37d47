/*
 * Wraps another DataSense provider, reusing its implicit input while reporting a separately
 * supplied expected output. The wrapped provider's own expected output and availability are never
 * consulted.
 */
package org.mule.tooling.dfl.ui.datasense;

import java.util.Optional;

import org.mule.weave.v2.editor.ImplicitInput;
import org.mule.weave.v2.ts.WeaveType;

/**
 *
 * Allow you to overwrite the expected output without changing the implicit inputs
 *
 */
public class OutputOverwriteDataSenseProvider implements IDataSenseProvider {

    private IDataSenseProvider input;
    private WeaveType expectedOutput;

    public OutputOverwriteDataSenseProvider(IDataSenseProvider input, WeaveType expectedOutput) {
        this.expectedOutput = expectedOutput;
        this.input = input;
    }

    @Override
    public Optional<WeaveType> expectedOutput() {
        // A null expected output passed to the constructor gives an empty Optional.
        return Optional.ofNullable(expectedOutput);
    }

    @Override
    public boolean isDataSenseAvailable() {
        // DataSense is reported available even if the wrapped provider would report otherwise.
        return true;
    }

    @Override
    public ImplicitInput implicitInput() {
        return input.implicitInput();
    }

}
