package org.mule.tooling.ui.modules.core.widgets;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.core.utils.ValidationUtils;

/**
 * Value persistence of an attribute that the configuration holds as an expression (valuePersistence="expression" in
 * the editors XML): the editor shows the expression's text, the XML its "#[...]" form. Blank values, values already
 * written as an expression and values holding a property placeholder are kept as they are. The conversion is the
 * same for every attribute, whose id the reader hands in.
 */
public class ExpressionValuePersistence implements IValueConverter {

	public ExpressionValuePersistence(String attributeId) {
	}

	@Override
	public String convertModelToXML(String s) {
		if (StringUtils.isBlank(s) || ExpressionUtils.isExpressionOrProperty(s)) {
			return s;
		}
		return ValidationUtils.PREFIX_EXPRESSION + s + ValidationUtils.SUFFIX_EXPRESSION;
	}

	@Override
	public String convertXMLToModel(String s) {
		String trimmed = StringUtils.trimToEmpty(s);
		if (trimmed.startsWith(ValidationUtils.PREFIX_EXPRESSION) && trimmed.endsWith(ValidationUtils.SUFFIX_EXPRESSION)) {
			return trimmed.substring(ValidationUtils.PREFIX_EXPRESSION.length(),
					trimmed.length() - ValidationUtils.SUFFIX_EXPRESSION.length());
		}
		return s;
	}
}
