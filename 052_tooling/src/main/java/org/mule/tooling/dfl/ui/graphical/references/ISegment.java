/*
 * Contract for one named step of a reference path: a QName plus a typed set of properties, queried
 * by class and added after construction.
 */
package org.mule.tooling.dfl.ui.graphical.references;

import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.mule.tooling.dfl.ui.graphical.references.properties.ISegmentProperty;

public interface ISegment {

	QName getQName();

	List<ISegmentProperty> getProperties();

	boolean hasProperty(Class<? extends ISegmentProperty> segmentPropertyClass);

	<T extends ISegmentProperty> Optional<T> getProperty(Class<T> segmentPropertyClass);

	void addProperty(ISegmentProperty segmentProperty);
}
