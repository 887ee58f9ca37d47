// Stand-in for outside code: com.garletia.weave.module.Module, with the members its callers use.
package com.garletia.weave.module;

import java.util.List;

import com.garletia.weave.reader.Reader;
import com.garletia.weave.reader.SourceProvider;

/** A data format: the media types it reads. */
public class Module {

  private final List<String> contentTypes;

  public Module(List<String> contentTypes) {
    this.contentTypes = contentTypes;
  }

  public boolean accepts(String contentType) {
    return contentTypes.contains(contentType);
  }

  public Reader reader(SourceProvider source) {
    return new Reader(source, contentTypes.get(0));
  }
}
