// Stand-in for outside code: com.garletia.weave.reader.SourceProvider, the text a reader reads.
package com.garletia.weave.reader;

public class SourceProvider {

  private final String content;

  SourceProvider(String content) {
    this.content = content;
  }

  public String content() {
    return content;
  }
}
