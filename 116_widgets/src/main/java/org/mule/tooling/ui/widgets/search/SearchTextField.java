/*
 * Single-line search box whose style flags come from a static helper, so they are known before the
 * Text superclass is constructed. The constructor sets an optional hint message and adds a key
 * listener that cancels carriage returns.
 */
package org.mule.tooling.ui.widgets.search;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.utils.OsDetect;

public final class SearchTextField extends Text
{

    public SearchTextField(Composite parent)
    {
        this(parent, null);
    }
    
    
    public SearchTextField(Composite parent, String message)
    {
        super(parent, getSearchTextFieldFlags());
        if(message != null)
        {
            setMessage(message);
        }
        addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent event)
            {
                processKeyEvent(event);
            }
        });
    }
    
    /**
     * \r need to be avoided 
     */
    private void processKeyEvent(KeyEvent event)
    {
        if(event.character == '\r')
        {
            // Clearing doit cancels the default handling, so Enter is not taken in as input.
            event.doit = false;
        }
    }

    @Override
    protected void checkSubclass()
    {
        // this should be allowed to subclass
    }
    
    public static int getSearchTextFieldFlags() 
    {
        int searchFlags = SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH | SWT.BORDER | SWT.SINGLE;
        // One more style bit is added only on OS X when the version starts with "10.10"; other
        // systems get the base flags.
        if(OsDetect.getOperatingSystemType() == OsDetect.OsType.OSX && OsDetect.getOperatingSystemVersion().startsWith("10.10"))
        {
            searchFlags = searchFlags | 0x1000000;
        }
        return searchFlags;
    }

}
