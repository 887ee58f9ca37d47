/*
 * Builds a clickable row, an icon beside a read-only caption, on the given parent, with one
 * background color shared by all of it. Clicking the row or activating it from the keyboard runs
 * the supplied callback. The constructor only stores its inputs, and nothing is created until
 * createControl is called. Each call to createControl adds another row to the same parent.
 */
package org.mule.tooling.ui.palette.view;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.ui.palette.PalettePlugin;

public class AddModulesComponent {

  public static final String SEARCH_IN_EXCHANGE_CAPTION = "Search in Exchange...";
  private final Composite parent;
  private final Color backgroundColor;
  private final Font categoryFont;
  private final Runnable onAddModules;

  public AddModulesComponent(Composite parent, Color backgroundColor, Font categoryFont, Runnable onAddModules) {
    this.parent = parent;
    this.backgroundColor = backgroundColor;
    this.categoryFont = categoryFont;
    this.onAddModules = onAddModules;
  }

  /**
   * Adds the row composite to the parent and returns it. The parent's background, grid layout and
   * layout data are also set here, so calling this changes the parent as well as the new child.
   */
  public Composite createControl() {
    Composite labeledIcon = new Composite(this.parent, SWT.NONE);
    Label iconlabel = new Label(labeledIcon, SWT.RIGHT);
    iconlabel.setImage(PalettePlugin.getDefault().getExchangeIcon());
    Text label = new Text(labeledIcon, SWT.READ_ONLY | SWT.LEFT);
    label.setFont(this.categoryFont);
    label.setText(SEARCH_IN_EXCHANGE_CAPTION);
    iconlabel.setBackground(this.backgroundColor);
    label.setBackground(this.backgroundColor);
    labeledIcon.setBackground(this.backgroundColor);
    parent.setBackground(this.backgroundColor);
    GridDataFactory.fillDefaults().grab(false, false).applyTo(iconlabel);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, true).applyTo(label);
    GridLayoutFactory.fillDefaults().applyTo(parent);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);


    // One mouse-up listener is shared by the composite, the icon and the caption, so a click
    // anywhere on the row runs the callback once.
    MouseAdapter listener = new MouseAdapter() {

      @Override
      public void mouseUp(MouseEvent e) {
        onAddModules.run();
      }
    };
    labeledIcon.addMouseListener(listener);
    iconlabel.addMouseListener(listener);
    label.addMouseListener(listener);
    label.addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(KeyEvent e) {
        // Enter, line feed or space on the caption run the same callback as a click; any other key
        // is ignored.
        if (e.keyCode == SWT.CR || e.keyCode == SWT.LF || e.keyCode == SWT.SPACE) {
          onAddModules.run();
        }
      }
    });

    // Two columns place the icon and caption side by side, with 3 pixels of horizontal margin and
    // no spacing between cells.
    GridLayoutFactory.fillDefaults().margins(3, 0).spacing(0, 0).numColumns(2).applyTo(labeledIcon);
    return labeledIcon;
  }

}
