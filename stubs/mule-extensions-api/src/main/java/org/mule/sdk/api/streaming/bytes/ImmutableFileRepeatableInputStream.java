// Stand-in for outside code: org.mule.sdk.api.streaming.bytes.ImmutableFileRepeatableInputStream.
package org.mule.sdk.api.streaming.bytes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** The content of a file, read from its start by each new stream; the file may be deleted when the stream closes. */
public class ImmutableFileRepeatableInputStream extends InputStream {

  private final File file;
  private final boolean deleteOnClose;
  private final InputStream delegate;

  public ImmutableFileRepeatableInputStream(File file, boolean deleteOnClose) throws FileNotFoundException {
    this.file = file;
    this.deleteOnClose = deleteOnClose;
    this.delegate = new FileInputStream(file);
  }

  @Override
  public int read() throws IOException {
    return delegate.read();
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    return delegate.read(b, off, len);
  }

  @Override
  public void close() throws IOException {
    delegate.close();
    if (deleteOnClose) {
      file.delete();
    }
  }
}
