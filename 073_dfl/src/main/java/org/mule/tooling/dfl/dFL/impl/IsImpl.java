/*
 * Holds a type test's two contained children, an element expression and a type expression, and
 * keeps their container links and change notifications in step. Feature IDs come from the
 * DFLPackage constants IS__ELEMENT and IS__TYPE. The inverse calls pass EOPPOSITE_FEATURE_BASE
 * minus those IDs to mark container links. Each setter detaches the old child, attaches the new
 * one, swaps the field through its basicSet method and dispatches the collected notifications
 * once. The reflective methods route the two IDs to these members and defer all other IDs to
 * ExpressionImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Is;
import org.mule.tooling.dfl.dFL.TypeExpression;

/**
 * Type-test expression with a contained element (IS__ELEMENT) and a contained type (IS__TYPE), after
 * the two features every expression has.
 */
public class IsImpl extends ExpressionImpl implements Is {
    /**
     * Contained element being tested; null means unset.
     */
    protected Expression element;
    /**
     * Contained type the element is tested against; null means unset.
     */
    protected TypeExpression type;

    protected IsImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DFLPackage.eINSTANCE.getIs();
    }

    @Override
    public Expression getElement() {
        return this.element;
    }

    /**
     * Sets the field and records a SET notification in msgs, creating the chain when msgs is null.
     * It neither dispatches the notification nor changes the child's container, which is left to
     * setElement or eInverseRemove.
     */
    public NotificationChain basicSetElement(final Expression newElement, NotificationChain msgs) {
        final Expression oldElement = this.element;
        this.element = newElement;
        if (this.eNotificationRequired()) {
            final ENotificationImpl notification = new ENotificationImpl(this, 1, DFLPackage.IS__ELEMENT, oldElement, newElement);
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
        // Reassigning the same instance skips detaching and attaching; without this check the
        // child would be removed from and re-added to this same container.
        if (newElement != this.element) {
            NotificationChain msgs = null;
            if (this.element != null) {
                // The old child is detached before the new one is attached, so both events land in
                // the chain ahead of this object's own SET notification.
                msgs = ((InternalEObject)this.element).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DFLPackage.IS__ELEMENT, null, msgs);
            }
            if (newElement != null) {
                // eInverseAdd also takes the new child out of any other container it had, keeping
                // a single owner per expression.
                msgs = ((InternalEObject)newElement).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DFLPackage.IS__ELEMENT, null, msgs);
            }
            msgs = this.basicSetElement(newElement, msgs);
            if (msgs != null) {
                msgs.dispatch();
            }
        }
        else if (this.eNotificationRequired()) {
            // Touch notification: old and new are the same object.
            this.eNotify(new ENotificationImpl(this, 1, DFLPackage.IS__ELEMENT, newElement, newElement));
        }
    }

    @Override
    public TypeExpression getType() {
        return this.type;
    }

    public NotificationChain basicSetType(final TypeExpression newType, NotificationChain msgs) {
        final TypeExpression oldType = this.type;
        this.type = newType;
        if (this.eNotificationRequired()) {
            final ENotificationImpl notification = new ENotificationImpl(this, 1, DFLPackage.IS__TYPE, oldType, newType);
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
    public void setType(final TypeExpression newType) {
        // Follows the same sequence as setElement, applied to the type child.
        if (newType != this.type) {
            NotificationChain msgs = null;
            if (this.type != null) {
                msgs = ((InternalEObject)this.type).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DFLPackage.IS__TYPE, null, msgs);
            }
            if (newType != null) {
                msgs = ((InternalEObject)newType).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DFLPackage.IS__TYPE, null, msgs);
            }
            msgs = this.basicSetType(newType, msgs);
            if (msgs != null) {
                msgs.dispatch();
            }
        }
        else if (this.eNotificationRequired()) {
            this.eNotify(new ENotificationImpl(this, 1, DFLPackage.IS__TYPE, newType, newType));
        }
    }

    /**
     * Reached when a child is detached from outside, for example when another container takes it;
     * only this side's field is cleared here.
     */
    @Override
    public NotificationChain eInverseRemove(final InternalEObject otherEnd, final int featureID, final NotificationChain msgs) {
        switch (featureID) {
            case DFLPackage.IS__ELEMENT: {
                return this.basicSetElement(null, msgs);
            }
            case DFLPackage.IS__TYPE: {
                return this.basicSetType(null, msgs);
            }
            default: {
                return super.eInverseRemove(otherEnd, featureID, msgs);
            }
        }
    }

    @Override
    public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
        switch (featureID) {
            case DFLPackage.IS__ELEMENT: {
                return this.getElement();
            }
            case DFLPackage.IS__TYPE: {
                return this.getType();
            }
            default: {
                return super.eGet(featureID, resolve, coreType);
            }
        }
    }

    @Override
    public void eSet(final int featureID, final Object newValue) {
        switch (featureID) {
            case DFLPackage.IS__ELEMENT: {
                this.setElement((Expression)newValue);
                break;
            }
            case DFLPackage.IS__TYPE: {
                this.setType((TypeExpression)newValue);
                break;
            }
            default: {
                super.eSet(featureID, newValue);
                break;
            }
        }
    }

    /**
     * Going through setElement and setType also releases the removed child from this container and
     * notifies listeners.
     */
    @Override
    public void eUnset(final int featureID) {
        switch (featureID) {
            case DFLPackage.IS__ELEMENT: {
                this.setElement(null);
                break;
            }
            case DFLPackage.IS__TYPE: {
                this.setType(null);
                break;
            }
            default: {
                super.eUnset(featureID);
                break;
            }
        }
    }

    /**
     * A child counts as set exactly when it is non-null, the state eUnset produces.
     */
    @Override
    public boolean eIsSet(final int featureID) {
        switch (featureID) {
            case DFLPackage.IS__ELEMENT: {
                return this.element != null;
            }
            case DFLPackage.IS__TYPE: {
                return this.type != null;
            }
            default: {
                return super.eIsSet(featureID);
            }
        }
    }
}
