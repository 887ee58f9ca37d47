/*
 * Gives a completion field the path of segments that leads to it, together with the namespace
 * directives used for prefixes and its nesting depth. The path is rendered as plain text or as a
 * styled string with the path greyed out and the field's own segment appended.
 */
package org.mule.tooling.dfl.ui.contentassist;

import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.mule.tooling.dfl.dFL.NamespaceDirective;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLField;

public class FieldWithPath extends FieldDelegate {
	private final List<PathSegment> path;
	private final List<NamespaceDirective> namespaces;

	private final int depth;

	public FieldWithPath(IDFLField field, List<PathSegment> path, List<NamespaceDirective> namespaces, int depth) {
		super(field);
		this.path = path;
		this.namespaces = namespaces;
		this.depth = depth;
	}

	/**
	 * Returns a copy, so callers can extend it without changing this field.
	 */
	public List<PathSegment> getPath() {
		return Lists.newArrayList(path);
	}

	public String toString() {
		return getNameString();
	}

	public String getNameString() {
		return getNameString("", "");
	}

	public String getNameStringWithPrefix(String prefix) {
		return getNameString(prefix, "");
	}

	/**
	 * Each path segment is rendered with its own position as the index, and the final segment with
	 * the path length. Example: a two-segment path renders segments 0 and 1 and then the field at
	 * index 2.
	 */
	public String getNameString(String prefix, String suffix) {
		QName qnameWithAdjustedPrefix = ProposalHelper.getNameWithAdjustedPrefix(getField().getName(), namespaces);
		PathSegment segment = PathSegment.create(qnameWithAdjustedPrefix, getField());
		StringBuilder stringBuilder = getPathString(path);
		stringBuilder.append(segment.getText(prefix, suffix, path.size()));
		return stringBuilder.toString();
	}

	private StringBuilder getPathString(List<PathSegment> path) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < path.size(); i++) {
			PathSegment segment = path.get(i);
			stringBuilder.append(segment.getText("", "", i));
		}
		return stringBuilder;
	}

	public StyledString getStyledName() {
		return getStyledNameWithPrefix("");
	}

	public StyledString getStyledNameWithPrefix(String prefix) {
		return getStyledName(prefix, "");
	}

	/**
	 * With a blank path only the field's segment is styled, at index 0. Otherwise the path text is
	 * shown gray and the field's segment gets index path size plus one, which differs from the
	 * index used by getNameString.
	 */
	public StyledString getStyledName(String prefix, String suffix) {
		QName qnameWithAdjustedPrefix = ProposalHelper.getNameWithAdjustedPrefix(getField().getName(), namespaces);
		String pathStr = getPathString(path).toString();
		PathSegment segment = PathSegment.create(qnameWithAdjustedPrefix, getField());
		if (StringUtils.isBlank(pathStr)) {
			StyledString styledSegment = segment.getStyledText(prefix, suffix, 0);
			return styledSegment;
		}
		StyledString styledPath = new StyledString(pathStr, Stylers.GRAY_STYLER);
		StyledString styledLastSegment = segment.getStyledText(prefix, suffix, (1 + path.size()));
		return styledPath.append(styledLastSegment);
	}

	public int getDepth() {
		return depth;
	}

	public List<NamespaceDirective> getNamespaces() {
		return namespaces;
	}

	/**
	 * Indents with the given number of spaces before the name and the type's own representation.
	 */
	public String textRepresentation(int tabulation) {
		 return StringUtils.repeat(" ", tabulation) + this.getName() + ": " + this.getType().textRepresentation(tabulation);
	}
}
