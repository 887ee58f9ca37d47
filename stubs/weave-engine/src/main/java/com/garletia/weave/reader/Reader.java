// Stand-in for outside code: com.garletia.weave.reader.Reader, with the members its callers use.
package com.garletia.weave.reader;

/** An input of a script: its text in the media type of the format that reads it. */
public class Reader {

  private final SourceProvider source;
  private final String mimeType;

  public Reader(SourceProvider source, String mimeType) {
    this.source = source;
    this.mimeType = mimeType;
  }

  public String content() {
    return source.content();
  }

  public String mimeType() {
    return mimeType;
  }
}
