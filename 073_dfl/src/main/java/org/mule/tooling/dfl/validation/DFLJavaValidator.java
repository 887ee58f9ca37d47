/*
 * Adds a warning check that runs on each quoted string literal in a DFL model.
 */
package org.mule.tooling.dfl.validation;

import org.eclipse.xtext.validation.Check;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;

/**
 * DFL contextual validator.
 */
public class DFLJavaValidator extends AbstractDFLJavaValidator {

    @Check
    public void checkString(QuotedStringLiteral stringLiteral) {
        // Flags values that start with ">>>> and end with <<<<"; the null feature places the
        // warning on the whole literal.
        if (stringLiteral.getValue().startsWith("\">>>>") && stringLiteral.getValue().endsWith("<<<<\"")) {
            warning("Migration problem not resolved.", stringLiteral, null);
        }
    }

}
