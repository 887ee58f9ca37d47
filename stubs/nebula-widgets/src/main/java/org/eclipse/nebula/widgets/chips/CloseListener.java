// Stand-in for outside code: the Nebula chips widget's close listener.
package org.eclipse.nebula.widgets.chips;

public interface CloseListener {

    void onClose(CloseEvent event);
}
