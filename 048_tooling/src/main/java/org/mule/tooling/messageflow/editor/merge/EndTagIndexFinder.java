/*
 * Scans XML text one character at a time for the first "</" met while no start tag in the scanned
 * text is still open, using a stack of scanner states. find resets the shared fields, then on each
 * step the state on top of the stack reads the character at index and may push a state for a tag,
 * quoted value, comment or CDATA section, or pop back to the state below. Start tags raise
 * nestingLevel and end tags or "/>" lower it, so "</" inside child elements, comments, CDATA and
 * quoted attribute values is passed over.
 */
package org.mule.tooling.messageflow.editor.merge;

import java.util.Stack;

/**
 * Finds the char index of the </ tag that closes the parent element, skipping child tags, comments, cdata and so on.
 *
 */
public class EndTagIndexFinder {
	
	/**
	 * Position of the character being read; the states read and move it, and on success it is left
	 * on the '<' of the found end tag.
	 */
	private int index;
	private boolean endTagFound;
	/**
	 * Start tags opened in the scanned text and not yet closed; a "</" seen at zero ends the
	 * search.
	 */
	private int nestingLevel;
	private Stack<XmlParseState> statesStack;
	
	/**
	 * Find the index of the </ tag that closes the parent element.
	 * @param s full element text to search in, including closing tag
	 * @return index of the </ tag that closes the parent element, or -1 if there is none
	 */
	public int find(String s) {
		
		index = -1;
		nestingLevel = 0;
		endTagFound = false;
		
		statesStack = new Stack<XmlParseState>();
		statesStack.push(new DefaultXmlState());
		
		// Stops after the last character or as soon as a state sets endTagFound; an empty string
		// returns -1 without reading anything.
		while (index < s.length() - 1 && !endTagFound) {
			
			index ++;
			statesStack.peek().handleNext(s);
		}
		
		if (endTagFound) {
			
			return index;
		}
		else {
			
			return -1;
		}
	}
	
	
	
	/**
	 * Returns false when offset is the last position or beyond, so callers never read past the
	 * end.
	 */
	private boolean nextLetterIs(String text, int offset, char symbol) {
		
		if (offset < text.length() - 1 && text.charAt(offset + 1) == symbol) {
			
			return true;
		}
		else {
			
			return false;
		}
	}
	
	/**
	 * Compares the mask with the characters starting at offset + 1, stopping at the first
	 * mismatch; for "!--" at offset 5 it checks positions 6, 7 and 8.
	 */
	private boolean nextLettersAre(String text, int offset, String mask) {
		
		boolean ret = true;
		int count = 0;
		char[] maskArr = mask.toCharArray();
		while (ret && count < maskArr.length) {
			
			ret = nextLetterIs(text, offset + count, maskArr[count]);
			count++;
		}
		return ret;
	}
	
	private void changeToState(XmlParseState state) {
		
		statesStack.push(state);
	}
	
	private void changeToPreviousState() {
		
		statesStack.pop();
	}
	
	
	private interface XmlParseState {
		
		public void handleNext(String text);
	}
	
	private class DefaultXmlState implements XmlParseState {
		
		@Override
		public void handleNext(String text) {
			
			char currentChar = text.charAt(index);
			
			switch (currentChar) {
			
			case '<':
				
				if (nextLettersAre(text, index, "![CDATA[")) {
					
					// Leaves index on the last '[' so the loop's next increment lands on the first
					// CDATA character; the comment branch does the same with "!--".
					index += "![CDATA[".length();
					changeToState(new CDATAXmlState());
				}
				else if (nextLettersAre(text, index, "!--")){
					
					index += "!--".length();
					
					changeToState(new CommentXmlState());
				}
				else if (nextLetterIs(text, index, '/')) {
					
					/* End tag */
					
					if (nestingLevel == 0) {
						
						// index stays on the '<', which find returns; the EndTagXmlState pushed
						// below never runs because the loop ends.
						endTagFound = true;
					}
					else {
						
						nestingLevel --;
					}
					
					changeToState(new EndTagXmlState());
				}
				
				else {
					
					/* Start tag */
					
					nestingLevel ++;
					
					// Any other '<' counts as a start tag; a self-closing one is undone when
					// StartTagXmlState reaches its "/>".
					changeToState(new StartTagXmlState());
				}
			}
		}
	}
	
	private class EndTagXmlState implements XmlParseState {
		
		@Override
		public void handleNext(String text) {
			
			char currentChar = text.charAt(index);
			
			switch (currentChar) {
			
			case '>':
				
				changeToPreviousState();
			}
		}
	}
	
	private class StartTagXmlState implements XmlParseState {
		
		private boolean isClosedTag = false;
		
		@Override
		public void handleNext(String text) {
			
			char currentChar = text.charAt(index);
			
			switch (currentChar) {
			
			case '"':
				
				changeToState(new AttributeXmlState(currentChar));
				break;
				
			case '\'':
				
				changeToState(new AttributeXmlState(currentChar));
				break;
				
			case '/':
				
				// A '/' outside quotes marks the tag self-closing, so "<a/>" leaves nestingLevel
				// where it was.
				isClosedTag = true;
				break;
				
			case '>':
				
				if (isClosedTag) {
					
					nestingLevel --;
				}
				changeToPreviousState();
				break;
			}
		}
	}
	
	/**
	 * Only the quote that opened the value ends it, so an apostrophe inside a double-quoted value
	 * is ignored.
	 */
	private class AttributeXmlState implements XmlParseState {
		
		private final char openingChar;
		
		public AttributeXmlState(char openingChar) {
			
			this.openingChar = openingChar;
		}
		
		@Override
		public void handleNext(String text) {
			
			char currentChar = text.charAt(index);
			
			switch (currentChar) {
			
			case '"':
				
				if (openingChar == '"') {
					
					changeToPreviousState();
				}
				break;
			case '\'':
				
				if (openingChar == '\'') {
					
					changeToPreviousState();
				}
			}
		}			
	}
	
	private class CDATAXmlState implements XmlParseState {
		
		@Override
		public void handleNext(String text) {
			
			char currentChar = text.charAt(index);
			
			switch (currentChar) {
			
			case ']':
				
				// Pops on the first ']' of "]]>"; the remaining "]>" is then read by the default
				// state, which reacts only to '<'.
				if (nextLettersAre(text, index, "]>")) {
					
					changeToPreviousState();
				}
			}
		}
	}
	
	private class CommentXmlState implements XmlParseState {
		
		@Override
		public void handleNext(String text) {
			
			char currentChar = text.charAt(index);
			
			switch (currentChar) {
			
			case '-':
				
				// Pops on the first '-' of "-->"; the remaining "->" is ignored by the default
				// state.
				if (nextLettersAre(text, index, "->")) {
					
					changeToPreviousState();
				}
			}
		}
	}
}
