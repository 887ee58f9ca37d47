/*
 * Holds a join's two contained child expressions, the data (feature 0) and the separator (feature
 * 1), both typed as Expression, with EMF change notification. Each setter detaches the previous
 * child with eInverseRemove and attaches the new one with eInverseAdd. It then stores the child
 * through its basicSet method and dispatches every queued notification together. The reflective
 * eGet, eSet, eUnset and eIsSet route IDs 0 and 1 to these members and hand any other ID to
 * ExpressionImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.JoinBy;

public class JoinByImpl extends ExpressionImpl implements JoinBy {
    /**
     * Contained data child; null means unset.
     */
    protected Expression data;
    /**
     * Contained separator child, which is itself an expression; null means unset.
     */
    protected Expression separator;

    protected JoinByImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DFLPackage.eINSTANCE.getJoinBy();
    }

    @Override
    public Expression getData() {
        return this.data;
    }

    /**
     * Replaces the field and adds a SET notification to msgs, or starts the chain with it when
     * msgs is null. Neither the container link nor dispatch is handled here.
     */
    public NotificationChain basicSetData(final Expression newData, NotificationChain msgs) {
        final Expression oldData = this.data;
        this.data = newData;
        if (this.eNotificationRequired()) {
            final ENotificationImpl notification = new ENotificationImpl(this, 1, 0, oldData, newData);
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
    public void setData(final Expression newData) {
        // The check is by identity: passing the current child only sends a touch notification
        // instead of detaching and reattaching it.
        if (newData != this.data) {
            NotificationChain msgs = null;
            if (this.data != null) {
                // -1 is EOPPOSITE_FEATURE_BASE minus feature 0, so the old child is told that its
                // container link is being removed.
                msgs = ((InternalEObject)this.data).eInverseRemove(this, -1, null, msgs);
            }
            if (newData != null) {
                // The new child drops any earlier container during this call, so this join ends up
                // as its only owner.
                msgs = ((InternalEObject)newData).eInverseAdd(this, -1, null, msgs);
            }
            msgs = this.basicSetData(newData, msgs);
            if (msgs != null) {
                msgs.dispatch();
            }
        }
        else if (this.eNotificationRequired()) {
            this.eNotify(new ENotificationImpl(this, 1, 0, newData, newData));
        }
    }

    @Override
    public Expression getSeparator() {
        return this.separator;
    }

    public NotificationChain basicSetSeparator(final Expression newSeparator, NotificationChain msgs) {
        final Expression oldSeparator = this.separator;
        this.separator = newSeparator;
        if (this.eNotificationRequired()) {
            final ENotificationImpl notification = new ENotificationImpl(this, 1, 1, oldSeparator, newSeparator);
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
    public void setSeparator(final Expression newSeparator) {
        if (newSeparator != this.separator) {
            NotificationChain msgs = null;
            if (this.separator != null) {
                // -2 is EOPPOSITE_FEATURE_BASE minus feature 1, the separator's container link.
                msgs = ((InternalEObject)this.separator).eInverseRemove(this, -2, null, msgs);
            }
            if (newSeparator != null) {
                msgs = ((InternalEObject)newSeparator).eInverseAdd(this, -2, null, msgs);
            }
            msgs = this.basicSetSeparator(newSeparator, msgs);
            if (msgs != null) {
                msgs.dispatch();
            }
        }
        else if (this.eNotificationRequired()) {
            this.eNotify(new ENotificationImpl(this, 1, 1, newSeparator, newSeparator));
        }
    }

    /**
     * Invoked when a child leaves this container from its own side. basicSet clears just the
     * field, so nothing calls back into the child.
     */
    @Override
    public NotificationChain eInverseRemove(final InternalEObject otherEnd, final int featureID, final NotificationChain msgs) {
        switch (featureID) {
            case 0: {
                return this.basicSetData(null, msgs);
            }
            case 1: {
                return this.basicSetSeparator(null, msgs);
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
                return this.getData();
            }
            case 1: {
                return this.getSeparator();
            }
            default: {
                return super.eGet(featureID, resolve, coreType);
            }
        }
    }

    /**
     * Both features are cast to Expression, so a value that is not an Expression throws
     * ClassCastException.
     */
    @Override
    public void eSet(final int featureID, final Object newValue) {
        switch (featureID) {
            case 0: {
                this.setData((Expression)newValue);
                break;
            }
            case 1: {
                this.setSeparator((Expression)newValue);
                break;
            }
            default: {
                super.eSet(featureID, newValue);
                break;
            }
        }
    }

    /**
     * Unsetting runs through the setters, so the dropped child is detached and listeners are
     * notified.
     */
    @Override
    public void eUnset(final int featureID) {
        switch (featureID) {
            case 0: {
                this.setData(null);
                break;
            }
            case 1: {
                this.setSeparator(null);
                break;
            }
            default: {
                super.eUnset(featureID);
                break;
            }
        }
    }

    @Override
    public boolean eIsSet(final int featureID) {
        switch (featureID) {
            case 0: {
                return this.data != null;
            }
            case 1: {
                return this.separator != null;
            }
            default: {
                return super.eIsSet(featureID);
            }
        }
    }
}
