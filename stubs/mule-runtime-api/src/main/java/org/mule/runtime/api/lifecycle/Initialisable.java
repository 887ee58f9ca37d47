// Stand-in for outside code: org.mule.runtime.api.lifecycle.Initialisable, with the members its callers use.
package org.mule.runtime.api.lifecycle;

public interface Initialisable {

  void initialise() throws InitialisationException;
}
