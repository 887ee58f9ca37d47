// Stand-in for outside code: the runtime's application declaration model.
package org.mule.runtime.app.declaration.api;

/** A parameter's value: simple, list or object. */
public interface ParameterValue {
}
