/*
 * Turns an error written as "NAMESPACE:ID" into an ErrorModel. Text with no colon gets the
 * namespace MULE. Every error except the any-error type itself gets the any-error model as its
 * parent.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.mule.tooling.client.api.extension.model.ErrorModelBuilder;
import org.mule.tooling.core.module.contribution.ErrorModel;
import org.mule.tooling.core.module.contribution.ErrorModelMapper;

public class CustomErrorModelFactory {
	
	public static final String ERROR_SEPARATOR = ":";

	private CustomErrorModelFactory(){}
	
	public static ErrorModel createErrorFrom(String error) {
		// Splits at the first colon. "HTTP:CONNECTIVITY" gives id "CONNECTIVITY" and namespace
		// "HTTP". "A:B:C" gives namespace "A" and id "B:C". "EXPRESSION" keeps the whole text as
		// the id, with namespace "MULE".
		String id = getId(error);
		String namespace = getNamespace(error);		
		ErrorModelBuilder customError = ErrorModelBuilder.newError(id, namespace);
		
		// Skipping the parent for the any-error type keeps it from becoming its own parent.
		if(!isAnyError(id, namespace))
			customError.withParent(ErrorTypesProvider.ANY_ERROR_TOOLING_MODEL);
		
		return ErrorModelMapper.toErrorModel(customError.build());
	}
	
	private static String getId(String error) {
		String identifier = error;
		boolean notCore = error.contains(ERROR_SEPARATOR);
		if (notCore) {
			int indexOf = error.indexOf(ERROR_SEPARATOR);
			identifier = error.substring(indexOf + 1, error.length());
		}
		return identifier;
	}

	private static String getNamespace(String error) {
		String namespace = "MULE";
		boolean notCore = error.contains(ERROR_SEPARATOR);
		if (notCore) {
			int indexOf = error.indexOf(ERROR_SEPARATOR);
			namespace = error.substring(0, indexOf);
		}
		return namespace;
	}
	
	private static boolean isAnyError(String id, String namespace) {
		// Both id and namespace must match, so "HTTP:ANY" still gets the parent if the any-error
		// namespace differs.
		if(ErrorTypesProvider.ANY_ERROR_MODEL.getType().equals(id) && ErrorTypesProvider.ANY_ERROR_MODEL.getNamespace().equals(namespace))
			return true;
		
		return false;
	}

}
