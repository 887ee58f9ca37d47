/*
 * Segment created from names found in DFL source: every constructor trims the name and strips its
 * quotes, and toString restores the source form.
 */
package org.mule.tooling.dfl.ui.graphical.references;

import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.mule.tooling.dfl.ui.graphical.references.properties.AttributeSegmentProperty;
import org.mule.tooling.dfl.ui.graphical.references.properties.ISegmentProperty;
import org.mule.tooling.dfl.util.DFLModelHelper;

public class CodeSegment extends AbstractSegment {

	public CodeSegment(String name) {
		super(new QName(DFLModelHelper.removeQuotes(name.trim())));
	}

	public CodeSegment(String name, String namespace) {
		// The namespace must not be null because it is trimmed; callers pass an empty string when
		// a prefix is unknown.
		super(new QName(namespace.trim(), DFLModelHelper.removeQuotes(name.trim())));
	}

	public CodeSegment(String name, List<ISegmentProperty> segmentProperties) {
		super(new QName(DFLModelHelper.removeQuotes(name.trim())), segmentProperties);
	}

	@Override
	public String toString() {
		Optional<AttributeSegmentProperty> attributeProperty = segmentPropertyManager.getProperty(AttributeSegmentProperty.class);
		// Attributes print as @id; other names are quoted only when DFLModelHelper deems it
		// necessary.
		return attributeProperty.isPresent() && attributeProperty.get().isAttribute() ? "@" + getQName().getLocalPart()
				: DFLModelHelper.quoteIfNecessary(getQName().getLocalPart());
	}
}
