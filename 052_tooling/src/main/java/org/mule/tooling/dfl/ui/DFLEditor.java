/*
 * Xtext editor for DFL that exposes its document and text widget to callers and attaches a help
 * context. It also publishes shared colors and the toolbar height as constants.
 */
package org.mule.tooling.dfl.ui;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.xtext.ui.editor.XtextEditor;
import org.mule.tooling.dfl.ui.utils.WeaveConstants;
import org.mule.tooling.ui.widgets.script.SharedColors;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class DFLEditor extends XtextEditor {

  /**
   * All of these constants are set when the class is loaded. Display.getCurrent() returns a
   * display only on a thread that owns one, so the class must first be touched on the UI thread.
   */
  private static final SharedColors colors = new SharedColors();
  public static final Color TITLE_COLOR = colors.getColor(new RGB(120, 120, 120));
  public static final Color BACKGROUND_COLOR = ThemeUtils.getCurrentTheme().getBackgroundColor();
  public static final Color ERROR_COLOR = colors.getColor(new RGB(255, 0, 0));
  public static final int TOOLBAR_HEIGHT = 36;
  public static final Color WHITE = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

  /**
   * Both accessors go through the source viewer, which exists only after createPartControl has
   * run.
   */
  public IDocument getIDocument() {
    return getSourceViewer().getDocument();
  }

  @Override
  public void dispose() {
    super.dispose();
  }

  public StyledText getTextWidget() {
    return getSourceViewer().getTextWidget();
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    super.init(site, input);
  }

  @Override
  public void createPartControl(Composite parent) {
    // The help context is set before the parent builds the editor controls.
    setHelpContextId(WeaveConstants.HELP_CONTEXT_ID);
    super.createPartControl(parent);
  }

}
