// Stand-in for outside code: com.garletia.weave.reader.Reader, an input of a script in its data format.
package com.garletia.weave.reader;

/** An input: its content type and text; the stand-in reads the text as it is. */
public class Reader {

  private final String contentType;
  private final SourceProvider source;

  public Reader(String contentType, SourceProvider source) {
    this.contentType = contentType;
    this.source = source;
  }

  public String contentType() {
    return contentType;
  }

  public Object read() {
    return source.content();
  }
}
