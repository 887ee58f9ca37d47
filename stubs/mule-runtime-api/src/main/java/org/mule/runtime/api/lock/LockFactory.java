// Stand-in for outside code: org.mule.runtime.api.lock.LockFactory.
package org.mule.runtime.api.lock;

import java.util.concurrent.locks.Lock;

public interface LockFactory {

  Lock createLock(String lockId);
}
