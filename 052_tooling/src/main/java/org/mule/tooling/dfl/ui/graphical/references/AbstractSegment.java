/*
 * Base segment holding a QName and a property manager. Every property query and addition declared
 * by ISegment is delegated to that manager. The one-argument constructor starts with an empty,
 * mutable property list.
 */
package org.mule.tooling.dfl.ui.graphical.references;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.mule.tooling.dfl.ui.graphical.references.properties.ISegmentProperty;
import org.mule.tooling.dfl.ui.graphical.references.properties.SegmentPropertyManager;

public abstract class AbstractSegment implements ISegment {

	private QName qName;
	/**
	 * Protected so subclasses such as CodeSegment can read properties directly in toString.
	 */
	protected SegmentPropertyManager<ISegmentProperty> segmentPropertyManager;

	public AbstractSegment(QName qName) {
		this(qName, Lists.newArrayList());
	}

	public AbstractSegment(QName qName, List<ISegmentProperty> segmentProperties) {
		this.qName = qName;
		this.segmentPropertyManager = new SegmentPropertyManager<>(segmentProperties);
	}

	@Override
	public QName getQName() {
		return qName;
	}

	@Override
	public List<ISegmentProperty> getProperties() {
		return segmentPropertyManager.getProperties();
	}

	@Override
	public boolean hasProperty(Class<? extends ISegmentProperty> segmentProperty) {
		return segmentPropertyManager.hasProperty(segmentProperty);
	}

	@Override
	public String toString() {
		// Only the local part is printed, so two segments that differ only in namespace print
		// alike.
		return getQName().getLocalPart();
	}

	@Override
	public <T extends ISegmentProperty> Optional<T> getProperty(Class<T> segmentPropertyClass) {
		return segmentPropertyManager.getProperty(segmentPropertyClass);
	}

	@Override
	public void addProperty(ISegmentProperty segmentProperty) {
		segmentPropertyManager.addProperty(segmentProperty);
	}
}
