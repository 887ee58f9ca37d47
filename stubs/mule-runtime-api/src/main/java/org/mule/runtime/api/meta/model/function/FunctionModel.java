// Stand-in for outside code: org.mule.runtime.api.meta.model.function.FunctionModel, with the members its callers use.
package org.mule.runtime.api.meta.model.function;

import java.util.Optional;

import org.mule.runtime.api.meta.model.EnrichableModel;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.deprecated.DeprecationModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;

/** An expression function an extension offers. */
public interface FunctionModel extends ParameterizedModel, EnrichableModel {

  OutputModel getOutput();

  Optional<DisplayModel> getDisplayModel();

  Optional<DeprecationModel> getDeprecationModel();
}
