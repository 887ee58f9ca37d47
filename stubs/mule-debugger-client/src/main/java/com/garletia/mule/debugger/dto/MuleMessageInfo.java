// Stand-in for outside code: the runtime debugger's client (only what the studio and the runtime stand-in call).
package com.garletia.mule.debugger.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A paused event: the application, the processor it waits before and the values it holds (payload, attributes,
 * variables...).
 */
public class MuleMessageInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  private final MuleMessageInfoId muleMessageInfoId;
  private final MessageProcessorInfo messageProcessorInfo;
  private final List<ObjectFieldDefinition> definitions;

  public MuleMessageInfo(MuleMessageInfoId muleMessageInfoId, MessageProcessorInfo messageProcessorInfo,
                         List<ObjectFieldDefinition> definitions) {
    this.muleMessageInfoId = muleMessageInfoId;
    this.messageProcessorInfo = messageProcessorInfo;
    this.definitions = new ArrayList<>(definitions);
  }

  public MuleMessageInfoId getMuleMessageInfoId() {
    return muleMessageInfoId;
  }

  public String getAppName() {
    return muleMessageInfoId.getAppName();
  }

  public MessageProcessorInfo getMessageProcessorInfo() {
    return messageProcessorInfo;
  }

  public List<ObjectFieldDefinition> getDefinitions() {
    return definitions;
  }
}
