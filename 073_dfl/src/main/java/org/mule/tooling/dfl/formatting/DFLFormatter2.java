/*
 * Formats DFL text through Xtext's formatting2 API. format walks every object in the resource and
 * hands each one to a single FormatterSwitch, which picks a case by model type. The chosen case
 * looks up the object's own keyword regions and attaches spacing, newline and indentation rules
 * built from the four Procedure1 constants at the bottom. The hidden text between tokens is then
 * rewritten by DFLHiddenRegionReplacer, which the overridden factory installs for every hidden
 * region and which splits whitespace and comments into separate replacers.
 */
package org.mule.tooling.dfl.formatting;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.formatting2.AbstractFormatter2;
import org.eclipse.xtext.formatting2.IFormattableDocument;
import org.eclipse.xtext.formatting2.IHiddenRegionFormatter;
import org.eclipse.xtext.formatting2.IHiddenRegionFormatting;
import org.eclipse.xtext.formatting2.ITextReplacer;
import org.eclipse.xtext.formatting2.internal.HiddenRegionReplacer;
import org.eclipse.xtext.formatting2.regionaccess.HiddenRegionPartAssociation;
import org.eclipse.xtext.formatting2.regionaccess.IComment;
import org.eclipse.xtext.formatting2.regionaccess.IEObjectRegion;
import org.eclipse.xtext.formatting2.regionaccess.IHiddenRegion;
import org.eclipse.xtext.formatting2.regionaccess.IHiddenRegionPart;
import org.eclipse.xtext.formatting2.regionaccess.ISemanticRegion;
import org.eclipse.xtext.formatting2.regionaccess.ITextRegionAccess;
import org.eclipse.xtext.formatting2.regionaccess.ITextSegment;
import org.eclipse.xtext.formatting2.regionaccess.IWhitespace;
import org.eclipse.xtext.formatting2.regionaccess.internal.TextSegment;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.mule.tooling.dfl.dFL.And;
import org.mule.tooling.dfl.dFL.Array;
import org.mule.tooling.dfl.dFL.Attribute;
import org.mule.tooling.dfl.dFL.Attributes;
import org.mule.tooling.dfl.dFL.BinaryFunction;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DeclaredNamespace;
import org.mule.tooling.dfl.dFL.Directive;
import org.mule.tooling.dfl.dFL.DotSelector;
import org.mule.tooling.dfl.dFL.DynamicSelector;
import org.mule.tooling.dfl.dFL.EnclosedExpression;
import org.mule.tooling.dfl.dFL.EnclosedObjectElement;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.HeaderSeparator;
import org.mule.tooling.dfl.dFL.If;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.OptionElement;
import org.mule.tooling.dfl.dFL.Or;
import org.mule.tooling.dfl.dFL.Plus;
import org.mule.tooling.dfl.dFL.Unless;
import org.mule.tooling.dfl.dFL.Using;
import org.mule.tooling.dfl.dFL.Variable;
import org.mule.tooling.dfl.dFL.VariableDefinition;
import org.mule.tooling.dfl.dFL.util.DFLSwitch;

public class DFLFormatter2 extends AbstractFormatter2 {

	/**
	 * Holds the region access and target document for one format run, so a new one is built on
	 * each call to format. Each case returns the superclass result; in an EMF-generated switch
	 * that result is null, which lets dispatch go on to supertype cases and finally defaultCase.
	 */
	private static final class FormatterSwitch extends DFLSwitch<Void> {
		private ITextRegionAccess regionAccess;
		private IFormattableDocument formattableDocument;
		
		
		public FormatterSwitch(DFLFormatter2 formatter,
				IFormattableDocument formattableDocument) {
			// Caches the formatter's region access; every keyword lookup in the cases below goes
			// through it.
			this.regionAccess = formatter.getTextRegionAccess();
			this.formattableDocument = formattableDocument;
		}

		@Override
		public Void caseDirective(Directive object) {
			// Ends every directive with a line break, so consecutive directives sit on separate
			// lines.
			formattableDocument.append(object, NEW_LINE);
			return super.caseDirective(object);
		}
		
		@Override
		public Void caseHeader(Header object) {
			formattableDocument.append(object, NEW_LINE);
			return super.caseHeader(object);
		}
		
		@Override
		public Void caseContent(Content object) {
			// Starts the content on a new line; with the header and separator rules this keeps
			// header, separator and body on lines of their own.
			formattableDocument.prepend(object, NEW_LINE);
			return super.caseContent(object);
		}
		
		@Override
		public Void caseHeaderSeparator(HeaderSeparator object) {
			// Line breaks on both sides isolate the separator; where this meets the header's or
			// content's rule on the same gap, both ask for a new line.
			formattableDocument.prepend(object, NEW_LINE);
			formattableDocument.append(object, NEW_LINE);
			return super.caseHeaderSeparator(object);
		}
		
		@Override
		public Void defaultCase(EObject object) {
			// Applies to any object that owns both a { and a } keyword, putting its body on new
			// lines one indentation level deeper; an object lacking either brace is left
			// untouched, and a null region (no text for the object) is skipped.
			IEObjectRegion regionForEObject = regionAccess.regionForEObject(object);
			if(regionForEObject!=null){
				ISemanticRegion open = regionForEObject.getRegionFor().keyword("{");
				ISemanticRegion close = regionForEObject.getRegionFor().keyword("}");
				if(open!=null&&close!=null){
					formattableDocument.interior(open, close, NEW_LINE_AND_INCREASE_IDENTATION);
				}
			}
			return super.defaultCase(object);
		}
		
		@Override
		public Void caseObjectElements(ObjectElements object) {
			IEObjectRegion regionForEObject = regionAccess.regionForEObject(object);
			if(regionForEObject!=null){
				// Each comma between elements gets no space before and a line break after, so 'a:
				// 1 , b: 2' becomes 'a: 1,' with 'b: 2' on the next line.
				List<ISemanticRegion> semanticRegions = regionForEObject.getRegionFor().keywords(",");
				for (ISemanticRegion currentSemanticRegion : semanticRegions) {
					formattableDocument.prepend(currentSemanticRegion, NO_SPACE);
					formattableDocument.append(currentSemanticRegion, NEW_LINE);
				}
			}
			return super.caseObjectElements(object);
		}
		
		@Override
		public Void caseBinaryFunction(BinaryFunction object) {

			// Puts exactly one space before the node holding the function name, separating it from
			// whatever precedes it.
			Variable functionName = object.getFunctionName();
			formattableDocument.prepend(functionName, SPACE);
			return super.caseBinaryFunction(object);
		}
		
		@Override
		public Void caseAnd(And object) {
			IEObjectRegion regionForEObject = regionAccess.regionForEObject(object);
			if(regionForEObject!=null){
				// Only the gap before each 'and' is set to one space; the gap after the keyword is
				// not set by this case.
				List<ISemanticRegion> semanticRegions = regionForEObject.getRegionFor().keywords("and");
				
				for (ISemanticRegion currentSemanticRegion : semanticRegions) {
					formattableDocument.prepend(currentSemanticRegion, SPACE);
				}
			}
			return super.caseAnd(object);
		}
		
		@Override
		public Void caseOr(Or object) {
			IEObjectRegion regionForEObject = regionAccess.regionForEObject(object);
			if(regionForEObject!=null){
				// As with 'and', only the gap before each 'or' is set to one space.
				List<ISemanticRegion> semanticRegions = regionForEObject.getRegionFor().keywords("or");
				
				for (ISemanticRegion currentSemanticRegion : semanticRegions) {
					formattableDocument.prepend(currentSemanticRegion, SPACE);
				}
			}
			return super.caseOr(object);
		}
		

		@Override
		public Void casePlus(Plus object) {
			
			IEObjectRegion regionForEObject = regionAccess.regionForEObject(object);
			if(regionForEObject!=null){
				// Same rule for every '+' this object owns: one space before, nothing set after.
				List<ISemanticRegion> semanticRegions = regionForEObject.getRegionFor().keywords("+");
				
				for (ISemanticRegion currentSemanticRegion : semanticRegions) {
					formattableDocument.prepend(currentSemanticRegion, SPACE);
				}
			}
			return super.casePlus(object);
		}
		
		@Override
		public Void caseEnclosedExpression(EnclosedExpression object) {
			// Removes whitespace on both sides of the wrapped expression, pulling it against the
			// tokens of the enclosing node.
			Expression expression = object.getExpression();
			formattableDocument.prepend(expression, NO_SPACE);
			formattableDocument.append(expression, NO_SPACE);
			
			return super.caseEnclosedExpression(object);
		}
		
		@Override
		public Void caseEnclosedObjectElement(EnclosedObjectElement object) {
			IEObjectRegion regionForEObject = regionAccess.regionForEObject(object);
			if(regionForEObject!=null){
				// Uses the first ( and ) owned by this object; the gaps just inside them are
				// removed, so '( x )' becomes '(x)'.
				ISemanticRegion open = regionForEObject.getRegionFor().keyword("(");
				ISemanticRegion close = regionForEObject.getRegionFor().keyword(")");
						
				formattableDocument.append(open, NO_SPACE);
				formattableDocument.prepend(close, NO_SPACE);
			}
			return super.caseEnclosedObjectElement(object);
		}
		
		@Override
		public Void caseUsing(Using object) {
			spaceParenthesis(object);
			return super.caseUsing(object);
		}
		
		@Override
		public Void caseIf(If object) {
			spaceParenthesis(object);
			return super.caseIf(object);
		}
		
		@Override
		public Void caseUnless(Unless object) {
			spaceParenthesis(object);
			return super.caseUnless(object);
		}

		/**
		 * Shared by using, if and unless: one space on each side of the first ( and the first )
		 * the object owns, so 'if(x)y' becomes 'if ( x ) y'.
		 */
		private void spaceParenthesis(EObject object) {
			IEObjectRegion regionForEObject = regionAccess.regionForEObject(object);
			if(regionForEObject!=null){
				ISemanticRegion open = regionForEObject.getRegionFor().keyword("(");
				ISemanticRegion close = regionForEObject.getRegionFor().keyword(")");
						
				formattableDocument.surround(open, SPACE);
				formattableDocument.surround(close, SPACE);
			}
		}
		
		@Override
		public Void caseKeyValuePair(KeyValuePair object) {
			IEObjectRegion regionForEObject = regionAccess.regionForEObject(object);
			if(regionForEObject!=null){
				// Glues the colon to the key and leaves one space before the value, so 'name :x'
				// becomes 'name: x'; caseAttribute applies the same rule.
				ISemanticRegion semanticRegion = regionForEObject.getRegionFor().keyword(":");
		
				formattableDocument.prepend(semanticRegion, NO_SPACE);
				formattableDocument.append(semanticRegion, SPACE);
			}
			return super.caseKeyValuePair(object);
		}
		
		@Override
		public Void caseAttributes(Attributes object) {
			IEObjectRegion regionForEObject = regionAccess.regionForEObject(object);
			if(regionForEObject!=null){
				// The attribute list opens with the two-character '@(' keyword, so it is looked up
				// as one token; the gaps after it and before ')' are removed.
				ISemanticRegion open = regionForEObject.getRegionFor().keyword("@(");
				ISemanticRegion close = regionForEObject.getRegionFor().keyword(")");
						
				formattableDocument.append(open, NO_SPACE);
				formattableDocument.prepend(close, NO_SPACE);
			}
			return super.caseAttributes(object);
		}
		
		@Override
		public Void caseAttribute(Attribute object) {
			IEObjectRegion regionForEObject = regionAccess.regionForEObject(object);
			if(regionForEObject!=null){
				ISemanticRegion semanticRegion = regionForEObject.getRegionFor().keyword(":");
	
				formattableDocument.prepend(semanticRegion, NO_SPACE);
				formattableDocument.append(semanticRegion, SPACE);
			}
			return super.caseAttribute(object);
		}

		@Override
		public Void caseDeclaredNamespace(DeclaredNamespace object) {
			IEObjectRegion regionForEObject = regionAccess.regionForEObject(object);
			if(regionForEObject!=null){
				// Removes spaces on both sides of '#', joining the text before and after it.
				ISemanticRegion semanticRegion = regionForEObject.getRegionFor().keyword("#");
				formattableDocument.surround(semanticRegion, NO_SPACE);
			}
			return super.caseDeclaredNamespace(object);
		}
		
		

		@Override
		public Void caseDotSelector(DotSelector object) {
			IEObjectRegion regionForEObject = regionAccess.regionForEObject(object);
			if(regionForEObject!=null){
				// keywords collects every occurrence of any listed selector token owned by this
				// object; each is glued to both neighbours, so 'payload . name' becomes
				// 'payload.name'.
				List<ISemanticRegion> dot = regionForEObject.getRegionFor().keywords(".",".*",".@",".^",".&",".#");
				for (ISemanticRegion iSemanticRegion : dot) {
					formattableDocument.surround(iSemanticRegion, NO_SPACE);
				}
			}
			return super.caseDotSelector(object);
		}
		
		@Override
		public Void caseDynamicSelector(DynamicSelector object) {
			IEObjectRegion regionForEObject = regionAccess.regionForEObject(object);
			if(regionForEObject!=null){
				// Opening tokens, including the prefixed forms, lose spaces on both sides, while
				// ']' only loses the space before it, so the gap after the selector is left to
				// other rules.
				List<ISemanticRegion> regions = regionForEObject.getRegionFor().keywords("[*","[@","[^","[&","[");
				for (ISemanticRegion iSemanticRegion : regions) {
					formattableDocument.surround(iSemanticRegion, NO_SPACE);
				}
				ISemanticRegion region = regionForEObject.getRegionFor().keyword("]");
				formattableDocument.prepend(region, NO_SPACE);
			}
			return super.caseDynamicSelector(object);
		}
		
		@Override
		public Void caseOptionElement(OptionElement object) {
			spaceEqual(object);
			return super.caseOptionElement(object);
		}
		
		@Override
		public Void caseVariableDefinition(VariableDefinition object) {
			spaceEqual(object);
			return super.caseVariableDefinition(object);
		}

		/**
		 * Used by option elements and variable definitions: one space on each side of '=', so
		 * 'a=1' becomes 'a = 1'.
		 */
		private void spaceEqual(EObject object) {
			IEObjectRegion regionForEObject = regionAccess.regionForEObject(object);
			if(regionForEObject!=null){
				ISemanticRegion equal = regionForEObject.getRegionFor().keyword("=");
				formattableDocument.surround(equal, SPACE);
			}
		}

		@Override
		public Void caseArray(Array object) {
			IEObjectRegion regionForEObject = regionAccess.regionForEObject(object);
			if(regionForEObject!=null){
				// Removes the space just inside the first [ and ] owned by the array, so '[ x ]'
				// becomes '[x]'.
				ISemanticRegion open = regionForEObject.getRegionFor().keyword("[");
				ISemanticRegion close = regionForEObject.getRegionFor().keyword("]");
						
				formattableDocument.append(open, NO_SPACE);
				formattableDocument.prepend(close, NO_SPACE);
			}
			return super.caseArray(object);
		}
		
		
	}


	/**
	 * Makes every hidden region, the whitespace and comments between tokens, go through
	 * DFLHiddenRegionReplacer.
	 */
	@Override
	public ITextReplacer createHiddenRegionReplacer(IHiddenRegion region,
			IHiddenRegionFormatting formatting) {
		return new DFLHiddenRegionReplacer(region, formatting);
	}
	


	/**
	 * Turns one hidden region into an ordered list of replacers in which whitespace and comment
	 * replacers alternate, so each comment has its own replacer and the gaps around it can still
	 * be formatted.
	 */
	private static final class DFLHiddenRegionReplacer extends HiddenRegionReplacer {
		
		public DFLHiddenRegionReplacer(IHiddenRegion region,
				IHiddenRegionFormatting formatting) {
			super(region, formatting);
		}
		
		/**
		 * Walks the region's parts in order, keeping segments as the text already covered, in step
		 * with result. A region with no parts yields an empty list. Each whitespace replacer gets
		 * a fresh formatting from the formatter, not the formatting given to the constructor.
		 */
		protected java.util.List<ITextReplacer> createReplacers(AbstractFormatter2 formatter){
			List<ITextSegment> segments  =new ArrayList<ITextSegment>();
			java.util.List<IHiddenRegionPart> parts = getRegion().getParts();
			java.util.List<ITextReplacer> result = Lists.newArrayList();
			
			for (IHiddenRegionPart part : parts) {
				if (part instanceof IWhitespace) {
					// A whitespace at the start of the region or right after a comment gets its
					// own replacer.
					ITextSegment last = !segments.isEmpty()?segments.get(segments.size()-1):null;
					if (last==null||last instanceof IComment) {
						result.add(formatter.createWhitespaceReplacer(part, formatter.createHiddenRegionFormatting()));
						segments.add(part);
					} else if (isPenultimateAComment(segments)&&!isPenultimateACommentWithAssociation(segments, HiddenRegionPartAssociation.NEXT)) {
						if(isPenultimateACommentWithAssociation(segments, HiddenRegionPartAssociation.PREVIOUS)) {
							result.remove(result.size() - 1);
							segments.remove(segments.size() - 1);
						}
					} else {
						// Otherwise two whitespace runs in a row are joined: a run of length 2
						// followed by one of length 3 gives a segment at the first run's offset
						// with length 5. It replaces the previous replacer in place, and the
						// earlier segment stays in segments as the penultimate entry.
						TextSegment merged = new TextSegment(part.getTextRegionAccess(), last.getOffset(),last.getLength() + part.getLength()); 
						IHiddenRegionFormatting formatting2 = formatter.createHiddenRegionFormatting();
						result.set(result.size() - 1, formatter.createWhitespaceReplacer(merged,formatting2));
						segments.add(merged);
					}
				}
				// A comment at the start of the region or right after another comment first gets a
				// zero-length whitespace replacer at its offset, so two comment replacers are
				// never adjacent without a gap between them.
				if (part instanceof IComment) {
					ITextSegment last = !segments.isEmpty()?segments.get(segments.size()-1):null;
					if (last == null||last instanceof IComment) {
						TextSegment region = new TextSegment(part.getTextRegionAccess(), part.getOffset(), 0);
						result.add(formatter.createWhitespaceReplacer(region, formatter.createHiddenRegionFormatting()));
					}
					result.add(formatter.createCommentReplacer((IComment) part));
					segments.add(part);
				}
			}
			
			// After the loop, a trailing comment gets a zero-length whitespace replacer at its
			// end; a comment at offset 10 with length 6 gets one at 16.
			ITextSegment last = !segments.isEmpty()?segments.get(segments.size()-1):null;
			if (last instanceof IComment) {
				TextSegment region = new TextSegment(last.getTextRegionAccess(),last.getOffset() + last.getLength(), 0);
				result.add(formatter.createWhitespaceReplacer(region, formatter.createHiddenRegionFormatting()));
				
			}
			return result;	
		}
		

		/**
		 * True only when the second-to-last segment is a comment whose association is the given
		 * constant; compareTo returning 0 on the enum means the same constant.
		 */
		private boolean isPenultimateACommentWithAssociation(
				List<ITextSegment> segments, HiddenRegionPartAssociation association) {
			if(isPenultimateAComment(segments)){
				IComment penultimate = (IComment)segments.get(segments.size() - 2);
				if(penultimate.getAssociation().compareTo(association)==0){
					return true;
				}
			}
			return false;
		}

		/**
		 * Needs at least two segments; with fewer, the answer is false.
		 */
		private boolean isPenultimateAComment(List<ITextSegment> segments) {
			if(segments.size()>=2 && segments.get(segments.size() - 2) instanceof IComment){
				return true;
			}
			return false;
		}

	}


	/**
	 * Collapses a gap to exactly one space; this rule and the three below keep no state and are
	 * shared by every switch.
	 */
	private final static Procedures.Procedure1<? super IHiddenRegionFormatter> SPACE = new Procedures.Procedure1<IHiddenRegionFormatter>() {
		@Override
		public void apply(IHiddenRegionFormatter regionFormatter) {
			regionFormatter.oneSpace();
		}
	};
	
	private final static Procedures.Procedure1<? super IHiddenRegionFormatter> NEW_LINE = new Procedures.Procedure1<IHiddenRegionFormatter>() {
		@Override
		public void apply(IHiddenRegionFormatter regionFormatter) {
			regionFormatter.newLine();
		}
	};
	
	private final static Procedures.Procedure1<? super IHiddenRegionFormatter> NO_SPACE = new Procedures.Procedure1<IHiddenRegionFormatter>() {
		@Override
		public void apply(IHiddenRegionFormatter regionFormatter) {
			regionFormatter.noSpace();
		}
	};
	
	/**
	 * Line break plus one more indentation level, used only for brace interiors in defaultCase.
	 */
	private final static Procedures.Procedure1<? super IHiddenRegionFormatter> NEW_LINE_AND_INCREASE_IDENTATION = new Procedures.Procedure1<IHiddenRegionFormatter>() {
		@Override
		public void apply(IHiddenRegionFormatter regionFormatter) {
			regionFormatter.newLine();
			regionFormatter.indent();
		}
	};

	/**
	 * Expects obj to be an XtextResource; any other object fails the cast. One switch is reused
	 * for every object in the run.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public void format(Object obj, IFormattableDocument document) {
		FormatterSwitch switcher = new FormatterSwitch(this,document);
		// getAllContents visits every object in the resource, parents before children, resolving
		// proxies (true) as it goes; the resource itself is not passed to the switch.
		TreeIterator allContents = EcoreUtil.getAllContents((XtextResource) obj, true);
		while (allContents.hasNext()) {
			EObject current = (EObject) allContents.next();
			switcher.doSwitch(current);
		}
	}


}
