// Stand-in for outside code: org.mule.runtime.extension.api.runtime.source.Source, with the members its callers use.
package org.mule.runtime.extension.api.runtime.source;

import org.mule.runtime.api.exception.MuleException;

public abstract class Source<T, A> {

  public abstract void onStart(SourceCallback<T, A> sourceCallback) throws MuleException;

  public abstract void onStop();
}
