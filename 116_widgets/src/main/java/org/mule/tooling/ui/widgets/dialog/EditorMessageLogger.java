/*
 * Shows a single status line for an editor, chosen from error and warning messages that callers
 * register per owner object. errorMessage and warningMessage add a UserMessage under its owner,
 * and okMessage removes the owner's messages with a given id. After each of these calls,
 * logNextMessage picks one message across all owners and writes it into the CLabel, or shows a
 * no-errors text when none remain. Long or multi-line text is flattened and cut by wrap before
 * display.
 */
package org.mule.tooling.ui.widgets.dialog;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * MessageLogger that shows the current message in a label.
 */
public class EditorMessageLogger extends Composite implements IEditorMessageLogger {

	private CLabel label;
	
	/**
	 * Inner, non-static class, so log() writes through the enclosing logger's setMessage. Ordering
	 * compares only the IMessageProvider type value.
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

		void log() {
			setMessage(message, type);
		}

		@Override
		public int compareTo(UserMessage o) {
			return Integer.compare(type, o.type);
		}

	}
	
	/**
	 * Keys are owners compared by equals and hashCode. An owner's list can be left empty after
	 * okMessage and then simply contributes nothing.
	 */
	private Map<Object, List<UserMessage>> messages = new HashMap<Object, List<UserMessage>>();

	public EditorMessageLogger (Composite parent, int style) {
		super(parent, style);
		setVisible(true);
		setLayout(new FillLayout(SWT.HORIZONTAL));
		label = new CLabel(this, SWT.LEFT);
		label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        //Draw line that separates section
		label.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				Color foreground = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
				Color background = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
				e.gc.setForeground(foreground);
				// getBounds() here resolves to the enclosing composite, so the separator spans its
				// full width two pixels above its bottom edge.
				e.gc.drawLine(0, getBounds().height - 2, getBounds().width,
						getBounds().height - 2);
				e.gc.setBackground(background);
				e.gc.drawLine(0, getBounds().height - 2, getBounds().width,
						getBounds().height - 2);
				e.gc.dispose();
			}
		});
		updateMessage();
	}

	private void updateMessage() {	}

	/**
	 * Line separators become spaces, and non-blank text over 80 characters is cut to its first 80
	 * plus three dots. For example, a 100-character message is shown as 83 characters.
	 */
	private String wrap(String message) {
		String lineSeparator = System.getProperty("line.separator");
		if (message.contains(lineSeparator)) {
			message = message.replaceAll(lineSeparator, " ");
		}
		if (!message.trim().isEmpty() && message.length() > 80) {
			message = message.substring(0, 80) + "...";
		}
		return message;
	}
	
	public String getText() {
		return this.label.getText();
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

	private void addMessage(Object owner, UserMessage userMessage) {
		if (!messages.containsKey(owner)) {
			messages.put(owner, new ArrayList<>());
		}
		messages.get(owner).add(userMessage);
	}


	/**
	 * Removes every message of this owner whose id matches, duplicates included. An unknown owner
	 * or id removes nothing, but the label is still refreshed.
	 */
	@Override
	public void okMessage(Object owner, final int messageId) {
		if (messages.containsKey(owner)) {
			Iterables.removeIf(messages.get(owner), new Predicate<UserMessage>() {
                @Override
				public boolean apply(UserMessage message) {
					if (message.messageId == messageId) return true;
					return false;
				}
			});
		}
		logNextMessage();
	}

	private void logNextMessage() {
		Optional<UserMessage> nextMessage = nextMessage();
		if (nextMessage.isPresent()) {
			nextMessage.get().log();
		} else {
			setMessage("There are no errors.", IMessageProvider.NONE);
		}
	}
	
	/**
	 * Copies all owners' messages into a new list, so sorting leaves the stored lists untouched.
	 * The sort is stable and ascending by type, so a WARNING (2) comes before an ERROR (3). Ties
	 * keep the HashMap's owner order, then insertion order within an owner.
	 */
	public Optional<UserMessage> nextMessage() {
		Collection<List<UserMessage>> values = messages.values();
		
		Iterable<UserMessage> concat = Iterables.concat(values);
		List<UserMessage> messageList = Lists.newLinkedList(concat);
		if (messageList.isEmpty()) {
			return Optional.absent();
		} 
		
		Collections.sort(messageList);

		return Optional.of(messageList.get(0));
	}

	public void setMessage(String message, int type) {
		label.setText(wrap(message));
		label.layout();
	}

}
