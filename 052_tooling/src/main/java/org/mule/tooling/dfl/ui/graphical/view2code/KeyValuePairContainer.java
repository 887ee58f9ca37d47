/*
 * Wraps a parsed model node so callers can read and replace the key and value of a key-value pair;
 * for any node that is not a KeyValuePair the getters return null and setValue does nothing.
 */
package org.mule.tooling.dfl.ui.graphical.view2code;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyValuePair;

public class KeyValuePairContainer {

    private EObject object;

    public KeyValuePairContainer(EObject object) {
        this.object = object;
    }

    public EObject getEObject() {
        return object;
    }

    public Key getKey() {
        Key key = null;
        if (object instanceof KeyValuePair) {
            key = ((KeyValuePair) object).getKey();
        }
        return key;
    }

    public Expression getValue() {
        Expression expression = null;
        if (object instanceof KeyValuePair) {
            expression = ((KeyValuePair) object).getValue();
        }
        return expression;
    }
    
    /**
     * Writes straight into the wrapped node, so the change lands in the model tree that node
     * belongs to.
     */
    public void setValue(Expression expression) {
        if (object instanceof KeyValuePair) {
            ((KeyValuePair) object).setValue(expression);
        }
    }

}
