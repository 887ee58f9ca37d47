/*
 * Decides whether a completion candidate matches by looking only at the last segment of its DFL
 * path, found with a small two-state scanner. A shared offset field walks the name one character
 * at a time while the current state decides what comes next. A default state tracks dots and a
 * quoted state skips quoted text, so dots inside quotes never start a segment.
 */
package org.mule.tooling.dfl.ui.contentassist;

import org.apache.commons.lang.StringUtils;
import org.eclipse.xtext.ui.editor.contentassist.PrefixMatcher;

/**
 * Works based on it's ability to understand what was the last segment of the DFL path.
 */
public class SubstringMatcher extends PrefixMatcher {
	private int offset;
      
	@Override
	public boolean isCandidateMatchingPrefix(String name, String prefix) {
		// The marker text is removed first so it never counts toward the substring test.
		name = name.replaceAll("%TAG_LABEL%", "");
		String lastSegment = getLastSegment(name);
        // Matching is case-insensitive containment anywhere in the segment, not a prefix test.
        return StringUtils.containsIgnoreCase(lastSegment, prefix);
	}
        
	
	private String getLastSegment(String str) {
		
		// The offset is reset here because both inner states read it and it is left at the name's
		// length by the previous call.
		offset = 0;
		SegmentProcessor processor = new DefaultState(offset, str);
		while (offset < str.length()) {
			processor = processor.process();
			offset++;
		}

		String lastSegment = processor.getLastSegment();
        return lastSegment;
	}
	


    private static interface SegmentProcessor {
    	SegmentProcessor process();
    	
		int getLastSegmentOffset();
		
		String getLastSegment();
	}
    
    private class DefaultState implements SegmentProcessor {
		private int lastSegmentOffset;
		private String text;
    	
		public DefaultState(int currentOffset, String text) {
			this.lastSegmentOffset = currentOffset;
			this.text = text;
		}

    	/**
    	 * For "payload.foo" the dot at offset 7 is recorded, so the last segment is ".foo", dot
    	 * included; a name with no dot yields the whole name.
    	 */
    	public SegmentProcessor process() {
    		char c = text.charAt(offset)	;
    		switch(c) {
    		case '\"':
    		case '\'':
    			return new QuotedState(c, offset + 1, text);
    		case '.':
    			lastSegmentOffset = offset;
    		}
    		
    		return this;
    	}

		@Override
		public int getLastSegmentOffset() {
			return lastSegmentOffset;
		}

		@Override
		public String getLastSegment() {
			return text.substring(lastSegmentOffset);
		}
    }
    
    private class QuotedState implements SegmentProcessor {
    	private final char quoteChar;
    	private int quoteBeginOffset;
    	private String text;

		public QuotedState(char quoteChar, int currentOffset, String text) {
			this.quoteChar = quoteChar;
			this.quoteBeginOffset = currentOffset;
			this.text = text;
		}

    	@Override
    	public SegmentProcessor process() {
    		
    		// A quote preceded by a backslash is treated as escaped and keeps the state quoted.
    		if (text.charAt(offset) == quoteChar) {

    			boolean hasPreviousChar = offset > 0;
    			char previousChar = text.charAt(offset - 1);
    			if (hasPreviousChar && previousChar != '\\') {

    				// A closing quote at the very end keeps this state, so the last segment is the
    				// quoted content.
    				boolean isLastChar = offset == text.length() - 1;
    				if (isLastChar)
    					return this;
    				
    				return new DefaultState(offset + 1, text);
    			}
    		}

    		
    		return this;
    	}

		@Override
		public int getLastSegmentOffset() {
			return quoteBeginOffset;
		}

		@Override
		public String getLastSegment() {
			// The final character, expected to be the closing quote, is dropped: for a."b c" this
			// gives b c.
			return text.substring(quoteBeginOffset, text.length() - 1);
		}

    }


        
    
}
