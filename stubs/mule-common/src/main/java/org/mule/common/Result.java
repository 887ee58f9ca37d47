// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common;

/** The outcome of a call to a connector: a value on success, else the failure with its message and trace. */
public interface Result<T> {

  enum Status {
    SUCCESS, FAILURE
  }

  Status getStatus();

  T get();

  String getMessage();

  FailureType getFailureType();

  String getStacktrace();
}
