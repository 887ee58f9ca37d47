/*
 * Wraps an output stream so that write, flush and close return normally on a SocketException whose
 * message is exactly "Socket closed" and rethrow every other exception unchanged; hashCode, equals
 * and toString delegate to the wrapped stream.
 */
package org.mule.alsp.connection;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;

public class ALSPSocketOutputStream extends OutputStream {

  /**
   * Compared with equals against the message; a null message never matches, so that exception is
   * rethrown.
   */
  private static final String SOCKET_CLOSED = "Socket closed";
  private OutputStream os;

  public ALSPSocketOutputStream(OutputStream outputStream) {
    os = outputStream;
  }

  @Override
  public int hashCode() {
    return os.hashCode();
  }

  /**
   * Uses the wrapped stream's write(byte[]) directly, not this class's ranged write; on a closed
   * socket the bytes are dropped.
   */
  public void write(byte[] b) throws IOException {
    
    try {
      os.write(b);
    } catch (SocketException ex) {
      String msg = ex.getMessage();
      if (SOCKET_CLOSED.equals(msg)) {
        return;
      } else {
        throw ex;
      }
    }
  }

  public void write(byte[] b, int off, int len) throws IOException {
    
    try {
      os.write(b, off, len);
    } catch (SocketException ex) {
      String msg = ex.getMessage();
      if (SOCKET_CLOSED.equals(msg)) {
        return;
      } else {
        throw ex;
      }
    }
  }

  /**
   * Asks the wrapped stream whether it equals obj, so the result follows that stream's equals.
   */
  public boolean equals(Object obj) {
    return os.equals(obj);
  }

  public void flush() throws IOException {
    
    try {
      os.flush();
    } catch (SocketException ex) {
      String msg = ex.getMessage();
      if (SOCKET_CLOSED.equals(msg)) {
        return;
      } else {
        throw ex;
      }
    }
  }

  /**
   * A close reporting "Socket closed" returns normally, which lets stop() continue to its next
   * resource.
   */
  public void close() throws IOException {
    
    try {
      os.close();
    } catch (SocketException ex) {
      String msg = ex.getMessage();
      if (SOCKET_CLOSED.equals(msg)) {
        return;
      } else {
        throw ex;
      }
    }
  }

  public String toString() {
    return os.toString();
  }

  public void write(int b) throws IOException {

    try {
      os.write(b);
    } catch (SocketException ex) {
      String msg = ex.getMessage();
      if (SOCKET_CLOSED.equals(msg)) {
        return;
      } else {
        throw ex;
      }
    }
  }
}
