// Stand-in for outside code: the runtime debugger's client (only what the studio and the runtime stand-in call).
package com.garletia.mule.debugger.commons;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a processor path ("/flow/processors/0/1") into its names, without empty ones.
 */
public class MessageProcessorPathTokenizer {

  public List<String> tokens(String path) {
    List<String> tokens = new ArrayList<>();
    if (path != null) {
      for (String token : path.split("/")) {
        if (!token.isEmpty()) {
          tokens.add(token);
        }
      }
    }
    return tokens;
  }
}
