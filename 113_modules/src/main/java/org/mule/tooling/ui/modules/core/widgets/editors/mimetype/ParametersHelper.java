/*
 * Attaches a modify listener to a combo that passes each modify event to a consumer through an
 * IdleModifyEventListener set up with a 500 polling value. A dispose listener unregisters the
 * wrapper when the combo is disposed, so no listener stays registered on a dead widget.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.mimetype;

import java.util.function.Consumer;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;

public class ParametersHelper {

    /**
     * Passed to IdleModifyEventListener as its polling value for every combo handled here.
     */
    private static final long MODIFY_LISTENER_POLLING_FREQUENCY = 500L;

    public static void addModifyListener(final Combo combo, Consumer<ModifyEvent> consumer) {
        final IdleModifyEventListener modifyListener = new IdleModifyEventListener(MODIFY_LISTENER_POLLING_FREQUENCY, new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent event) {
                consumer.accept(event);
            }
        }, combo);
        combo.addModifyListener(modifyListener);
        combo.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(final DisposeEvent e) {
                combo.removeModifyListener(modifyListener);
            }
        });
    }

}
