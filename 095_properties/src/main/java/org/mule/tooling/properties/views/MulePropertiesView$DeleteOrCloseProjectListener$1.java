/*
 * Closes the properties view owned by the listener passed in at construction; the view is read
 * through that listener only when run() executes.
 */
package org.mule.tooling.properties.views;

class MulePropertiesView$DeleteOrCloseProjectListener$1 implements Runnable {
    final MulePropertiesView.DeleteOrCloseProjectListener listener;

    MulePropertiesView$DeleteOrCloseProjectListener$1(final MulePropertiesView.DeleteOrCloseProjectListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.mulePropertiesView.close();
    }
}
