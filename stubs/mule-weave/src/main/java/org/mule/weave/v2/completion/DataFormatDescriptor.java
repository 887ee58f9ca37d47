// Stand-in for outside code: org.mule.weave.v2.completion.DataFormatDescriptor, with the members its callers use.
package org.mule.weave.v2.completion;

/** A data format as completion knows it: its mime type, writer and reader properties. */
public class DataFormatDescriptor {

  private final String mimeType;
  private final DataFormatProperty[] writerProperties;
  private final DataFormatProperty[] readerProperties;

  public DataFormatDescriptor(String mimeType, DataFormatProperty[] writerProperties,
                              DataFormatProperty[] readerProperties) {
    this.mimeType = mimeType;
    this.writerProperties = writerProperties;
    this.readerProperties = readerProperties;
  }

  public String mimeType() {
    return mimeType;
  }

  public DataFormatProperty[] writerProperties() {
    return writerProperties;
  }

  public DataFormatProperty[] readerProperties() {
    return readerProperties;
  }
}
