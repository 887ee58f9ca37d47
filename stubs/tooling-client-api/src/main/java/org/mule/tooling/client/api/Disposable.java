// Stand-in for outside code: org.mule.tooling.client.api.Disposable, with the members its callers use.
package org.mule.tooling.client.api;

/** Something that holds resources until disposed. */
public interface Disposable {

  void dispose();
}
