package org.mule.tooling.messageflow.editor.merge;

import org.eclipse.jface.text.Document;

/**
 * Removes the text between the start and end position of an element. The
 * text is cut back to just after the second-to-last '>' before the start
 * position, and a line break is kept between the remaining parts.
 */
public class RemoveElement extends CommandWithOffset {
	private final int endline, endcol;
	RemoveElement(Document docu, int line, int col, int endline, int endcol) {
		super(docu, line, col);
		this.endline = endline;
		this.endcol = endcol;
	}
	@Override
	public String toString() {
		return new StringBuilder("RemoveElement(").append(line).append(", ").append(col)
		.append(", ").append(this.endline).append(", ").append(this.endcol).append(")").toString();
	}
	@Override
	void run() {
		// The text is cut back to just after the second-to-last '>' before the start offset, so
		// the removed span begins there and not at the start offset itself.
		int start = getOffset();
		int end = getEndOffset();
		String text = docu.get();
		String before1 = text.substring(0, start);
		int i = before1.lastIndexOf('>');
		String before2 = before1.substring(0, i);
		int i2 = before2.lastIndexOf('>');
		String before = before2.substring(0, i2 + 1);
		String after = text.substring(end);

		String result;
		// Exactly one line break joins the two parts: a leading "\n" in the rest is reused,
		// otherwise one is added.
		if (after.startsWith("\n")) {
			result = before + after;
		} else {
			result = before + "\n" + after;
		}
		docu.set(result);
	}
	int getEndOffset() {
		return getOffset(endline, endcol);
	}
}
