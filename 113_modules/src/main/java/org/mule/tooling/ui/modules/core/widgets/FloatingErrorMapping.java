/*
 * Shows a borderless popup next to a toolbar, where the user ticks source error types in a tree
 * and types a target namespace and identifier for an error mapping. initFloat sizes the popup and
 * decides whether it opens right or left of the toolbar and below or above it. It then builds the
 * controls in order and cuts the shell into a rounded box with an arrow pointing at the toolbar.
 * When the popup loses focus, or a listed key is released in the identifier field, a non-empty
 * identifier commits the mapping to the table; otherwise a new mapping is removed. editMode
 * chooses between updating an existing row and adding a new one.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.tooling.ui.modules.core.widgets.editors.ErrorTypesTree;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class FloatingErrorMapping {

  /**
   * Popup height in text lines, which WidgetUtils turns into pixels.
   */
  private static final int SHELL_LINES_HEIGHT = 23;
  private static final String TITLE = "Check the error types to map: ";
  /**
   * The width in characters is one and a half times the title length: the 30-character title gives
   * 30 + 15 = 45.
   */
  private static final int TITLE_CHARSET_SIZE = TITLE.length() + TITLE.length() / 2;
  private static final String DEFAULT_APP_NAMESPACE = "APP";
  /**
   * OFFSET_Y is the arrow's height in pixels, reserved above or below the body. OFFSET_X shifts
   * the shell sideways so the arrow lines up with the toolbar.
   */
  private static final int OFFSET_Y = 9;
  private static final int OFFSET_X = 15;
  private ErrorMapping errorMapping;
  private Text targetId;
  private Text targetNamespace;
  private ToolBar parent;
  private Shell shell;
  private DynamicErrorMappingTable table;
  /**
   * Toolbar position in display coordinates, set in initFloat and read by calculatePosition and
   * findCurrentMonitor.
   */
  private Point initialLocation;
  /**
   * Both flags are set by calculatePosition. The margins, the shell location and addRegion all
   * read them, so that call has to come first.
   */
  private boolean isRight;
  private boolean isDown;
  /**
   * When true, the popup edits a mapping already shown in the table. When false, it creates one,
   * and discarding it means removing the mapping.
   */
  private boolean editMode = false;
  private ErrorTypesTree errorTypesTree;

  public FloatingErrorMapping(ToolBar toolbar, ErrorMapping errorMapping, DynamicErrorMappingTable table) {
    this.errorMapping = errorMapping;
    this.parent = toolbar;
    this.table = table;
  }

  public FloatingErrorMapping(ToolBar toolbar, ErrorMapping errorMapping, DynamicErrorMappingTable table, boolean editMode) {
    this(toolbar, errorMapping, table);
    this.editMode = editMode;
  }

  public void initFloat() {
    //Creates the shell without any trim. The shell should get focus when it is created and close when it loses the focus
    shell = new Shell(table.getShell(), SWT.NO_TRIM | SWT.TOOL);
    ThemeUtils.setCssId(shell, "floating-error-mapping");

    // The toolbar's location is relative to its parent, so the parent converts it to display
    // coordinates.
    initialLocation = parent.getParent().toDisplay(parent.getLocation());
    int height = WidgetUtils.getLinesHeightInPixels(shell, SHELL_LINES_HEIGHT);
    int width = WidgetUtils.getLinesWidthInPixels(shell, TITLE_CHARSET_SIZE);
    Point shellSize = new Point(width, height);


    //Calculates if the shell should create in the up or down, the right or left of the arrow
    Point shellRect = calculatePosition(shellSize);

    //Sets a margin to encompass the floating shell arrow leaving space in the top/bottom of the contents
    GridLayout gl = new GridLayout();
    // The extra OFFSET_Y margin leaves room for the arrow on the side facing the toolbar: the top
    // when the popup opens below, the bottom when it opens above.
    gl.marginBottom = 6 + (isDown ? 0 : OFFSET_Y);
    gl.marginTop = 6 + (isDown ? OFFSET_Y : 0);
    gl.marginRight = 10;
    gl.marginLeft = 10;
    gl.marginWidth = 0;
    gl.marginHeight = 0;

    shell.setLayout(gl);
    GridDataFactory.fillDefaults().applyTo(shell);

    //Creates Dynamic UI
    createTable();
    Label separatorLabel = new Label(shell, SWT.HORIZONTAL | SWT.SEPARATOR);
    GridDataFactory.fillDefaults().applyTo(separatorLabel);
    separatorLabel.setEnabled(false);
    createText();

    // addRegion reads this size, so the size must be set before it runs.
    shell.setSize(shellSize);
    // Moves the shell OFFSET_X left when it opens to the right, and OFFSET_X right otherwise,
    // lining the arrow up with the toolbar.
    shell.setLocation(shellRect.x + (isRight ? -OFFSET_X : OFFSET_X), shellRect.y);

    addRegion();
    shell.addShellListener(new ShellAdapter() {

      @Override
      public void shellClosed(ShellEvent e) {
    	// Closing the shell never commits anything: a new mapping is removed, and an edited one is
    	// left as it was.
    	if (!editMode) {
    		errorMapping.remove();
    	}
        if (!shell.isDisposed())
          shell.dispose();
      }

      @Override
      public void shellDeactivated(ShellEvent event) {
        // A valid mapping is committed before saving: an edited one is laid out again, a new one
        // gets its control and a table row. An invalid new mapping is removed. In every case the
        // shell is then disposed and the table is notified.
        if (!shell.isDisposed()) {
          if (isValid()) {
        	if (editMode) {
                errorMapping.layout(true, true);
        	} else {
                errorMapping.createControl();
            	table.addRow(errorMapping);
        	}
            saveMapping();
          } else {
        	  if (!editMode) {
        		  errorMapping.remove();
        	  }
          }
          shell.dispose();
          table.notifyChange();
        }
      }
    });

    shell.open();
  }

  private void saveMapping() {
	// The tree's type text becomes the source type even when no target is saved.
	setSourceType(errorTypesTree.getTypesText());
    if (!targetId.getText().isEmpty()) {
      // A blank namespace gives just the identifier; namespace APP with identifier MY_ERROR gives
      // APP:MY_ERROR.
      String targetType = StringUtils.isNotBlank(targetNamespace.getText()) ? targetNamespace.getText() + ":" + targetId.getText() : targetId.getText();
      errorMapping.setTargetType(targetType);
    }
  }

  private Point calculatePosition(Point size) {
    Rectangle clientArea = findCurrentMonitor();

    // The horizontal fit uses the sum of the absolute x values, and the vertical fit uses the
    // toolbar's distance from the monitor's top. Example: on a 1920x1040 area at 0,0, with the
    // toolbar at 1700,300 and a 400-pixel-wide popup, 1700 + 400 is not below 1920, so isRight is
    // false.
    int areaX = ((Math.abs(clientArea.x + Math.abs(initialLocation.x))));
    int areaY = (initialLocation.y - clientArea.y);

    isRight = (areaX + size.x) < clientArea.width;
    isDown = (areaY + size.y + OFFSET_Y) < clientArea.height;

    // When the popup opens left, its right part reaches the toolbar's middle. Continuing the
    // example with a 40-pixel toolbar, x = 1700 - 400 + 20 = 1320, and the OFFSET_X shift later
    // moves it to 1335.
    int x = (isRight ? initialLocation.x : (initialLocation.x - size.x + parent.getSize().x / 2));
    // Opening below starts the popup right under the toolbar; opening above ends it at the
    // toolbar's top edge.
    int y = (isDown ? initialLocation.y + parent.getSize().y : initialLocation.y - size.y);

    return new Point(x, y);
  }

  private Rectangle findCurrentMonitor() {
    for (Monitor monitor : Display.getCurrent().getMonitors()) {
      Rectangle clientArea = monitor.getClientArea();
      // The bounds are strict, so a point exactly on a monitor's left or top edge does not match
      // that monitor.
      boolean isInClientArea = clientArea.x < initialLocation.x && initialLocation.x < clientArea.x + clientArea.width;
      isInClientArea &= clientArea.y < initialLocation.y && initialLocation.y < clientArea.y + clientArea.height;
      if (isInClientArea) {
        return clientArea;
      }
    }

    // Falls back to the primary monitor when no monitor's client area holds the toolbar position.
    return Display.getCurrent().getPrimaryMonitor().getClientArea();
  }

  private void setSourceType(String sourceTypes) {
    errorMapping.setSourceType(sourceTypes);
    // Measures the type text in the field's font and sets it as the tooltip when it is wider than
    // the field. The GC is disposed right after.
    GC gc = new GC(errorMapping.getSourceTypeText());
    int stringWidth = gc.stringExtent(sourceTypes).x;
    if(stringWidth > errorMapping.getSourceTypeText().getSize().x) {
    	errorMapping.getSourceTypeText().setToolTipText(sourceTypes);
    }
    gc.dispose();
  }

  private void createText() {
    Label customErrorLabel = new Label(shell, SWT.NONE);
    customErrorLabel.setText("Mapping to custom error: ");

    Composite target = new Composite(shell, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(target);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(target);

    new Label(target, SWT.NONE).setText("Namespace");
    targetNamespace = new Text(target, SWT.SINGLE | SWT.BORDER);
    targetNamespace.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    new Label(target, SWT.NONE).setText("Identifier");
    targetId = new Text(target, SWT.SINGLE | SWT.BORDER);
    targetId.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    if (editMode ) {      
    	String loadedTarget = errorMapping.getTargetType();
    	// Splits at the first colon: APP:CONN gives namespace APP and identifier CONN. Text with
    	// no colon, or with a colon at index 0, goes whole into the identifier with an empty
    	// namespace.
    	int colonIndex = loadedTarget.indexOf(":");
    	String namespace = colonIndex > 0 ? loadedTarget.substring(0, colonIndex) : "";
    	String identifier = colonIndex > 0 ? loadedTarget.substring(colonIndex + 1, loadedTarget.length()) : loadedTarget;
    	targetId.setText(identifier);
    	targetNamespace.setText(namespace);
    } else {
    	// New mappings start in the APP namespace.
    	targetNamespace.setText(DEFAULT_APP_NAMESPACE);
    }

    targetId.addKeyListener(new KeyListener() {

      @Override
      public void keyReleased(KeyEvent e) {
        // CR, LF or key code 4 commits or discards the mapping the same way deactivation does, but
        // this path does not call notifyChange itself.
        if (e.keyCode == SWT.CR || e.keyCode == SWT.LF || e.keyCode == 4) {
          if (isValid()) {
        	if (editMode) {
                errorMapping.layout(true, true);
            } else {
            	errorMapping.createControl();
            	table.addRow(errorMapping);
            }
            saveMapping();
          } else {
        	  if (!editMode) {
        		  errorMapping.remove();
        	  }
          }
          shell.dispose();
        }
      }

      @Override
      public void keyPressed(KeyEvent e) {

      }
    });

  }

  private void createTable() {
    Label errorsLabel = new Label(shell, SWT.NONE);
    errorsLabel.setText(TITLE);

    this.errorTypesTree = new ErrorTypesTree(table.getNode(), false);
    // The tree is built from the table's node and starts from the mapping's current source type.
    errorTypesTree.createTypesTree(shell, errorMapping.getSourceType());
  }

  public boolean isValid() {
    // Only the identifier is required; a blank namespace is allowed, and saveMapping then leaves
    // it out.
    return !targetId.getText().isEmpty();
  }

  private void addRegion() {
    Region region = new Region();

    Point s = shell.getSize();

    // Starts from the full rectangle, then removes the OFFSET_Y strip on the arrow side, leaving
    // the body between top and bottom.
    region.add(0, 0, s.x, s.y);
    region.subtract(0, isDown ? 0 : s.y - OFFSET_Y, s.x, OFFSET_Y);

    int top = isDown ? OFFSET_Y : 0;
    int bottom = isDown ? s.y : s.y - OFFSET_Y;

    // antialiasing corners
    region.subtract(0, top + 0, 5, 1);
    // Each corner loses 5, 3, 2, 1 and 1 pixels on its five rows nearest the edge, which steps the
    // outline into a curve.
    region.subtract(0, top + 1, 3, 1);
    region.subtract(0, top + 2, 2, 1);
    region.subtract(0, top + 3, 1, 1);
    region.subtract(0, top + 4, 1, 1);

    region.subtract(s.x - 5, top + 0, 5, 1);
    region.subtract(s.x - 3, top + 1, 3, 1);
    region.subtract(s.x - 2, top + 2, 2, 1);
    region.subtract(s.x - 1, top + 3, 1, 1);
    region.subtract(s.x - 1, top + 4, 1, 1);

    region.subtract(0, bottom, 5, 1);
    region.subtract(0, bottom - 1, 3, 1);
    region.subtract(0, bottom - 2, 2, 1);
    region.subtract(0, bottom - 3, 1, 1);
    region.subtract(0, bottom - 4, 1, 1);

    region.subtract(s.x - 5, bottom - 0, 5, 1);
    region.subtract(s.x - 3, bottom - 1, 4, 1);
    region.subtract(s.x - 2, bottom - 2, 3, 1);
    region.subtract(s.x - 1, bottom - 3, 2, 1);
    region.subtract(s.x - 1, bottom - 4, 1, 1);

    // arrowhead
    for (int i = 0; i < OFFSET_Y; i++) {
      // Row i is 18 - 2i pixels wide and starts i pixels further in, so the nine rows narrow from
      // 18 to 2 pixels toward the tip. When the popup opens below, the rows climb from y OFFSET_Y
      // toward 0; otherwise they descend into the bottom strip. The base starts OFFSET_X + 1 from
      // the left edge, or near the toolbar's half-width from the right edge when the popup opens
      // left.
      region.add((isRight ? (OFFSET_X + 1) : (s.x - parent.getSize().x / 2 - OFFSET_X + 1)) + i, (isDown ? OFFSET_Y - i : s.y - OFFSET_Y + i), 18 - i * 2, 1);
    }

    // Any previous region is disposed before the new one is set.
    if (shell.getRegion() != null) {
      shell.getRegion().dispose();
    }
    shell.setRegion(region);
  }
}
