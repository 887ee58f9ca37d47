package org.mule.tooling.dfl.ui.graphical.references;

import com.google.common.base.Optional;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Rewrites a canonical reference so that it starts from the context variable covering its leading
 * segments.
 */
public class RelativeReference extends AbstractReference {

    private RelativeReference() {
        // do not use this constructor. Use #of method instead.
    }

    /**
     * @param canonicalReference full reference to the element
     * @param contextVariables variables in scope, mapped to the references they stand for
     * @return relative reference to the element
     */
    public static AbstractReference of(AbstractReference canonicalReference, Map<String, AbstractReference> contextVariables) {

        //Tree item is not a dflvariable
        if (canonicalReference instanceof VirtualTreeReference) {
            // Virtual tree references are returned unchanged.
            return canonicalReference;
        }

        RelativeReference relativeReference = new RelativeReference();
        LinkedList<ISegment> canonicalSegments = canonicalReference.getSegments();
        int maxNumberOfSegmentsMatched = 0;
        Optional<String> variableName = Optional.absent();

        for (Map.Entry<String, AbstractReference> entry : contextVariables.entrySet()) {

            //Compare each variable segment with canonical reference segments and take the variable with the most matches.
            LinkedList<ISegment> variableSegments = entry.getValue().getSegments();
            int segmentsMatched = calculateSegmentsMatched(variableSegments, canonicalSegments);

            // Strictly greater, so on a tie the variable found first in map iteration order is
            // kept. With no matches at all, no variable is chosen and every segment is copied.
            if (segmentsMatched > maxNumberOfSegmentsMatched) {
                maxNumberOfSegmentsMatched = segmentsMatched;
                variableName = Optional.fromNullable(entry.getKey());
            }
        }

        /*
          The variable is only used when all of its segments match the canonical reference;
          otherwise the full canonical reference is kept.
         */
        if (variableName.isPresent()) {
            String key = variableName.get();
            AbstractReference contextCurrentReference = contextVariables.get(key);
            // Segment counts are compared at matching positions, so equality means every variable
            // segment matched the start of the canonical path. Example: canonical payload.order.id
            // with o = payload.order gives o.id. A variable for payload.x (1 of 2 matched) leaves
            // the full path.
            boolean variableRepresentsCompleteReference = contextCurrentReference.segments.size() == maxNumberOfSegmentsMatched;

            //If the variable represents the complete reference, use that variable followed by the remaining segments. Otherwise keep all segments.
            if (variableRepresentsCompleteReference) {
                relativeReference.segments.add(new CodeSegment(key));
            } else {
                maxNumberOfSegmentsMatched = 0;
            }
        }

        List<ISegment> subSegments = canonicalSegments.subList(maxNumberOfSegmentsMatched, canonicalSegments.size());
        for (ISegment segment : subSegments)
        {
            relativeReference.segments.add(segment);
        }

        return relativeReference;
    }

    /**
     * Counts positions, up to the shorter length, where the QNames are equal (namespace and local
     * part; the prefix is ignored). Counting does not stop at the first mismatch.
     */
    private static int calculateSegmentsMatched(LinkedList<ISegment> variableSegments, LinkedList<ISegment> canonicalSegments) {
        int matchCounter = 0;
        int variableSegmentSize = variableSegments.size();
        int canonicalSegmentSize = canonicalSegments.size();

        for (int segmentIndex = 0 ; segmentIndex < variableSegmentSize && segmentIndex < canonicalSegmentSize ; segmentIndex++)
        {
            ISegment variableSegment = variableSegments.get(segmentIndex);
            ISegment canonicalSegment = canonicalSegments.get(segmentIndex);

            if (variableSegment.getQName().equals(canonicalSegment.getQName()))
            {
                matchCounter ++ ;
            }
        }
        return matchCounter;
    }
}
