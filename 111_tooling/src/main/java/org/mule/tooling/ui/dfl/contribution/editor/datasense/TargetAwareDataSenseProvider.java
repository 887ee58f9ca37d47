/*
 * Answers DataSense queries for a mapping whose expected output is narrowed to one transformation
 * target. The output type is the target's selection from the whole output metadata, empty when
 * that selection is null. The input provider is returned as given, and availability depends only
 * on input metadata, so missing output metadata does not turn DataSense off.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.dfl.ui.datasense.AbstractMetadataTypeDataSenseProvider;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;

public class TargetAwareDataSenseProvider extends AbstractMetadataTypeDataSenseProvider {

  private IMetaDataProvider outputMetadata;
  private IMetaDataProvider inputMetadata;
  private ITransformationTarget target;

  public TargetAwareDataSenseProvider(IMetaDataProvider inputMetadata, ITransformationTarget target, IMetaDataProvider expectedOutput) {
    this.target = target;
    this.outputMetadata = expectedOutput;
    this.inputMetadata = inputMetadata;
  }

  @Override
  public Optional<MetadataType> getOutputMetadata() {
    return Optional.ofNullable(target.select(outputMetadata.getMetadata()));
  }

  @Override
  public IMetaDataProvider getInputMetadata() {
    return inputMetadata;
  }

  @Override
  public boolean isDataSenseAvailable() {
    return inputMetadata.isMetadataAvailable();
  }

}
