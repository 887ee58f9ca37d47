// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.contentassist.ConfigurableCompletionProposal: a completion
// proposal whose replacement, offsets, cursor and priority can be changed, and whose text an applier may rewrite.
package org.eclipse.xtext.ui.editor.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class ConfigurableCompletionProposal implements ICompletionProposal {

  public interface IReplacementTextApplier {
    void apply(IDocument document, ConfigurableCompletionProposal proposal) throws BadLocationException;
  }

  private String replacementString;
  private int replacementOffset;
  private int replacementLength;
  private int cursorPosition;
  private final Image image;
  private final StyledString displayString;
  private int priority;
  private IReplacementTextApplier textApplier;
  private Object additionalProposalInfo;

  public ConfigurableCompletionProposal(String replacementString, int replacementOffset, int replacementLength,
                                        int cursorPosition, Image image, StyledString displayString) {
    this.replacementString = replacementString;
    this.replacementOffset = replacementOffset;
    this.replacementLength = replacementLength;
    this.cursorPosition = cursorPosition;
    this.image = image;
    this.displayString = displayString;
  }

  @Override
  public void apply(IDocument document) {
    try {
      if (textApplier != null) {
        textApplier.apply(document, this);
      } else {
        document.replace(replacementOffset, replacementLength, replacementString);
      }
    } catch (BadLocationException e) {
      // the document changed under the proposal: nothing to apply
    }
  }

  @Override
  public Point getSelection(IDocument document) {
    // The selection length is always zero in this stub, whereas Xtext's proposal carries a
    // settable selection length in this point, so no text ends up selected after applying here.
    return new Point(replacementOffset + cursorPosition, 0);
  }

  @Override
  public String getAdditionalProposalInfo() {
    return additionalProposalInfo == null ? null : additionalProposalInfo.toString();
  }

  public void setAdditionalProposalInfo(Object additionalProposalInfo) {
    this.additionalProposalInfo = additionalProposalInfo;
  }

  @Override
  public String getDisplayString() {
    return displayString == null ? replacementString : displayString.getString();
  }

  @Override
  public Image getImage() {
    return image;
  }

  @Override
  public IContextInformation getContextInformation() {
    // Always null in this stub, whereas Xtext's proposal returns the context information set on it
    // through its setter.
    return null;
  }

  public String getReplacementString() {
    return replacementString;
  }

  public void setReplacementString(String replacementString) {
    this.replacementString = replacementString;
  }

  public int getReplacementOffset() {
    return replacementOffset;
  }

  public void setReplacementOffset(int replacementOffset) {
    this.replacementOffset = replacementOffset;
  }

  public int getReplacementLength() {
    return replacementLength;
  }

  public void setReplacementLength(int replacementLength) {
    this.replacementLength = replacementLength;
  }

  public int getCursorPosition() {
    return cursorPosition;
  }

  public void setCursorPosition(int cursorPosition) {
    this.cursorPosition = cursorPosition;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public IReplacementTextApplier getTextApplier() {
    return textApplier;
  }

  public void setTextApplier(IReplacementTextApplier textApplier) {
    this.textApplier = textApplier;
  }
}
