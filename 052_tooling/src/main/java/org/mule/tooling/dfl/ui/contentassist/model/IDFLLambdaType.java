/*
 * Models a function type by its parameter names, default-value types and a return type computed
 * from the given argument types.
 */
package org.mule.tooling.dfl.ui.contentassist.model;

import java.util.List;

public interface IDFLLambdaType extends IDFLType {

    IDFLType getReturnType(IDFLType... argumentTypes);

    List<String> getParametersNames();

    List<IDFLType> getDefaultValues();
}
