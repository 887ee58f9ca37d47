/*
 * Splits expression text into typed regions for an Eclipse document: plain text, the '#[' and ']'
 * delimiters, MEL expression bodies, and, for '#[mel:...]', the evaluator name, its colon and the
 * expression an evaluator extension reports. A small state machine runs over the content:
 * DefaultRegionState handles plain text, MELTokenizerState bracket contents, and
 * EvaluatorTokenizerState an evaluator prefix. Each state reads and may advance the shared cursor
 * pos, then returns the state for the next character. connect must run first, since it stores the
 * document and takes the initial snapshot; each documentChanged recomputes all regions from
 * scratch.
 */
package org.mule.tooling.core.mel.partitioner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TypedRegion;

public class MELDocumentPartitioner implements IDocumentPartitioner {

    public static final String MEL_EVALUATOR = "mel";

    /**
     * Applied to the text right after '#[' to decide whether a bracket opens an evaluator
     * expression; '.' does not match line terminators, so a line break anywhere after the prefix
     * prevents a match.
     */
    private static final Pattern EXPRESSION_EVALUATOR_PATTERN = Pattern.compile("^mel:{1}.*$");
    /**
     * Same test with capture groups: group 1 is the evaluator name, group 2 everything after the
     * colon.
     */
    private static final Pattern EXPRESSION_EVALUATOR_GROUPS_PATTERN = Pattern.compile("^(mel):{1}(.*)$");

    public final static String MEL_CONTENT_TYPE =
            "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.MEL_CONTENT_TYPE";

    public final static String EXPRESSION_BRACKETS_CONTENT_TYPE =
            "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EXPRESSION_BRACKETS_CONTENT_TYPE";

    public final static String EVALUATOR_CONTENT_TYPE =
            "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EVALUATOR_CONTENT_TYPE";

    public final static String EVALUATOR_DECLARATION_CONTENT_TYPE =
            "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EVALUATOR_DECLARATION_CONTENT_TYPE";

    public final static String EVALUATOR_COLON_CONTENT_TYPE =
            "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EVALUATOR_COLON_CONTENT_TYPE";

    private IDocument document;
    /**
     * Snapshot of the document text that every region computation reads; refreshed in connect and
     * documentChanged.
     */
    private String content;
    private List<ITypedRegion> regions;
    /**
     * Cursor shared with the state objects; computeRegions resets it and the states advance it
     * past multi-character tokens.
     */
    private int pos;
    private final EvaluatorExtensions extensions;

    public MELDocumentPartitioner() {
        this("", EvaluatorExtensionManager.getInstance().getEvaluators());
    }

    public MELDocumentPartitioner(String content) {
        this(content, EvaluatorExtensionManager.getInstance().getEvaluators());
    }

    public MELDocumentPartitioner(final String content, final EvaluatorExtensions extensions) {
        this.content = content;
        this.regions = new ArrayList<>();
        this.extensions = extensions;
    }

    @Override
    public void connect(final IDocument documentToConnect) {
        this.document = documentToConnect;
        // Registers this partitioner on the document, then snapshots its text and builds the
        // initial regions.
        this.document.setDocumentPartitioner(this);
        this.content = this.document.get();
        this.regions = computeRegions();
    }

    @Override
    public void disconnect() {
        this.document.setDocumentPartitioner(null);
        this.document = null;
        this.content = null;
    }

    @Override
    public void documentAboutToBeChanged(final DocumentEvent event) {
        // nothing to do
    }

    @Override
    public boolean documentChanged(final DocumentEvent event) {
        // Edits are not applied incrementally: the whole text is re-read and re-partitioned on
        // every change.
        this.content = this.document.get();
        final List<ITypedRegion> computedRegions = computeRegions();
        // Compared as collections with element counts, ignoring order; true tells the document
        // that its partitioning changed.
        final boolean regionsChanged = regionsChanged(this.regions, computedRegions);
        this.regions = computedRegions;
        return regionsChanged;
    }

    @Override
    public String[] getLegalContentTypes() {
        return new String[]{
                IDocument.DEFAULT_CONTENT_TYPE, MEL_CONTENT_TYPE,
                EXPRESSION_BRACKETS_CONTENT_TYPE,
                EVALUATOR_COLON_CONTENT_TYPE,
                EVALUATOR_CONTENT_TYPE,
                EVALUATOR_DECLARATION_CONTENT_TYPE
        };
    }

    @Override
    public String getContentType(final int offset) {
        final ITypedRegion partition = getPartition(offset);
        if (partition != null) {
            return partition.getType();
        }

        return IDocument.DEFAULT_CONTENT_TYPE;
    }

    @Override
    public ITypedRegion getPartition(final int offset) {
        // An offset equal to the content length is still accepted, so the caret at the very end
        // can be queried.
        if (offset > this.content.length()) {
            return null;
        }

        // An empty list, which computeRegions returns for empty content, triggers one
        // recomputation here.
        if (CollectionUtils.isEmpty(this.regions)) {
            this.regions = computeRegions();
        }

        // the region found is the earliest-starting region containing the offset
        ITypedRegion foundRegion = null;

        // End offsets are inclusive, so a boundary offset matches both adjacent regions: with
        // DEFAULT(0,1) and BRACKETS(1,2), offset 1 returns DEFAULT(0,1) because it starts earlier.
        for (final ITypedRegion region : this.regions) {
            if (region.getOffset() <= offset &&
                    (region.getLength() + region.getOffset()) >= offset) {

                if (foundRegion == null || region.getOffset() < foundRegion.getOffset()) {
                    foundRegion = region;
                }
            }
        }

        if (foundRegion != null) {
            return foundRegion;
        }

        // No region covers the offset, so the whole connected document is reported as one default
        // partition.
        return new TypedRegion(0, this.document.getLength(), IDocument.DEFAULT_CONTENT_TYPE);
    }

    @Override
    public ITypedRegion[] computePartitioning(final int offset, final int length) {
        final List<ITypedRegion> computeRegions = computeRegions(offset, length);
        return computeRegions.toArray(new ITypedRegion[computeRegions.size()]);
    }

    private List<ITypedRegion> computeRegions() {
        final List<ITypedRegion> computedRegions = computeRegions(0, this.content.length());
        return computedRegions;
    }

    private boolean regionsChanged(final List<ITypedRegion> r1, final List<ITypedRegion> r2) {
        return !CollectionUtils.isEqualCollection(r1, r2);
    }

    private List<ITypedRegion> computeRegions(final int offset, final int length) {
        final List<ITypedRegion> computedRegions = new ArrayList<>();

        // Empty content, a negative offset, a non-positive length or a range past the end all
        // yield an empty immutable list.
        if (StringUtils.isEmpty(this.content) || offset < 0 || length <= 0 || offset + length > this.content.length()) {
            return Collections.emptyList();
        }
        final String text = this.content.substring(offset, offset + length);

        PartitionerState state = new DefaultRegionState();

        // pos indexes text, so for a full pass from offset 0 region offsets equal document
        // offsets; for "a#[x]" the pass yields DEFAULT(0,1), BRACKETS(1,2), MEL(3,1),
        // BRACKETS(4,1).
        this.pos = offset;
        while (this.pos < length) {
            state = state.processChar(text, computedRegions);
            this.pos++;
        }

        return computedRegions;
    }

    /**
     * Each implementation handles the character at pos and returns the state for the next one,
     * possibly itself.
     */
    private interface PartitionerState {

        PartitionerState processChar(String text, List<ITypedRegion> computedRegions);

    }

    private boolean nextCharIs(final String text, final int i, final char c) {
        if (i < text.length() - 1 && text.charAt(i + 1) == c) {
            return true;
        }
        return false;
    }

    private boolean isLastPosition(final int pos, final String text) {
        if (pos + 1 == text.length()) {
            return true;
        }
        return false;
    }

    private boolean isExpressionEvaluator(final String text, final int pos) {
        // Callers only reach this after nextCharIs found '[' at pos + 1, so pos + 2 is at most the
        // text length and the substring call stays in range.
        final boolean startWithExpressionEvaluator = EXPRESSION_EVALUATOR_PATTERN.matcher(text.substring(pos + 2)).matches();
        return startWithExpressionEvaluator;
    }

    private class DefaultRegionState implements PartitionerState {

        /**
         * Start of the pending plain-text run, fixed at the first character this state sees.
         */
        private int beginOffset = -1;
        /**
         * Characters counted in that run; it is emitted as a default region before a '#[' or at
         * the last character.
         */
        private int length = 0;

        @Override
        public PartitionerState processChar(final String text, final List<ITypedRegion> computedRegions) {
            if (this.beginOffset == -1) {
                this.beginOffset = MELDocumentPartitioner.this.pos;
            }

            switch (text.charAt(MELDocumentPartitioner.this.pos)) {
                case '#':
                    // '#[' not followed by 'mel:' opens a MEL expression; the pending plain text
                    // is emitted first so regions stay in document order.
                    if (nextCharIs(text, MELDocumentPartitioner.this.pos, '[') && !isExpressionEvaluator(text, MELDocumentPartitioner.this.pos)) {
                        if (this.length > 0) {
                            computedRegions.add(new TypedRegion(this.beginOffset, this.length, IDocument.DEFAULT_CONTENT_TYPE));
                        }
                        computedRegions.add(new TypedRegion(MELDocumentPartitioner.this.pos, 2, EXPRESSION_BRACKETS_CONTENT_TYPE));
                        // Steps onto '[' so the loop's increment lands on the first character
                        // inside the brackets.
                        MELDocumentPartitioner.this.pos++;
                        // When '[' is the last character, a one-character MEL region is recorded
                        // at the position after it.
                        if (isLastPosition(MELDocumentPartitioner.this.pos, text)) {
                            computedRegions.add(new TypedRegion(MELDocumentPartitioner.this.pos + 1, 1, MEL_CONTENT_TYPE));
                        }
                        return new MELTokenizerState();
                    } else if (nextCharIs(text, MELDocumentPartitioner.this.pos, '[') && isExpressionEvaluator(text, MELDocumentPartitioner.this.pos)) {
                        if (this.length > 0) {
                            computedRegions.add(new TypedRegion(this.beginOffset, this.length, IDocument.DEFAULT_CONTENT_TYPE));
                        }
                        computedRegions.add(new TypedRegion(MELDocumentPartitioner.this.pos, 2, EXPRESSION_BRACKETS_CONTENT_TYPE));
                        MELDocumentPartitioner.this.pos++;
                        return new EvaluatorTokenizerState();
                    }

                    break;
                default:
                    this.length++;
                    // Text that ends outside any brackets is emitted here, since no later '#' will
                    // do it.
                    if (isLastPosition(MELDocumentPartitioner.this.pos, text)) {
                        computedRegions.add(new TypedRegion(this.beginOffset, this.length, IDocument.DEFAULT_CONTENT_TYPE));
                    }
                    break;

            }
            return this;
        }


    }

    private class MELTokenizerState implements PartitionerState {

        private int beginOffset = -1;
        private int length = 0;
        /**
         * Counts '[' opened inside the expression, so in "#[a[0]]" the inner ']' only lowers the
         * level and the region MEL(2,4) closes at the ']' at 6.
         */
        private int bracketLevel = 0;

        @Override
        public PartitionerState processChar(final String text, final List<ITypedRegion> computedRegions) {
            if (this.beginOffset == -1) {
                this.beginOffset = MELDocumentPartitioner.this.pos;
            }

            switch (text.charAt(MELDocumentPartitioner.this.pos)) {
                case '[':
                    this.length++;
                    this.bracketLevel++;
                    break;
                case ']':
                    // A ']' at level 0 ends the expression: the body and the closing bracket
                    // become separate regions and plain-text scanning resumes.
                    if (this.bracketLevel == 0) {
                        computedRegions.add(new TypedRegion(this.beginOffset, this.length, MEL_CONTENT_TYPE));
                        computedRegions.add(new TypedRegion(MELDocumentPartitioner.this.pos, 1, EXPRESSION_BRACKETS_CONTENT_TYPE));
                        return new DefaultRegionState();
                    }

                    this.bracketLevel--;
                    this.length++;
                    break;
                default:
                    this.length++;
                    // An unterminated expression that runs to the end is still emitted as MEL
                    // content.
                    if (isLastPosition(MELDocumentPartitioner.this.pos, text)) {
                        computedRegions.add(new TypedRegion(this.beginOffset, this.length, MEL_CONTENT_TYPE));
                    }
                    break;

            }
            return this;
        }

    }

    private class EvaluatorTokenizerState implements PartitionerState {

        private int beginOffset = -1;

        @Override
        public PartitionerState processChar(final String text, final List<ITypedRegion> computedRegions) {
            if (this.beginOffset == -1) {
                this.beginOffset = MELDocumentPartitioner.this.pos;
            }

            // Matched against everything from the cursor to the end of text, so the extension's
            // partition result decides how much of it belongs to the expression.
            final Matcher evaluatorMatcher = EXPRESSION_EVALUATOR_GROUPS_PATTERN.matcher(text.substring(MELDocumentPartitioner.this.pos));
            if (evaluatorMatcher.find()) {
                final String evaluatorIdentifier = evaluatorMatcher.group(1);
                final String restOfTheText = evaluatorMatcher.group(2);

                final Optional<EvaluatorExtension> maybeExtension = MELDocumentPartitioner.this.extensions.findExtensionForEvaluator(
                        evaluatorIdentifier);
                // With no extension registered under this name, scanning continues as an ordinary
                // MEL expression.
                if (!maybeExtension.isPresent()) {
                    return new MELTokenizerState();
                }

                final EvaluatorResult result = maybeExtension.get().partition(restOfTheText);

                // Region layout comes from lengths: name at beginOffset, a one-character colon,
                // then the expression length reported by the extension.
                final int expressionLength = result.getExpression().length();
                final int evaluatorIdentifierLength = evaluatorIdentifier.length();

                computedRegions.add(new TypedRegion(this.beginOffset, evaluatorIdentifierLength,
                                                    EVALUATOR_DECLARATION_CONTENT_TYPE));
                computedRegions.add(new TypedRegion(this.beginOffset + evaluatorIdentifierLength, 1,
                                                    EVALUATOR_COLON_CONTENT_TYPE));
                computedRegions.add(new TypedRegion(this.beginOffset + evaluatorIdentifierLength +
                                                            1, expressionLength, EVALUATOR_CONTENT_TYPE));

                // For "#[mel:a+b]" this state starts at 2; if the extension reports "a+b", the
                // regions are DECLARATION(2,3), COLON(5,1), EVALUATOR(6,3), and the ']' at 9 adds
                // BRACKETS(9,1) and moves pos to 10; the length check keeps charAt inside the
                // text.
                if (text.length() > MELDocumentPartitioner.this.pos + evaluatorIdentifierLength + 1 + expressionLength && text.charAt(
                        MELDocumentPartitioner.this.pos + evaluatorIdentifierLength + 1 + expressionLength) == ']') {
                    computedRegions.add(new TypedRegion(this.beginOffset +
                                                                evaluatorIdentifierLength + 1 +
                                                                expressionLength, 1, EXPRESSION_BRACKETS_CONTENT_TYPE));
                    MELDocumentPartitioner.this.pos += evaluatorIdentifierLength + 1 + expressionLength + 1;
                } else {
                    // Without a closing ']' the cursor stops right after the expression.
                    MELDocumentPartitioner.this.pos += evaluatorIdentifierLength + 1 + expressionLength;
                }
            }

            // After a matched evaluator, or when the pattern does not match, plain-text scanning
            // resumes.
            return new DefaultRegionState();
        }
    }
}
