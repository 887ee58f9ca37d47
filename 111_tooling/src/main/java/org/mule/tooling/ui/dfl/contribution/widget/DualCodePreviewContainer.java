/*
 * Splits a composite between a source child and a preview child, and on each resize or preview
 * toggle decides which child is maximized and which way the split runs. Children are found by
 * position, so they must be added in the order the indexes expect.
 */
package org.mule.tooling.ui.dfl.contribution.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.mule.tooling.ui.dfl.contribution.editor.script.ToogleControlManager;

public class DualCodePreviewContainer extends SashForm {

    /**
     * Starts false, so the first layout maximizes the source child.
     */
    private boolean previewEnabled = false;
    private int sourceControlIndex = 0;
    private int previewControlIndex = 1;
    private ToogleControlManager toogleControlManager;

    public DualCodePreviewContainer(Composite parent, ToogleControlManager toogleControlManager, int style) {
        // Uses the first child as source and the second as preview; the manager is only stored
        // here and read back by its getter.
        this(parent, style, 0, 1);
        this.toogleControlManager = toogleControlManager;
    }
    public DualCodePreviewContainer(Composite parent, int style, int sourceControlIndex, int previewControlIndex) {
        super(parent, style);
        this.sourceControlIndex = sourceControlIndex;
        this.previewControlIndex = previewControlIndex;

        // Recompute which controls are shown and the orientation whenever the size changes
        addListener(SWT.Resize, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				updateLayout();
			}
		});
    }
    public void setPreviewEnabled(boolean value) {
        // Skips relayout when the value is unchanged.
        if(value!=previewEnabled) {
            previewEnabled = value;
            updateLayout();
        }
    }
    public boolean isPreviewEnabled() {
        return previewEnabled;
    }
    /**
     * Example: a 600x300 area has width over 500, so both rules apply, and 300+100 < 600 gives
     * horizontal; a 400x350 area fails both size tests, so only one child shows, and 350+100 > 400
     * gives vertical.
     */
    protected void updateLayout() {
		Rectangle rect = getClientArea();
        if(rect.width>500) {
            showSourceAndPreview();
        } else if(rect.height>400) {
            showSourceAndPreview();
        } else {
            showSourceOrPreview();
        }
        if(rect.height+100>rect.width) {
            setOrientation(SWT.VERTICAL);
        } else {
            setOrientation(SWT.HORIZONTAL);
        }
    }
    public void showSourceOrPreview() {
        setMaximizedControl(isPreviewEnabled() ? getPreviewControl() : getSourceControl());
    }

    public void showSourceAndPreview() {
        // A null maximized control lets every child share the sash, so with preview off only the
        // source shows.
        setMaximizedControl(isPreviewEnabled() ? null : getSourceControl());
    }
    private Control getSourceControl() {
        Control[] children = getChildren();
        // Gives the child only when at least one more child follows its index; otherwise null,
        // which un-maximizes the sash.
        return children != null && children.length - 1 > sourceControlIndex ? children[sourceControlIndex] : null;
    }

    public ToogleControlManager getToogleControlManager() {
        return toogleControlManager;
    }

    public void setToogleControlManager(ToogleControlManager toogleControlManager) {
        this.toogleControlManager = toogleControlManager;
    }

    private Control getPreviewControl() {
    	 Control[] children = getChildren();
         return children != null && children.length - 1 > previewControlIndex ? children[previewControlIndex] : null;
	}
    @Override
    public void dispose() {
        super.dispose();

    }
}
