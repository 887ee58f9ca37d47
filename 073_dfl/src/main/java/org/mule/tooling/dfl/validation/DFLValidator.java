/*
 * Raises a warning on DFL string literals that still carry unresolved migration markers.
 */
package org.mule.tooling.dfl.validation;

import org.eclipse.xtext.validation.Check;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;

/**
 * This class contains custom validation rules. 
 */
public class DFLValidator extends AbstractDFLValidator {
	
	@Check
	public void checkString(QuotedStringLiteral stringLiteral){
		// The markers include quote characters, so the value keeps its quotes; a literal with only
		// one marker passes.
		if(stringLiteral.getValue().startsWith("\">>>>") && stringLiteral.getValue().endsWith("<<<<\"")){
			// A null feature attaches the warning to the whole literal.
			warning("Migration problem not resolved.", stringLiteral, null);
		}
	}

}
