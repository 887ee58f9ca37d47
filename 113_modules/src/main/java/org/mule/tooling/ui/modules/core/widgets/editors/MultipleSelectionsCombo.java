/*
 * Turns a read-only SWT CCombo into a multi-select list. create builds the combo together with a
 * boolean array that parallels the items, plus two closures over that array. One closure toggles
 * an item's flag and its label, and the other writes the selected items into the combo text,
 * separated by commas. Picking an item runs both, and the public methods expose the same closures
 * and array to callers.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

final class MultipleSelectionsCombo {

	 private final CCombo cCombo;	 
	 private final IntProc switchItem;
	 private final Runnable refresh;
	 /**
	  * Shared with the closures built in create, so callers read and change the live selection
	  * state.
	  */
	 private final boolean[] selected;     
  
   private MultipleSelectionsCombo(CCombo cCombo, IntProc switchItem, Runnable refresh, boolean[] outSelected) {
    this.cCombo=cCombo;
    this.switchItem=switchItem;
    this.refresh=refresh;
    this.selected = outSelected;
  }

  public CCombo getCCombo() { return this.cCombo; }

  public void switchItem(int index) {
    this.switchItem.apply(index);
  }
  
  public void refresh() {
    this.refresh.run();
  }

  public boolean[] getSelected() {
    return this.selected;
  }

  /**
   * With items [a, b, c], picking b and then c sets the flags to false, true, true. It relabels
   * the two items as "[remove] b" and "[remove] c" and sets the text to "b, c".
   */
  public static MultipleSelectionsCombo create(Composite parent, String tip, Collection<String> items) {
    
    // Copy of the plain labels. Combo item labels change as the prefix is added and removed, so
    // this copy is the source for the display text and for index lookup.
    final List<String> itemsOriginal = new ArrayList<String>(items);
    final CCombo cc = new CCombo(parent, SWT.READ_ONLY | SWT.BORDER | SWT.FLAT);
    final String[] itemsArr = items.toArray(new String[0]);
    cc.setItems(itemsArr);
    cc.setToolTipText(tip);
    final boolean[] outSelected = new boolean[items.size()];
    final Runnable refresh = new Runnable() {
      public void run() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < outSelected.length; i++)
          if (outSelected[i]) {
           if (sb.length() != 0)
             sb.append(", ");
          sb.append(itemsOriginal.get(i));
          }
          cc.setText(sb.toString());
      }   
    };
    final IntProc switchItem = new IntProc() {
      public void apply(int index) {
        outSelected[index] = !outSelected[index];
        if (outSelected[index]) {
          cc.setItem(index, "[remove] " + itemsOriginal.get(index));
        }
        else {
          cc.setItem(index, itemsOriginal.get(index));
        }
      }
    };
    
    cc.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent event) { }
      public void widgetSelected(SelectionEvent se) {
        String text = cc.getText();
        // The chosen label may carry the prefix, so the prefix is stripped before the index
        // lookup. With duplicate labels, indexOf resolves to the first one.
        String selectedItem = text.startsWith("[remove] ") ? text.substring("[remove] ".length()) : text;
        int index = itemsOriginal.indexOf(selectedItem);
        switchItem.apply(index);
        refresh.run();
      }           
    });
       		
    return new MultipleSelectionsCombo(cc, switchItem, refresh, outSelected);
  }
  
  /**
   * Single-method callback that takes an item index.
   */
  private interface IntProc {
    void apply(int x);
  }  
}
