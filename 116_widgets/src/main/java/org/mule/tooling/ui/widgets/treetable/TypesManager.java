/*
 * Looks up ContentType descriptors by name or by a parameter type of type T.
 */
package org.mule.tooling.ui.widgets.treetable;

import java.util.List;

public interface TypesManager<T> {

	public abstract List<ContentType<T>> getTypes();

	public abstract ContentType<T> getType(String typeName);

	public abstract ContentType<T> getTypeFromParameterType(T parameterType);

}
