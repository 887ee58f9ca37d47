// Stand-in for outside code: org.mule.tooling.client.api.tryit.TryItService, with the members its callers use.
package org.mule.tooling.client.api.tryit;

/** Records the messages that go through a deployed application, for the try-it view. */
public interface TryItService {

  void enable(String applicationName);

  MessageHistory consume(String applicationName, int chunkSize);

  void disable(String applicationName);
}
