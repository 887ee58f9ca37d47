/*
 * Holds fixed input and expected-output metadata given at construction. The expected type comes
 * from the output provider's payload, and DataSense is always reported as available.
 */
package org.mule.tooling.dfl.ui.datasense;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;

public class DefaultDataSenseProvider extends AbstractMetadataTypeDataSenseProvider {

  private IMetaDataProvider outputMetadata;
  private IMetaDataProvider inputMetadata;

  /**
   * Arguments come input first, then expected output.
   */
  public DefaultDataSenseProvider(final IMetaDataProvider inputMetadata, final IMetaDataProvider expectedOutput) {
    this.outputMetadata = expectedOutput;
    this.inputMetadata = inputMetadata;
  }

  @Override
  public Optional<MetadataType> getOutputMetadata() {
    // A null payload gives an empty Optional, so expectedOutput reports no type.
    return Optional.ofNullable(outputMetadata.getMetadata().getPayload());
  }

  @Override
  public IMetaDataProvider getInputMetadata() {
    return this.inputMetadata;
  }

  @Override
  public boolean isDataSenseAvailable() {
    return true;
  }


}
