/*
 * Shows small borderless SWT pop-ups that fade in and out near a given control, or near the
 * bottom-right of the screen when no control is given. ok, warning and error first start fading
 * out any pop-up this instance still tracks. They then build a coloured pop-up that fades in,
 * stays briefly and fades out on its own. createPopUp builds a dark pop-up that stays until its
 * listeners fire. All fading runs through Display.timerExec callbacks that re-schedule themselves,
 * so these methods must run on the UI thread.
 */
package org.mule.tooling.dfl.ui.utils;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.ui.widgets.script.SharedColors;

public class Notifier {

    /**
     * Shared colour cache used once, when the class loads, to create the fixed pop-up colours.
     */
    private static final SharedColors colors = new SharedColors();

    private static final Color FOREGROUND_COLOR = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
    private static final Color WHITE_COLOR = colors.getColor(new RGB(250, 250, 250));
    private static final Color GREEN_BACKGROUND_COLOR = colors.getColor(new RGB(151, 223, 96));
    private static final Color YELLOW_BACKGROUND_COLOR = colors.getColor(new RGB(252, 242, 108));
    private static final Color RED_BACKGROUND_COLOR = colors.getColor(new RGB(247, 107, 114));
    private static final Color BACKGROUND_COLOR = colors.getColor(new RGB(80, 80, 80));

    /**
     * Milliseconds an auto-closing pop-up stays at full alpha before it starts fading out.
     */
    private static final int DISPLAY_TIME = 800;
    /**
     * Delay in milliseconds between fade steps.
     */
    private static final int FADE_TIMER = 50;

    /**
     * Fade-in reaches FINAL_ALPHA in 8 ticks (8 x 30 = 240 > 225), about 400 ms. Fade-out from 225
     * needs 29 ticks of 8, about 1.45 s.
     */
    private static final int FADE_IN_STEP = 30;
    private static final int FADE_OUT_STEP = 8;

    /**
     * Alpha at which fade-in stops, leaving the pop-up slightly translucent rather than at 255.
     */
    private static final int FINAL_ALPHA = 225;
    /**
     * Fixed pop-up size; the shell is set to it, not packed to its text.
     */
    private static final int POP_UP_DEFAULT_WIDTH = 200;
    private static final int POP_UP_DEFAULT_HEIGHT = 20;

    /**
     * Last pop-up opened by ok, warning or error. createPopUp does not store its shell here.
     */
    private Shell _shell;

    /**
     * Control the pop-up is placed against. If null, the screen corner is used; if disposed, ok,
     * warning and error do nothing.
     */
    private Control displayControl;
    /**
     * Control whose disposal closes pop-ups from createPopUp; it must be non-null before
     * createPopUp is called.
     */
    private Control disposeControl;

    public Notifier(Control displayControl, Control disposeControl) {
        this.displayControl = displayControl;
        this.disposeControl = disposeControl;
    }

    /**
     * Shows a green auto-closing pop-up. A previous pop-up starts fading at the same moment, so
     * the two briefly overlap.
     */
    public void ok(String message) {
        if (displayControl != null && displayControl.isDisposed()) {
            return;
        }
        if (_shell != null && !_shell.isDisposed()) {
            Notifier.fadeOut(_shell);
        }
        createNotificationPopUp(message, GREEN_BACKGROUND_COLOR, FOREGROUND_COLOR, JFaceResources.getFontRegistry().getBold(""));
    }

    /**
     * Same flow as ok, with a yellow background.
     */
    public void warning(String message) {
        if (displayControl != null && displayControl.isDisposed()) {
            return;
        }
        if (_shell != null && !_shell.isDisposed()) {
            Notifier.fadeOut(_shell);
        }
        createNotificationPopUp(message, YELLOW_BACKGROUND_COLOR, FOREGROUND_COLOR, JFaceResources.getFontRegistry().getBold(""));
    }

    /**
     * Same flow as ok, with a red background.
     */
    public void error(String message) {
        if (displayControl != null && displayControl.isDisposed()) {
            return;
        }
        if (_shell != null && !_shell.isDisposed()) {
            Notifier.fadeOut(_shell);
        }
        createNotificationPopUp(message, RED_BACKGROUND_COLOR, FOREGROUND_COLOR, JFaceResources.getFontRegistry().getBold(""));
    }

    /**
     * The shell background reaches the composite and label through INHERIT_DEFAULT. The shell
     * starts visible at alpha 0 so fadeIn can raise it step by step.
     */
    private void createNotificationPopUp(String message, Color backgroundColor, Color foregroundColor, Font font) {
        _shell = new Shell(Display.getDefault().getActiveShell(), SWT.NO_FOCUS | SWT.NO_TRIM);
        _shell.setLayout(new FillLayout());
        _shell.setForeground(foregroundColor);
        _shell.setBackground(backgroundColor);
        _shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
        final Composite inner = new Composite(_shell, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(4, 4).applyTo(inner);
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(inner);
        final Label text = new Label(inner, SWT.WRAP);
        GridDataFactory.fillDefaults().applyTo(text);
        text.setFont(font);
        text.setText(message);

        _shell.setSize(POP_UP_DEFAULT_WIDTH, POP_UP_DEFAULT_HEIGHT);
        _shell.setLocation(getLocation());
        _shell.setAlpha(0);
        _shell.setVisible(true);
        Notifier.fadeIn(_shell);
    }

    /**
     * Builds a dark pop-up with white text that fades in and stays until waitUntilClick's
     * listeners start fadeOut. Its shell is not kept in _shell, so ok, warning and error do not
     * close it.
     */
    public void createPopUp(String message) {
        Shell displayShell = new Shell(Display.getDefault().getActiveShell(), SWT.NO_FOCUS | SWT.NO_TRIM);
        displayShell.setLayout(new FillLayout());
        displayShell.setForeground(WHITE_COLOR);
        final Composite inner = new Composite(displayShell, SWT.NONE);
        // The background goes on the composite because no background mode is set on this shell.
        inner.setBackground(BACKGROUND_COLOR);
        GridLayoutFactory.fillDefaults().margins(4, 4).applyTo(inner);
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(inner);
        final Label text = new Label(inner, SWT.WRAP);
        GridDataFactory.fillDefaults().applyTo(text);
        text.setFont(JFaceResources.getFontRegistry().getBold(""));
        text.setForeground(WHITE_COLOR);
        text.setText(message);

        displayShell.setSize(POP_UP_DEFAULT_WIDTH, POP_UP_DEFAULT_HEIGHT);
        displayShell.setLocation(getLocation());
        displayShell.setAlpha(0);
        displayShell.setVisible(true);
        fadeInUntilClick(displayShell);
    }

    /**
     * Example: a control at (100, 50) with height 300 gives (100, 310), so the pop-up top sits 40
     * px, twice its height, above the control's bottom edge. Without a control, the pop-up sits
     * 210 px from the right and 30 px from the bottom of the display's client area.
     */
    private Point getLocation() {
        if (displayControl != null) {
            Point location = getControlLocation(displayControl);
            Rectangle bounds = displayControl.getBounds();
            return new Point(location.x, location.y + bounds.height - POP_UP_DEFAULT_HEIGHT - POP_UP_DEFAULT_HEIGHT);
        } else {
            Rectangle clientArea = Display.getDefault().getClientArea();
            int startX = (clientArea.x + clientArea.width) - 200 - 10;
            int startY = (clientArea.y + clientArea.height) - POP_UP_DEFAULT_HEIGHT - 10;
            return new Point(startX, startY);
        }
    }

    /**
     * Adds the parent-relative location of the control and of each ancestor up to the top shell.
     * Example: a control at (5, 10) in a composite at (20, 30), inside a shell at (400, 200),
     * gives (425, 240).
     */
    private Point getControlLocation(Control control) {
        // getLocation returns a new Point, so changing its fields in place leaves the control
        // unchanged.
        Point resp = control.getLocation();
        Control actual = control;
        while (actual.getParent() != null) {
            Composite parent = actual.getParent();
            Point pLocation = parent.getLocation();
            resp.x = resp.x + pLocation.x;
            resp.y = resp.y + pLocation.y;
            actual = parent;
        }
        return resp;
    }

    /**
     * Raises alpha by FADE_IN_STEP every FADE_TIMER ms. When the next value would pass
     * FINAL_ALPHA, it clamps the alpha and hands over to startTimer. The parameter hides the field
     * of the same name.
     */
    private static void fadeIn(final Shell _shell) {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    // The shell may be disposed between ticks, for example by a fade-out;
                    // returning here ends the chain.
                    if (_shell == null || _shell.isDisposed()) {
                        return;
                    }
                    int cur = _shell.getAlpha();
                    cur += FADE_IN_STEP;
                    if (cur > FINAL_ALPHA) {
                        _shell.setAlpha(FINAL_ALPHA); // just in case
                        // start timer to destroy the pop up
                        startTimer(_shell);
                        return;
                    }
                    _shell.setAlpha(cur);
                    // Schedules this same runnable again for the next step.
                    Display.getDefault().timerExec(FADE_TIMER, this);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        };
        Display.getDefault().timerExec(FADE_TIMER, run);
    }

    /**
     * Same fade-in as fadeIn, but it stops at FINAL_ALPHA without starting the close timer.
     * Closing is left to the listeners, which are registered at once, before the fade-in finishes.
     */
    private void fadeInUntilClick(final Shell _shell) {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    if (_shell == null || _shell.isDisposed()) {
                        return;
                    }
                    int cur = _shell.getAlpha();
                    cur += FADE_IN_STEP;
                    if (cur > FINAL_ALPHA) {
                        _shell.setAlpha(FINAL_ALPHA); // just in case
                        return;
                    }
                    _shell.setAlpha(cur);
                    Display.getDefault().timerExec(FADE_TIMER, this);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        };
        Display.getDefault().timerExec(FADE_TIMER, run);
        waitUntilClick(_shell);
    }

    /**
     * Registers two triggers for fadeOut: a display listener for SWT.Move, and a dispose listener
     * on disposeControl that also removes that display listener. Each createPopUp call adds its
     * own pair of listeners.
     */
    private void waitUntilClick(final Shell _shell) {
        final Listener listener = new Listener() {

            @Override
            public void handleEvent(Event event) {
                Notifier.fadeOut(_shell);
            }

        };
        disposeControl.getDisplay().addListener(SWT.Move, listener);
        disposeControl.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                Notifier.fadeOut(_shell);
                disposeControl.getDisplay().removeListener(SWT.Move, listener);
            }
        });
    }

    /**
     * Waits DISPLAY_TIME ms at full alpha, then starts fadeOut unless the shell is already
     * disposed.
     */
    private static void startTimer(final Shell _shell) {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    if (_shell == null || _shell.isDisposed()) {
                        return;
                    }
                    Notifier.fadeOut(_shell);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        };
        Display.getDefault().timerExec(DISPLAY_TIME, run);
    }

    /**
     * Lowers alpha by FADE_OUT_STEP every FADE_TIMER ms and disposes the shell once alpha reaches
     * 0. Two calls on one shell run two chains, so the shell fades faster. The disposed check then
     * ends whichever chain is still running.
     */
    private static void fadeOut(final Shell _shell) {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    if (_shell == null || _shell.isDisposed()) {
                        return;
                    }
                    int cur = _shell.getAlpha();
                    cur -= FADE_OUT_STEP;
                    // Using <= 0 catches the overshoot: from 225, the 29th step gives -7.
                    if (cur <= 0) {
                        _shell.setAlpha(0); // just in case
                        _shell.dispose();
                        return;
                    }
                    _shell.setAlpha(cur);
                    Display.getDefault().timerExec(FADE_TIMER, this);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        };
        Display.getDefault().timerExec(FADE_TIMER, run);
    }

}
