package com.garletia.mule.munit.recording.client;

import com.garletia.mule.munit.recording.commons.wrappers.Container;

import javax.validation.constraints.NotNull;

/**
 * A contract for clients to plug into the recording server.
 *
 */
public interface IRecordingCallback {

  /**
   * Processes an event coming from the server.
   *
   * @param container The container being sent.
   * @return <code>true</code> if the event should be processed.
   */
  default boolean process(@NotNull Container container) {
    // The default accepts every event, so the client answers each CHECK with YES unless an
    // implementation overrides this. The other hooks do nothing by default.
    return true;
  }

  /**
   * Called when the recording server is starting to process an event.
   *
   * @param container The container being sent from the server.
   */
  default void before(@NotNull Container container) {}

  /**
   * Called when the recording server has finished processing an event.
   *
   * @param container The container being sent from the server.
   */
  default void after(@NotNull Container container) {}

  /**
   * Called when the recording server has encountered an error.
   *
   * @param container The container being sent from the server.
   */
  default void error(@NotNull Container container) {}
}
