/*
 * Placeholder palette page that shows a message asking the user to open a Mule configuration file
 * or test. createControl builds an outer composite with a 2-pixel margin, a themed inner
 * composite, and a disabled composite holding the message on the palette background, each set to
 * grab all available space. getControl and setFocus work on the outer composite, so createControl
 * must run before either of them, or that field is still null.
 */
package org.mule.tooling.ui.palette;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.Page;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class DisabledPalettePage extends Page {

  private static final String DISABLED_PALETTE_PAGE_MESSAGE = "Open a Mule Configuration\nfile or test to see the palette";
  private Composite pageComposite;

  @Override
  public void createControl(Composite parent) {
    pageComposite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().margins(2, 2).applyTo(pageComposite);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(pageComposite);

    Composite messageComposite = new Composite(pageComposite, SWT.NONE);
    // The "disabled-page" CSS class lets the theme style this area separately from the outer
    // composite.
    ThemeUtils.setCssClass(messageComposite, "disabled-page");
    GridLayoutFactory.fillDefaults().applyTo(messageComposite);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(messageComposite);

    // Uses the palette background from PalettePlugin so the message area blends in with the
    // regular palette.
    Composite disabledComposite = UiUtils.createDisabledComposite(messageComposite, DISABLED_PALETTE_PAGE_MESSAGE,
                                                                  PalettePlugin.getDefault().getPaletteBackground());
    GridDataFactory.fillDefaults().grab(true, true).applyTo(disabledComposite);
  }

  @Override
  public Control getControl() {
    return pageComposite;
  }

  @Override
  public void setFocus() {
    pageComposite.setFocus();
  }

}
