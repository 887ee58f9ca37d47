package org.mule.tooling.browser;

import java.util.function.Function;

import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Composite;

/**
 * An embedded browser as the studio's views use it, whatever engine BrowserProxy picked.
 */
public interface IBrowser {

    /**
     * The control to lay out in the parent.
     */
    Composite getComposite();

    boolean setUrl(String url);

    /** Loads the URL, posting the data (when not null) with the extra request headers ("Name: value"). */
    boolean setUrl(String url, String postData, String[] headers);

    boolean setText(String html);

    boolean execute(String script);

    Object evaluate(String script);

    /**
     * Makes a function callable by name from the page's scripts; its return value goes back to
     * the script.
     */
    void addFunction(String name, Function<Object[], Object> function);

    void addLocationListener(LocationListener listener);

    void addProgressListener(ProgressListener listener);

    void addCloseWindowListener(CloseWindowListener listener);

    /**
     * Run when the page asks to open a new window; the embedded browser opens none.
     */
    void addOpenWindowListener(Runnable listener);
}
