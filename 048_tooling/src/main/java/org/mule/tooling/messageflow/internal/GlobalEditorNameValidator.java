/*
 * Checks a proposed global element name for a JFace input dialog. It returns an error message when
 * the name is empty or contains any character other than an ASCII letter, a digit (per
 * Character.isDigit), an underscore or a hyphen, and returns null when the name is accepted.
 */
package org.mule.tooling.messageflow.internal;

import org.eclipse.jface.dialogs.IInputValidator;

public class GlobalEditorNameValidator implements IInputValidator {

    @Override
    public String isValid(String newName) {
        // This check runs first because the character loop accepts an empty string, so without it
        // "" would pass.
        if (newName.isEmpty()){
            return "Global name is empty";
        }
        if (!allAlphaNumerics(newName)){
            return "Global name is not valid";
        }
        return null;
    }

    private boolean allAlphaNumerics(String newName) {
        for (int i = 0; i < newName.length(); i++) {
            if (!isAlphaNumeric(newName.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private boolean isAlphaNumeric(char c) {
        if (('a' <= c && c <= 'z') ||
                ('A' <= c && c <= 'Z') ||
                (c == '_') ||
                (c == '-') ||
                (Character.isDigit(c))) {
            return true;
        } else {
            return false;
        }

    }
}
