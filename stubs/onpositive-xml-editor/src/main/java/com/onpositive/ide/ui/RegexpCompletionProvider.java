// Stand-in for outside code: proposals of regular-expression constructs for a text field.
package com.onpositive.ide.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public final class RegexpCompletionProvider implements IContentProposalProvider {

	private static final String[][] FIND = {
			{ ".", "Any character" }, { "\\d", "A digit: [0-9]" }, { "\\D", "A non-digit: [^0-9]" },
			{ "\\s", "A whitespace character" }, { "\\S", "A non-whitespace character" }, { "\\w", "A word character: [a-zA-Z_0-9]" },
			{ "\\W", "A non-word character" }, { "\\t", "Tab" }, { "\\n", "Newline" }, { "\\r", "Carriage return" },
			{ "\\\\", "Backslash" }, { "^", "Line start" }, { "$", "Line end" }, { "\\b", "Word boundary" }, { "\\B", "Not a word boundary" },
			{ "\\A", "Beginning of input" }, { "\\z", "End of input" }, { "?", "Greedy: once or not at all" }, { "*", "Greedy: zero or more times" },
			{ "+", "Greedy: one or more times" }, { "{n}", "Greedy: exactly n times" }, { "{n,}", "Greedy: at least n times" },
			{ "{n,m}", "Greedy: at least n but not more than m times" }, { "??", "Lazy: once or not at all" }, { "*?", "Lazy: zero or more times" },
			{ "+?", "Lazy: one or more times" }, { "[]", "Character class" }, { "[^]", "Excluded character class" }, { "|", "Or" },
			{ "()", "Capturing group" }, { "(?:)", "Non-capturing group" }, { "(?=)", "Lookahead" }, { "(?!)", "Negative lookahead" },
			{ "(?i)", "Case-insensitive matching" }, { "\\Q\\E", "Quote the text between" } };

	private static final String[][] REPLACE = { { "$0", "The whole match" }, { "$1", "Group 1 of the match" }, { "\\", "Escape the next character" } };

	private final boolean find;

	private RegexpCompletionProvider(boolean find) {
		this.find = find;
	}

	/** Proposals for a find expression (true) or for a replacement string (false). */
	public static IContentProposalProvider getRegexpProvider(boolean find) {
		return new RegexpCompletionProvider(find);
	}

	@Override
	public IContentProposal[] getProposals(String contents, int position) {
		List<IContentProposal> result = new ArrayList<>();
		String before = contents.substring(0, Math.min(position, contents.length()));
		// a construct that starts with a backslash typed just before is completed, not repeated
		boolean afterBackslash = before.endsWith("\\") && !before.endsWith("\\\\");
		for (String[] p : find ? FIND : REPLACE) {
			String content = p[0];
			if (afterBackslash) {
				if (!content.startsWith("\\")) {
					continue;
				}
				content = content.substring(1);
			}
			result.add(new ContentProposal(content, p[0] + " - " + p[1], p[1]));
		}
		return result.toArray(new IContentProposal[result.size()]);
	}
}
