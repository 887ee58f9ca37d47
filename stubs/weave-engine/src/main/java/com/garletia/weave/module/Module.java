// Stand-in for outside code: com.garletia.weave.module.Module, with the members its callers use.
package com.garletia.weave.module;

import com.garletia.weave.reader.Reader;
import com.garletia.weave.reader.SourceProvider;

/** A data format of the engine. */
public class Module {

  private final String contentType;

  Module(String contentType) {
    this.contentType = contentType;
  }

  public Reader reader(SourceProvider source) {
    return new Reader(contentType, source);
  }
}
