/*
 * Single-method callback that listeners implement to receive edit requests.
 */
package org.mule.tooling.messageflow.figure;

public interface IEditableFigureListener
{
    void editRequested();
}
