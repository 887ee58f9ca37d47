package org.mule.tooling.messageflow.dialog;

import org.eclipse.swt.graphics.Point;

/**
 * Sizes shared by the node and global element property dialogs: the size they open with and the smallest the user can
 * shrink them to.
 */
public final class DialogConstants {

  public static final Point STANDARD_DIALOG_SIZE = new Point(800, 600);

  public static final Point MINIMUM_DIALOG_SIZE = new Point(500, 400);

  private DialogConstants() {}
}
