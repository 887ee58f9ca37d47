// Stand-in for outside code: org.mule.runtime.api.lifecycle.Disposable, with the members its callers use.
package org.mule.runtime.api.lifecycle;

public interface Disposable {

  void dispose();
}
