// Stand-in for outside code: com.garletia.weave.reader.SourceProvider, with the members its callers use.
package com.garletia.weave.reader;

/** The text an input is read from. */
public class SourceProvider {

  private final String content;

  SourceProvider(String content) {
    this.content = content;
  }

  public String content() {
    return content;
  }
}
