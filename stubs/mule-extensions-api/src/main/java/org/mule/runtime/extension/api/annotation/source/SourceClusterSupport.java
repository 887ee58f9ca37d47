// Stand-in for outside code: org.mule.runtime.extension.api.annotation.source.SourceClusterSupport (extension SDK / runtime API), members called here only.
package org.mule.runtime.extension.api.annotation.source;

public enum SourceClusterSupport {
  NOT_SUPPORTED, DEFAULT_ALL_NODES, DEFAULT_PRIMARY_NODE_ONLY
}

