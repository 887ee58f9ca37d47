package org.mule.tooling.metadata.old.cache;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * A type the older cache files may name among their contents; it carries no state of its own.
 */
@XStreamAlias("org.mule.tooling.metadata.cache.MetadataCacheTypeCrawler")
public class MetadataCacheTypeCrawler {
}
