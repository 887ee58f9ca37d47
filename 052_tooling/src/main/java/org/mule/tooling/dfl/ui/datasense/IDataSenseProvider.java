/*
 * Interface for supplying the expected output type and implicit input of a DataWeave script, with
 * factories that build either an implementation from two metadata providers or an adapter over a
 * PropagationInfo.
 */
package org.mule.tooling.dfl.ui.datasense;

import java.util.Optional;

import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.weave.v2.editor.ImplicitInput;
import org.mule.weave.v2.ts.WeaveType;

/**
 * Use this interface to provide the expected output and implicit input of a dataweave script
 *
 */
public interface IDataSenseProvider {

    public Optional<WeaveType> expectedOutput();

    public boolean isDataSenseAvailable();

    public ImplicitInput implicitInput();

    public static IDataSenseProvider create(IMetaDataProvider inputMetadata, IMetaDataProvider expectedOutput) {
        return new DefaultDataSenseProvider(inputMetadata, expectedOutput);
    }

    /**
     * Returns the concrete adapter type rather than the interface.
     */
    public static PropagationInfoDataSenseProviderAdapter create(PropagationInfo propInfo){
        return new PropagationInfoDataSenseProviderAdapter(propInfo);
    }

}
