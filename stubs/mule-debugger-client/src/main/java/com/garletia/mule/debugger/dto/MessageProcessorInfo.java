// Stand-in for outside code: the runtime debugger's client (only what the studio and the runtime stand-in call).
package com.garletia.mule.debugger.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The processor an event is paused at: its path in the application, its element name and its configured fields.
 */
public class MessageProcessorInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String path;
  private final String identifier;
  private final List<ObjectFieldDefinition> fields;

  public MessageProcessorInfo(String path, String identifier, List<ObjectFieldDefinition> fields) {
    this.path = path;
    this.identifier = identifier;
    this.fields = new ArrayList<>(fields);
  }

  public String getPath() {
    return path;
  }

  public String getIdentifier() {
    return identifier;
  }

  public List<ObjectFieldDefinition> getFields() {
    return fields;
  }
}
