/*
 * Extends the evaluation context with the target path being searched: the segments still to match,
 * the segments already consumed, and a flag for reaching the last object level. TargetFinder reads
 * the current segment, consumes it on a key match, and deep-clones this state when one branch must
 * not affect another.
 */
package org.mule.tooling.dfl.ui.graphical.view2code;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Optional;

import org.mule.tooling.dfl.ui.graphical.model.GraphicalEvaluationContext;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;
import org.mule.tooling.dfl.ui.graphical.references.SegmentUtils;
import org.mule.tooling.dfl.ui.graphical.references.TreeReference;
import org.mule.tooling.dfl.ui.graphical.references.properties.AttributeSegmentProperty;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;

public class TargetFinderContext extends GraphicalEvaluationContext {

    private LinkedList<ISegment> trace;
    private LinkedList<ISegment> segments;
    private boolean lastLevelReached;

    private TargetFinderContext() {
    }

    /**
     * The path comes from the node's tree reference with its leading segment removed from the
     * returned list, so matching starts below that segment.
     */
    public TargetFinderContext(MappingNode node) {
        TreeReference reference = node.getReference();
        this.segments = reference.getSegments();
        segments.removeFirst();
        this.trace = new LinkedList<>();
    }

    /**
     * Returns null once every segment has been consumed.
     */
    public ISegment getCurrentSegment() {
        return segments.peek();
    }

    /**
     * Throws NoSuchElementException when no segment remains, so callers check getCurrentSegment
     * first.
     */
    public void nextSegment() {
        ISegment segment = segments.removeFirst();
        trace.add(segment);
    }

    /**
     * Looks at the final segment of the path, not the current one. An empty path or a missing
     * property counts as not an attribute.
     */
    public boolean isAttribute() {
        // @formatter:off
        Optional<AttributeSegmentProperty> maybeAttributeProperty = !segments.isEmpty() ? segments.getLast().getProperty(AttributeSegmentProperty.class) : Optional.empty();
        return maybeAttributeProperty.map(AttributeSegmentProperty::isAttribute).orElse(false);
        // @formatter:on
    }

    public boolean isTextElement() {
        return !segments.isEmpty() ? SegmentUtils.isTextElement(segments.getLast()) : false;
    }

    /**
     * True when at most one segment remains, or when exactly two remain and the final one is an
     * attribute, such as an element followed by its attribute. With two segments, the final one
     * must carry an AttributeSegmentProperty, because the get call throws otherwise.
     */
    public boolean isLastSegment() {

        // @formatter:off
        if (segments.size() > 1 && !(segments.size() == 2 && segments.getLast().getProperty(AttributeSegmentProperty.class).get().isAttribute())) {
            return false;
        }
        return true;
        // @formatter:on

    }

    public boolean hasNextSegment() {
        return !segments.isEmpty();
    }


    public LinkedList<ISegment> getTrace() {
        return trace;
    }

    public void setLastLevelReached(boolean lastLevelReached) {
        this.lastLevelReached = lastLevelReached;
    }

    public boolean isLastLevelReached() {
        return lastLevelReached;
    }

    /**
     * Copies the segment, trace, frame and namespace collections, so the clone can consume
     * segments on its own; the frame objects themselves are shared.
     */
    public TargetFinderContext deepClone() {
        TargetFinderContext contextCloned = new TargetFinderContext();
        contextCloned.level = level;
        contextCloned.lastLevelReached = lastLevelReached;
        contextCloned.trace = new LinkedList<>(trace) ;
        contextCloned.frames = new ArrayDeque<>(this.frames);
        contextCloned.segments = new LinkedList<>(this.segments);
        contextCloned.namespaces = new HashMap<>(namespaces);
        return contextCloned;
    }
}
