package org.mule.tooling.ui.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Shows a grey placeholder in an empty Text. Register it as both focus and modify listener, then
 * call initialize.
 */
public class GrayedTooltipTextListener implements FocusListener, ModifyListener {

  private Text text;
  private String tooltip;

  private TooltipState tooltipState;

  private enum TooltipState {
    // Used as an initial state when there's initially a value set in the text that is not the given tooltip
    NOT_SET,
    //Used when the tooltip is being shown (initially, or after the text is empty again) and need to ignore/undo the changes of the original update.
    SHOWING,
    //The tooltip is actually being shown, this is, with proper color and text.
    VISIBLE,
    //Used together with VISIBLE, when a new character was typed, until we validate which part is tooltip, and which part is user input
    HIDING,
    //After the old part of the tooltip is removed, but until we make sure the remain is user input
    HIDDEN;
    
    /**
     * setText here fires modifyText synchronously, which moves SHOWING on to VISIBLE and HIDING on
     * to HIDDEN.
     */
    private void apply(Text text, String tooltip) {
      switch(this) {
        case NOT_SET: text.setForeground(getActiveColor()); break;
        case SHOWING: text.setText(tooltip); text.setForeground(getInactiveColor()); break;
        case HIDING: text.setText(""); text.setForeground(getActiveColor()); break;
        default: break;//Do nothing
      }
    }
  };

  public GrayedTooltipTextListener(Text text, String tooltip) {
    this.text = text;
    this.tooltip = tooltip;
  }

  public void initialize() {
    String currentText = this.text.getText();
    // Whitespace-only text counts as blank and is replaced by the placeholder.
    if (currentText.trim().isEmpty()) {
      updateState(TooltipState.SHOWING);
    } else {
      updateState(TooltipState.NOT_SET);
    }
  }

  private void updateState(TooltipState newState) {
    // The state is set before apply because apply's setText re-enters modifyText, which must
    // already see the new state.
    this.tooltipState = newState;
    this.tooltipState.apply(text, tooltip);
  }

  public static Color getActiveColor() {
    return getDisplay().getSystemColor(SWT.COLOR_BLACK);
  }

  public static Color getInactiveColor() {
    return getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
  }

  @Override
  public void focusGained(FocusEvent e) {
    // On focus the placeholder is cleared so typing starts from empty text.
    if (this.tooltipState.equals(TooltipState.VISIBLE)) {
      //The tooltip will be hidden when another character is typed
      updateState(TooltipState.HIDING);
    }
  }

  @Override
  public void focusLost(FocusEvent e) {
    String currentText = this.text.getText();
    // && binds tighter than ||, so HIDDEN always restores the placeholder, but NOT_SET does so
    // only when empty.
    if (this.tooltipState.equals(TooltipState.HIDDEN)
        || this.tooltipState.equals(TooltipState.NOT_SET) && currentText.isEmpty()) {
      //Case where the possible text is false, so there's no value for this field and we should update to the tooltip if necessary.
      updateState(TooltipState.SHOWING);
    }
  }

  @Override
  public void modifyText(ModifyEvent e) {
    String currentText = this.text.getText();
    // SHOWING is tested first so the placeholder's own setText is never taken as user input.
    if (this.tooltipState.equals(TooltipState.SHOWING)) {
      // This is the initial update of text to the tooltip (shouldn't happen when initializing the state) 
      // so anything this change is the tooltip and not user input
      updateState(TooltipState.VISIBLE);
      // Everything else on this change call is ignored to avoid invalid state.
    } else if (this.tooltipState.equals(TooltipState.HIDING) && currentText.isEmpty()) {
      // We detect now that the tooltip has been removed and we hide the label, to show only user input
      updateState(TooltipState.HIDDEN);
    } else if (this.tooltipState.equals(TooltipState.VISIBLE) && currentText.isEmpty()) {
      // Since the tooltip is not showing anymore (the user removed the text) it will be restored
      updateState(TooltipState.SHOWING);
    } else if (!currentText.isEmpty()) {
      // Any other non-empty text is treated as user input.
      updateState(TooltipState.NOT_SET);
    }
  }

  private static Display getDisplay() {
    Display current = Display.getCurrent();
    // Off the UI thread getCurrent is null, so the default display is used.
    return current != null ? current : Display.getDefault();
  }

}
