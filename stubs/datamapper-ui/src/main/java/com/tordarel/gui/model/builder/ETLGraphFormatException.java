// Stand-in for outside code (the DataMapper's graph model): com.tordarel.gui.model.builder.ETLGraphFormatException, with the members its callers use.
package com.tordarel.gui.model.builder;

/** A graph file that can't be read or isn't a graph. */
public class ETLGraphFormatException extends Exception {

  private static final long serialVersionUID = 1L;

  public ETLGraphFormatException(String message, Throwable cause) {
    super(message, cause);
  }
}
