// Stand-in for outside code: the runtime debugger's client (only what the studio and the runtime stand-in call).
package com.garletia.mule.debugger.dto;

import java.io.Serializable;

/**
 * What a script evaluated to, with the media type of the result.
 */
public class ScriptResultInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  private final ObjectFieldDefinition result;
  private final String resultMimeType;

  public ScriptResultInfo(ObjectFieldDefinition result, String resultMimeType) {
    this.result = result;
    this.resultMimeType = resultMimeType;
  }

  public ObjectFieldDefinition getResult() {
    return result;
  }

  public String getResultMimeType() {
    return resultMimeType;
  }
}
