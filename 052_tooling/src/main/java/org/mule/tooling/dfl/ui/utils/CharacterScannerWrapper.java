/*
 * Wraps a JFace character scanner to count the characters read and how many were whitespace, so a
 * rule can look ahead and then rewind the scanner by exactly that count.
 */
package org.mule.tooling.dfl.ui.utils;

import org.eclipse.jface.text.rules.ICharacterScanner;

public class CharacterScannerWrapper {

	private ICharacterScanner scanner;
	private int numberOfCharacters;
	private int numberOfWhitespace;
	
	public CharacterScannerWrapper(ICharacterScanner scanner) {
		this.scanner = scanner;
	}

	public int read() {
		numberOfCharacters++;
		int character = this.scanner.read();
		numberOfWhitespace += Character.isWhitespace(character) ? 1 : 0;
		return character;
	}
	
	public void reset(){
		for (int i = 0; i < numberOfCharacters; i++) {
			this.scanner.unread();
		}
		numberOfCharacters = 0;
		numberOfWhitespace =0;
	}
	
	/**
	 * Counts every read that is not whitespace, including an end-of-file result.
	 */
	public int getNumberOfAlphanumerics() {
		return (numberOfCharacters - numberOfWhitespace);
	}

}
