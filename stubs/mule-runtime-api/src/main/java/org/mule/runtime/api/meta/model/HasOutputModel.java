// Stand-in for outside code: org.mule.runtime.api.meta.model.HasOutputModel, with the members its callers use.
package org.mule.runtime.api.meta.model;

/** A model that produces output: its payload and its attributes. */
public interface HasOutputModel {

  OutputModel getOutput();

  OutputModel getOutputAttributes();
}
