package org.mule.alsp.connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

/**
 * Wraps a socket stream so that a SocketException whose message is exactly "Socket closed" reads as
 * the end of the stream, which keeps shutdown quiet. Every other exception still propagates.
 */
public class ALSPSocketInputStream extends InputStream {

  private static final String SOCKET_CLOSED = "Socket closed";
  private final InputStream is;

  public ALSPSocketInputStream(InputStream inputStream) {
    is = inputStream;
  }

  @Override
  public int read() throws IOException {
    try {
      return is.read();
    } catch (SocketException ex) {
      if (SOCKET_CLOSED.equals(ex.getMessage())) {
        return -1;
      }
      throw ex;
    }
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    try {
      return is.read(b, off, len);
    } catch (SocketException ex) {
      if (SOCKET_CLOSED.equals(ex.getMessage())) {
        return -1;
      }
      throw ex;
    }
  }

  @Override
  public int available() throws IOException {
    return is.available();
  }

  @Override
  public void close() throws IOException {
    is.close();
  }
}
