package com.garletia.mule.munit.recording.commons.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Told of each object that arrives on a connection.
 */
public interface Listener {

  void received(Connection connection, Object object);

  /**
   * Hands each received object to the wrapped listener on its own single thread, so a slow
   * listener never holds up the connection's reader and objects keep their arrival order.
   */
  class ThreadedListener implements Listener {

    private final Listener listener;
    private final ExecutorService executor;

    public ThreadedListener(Listener listener) {
      this.listener = listener;
      this.executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "recording-listener");
        thread.setDaemon(true);
        return thread;
      });
    }

    @Override
    public void received(Connection connection, Object object) {
      executor.execute(() -> listener.received(connection, object));
    }
  }
}
