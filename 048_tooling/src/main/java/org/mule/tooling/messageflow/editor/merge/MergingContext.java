/*
 * Merges an edited element tree back into the old element's text by walking the old and new trees
 * in the same pre-order and turning each comparison into an edit command on a Document built from
 * the old text. New elements carrying ";INDEX" are matched to old ones by getIndex: equal index
 * and level gives a change, a smaller old index removes the old element, and an unindexed new
 * element is added. The three maps given to the constructor are shared by the outer Merger and the
 * nested Mergers it starts for moved or replaced elements. Commands are sorted by offset and run
 * from the highest down, and merge returns the edited text.
 */
package org.mule.tooling.messageflow.editor.merge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.dom4j.DocumentException;
import org.eclipse.jface.text.Document;
import org.mule.tooling.core.sax.ElementWithLocation;
import org.mule.tooling.core.sax.SAXUtils;

public class MergingContext {
	
	/**
	 * Old element to the new element it moved to; such an old element is merged into its new place
	 * while its old text is removed.
	 */
	final private HashMap<ElementWithLocation, ElementWithLocation> movedElements;
	/**
	 * New namespace prefix to old prefix, passed unchanged to every ChangeElement and AddElement.
	 */
	final private HashMap<String, String> renamedElements;
	/**
	 * New elements keyed by an old index; a removed old element whose index is a key here gets its
	 * text merged into that element.
	 */
	final private HashMap<Integer, ElementWithLocation> newElements;

	public MergingContext(HashMap<Integer, ElementWithLocation> newElements, HashMap<ElementWithLocation, ElementWithLocation> movedElements, HashMap<String, String> renamed) {
		this.newElements = newElements;
		this.movedElements = movedElements;
		this.renamedElements = renamed;
	}

	public class Merger {
		private RecursiveElementIterator oldElemsIterator, newElemsIterator;
		private ElementWithLocation oldElement, newElement, prevOldElem;
		private List<CommandWithOffset> commands;
		private boolean lastCommandIsRemove;
		/**
		 * End offset of the last removal that was kept, used to skip removals nested inside it.
		 */
		private int lastRemoveOffset;
		// mapping from new elements to what they looked like before change
		private HashMap<ElementWithLocation, ElementWithLocation> newToOldElemsMap; 
		private HashMap<ElementWithLocation, ElementWithLocation> lastChild; // map from old element to its last changed child
		private HashMap<Integer,ElementWithLocation> lastByLevel; //stores the last parsed element on each level
		private Document document;
		/**
		 * Level, in the caller's old tree, of the element a nested Merger works on; 0 for the
		 * outermost merge, and passed to every AddElement.
		 */
		private final int parentLevel;
		
		public Merger() {
			parentLevel = 0;
		}
		
		public Merger(int parentLevel) {
			this.parentLevel = parentLevel;
		}

		public String merge(ElementWithLocation oldElement, ElementWithLocation newElement, String elemText) {
			this.document = new Document(elemText);
			oldElemsIterator = new RecursiveElementIterator(oldElement);
			// The old tree is walked with elements() and the new one with elementsOrdered().
			oldElemsIterator.setOld(true);
			newElemsIterator = new RecursiveElementIterator(newElement);
			this.oldElement = oldElemsIterator.next();
			this.newElement = newElemsIterator.next();
			prevOldElem = null;
			commands = new ArrayList<CommandWithOffset>();
			lastCommandIsRemove = false;
			lastRemoveOffset = -1;
			newToOldElemsMap = new HashMap<ElementWithLocation, ElementWithLocation>();
			
			// needed for correct offset calculation for inserted elements
			lastChild = new HashMap<ElementWithLocation, ElementWithLocation>();
			lastByLevel = new HashMap<Integer,ElementWithLocation>();

			while (this.oldElement != null && this.newElement != null) {
				int oldElementIndex = this.oldElement.getIndex();
				String index;
				boolean newElementHasIndex = hasIndex(this.newElement);
				int newElementIndex = newElementHasIndex ? Integer.parseInt(index = this.newElement.attributeValue(";INDEX")) : -1;
				prevOldElem = this.oldElement;
				if (!newElementHasIndex) {
					// this means the element is new
					formAddCommand();
					continue;
				}
				// Example: old indexes 3, 4, 5 against new 3, 5 at equal levels give change(3),
				// remove(4), change(5); an old index above the new one throws AssertionError.
				if (oldElementIndex == newElementIndex) {
					if (oldElemsIterator.getLevel() == newElemsIterator.getLevel()) {
						formChangeCommand();
					} else {
						// formAddCommand clears lastCommandIsRemove, so it is set again here and
						// the next removal is checked against lastRemoveOffset.
						formAddCommand();
						lastCommandIsRemove = true;
					}
				} else if (oldElementIndex < newElementIndex) {
					formRemoveCommand();
				} else {
					throw new AssertionError();
				}
			}
			while (this.oldElement != null) {
				formRemoveCommand();
			}
			// prevOldElem is set only inside the loop above, so trailing new elements are added
			// only if that loop ran at least once.
			if (this.newElement != null && prevOldElem != null) {
				while (this.newElement != null) {
					formAddCommand();
				}
			}
			sortCommands();
			runCommands();
			return document.get();
		}

		private void runCommands() {
			// Walks the sorted list backwards: highest offset first, and at equal offsets an
			// AddElement before a ChangeElement before a RemoveElement.
			for (int i = commands.size() - 1; i >= 0; i--) {
				CommandWithOffset command = commands.get(i);
				command.run();
			}
		}

		private void sortCommands() {
			// Collections.sort is stable, so commands with equal offset and kind keep the order in
			// which they were formed.
			Collections.sort(commands, new Comparator<CommandWithOffset>() {
				@Override
				public int compare(CommandWithOffset left, CommandWithOffset right) {
					int loffset = left.getOffset();
					int roffset = right.getOffset();
					if (loffset == roffset) {
						int inner0 = innerWeight(left);
						int inner1 = innerWeight(right);
						return inner0 - inner1;
					} else {
						return loffset - roffset;
					}
				}

				int innerWeight(CommandWithOffset command) {
					if (command instanceof AddElement) {
						return 1;
					} else if (command instanceof ChangeElement) {
						return 0;
					} else if (command instanceof RemoveElement) {
						return -1;
					} else {
						return 0;
					}
				}
			});
		}

		private void formRemoveCommand() {
			int lineNumber = oldElement.getLineNumber() - 1;
			int columnNumber = oldElement.getColumnNumber() - 1;
			RemoveElement removeElement = new RemoveElement(document, lineNumber, columnNumber, oldElement.getEndLineNumber() - 1,
					oldElement.getEndColumnNumber() - 1);
			// The old tree is visited parent first, so a removal ending before the last kept
			// removal's end lies inside that removed element and is not added again.
			boolean skip = lastCommandIsRemove && lastRemoveOffset > removeElement.getEndOffset();
			// The old text is re-parsed and merged into the new element by a nested Merger at the
			// current level; the result is stored as that element's prepared text and old level,
			// and a parse failure only prints the stack trace.
			if (movedElements.containsKey(oldElement)) {
				ElementWithLocation newElement = movedElements.get(oldElement);
				String text = MergeUtils.extractElementText(document, oldElement);
				try {
					if (newElement.hasAttribute(MergeUtils.MOVED_FROM)) {
						String value = newElement.attributeValue(MergeUtils.MOVED_FROM);
						// Gives the moved element the old index from MOVED_FROM so the nested
						// merge matches it to the re-parsed root.
						if (!hasIndex(newElement)) {
							newElement.addAttribute(";INDEX", value);
						}
					}
					ElementWithLocation old = this.oldElement;
					org.dom4j.Document tree = SAXUtils.parseXML(text);
					ElementWithLocation reparsedOldRoot = (ElementWithLocation) tree.getRootElement();
					reparsedOldRoot.addAttribute(";INDEX", Integer.toString(old.getIndex()));
					// copyIndexes writes the old tree's indexes over the re-parsed copy, walking
					// both by child position, so the nested merge sees the old numbering.
					MergeUtils.copyIndexes(old, reparsedOldRoot);
					int level = oldElemsIterator.getLevel();
					Merger merger = new Merger(level);
					String newText = merger.merge(reparsedOldRoot, newElement, text);
					newElement.setPreparedText(newText);
					newElement.setOldLevel(level);
				} catch (DocumentException e) {
					e.printStackTrace();
				}
			} else {
				if (newElements.containsKey(oldElement.getIndex()) && !skip) {
					ElementWithLocation newElement = newElements.get(oldElement.getIndex());
					String text = MergeUtils.extractElementText(document, oldElement);
					try {
						ElementWithLocation old = this.oldElement;
						org.dom4j.Document tree = SAXUtils.parseXML(text);
						ElementWithLocation reparsedOldRoot = (ElementWithLocation) tree.getRootElement();
						reparsedOldRoot.addAttribute(";INDEX", Integer.toString(old.getIndex()));
						MergeUtils.copyIndexes(old, reparsedOldRoot);
						int level = oldElemsIterator.getLevel();
						Merger merger = new Merger(level);
						String newText = merger.merge(reparsedOldRoot, newElement, text);
						newElement.setPreparedText(newText);
						newElement.setOldLevel(level);
					} catch (DocumentException e) {
						e.printStackTrace();
					}
				}
			}
			if (!skip) {
				commands.add(removeElement);
				lastRemoveOffset = removeElement.getEndOffset();
			}
			lastCommandIsRemove = true;
			this.oldElement = oldElemsIterator.next();
		}

		private void formChangeCommand() {
			newToOldElemsMap.put(newElement, oldElement);
			// lastByLevel holds the latest matched old element per level; the one at level - 1 is
			// this element's parent, which records it as its last changed child.
			lastByLevel.put(oldElemsIterator.getLevel(), (ElementWithLocation)oldElement);
			if (oldElemsIterator.getLevel() != 0) {
				lastChild.put(lastByLevel.get(oldElemsIterator.getLevel() - 1), (ElementWithLocation)oldElement);
			}
			// Elements with isGeneratedFromUnknown() set get no command: both iterators skip the
			// whole subtree, e.g. from level 2 on until they reach an element at level 2 or
			// shallower.
			if (newElement.isGeneratedFromUnknown()) {
				int oldLevel = oldElemsIterator.getLevel();
				do {
					oldElement = oldElemsIterator.next();
				} while (oldElement!= null && oldElemsIterator.getLevel() > oldLevel);
				do
					newElement = newElemsIterator.next();
				while (newElement != null && newElemsIterator.getLevel() > oldLevel);
				return;
			} 
			commands.add(new ChangeElement(document, (ElementWithLocation)oldElement, (ElementWithLocation)newElement, renamedElements));
			lastCommandIsRemove = false;
			oldElement = oldElemsIterator.next();
			newElement = newElemsIterator.next();
		}

        private void formAddCommand() {
        	int startingElemLevel = newElemsIterator.getLevel();
        	AddElement addElement = null;
        	ElementWithLocation addAfter = null;
        	int addafterline = -1;
        	int addaftercol = -1;
        	boolean addinto = false;
            // The new parent's old counterpart, taken from earlier change commands, decides where
            // the text goes.
            ElementWithLocation newParent = (ElementWithLocation) newElement.getParent();
			ElementWithLocation oldParent = newToOldElemsMap.get(newParent);
			int indexOfNewElement = newParent.elements().indexOf(newElement);
			// A first child, or one whose old parent has no changed child yet, goes in right after
			// the old parent's opening tag, taken from its start line and column.
			if (!lastChild.containsKey(oldParent) || indexOfNewElement == 0) {
				addAfter = (ElementWithLocation)oldParent;
				addafterline = addAfter.getLineNumber() - 1;
				addaftercol = addAfter.getColumnNumber() - 1;
				addinto = true;
			} else {
				/* if the old parent already has a changed child, either the new element's position still exists in
				 * the old parent, then it goes after the nearest preceding mapped sibling,
				 * or it doesn't, then it goes after the old parent's last child
				 */
				if (oldParent.elements().size() >= indexOfNewElement) {
					@SuppressWarnings("unchecked")
					List<ElementWithLocation> newElements = newParent.elements();
					// Searches back from the new element's own position for the nearest sibling
					// matched to an old element and inserts after that sibling's end.
					for (int index = indexOfNewElement; index >= 0; index--) {
						ElementWithLocation newElement = newElements.get(index);
						if (newToOldElemsMap.containsKey(newElement)) {
							addAfter = newToOldElemsMap.get(newElement);
							addafterline = addAfter.getEndLineNumber() - 1;
							addaftercol = addAfter.getEndColumnNumber() - 1;
							addinto = false;
							break;
						}
					}
				} else {
					addAfter = lastChild.get(oldParent);
					addafterline = addAfter.getEndLineNumber() - 1;
					addaftercol = addAfter.getEndColumnNumber() - 1;
					addinto = false;
				}
			}
			lastCommandIsRemove = false;
			// The inner loop skips the added element's descendants, which get no commands of their
			// own; the outer loop keeps adding following unindexed siblings at the same level with
			// the same anchor.
			do {
				addElement = MergeUtils.createAdd(document, newElement, startingElemLevel, addafterline, addaftercol, addinto,
						parentLevel, renamedElements);
				commands.add(addElement);
				do {
					newElement = newElemsIterator.next();
				} while (newElement != null && newElemsIterator.getLevel() > startingElemLevel);
			} while (newElement != null && !hasIndex(newElement) && newElemsIterator.getLevel() == startingElemLevel);
		}

		/**
		 * ";INDEX" marks a new element that has a counterpart in the old tree.
		 */
		private boolean hasIndex(ElementWithLocation elem) {
			return elem.hasAttribute(";INDEX");
		}
	}
}
