// Stand-in for outside code: org.mule.runtime.extension.api.runtime.process.CompletionCallback, with the members its callers use.
package org.mule.runtime.extension.api.runtime.process;

import org.mule.runtime.extension.api.runtime.operation.Result;

public interface CompletionCallback<T, A> {

  void success(Result<T, A> result);

  void error(Throwable e);
}
