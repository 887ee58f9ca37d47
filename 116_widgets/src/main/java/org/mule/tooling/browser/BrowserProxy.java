/*
 * Wraps SWT's Browser behind IBrowser. createBrowser builds an SWT Browser in the parent and
 * returns a private adapter that forwards each call unchanged. Script callbacks and open-window
 * events are adapted to plain java.util.function and Runnable types, so callers need no SWT
 * browser callback classes for them.
 */
package org.mule.tooling.browser;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates the studio's embedded browsers on the platform's SWT browser.
 */
public final class BrowserProxy {

    /**
     * Only static members; the class is never instantiated.
     */
    private BrowserProxy() {
    }

    public static IBrowser createBrowser(Composite parent) {
        // SWT.NONE asks for SWT's default native engine rather than a specific one.
        return new SwtBrowser(new Browser(parent, SWT.NONE));
    }

    /**
     * Sets a cookie (in Set-Cookie header form) for the given URL in every embedded browser.
     */
    public static boolean setCookie(String cookie, String url) {
        // Browser.setCookie is static on SWT's Browser, so no instance is needed. The result is
        // false when SWT did not set the cookie.
        return Browser.setCookie(cookie, url);
    }

    private static final class SwtBrowser implements IBrowser {

        private final Browser browser;

        private SwtBrowser(Browser browser) {
            this.browser = browser;
        }

        @Override
        public Composite getComposite() {
            return browser;
        }

        @Override
        public boolean setUrl(String url) {
            return browser.setUrl(url);
        }

        @Override
        public boolean setUrl(String url, String postData, String[] headers) {
            return browser.setUrl(url, postData, headers);
        }

        @Override
        public boolean setText(String html) {
            return browser.setText(html);
        }

        @Override
        public boolean execute(String script) {
            return browser.execute(script);
        }

        @Override
        public Object evaluate(String script) {
            return browser.evaluate(script);
        }

        @Override
        public void addFunction(String name, Function<Object[], Object> function) {
            // Constructing a BrowserFunction registers it with the browser under the name, so the
            // anonymous instance needs no field. Each script call hands its argument array to the
            // Java function.
            new BrowserFunction(browser, name) {
                @Override
                public Object function(Object[] arguments) {
                    return function.apply(arguments);
                }
            };
        }

        @Override
        public void addLocationListener(LocationListener listener) {
            browser.addLocationListener(listener);
        }

        @Override
        public void addProgressListener(ProgressListener listener) {
            browser.addProgressListener(listener);
        }

        @Override
        public void addCloseWindowListener(CloseWindowListener listener) {
            browser.addCloseWindowListener(listener);
        }

        @Override
        public void addOpenWindowListener(Runnable listener) {
            // The SWT WindowEvent is dropped and the listener only learns that a window was
            // requested. Since the event's browser is never set, SWT opens no new window.
            browser.addOpenWindowListener(event -> listener.run());
        }
    }
}
