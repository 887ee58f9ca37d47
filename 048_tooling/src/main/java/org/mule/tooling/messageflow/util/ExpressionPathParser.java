/*
 * Builds a MulePath from a slash-separated template. The fluent setters store the values to
 * substitute, and parseUsing splits the template. Each segment has its ${name}, ${index}, ${type}
 * and ${childIndex} placeholders replaced, then the segments are chained as child paths.
 */
package org.mule.tooling.messageflow.util;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.regex.Matcher;

import org.mule.tooling.model.messageflow.path.MulePath;

class ExpressionPathParser {

	private String pathExpression;
	private String name;
	private String type;
	private String index;
	private String location;

	public ExpressionPathParser(String pathExpression) {
		this.pathExpression = pathExpression;
	}

	public ExpressionPathParser forName(String name) {
		this.name = name;
		return this;
	}

	public ExpressionPathParser ofType(String type) {
		this.type = type;
		return this;
	}

	public ExpressionPathParser onIndex(String index) {
		this.index = index;
		return this;
	}

	public ExpressionPathParser atLocation(int location) {
		this.location = String.valueOf(location);
		return this;
	}

	/**
	 * With a parent, every segment becomes a child in turn. Without one, the root is named after
	 * name and the first segment is skipped. For example "${name}/lane/${index}" with name "main"
	 * and index "2" gives root "main", then "lane", then "2".
	 */
	public MulePath parseUsing(MulePath parentPath) {
		String[] nodes = parsePathExpression();

		MulePath containerPath = null;
		if (parentPath == null) {
			containerPath = new MulePath(this.name);
		} else {
			containerPath = parentPath.createChild(nodes[0]);
		}

		for (int i = 1; i < nodes.length; i++) {
			containerPath = containerPath.createChild(nodes[i]);
		}

		return containerPath;
	}

	/**
	 * Keeps the text after the last slash, for example "a/b/c" gives "c"; text without a slash is
	 * returned whole.
	 */
	private String simplify(String type) {
		int lastIndexOf = type.lastIndexOf("/");

		return type.substring(lastIndexOf + 1);
	}

	private String[] parsePathExpression() {

		String[] split = pathExpression.split("/");
		List<String> nodes = Lists.newArrayList();

		for (String part : split) {
			nodes.add(replacePathVariables(part));
		}

		return nodes.toArray(new String[nodes.size()]);
	}

	/**
	 * Placeholders whose value was never set stay in the text, and values are passed through
	 * quoteReplacement so "$" and "\" in them are inserted literally.
	 */
	private String replacePathVariables(String str) {
		String replacedStr = str;

		if (this.name != null) {
			replacedStr = replacedStr
					.replaceAll("\\$\\{name\\}", Matcher.quoteReplacement(this.name));
		}

		if (this.index != null) {
			replacedStr = replacedStr
					.replaceAll("\\$\\{index\\}", Matcher.quoteReplacement(this.index));
		}

		if (this.type != null) {
			replacedStr = replacedStr.replaceAll("\\$\\{type\\}",
					simplify(Matcher.quoteReplacement(this.type)));
		}

		if (this.location != null) {
			replacedStr = replacedStr.replaceAll("\\$\\{childIndex\\}",
					simplify(Matcher.quoteReplacement(this.location)));
		}

		return replacedStr;
	}
}
