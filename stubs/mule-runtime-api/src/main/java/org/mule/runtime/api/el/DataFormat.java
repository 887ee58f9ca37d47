// Stand-in for outside code: org.mule.runtime.api.el.DataFormat, with the members its callers use.
package org.mule.runtime.api.el;

import java.util.Set;

/** A data format the expression language reads and writes, by the MIME types it supports. */
public interface DataFormat {

  Set<String> getSupportedMimeTypes();

  /** The options that tune how it reads. */
  Set<DataFormatConfigOption> getReaderOptions();

  /** The options that tune how it writes. */
  Set<DataFormatConfigOption> getWriterOptions();
}
