/*
 * Holds a weave editor implicit input and an optional expected output and returns them as the
 * DataSense view. It always reports DataSense as available.
 */
package org.mule.tooling.dfl.ui.datasense;

import java.util.Optional;

import org.mule.weave.v2.editor.ImplicitInput;
import org.mule.weave.v2.ts.WeaveType;

/**
 * DataSenseProvider adapter that basically work on top of the weave editor
 * implicit input and the expected output
 *
 */
public class WeaveDataSenseProvider implements IDataSenseProvider {

    private WeaveType expectedOutput;
    private ImplicitInput input;

    public WeaveDataSenseProvider(ImplicitInput input, WeaveType expectedOutput) {
        this.expectedOutput = expectedOutput;
        this.input = input;
    }

    public WeaveDataSenseProvider(ImplicitInput input) {
        // Without an expected output the field stays null, so expectedOutput() returns an empty
        // Optional.
        this(input, null);
    }

    @Override
    public Optional<WeaveType> expectedOutput() {
        return Optional.ofNullable(expectedOutput);
    }

    @Override
    public boolean isDataSenseAvailable() {
        return true;
    }

    @Override
    public ImplicitInput implicitInput() {
        // The implicit input is returned exactly as it was given to the constructor.
        return input;
    }

}
