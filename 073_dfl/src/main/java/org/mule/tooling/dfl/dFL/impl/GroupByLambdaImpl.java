/*
 * Holds a grouping expression's two contained children, an element expression (feature 0) and a
 * function definition (feature 1), as EMF objects that notify listeners when they change. Each
 * child has a getter, a basicSet method that swaps the field and queues a SET notification, and a
 * public setter. The setter first detaches the old child and attaches the new one through
 * eInverseRemove and eInverseAdd, then calls basicSet and dispatches the collected chain once. The
 * reflective eGet, eSet, eUnset and eIsSet route IDs 0 and 1 to these members and pass any other
 * ID to ExpressionImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionDefinition;
import org.mule.tooling.dfl.dFL.GroupByLambda;

public class GroupByLambdaImpl extends ExpressionImpl implements GroupByLambda {
    protected Expression element;
    protected FunctionDefinition function;

    protected GroupByLambdaImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DFLPackage.eINSTANCE.getGroupByLambda();
    }

    @Override
    public Expression getElement() {
        return this.element;
    }

    /**
     * Swaps only the field and leaves the child's container link alone, so setElement or
     * eInverseRemove must handle that link. The SET notification (event type 1) becomes the chain
     * when msgs is null, or is appended to msgs, and nothing is dispatched here.
     */
    public NotificationChain basicSetElement(final Expression newElement, NotificationChain msgs) {
        final Expression oldElement = this.element;
        this.element = newElement;
        if (this.eNotificationRequired()) {
            final ENotificationImpl notification = new ENotificationImpl(this, 1, 0, oldElement, newElement);
            if (msgs == null) {
                msgs = notification;
            }
            else {
                msgs.add(notification);
            }
        }
        return msgs;
    }

    @Override
    public void setElement(final Expression newElement) {
        // The check is by identity: assigning the current object skips all container bookkeeping
        // and only sends the touch notification below.
        if (newElement != this.element) {
            NotificationChain msgs = null;
            if (this.element != null) {
                // -1 is EOPPOSITE_FEATURE_BASE minus feature 0, telling the old child that its
                // container link is being cut.
                msgs = ((InternalEObject)this.element).eInverseRemove(this, -1, null, msgs);
            }
            if (newElement != null) {
                // Attaching the new child also removes it from any earlier container, so one
                // expression never has two parents; its events join the same chain.
                msgs = ((InternalEObject)newElement).eInverseAdd(this, -1, null, msgs);
            }
            msgs = this.basicSetElement(newElement, msgs);
            if (msgs != null) {
                // Dispatching once at the end delivers the removal, addition and SET events
                // together, after the field already holds the new value.
                msgs.dispatch();
            }
        }
        else if (this.eNotificationRequired()) {
            // Old and new values are the same object here, so listeners get a notification that
            // changes nothing.
            this.eNotify(new ENotificationImpl(this, 1, 0, newElement, newElement));
        }
    }

    @Override
    public FunctionDefinition getFunction() {
        return this.function;
    }

    public NotificationChain basicSetFunction(final FunctionDefinition newFunction, NotificationChain msgs) {
        final FunctionDefinition oldFunction = this.function;
        this.function = newFunction;
        if (this.eNotificationRequired()) {
            final ENotificationImpl notification = new ENotificationImpl(this, 1, 1, oldFunction, newFunction);
            if (msgs == null) {
                msgs = notification;
            }
            else {
                msgs.add(notification);
            }
        }
        return msgs;
    }

    @Override
    public void setFunction(final FunctionDefinition newFunction) {
        if (newFunction != this.function) {
            NotificationChain msgs = null;
            if (this.function != null) {
                // -2 is EOPPOSITE_FEATURE_BASE minus feature 1, marking the function's container
                // link.
                msgs = ((InternalEObject)this.function).eInverseRemove(this, -2, null, msgs);
            }
            if (newFunction != null) {
                msgs = ((InternalEObject)newFunction).eInverseAdd(this, -2, null, msgs);
            }
            msgs = this.basicSetFunction(newFunction, msgs);
            if (msgs != null) {
                msgs.dispatch();
            }
        }
        else if (this.eNotificationRequired()) {
            this.eNotify(new ENotificationImpl(this, 1, 1, newFunction, newFunction));
        }
    }

    /**
     * This is called when a child is detached from its own side. basicSet clears only the field,
     * so nothing calls back into a child that is already updating itself.
     */
    @Override
    public NotificationChain eInverseRemove(final InternalEObject otherEnd, final int featureID, final NotificationChain msgs) {
        switch (featureID) {
            case 0: {
                return this.basicSetElement(null, msgs);
            }
            case 1: {
                return this.basicSetFunction(null, msgs);
            }
            default: {
                return super.eInverseRemove(otherEnd, featureID, msgs);
            }
        }
    }

    @Override
    public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
        switch (featureID) {
            case 0: {
                return this.getElement();
            }
            case 1: {
                return this.getFunction();
            }
            default: {
                return super.eGet(featureID, resolve, coreType);
            }
        }
    }

    /**
     * Values are cast without a check, so an object of the wrong type throws ClassCastException.
     */
    @Override
    public void eSet(final int featureID, final Object newValue) {
        switch (featureID) {
            case 0: {
                this.setElement((Expression)newValue);
                break;
            }
            case 1: {
                this.setFunction((FunctionDefinition)newValue);
                break;
            }
            default: {
                super.eSet(featureID, newValue);
                break;
            }
        }
    }

    /**
     * Unsetting goes through the public setters, so the removed child is also detached and
     * listeners are notified.
     */
    @Override
    public void eUnset(final int featureID) {
        switch (featureID) {
            case 0: {
                this.setElement(null);
                break;
            }
            case 1: {
                this.setFunction(null);
                break;
            }
            default: {
                super.eUnset(featureID);
                break;
            }
        }
    }

    /**
     * A feature counts as set exactly when its child is non-null, which is the state eUnset leaves
     * behind.
     */
    @Override
    public boolean eIsSet(final int featureID) {
        switch (featureID) {
            case 0: {
                return this.element != null;
            }
            case 1: {
                return this.function != null;
            }
            default: {
                return super.eIsSet(featureID);
            }
        }
    }
}
