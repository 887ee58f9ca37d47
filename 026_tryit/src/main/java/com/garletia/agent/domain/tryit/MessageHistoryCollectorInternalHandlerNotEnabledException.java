package com.garletia.agent.domain.tryit;


/**
 * Message history was asked for while its notification handler is missing or disabled.
 */
public class MessageHistoryCollectorInternalHandlerNotEnabledException extends RuntimeException {

  public MessageHistoryCollectorInternalHandlerNotEnabledException(String message) {
    super(message);
  }
}
