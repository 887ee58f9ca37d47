/*
 * Runs the game on an SWT canvas driven by a display timer. The constructor seeds a three-square
 * snake and places the mule. step moves the snake one square every DELAY milliseconds and
 * reschedules itself only while the game goes on. Key presses change the direction that step reads
 * next, and paint draws the state that step left. All of it runs on the display thread.
 */
package org.mule.tooling.messageflow.easter;

import java.util.LinkedList;
import java.util.Random;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * The game GameDialog shows: a snake of squares, steered with the arrow keys, that grows by one
 * square each time its head reaches the mule. It ends when the head leaves the board or meets the
 * snake's own body.
 */
public class Board extends Canvas {
    /**
     * Pixel side of one square; with DOTS squares a side, the board is 400 pixels wide and high.
     */
    private static final int DOT = 16;
    private static final int DOTS = 25;
    /**
     * Milliseconds between steps, the unit timerExec takes.
     */
    private static final int DELAY = 140;

    /**
     * Head first, tail last; SWT Point compares by coordinates, so contains finds a square by
     * position.
     */
    private final LinkedList<Point> snake = new LinkedList<Point>();
    private final Random random = new Random();
    private Point mule;
    private int dx = 1;
    private int dy = 0;
    private boolean inGame = true;

    public Board(Composite parent) {
        super(parent, SWT.DOUBLE_BUFFERED);
        setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
        // Adding (0,0), (1,0) and (2,0) at the front leaves the head at (2,0), facing right since
        // dx starts at 1.
        for (int i = 0; i < 3; i++) {
            snake.addFirst(new Point(i, 0));
        }
        placeMule();
        addPaintListener(e -> paint(e.gc));
        addListener(SWT.KeyDown, e -> turn(e.keyCode));
        getDisplay().timerExec(DELAY, this::step);
    }

    private void placeMule() {
        // Draws again until the spot is off the snake, so the mule never appears under it.
        do {
            mule = new Point(random.nextInt(DOTS), random.nextInt(DOTS));
        } while (snake.contains(mule));
    }

    /** A turn back onto the body is ignored. */
    private void turn(int keyCode) {
        if (keyCode == SWT.ARROW_LEFT && dx != 1) {
            dx = -1; dy = 0;
        } else if (keyCode == SWT.ARROW_RIGHT && dx != -1) {
            dx = 1; dy = 0;
        } else if (keyCode == SWT.ARROW_UP && dy != 1) {
            dx = 0; dy = -1;
        } else if (keyCode == SWT.ARROW_DOWN && dy != -1) {
            dx = 0; dy = 1;
        }
    }

    private void step() {
        // The timer can fire after the canvas is disposed; returning without rescheduling ends the
        // chain of steps.
        if (isDisposed() || !inGame) {
            return;
        }
        Point head = snake.getFirst();
        Point next = new Point(head.x + dx, head.y + dy);
        // Leaving the 0 to 24 range on either axis, or touching the snake, ends the game, and no
        // further step is scheduled.
        if (next.x < 0 || next.y < 0 || next.x >= DOTS || next.y >= DOTS || snake.contains(next)) {
            inGame = false;
        } else {
            snake.addFirst(next);
            // On the mule the tail is kept, so the snake grows by one square; otherwise removing
            // the tail keeps its length.
            if (next.equals(mule)) {
                placeMule();
            } else {
                snake.removeLast();
            }
            getDisplay().timerExec(DELAY, this::step);
        }
        redraw();
    }

    private void paint(GC gc) {
        if (!inGame) {
            gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
            // The score is the squares gained beyond the starting three, so a 7-square snake shows
            // 4; the text starts 40 pixels left of the board's centre at 200.
            gc.drawString("Game Over: " + (snake.size() - 3), DOT * DOTS / 2 - 40, DOT * DOTS / 2, true);
            return;
        }
        Image square = EasternImages.getImageByPath(EasternImages.SQUARE);
        for (Point dot : snake) {
            gc.drawImage(square, dot.x * DOT, dot.y * DOT);
        }
        gc.drawImage(EasternImages.getImageByPath(EasternImages.MULE), mule.x * DOT, mule.y * DOT);
    }
}
