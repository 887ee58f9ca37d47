// Stand-in for outside code: the runtime debugger's client (only what the studio and the runtime stand-in call).
package com.garletia.mule.debugger.commons;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One message of the debugger protocol, either way: its name, the request it belongs to (0 for none) and its
 * arguments. A request and its answer carry the same id.
 */
public class DebuggerMessage implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String name;
  private final long requestId;
  private final Object[] arguments;

  public DebuggerMessage(String name, long requestId, Object... arguments) {
    this.name = name;
    this.requestId = requestId;
    this.arguments = arguments;
  }

  public String getName() {
    return name;
  }

  public long getRequestId() {
    return requestId;
  }

  @SuppressWarnings("unchecked")
  public <T> T getArgument(int index) {
    return (T) arguments[index];
  }

  @Override
  public String toString() {
    return name + "#" + requestId + Arrays.toString(arguments);
  }
}
