/*
 * Sets up a rule-based scanner with one rule that paints text opening with "#[" in bold black,
 * using backslash as the escape character; any character no rule matches gets the scanner's
 * default token.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel.scanner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class DefaultScanner extends RuleBasedScanner {

	/* Colors */
	public static final Color REGULAR_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

	public DefaultScanner() {
		super();
		List<IRule> rules = new ArrayList<IRule>();
		rules.add(new SingleLineRule("#[", "", new Token(new TextAttribute(REGULAR_COLOR, null,SWT.BOLD)), '\\'));

		setRules(rules.toArray(new IRule[rules.size()]));
	}

}
