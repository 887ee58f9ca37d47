/*
 * Reuses MELDocumentPartitioner but relabels every default-type partition as MEL content. Text
 * outside brackets and evaluator declarations is therefore treated as MEL. The relabelling is
 * applied in all three lookups (getContentType, getPartition and computePartitioning), so callers
 * never see the default type from this partitioner.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.Arrays;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TypedRegion;
import org.mule.tooling.core.mel.partitioner.MELDocumentPartitioner;

public class MELExpressionPartitioner extends MELDocumentPartitioner {

	@Override
	public String[] getLegalContentTypes() {
		// The MEL string here must stay equal to the one the overrides below substitute, or
		// relabelled partitions would carry a type that is not declared legal.
		return new String[] { "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.MEL_CONTENT_TYPE", 
				"org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EXPRESSION_BRACKETS_CONTENT_TYPE",
				"org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EVALUATOR_COLON_CONTENT_TYPE", 
				"org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EVALUATOR_CONTENT_TYPE",
				"org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EVALUATOR_DECLARATION_CONTENT_TYPE" };
    }

    @Override
    public String getContentType(int offset) {
        String contentType = super.getContentType(offset);
        if (IDocument.DEFAULT_CONTENT_TYPE.equals(contentType)){
        	return "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.MEL_CONTENT_TYPE";
        }
        return contentType;
    }

    @Override
    public ITypedRegion[] computePartitioning(int offset, int length) {
    	ITypedRegion[] computePartitioning = super.computePartitioning(offset, length);
    	// Each region goes through the same conversion as getPartition, so a whole-range query and
    	// a single-offset query agree.
    	return Arrays.stream(computePartitioning).map(this::defaultToMelContent).toArray(ITypedRegion[]::new);
    }

	protected ITypedRegion defaultToMelContent(ITypedRegion partition){
		// A null region from the superclass is passed through as null, not wrapped.
		if (partition == null)
			return null;
    	if (IDocument.DEFAULT_CONTENT_TYPE.equals(partition.getType())){
    		// Offset and length are kept; only the type label changes.
    		return new TypedRegion(partition.getOffset(), partition.getLength(), "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.MEL_CONTENT_TYPE");
    	} else {
			return partition;
		}
	}

	@Override
	public ITypedRegion getPartition(int offset) {
    	return defaultToMelContent(super.getPartition(offset));
	}
}
