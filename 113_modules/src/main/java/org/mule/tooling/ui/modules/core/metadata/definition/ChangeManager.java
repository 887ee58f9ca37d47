/*
 * Holds one dirty flag, starting false: change() sets it, clearChanges() resets it, areChanges()
 * reads it.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

public class ChangeManager {
  private boolean cambiamo;

  public boolean areChanges() {
    return cambiamo;
  }

  public void clearChanges() {
    this.cambiamo = false;
  }

  public void change() {
    this.cambiamo = true;
  }

}
