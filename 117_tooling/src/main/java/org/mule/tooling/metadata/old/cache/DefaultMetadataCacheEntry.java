/*
 * Holds one input and one output MetaData, set once in the constructor and only read afterwards,
 * as created by MetadataCache.add for each connector, operation and type.
 */
package org.mule.tooling.metadata.old.cache;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import org.mule.common.metadata.MetaData;

@XStreamAlias("org.mule.tooling.metadata.cache.DefaultMetadataCacheEntry")
public class DefaultMetadataCacheEntry implements MetadataCacheEntry {
  private MetaData input;

  private MetaData output;

  public DefaultMetadataCacheEntry(MetaData input, MetaData output) {
    this.input = input;
    this.output = output;
  }

  @Override
  public MetaData getInputMetadata() {
    return input;
  }

  @Override
  public MetaData getOutputMetadata() {
    return output;
  }

}
