// Stand-in for outside code: the runtime debugger's client (only what the studio and the runtime stand-in call).
package com.garletia.mule.debugger.commons;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;

/**
 * The debugger protocol over a socket: serialized {@link DebuggerMessage}s, whose classes are read from this
 * library's class loader (the client lives in a plug-in's class loader, the runtime's in its own).
 */
public class DebuggerConnection implements Closeable {

  private final Socket socket;
  private final ObjectOutputStream out;
  private ObjectInputStream in;

  public DebuggerConnection(Socket socket) throws IOException {
    this.socket = socket;
    this.out = new ObjectOutputStream(socket.getOutputStream());
    this.out.flush();
  }

  public synchronized void send(DebuggerMessage message) throws IOException {
    out.writeObject(message);
    out.flush();
    out.reset();
  }

  /**
   * Waits for the next message.
   *
   * @throws IOException when the connection is closed
   */
  public DebuggerMessage receive() throws IOException {
    if (in == null) {
      in = new LibraryObjectInputStream(socket.getInputStream());
    }
    try {
      return (DebuggerMessage) in.readObject();
    } catch (ClassNotFoundException | ClassCastException e) {
      throw new IOException("Not a debugger message", e);
    }
  }

  public boolean isClosed() {
    return socket.isClosed();
  }

  @Override
  public void close() throws IOException {
    socket.close();
  }

  private static final class LibraryObjectInputStream extends ObjectInputStream {

    LibraryObjectInputStream(InputStream in) throws IOException {
      super(in);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
      try {
        return Class.forName(desc.getName(), false, DebuggerConnection.class.getClassLoader());
      } catch (ClassNotFoundException e) {
        return super.resolveClass(desc);
      }
    }
  }
}
