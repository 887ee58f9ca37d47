// Stand-in for outside code: org.mule.runtime.extension.api.runtime.source.SourceResult.
package org.mule.runtime.extension.api.runtime.source;

/** Outcome of the processing of a message emitted by a source. */
public interface SourceResult {

  boolean isSuccess();
}
