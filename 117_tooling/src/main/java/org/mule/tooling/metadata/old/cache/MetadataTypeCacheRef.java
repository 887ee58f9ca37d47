package org.mule.tooling.metadata.old.cache;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * In a cached metadata tree of the older layout, the place of a structure kept once in the types cache: the element
 * name and the key it is kept under.
 */
@XStreamAlias("org.mule.tooling.metadata.cache.MetadataTypeCacheRef")
public class MetadataTypeCacheRef {

  private String elementName;
  private String metadataKeyName;
}
