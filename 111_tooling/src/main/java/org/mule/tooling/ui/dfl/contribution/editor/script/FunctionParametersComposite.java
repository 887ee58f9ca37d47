/*
 * Lays out a panel for editing function parameters. At the top is a title label with an icon from
 * the current theme's image folder. Below it, a sash holds a parameter area and a documentation
 * browser. Callers chain withTitle and withDocumentation, then call createParamEditor once for
 * each parameter.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.browser.BrowserProxy;
import org.mule.tooling.browser.IBrowser;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;
import org.mule.tooling.dfl.ui.utils.ImagesHelper;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class FunctionParametersComposite extends Composite {

  private Composite paramGroup;
  private IBrowser browser;
  private CLabel title;

  public FunctionParametersComposite(Composite parent, int style) {
    super(parent, style);
    GridLayoutFactory.swtDefaults().applyTo(this);

    title = new CLabel(this, SWT.NONE);
    title.setFont(WeaveUIConstants.TITLE_FONT);
    title.setImage(ImagesHelper.getImage(ThemeUtils.getCurrentTheme().getDflImgFolder() + "fx-32x32.png"));

    SashForm container = new SashForm(this, style);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

    paramGroup = new Composite(container, SWT.BORDER);
    // The vertical FillLayout gives every parameter editor an equal share of the area's height.
    FillLayout fillLayout = new FillLayout(SWT.VERTICAL);
    paramGroup.setLayout(fillLayout);
    paramGroup.setBackground(WeaveUIConstants.WHITE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(paramGroup);

    Composite browserContainer = new Composite(container, SWT.BORDER);
    GridLayoutFactory.fillDefaults().applyTo(browserContainer);

    browser = BrowserProxy.createBrowser(browserContainer);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(browser.getComposite());
  }

  public FunctionParametersComposite withTitle(String title) {
    this.title.setText(title);
    return this;
  }

  public FunctionParametersComposite withDocumentation(String docs) {
    // Replaces the browser's whole content with the given text.
    browser.setText(docs);
    return this;
  }

  public AssignmentEditorComposite createParamEditor(String name) {
    // Each call adds one more editor at the bottom of the parameter area, and the caller fills it
    // in.
    AssignmentEditorComposite editor = new AssignmentEditorComposite(paramGroup, SWT.NONE);
    editor.setBackground(WeaveUIConstants.WHITE);
    return editor;
  }

}
