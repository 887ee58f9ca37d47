/*
 * Immutable pairing of a channel name with a message listener, letting a caller keep both values
 * together as one object.
 */
package org.mule.extension.salesforce.internal.service.streaming.listeners;

import org.cometd.bayeux.client.ClientSessionChannel;

public class MessageListenerInfo {
  private final String channelName;
  private final ClientSessionChannel.MessageListener messageListener;

  public MessageListenerInfo(String channelName, ClientSessionChannel.MessageListener messageListener) {
    this.channelName = channelName;
    this.messageListener = messageListener;
  }

  public String getChannelName() {
    return channelName;
  }

  public ClientSessionChannel.MessageListener getMessageListener() {
    return messageListener;
  }
}
