package org.mule.tooling.metadata.api.utils;

import org.mule.common.DefaultResult;
import org.mule.common.Result;
import org.mule.common.metadata.MetaData;
import org.mule.tooling.metadata.api.StudioInputOutputMetadataDescriptor;

/**
 * Input and output metadata known without a connection (from the Java types a processor declares, or
 * from a cache): the retrieval cannot fail, and a side that is not known has no result.
 */
public class DefaultStudioMetadataDescriptor implements StudioInputOutputMetadataDescriptor {

  private final MetaData inputMetaData;
  private final MetaData outputMetaData;
  private final boolean needsCaching;

  public DefaultStudioMetadataDescriptor(MetaData inputMetaData, MetaData outputMetaData, boolean needsCaching) {
    this.inputMetaData = inputMetaData;
    this.outputMetaData = outputMetaData;
    this.needsCaching = needsCaching;
  }

  @Override
  public Result<?> getMetadataResult() {
    return new DefaultResult<>(null);
  }

  @Override
  public Result<MetaData> getInputMetaData() {
    return inputMetaData != null ? new DefaultResult<>(inputMetaData) : null;
  }

  /**
   * The output does not depend on the input here.
   */
  @Override
  public Result<MetaData> getOutputMetaData(MetaData inputMetaData) {
    return outputMetaData != null ? new DefaultResult<>(outputMetaData) : null;
  }

  @Override
  public boolean needsCaching() {
    return needsCaching;
  }
}
