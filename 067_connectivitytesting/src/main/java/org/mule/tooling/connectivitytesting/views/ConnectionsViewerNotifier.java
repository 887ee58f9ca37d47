/*
 * Observable that opens setChanged to outside callers so they can mark a change and notify
 * observers.
 */
package org.mule.tooling.connectivitytesting.views;

import java.util.Observable;

public class ConnectionsViewerNotifier extends Observable
{
    public static final Object CHANGE_PROJECT_EVENT = "Change Project Event";

    @Override
    public synchronized void setChanged()
    {
        super.setChanged();
    }
}
