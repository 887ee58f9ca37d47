/*
 * Hosts an editor composite inside a JFace title-area dialog and hands it to a presenter that
 * validates it, saves it or cancels it. The editor is built by reflection from a class that has a
 * (Composite, int) constructor. The presenter reports problems through the logger methods. Each
 * problem is stored under its owner object with an id, and after every change the message line
 * shows the stored message with the lowest type value, or a "no errors" line when none remain. OK
 * only saves and closes once validation leaves no stored message.
 */
package org.mule.tooling.ui.widgets.dialog;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class TitleAreaEditorDialog<T extends Composite> extends TitleAreaDialog implements IEditorMessageLogger {
    /**
     * Null until setSize is called; once set it replaces the default initial size.
     */
    private Point size;
    private final Class<T> editorClazz;
    private final IDialogEditorPresenter<T> controller;
    private final String title;
    private final String message;
    /**
     * Null until createDialogArea builds the editor, and stays null if reflection fails.
     */
    private T editor;

    /**
     * Compares only by type, so messages of the same type are equal and the stable sort in
     * nextMessage keeps their insertion order.
     */
    private class UserMessage implements Comparable<UserMessage> {

        private int type;
        private String message;
        private int messageId;

        public UserMessage(int type, String message, int messageId) {
            this.type = type;
            this.message = message;
            this.messageId = messageId;
        }

        /**
         * Writes to this dialog's message area through the outer setMessage.
         */
        void log() {
            setMessage(message, type);
        }

        @Override
        public int compareTo(UserMessage o) {
            return Integer.compare(this.type, o.type);
        }

    }

    private boolean done = false;
    /**
     * Keys stay after okMessage empties a list, so emptiness is checked by concatenating all
     * lists, not by the map size.
     */
    private Map<Object, List<UserMessage>> messages = new HashMap<Object, List<UserMessage>>();

    public TitleAreaEditorDialog(Shell parentShell, Class<T> editor, IDialogEditorPresenter<T> controller, String title, String message) {
        super(parentShell);
        this.editorClazz = editor;
        this.controller = controller;
        this.title = title;
        this.message = message;

    }

    @Override
    protected Control createDialogArea(Composite parent) {
        this.setTitle(this.title);
        this.setMessage(this.message);
        // The editor class needs a public (Composite, int) constructor and is created with style
        // 0. On any failure the stack trace is printed and the bare parent is returned, leaving
        // editor null.
        try {
            Constructor<T> constructor = this.editorClazz.getConstructor(Composite.class, int.class);
            this.editor = constructor.newInstance(parent, 0);
            this.editor.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
            // The logger is installed before handle so the presenter can already report messages
            // while it wires up the editor.
            this.controller.setMessageLogger(this);
            this.controller.handle(this.editor);
            return this.editor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parent;
    }

    public T getEditor() {
        return this.editor;
    }

    @Override
    protected void okPressed() {
        // Validation runs first so that messages it logs are counted by the check below. If any
        // stored message remains, the dialog stays open and onSave is not called.
        this.controller.validate();
        Iterable<UserMessage> concat = Iterables.concat(messages.values());
        if (!concat.iterator().hasNext()) {
            this.controller.onSave();
            super.okPressed();
        }
    }

    @Override
    protected void cancelPressed() {
        this.controller.onCancel();
        super.cancelPressed();
    }

    @Override
    public boolean close() {
        if (!done)
            this.controller.onCancel();
        return super.close();
    }

    @Override
    protected Point getInitialSize() {
        if (this.size != null)
            return this.size;
        return super.getInitialSize();
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    public void setSize(Point size) {
        this.size = size;
    }

    public void setSize(int width, int height) {
        this.size = new Point(width, height);
    }

    @Override
    public void errorMessage(Object owner, String logMessage, int messageId) {
        UserMessage userMessage = new UserMessage(IMessageProvider.ERROR, logMessage, messageId);
        addMessage(owner, userMessage);
        logNextMessage();
    }

    @Override
    public void warningMessage(Object owner, String logMessage, int messageId) {
        UserMessage userMessage = new UserMessage(IMessageProvider.WARNING, logMessage, messageId);
        addMessage(owner, userMessage);
        logNextMessage();
    }

    /**
     * Creates the owner's list on first use; a message with an id already present is added again
     * rather than replaced.
     */
    private void addMessage(Object owner, UserMessage userMessage) {
        if (!this.messages.containsKey(owner))
            this.messages.put(owner, new ArrayList<UserMessage>());
        this.messages.get(owner).add(userMessage);
    }

    /**
     * Removes every message of this owner that has the given id. An unknown owner changes nothing,
     * but the message line is still refreshed.
     */
    @Override
    public void okMessage(Object owner, final int messageId) {
        if (this.messages.containsKey(owner))
            Iterables.removeIf(this.messages.get(owner), new Predicate<UserMessage>() {

                @Override
                public boolean apply(UserMessage message) {
                    if (message.messageId == messageId)
                        return true;
                    return false;
                }
            });
        logNextMessage();
    }

    /**
     * Copies all lists into one new linked list so that sorting never reorders the stored lists.
     * Example: owner A holds type 3 and owner B holds type 2, so the type-2 message comes first.
     * Ties between owners follow HashMap iteration order.
     */
    public Optional<UserMessage> nextMessage() {
        Collection<List<UserMessage>> values = this.messages.values();
        Iterable<UserMessage> concat = Iterables.concat(values);
        List<UserMessage> messageList = Lists.newLinkedList(concat);
        if (messageList.isEmpty())
            return Optional.absent();
        Collections.sort(messageList);
        return Optional.of(messageList.get(0));
    }

    /**
     * Called after every add or remove, so the title area always reflects the current stored set.
     */
    private void logNextMessage() {
        Optional<UserMessage> nextMessage = nextMessage();
        if (nextMessage.isPresent()) {
            nextMessage.get().log();
        } else {
            setMessage("There are no errors.", IMessageProvider.NONE);
        }
    }

}
