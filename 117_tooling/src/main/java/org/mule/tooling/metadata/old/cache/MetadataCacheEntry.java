/*
 * Read-only view of one cached pair of input and output MetaData, which XStream stores under the
 * alias name.
 */
package org.mule.tooling.metadata.old.cache;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import org.mule.common.metadata.MetaData;

@XStreamAlias("org.mule.tooling.metadata.cache.MetadataCacheEntry")
public interface MetadataCacheEntry {
  MetaData getInputMetadata();

  MetaData getOutputMetadata();
}
