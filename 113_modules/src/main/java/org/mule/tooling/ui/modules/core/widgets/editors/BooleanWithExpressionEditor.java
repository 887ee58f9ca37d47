/*
 * Edits an optional boolean attribute through a read-only combo of empty, True and False entries,
 * plus an Expression entry when the attribute supports expressions. A MEL text viewer sits beside
 * the combo and is shown only while Expression is selected. setValue rebuilds the combo and
 * selects the matching entry, or for script text loads the viewer and selects the last entry;
 * getValue derives the text from the selection, the viewer or the default value. Combo changes go
 * through onSelectionChange, which caches the value, toggles the viewer and notifies listeners,
 * while viewer edits revalidate and notify modification listeners. The value field is what
 * getValue returns off the UI thread.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.autocomplete.mel.view.MELViewer;
import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedListener;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedObservable;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.IRefresheableEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.IEditorSelectionListener;
import org.mule.tooling.ui.modules.core.widgets.meta.IHasListener;
import org.mule.tooling.ui.widgets.listener.IdleDocumentEventListener;
import org.mule.tooling.utils.script.ScriptUtils;

public class BooleanWithExpressionEditor extends LabelledFieldEditor implements IRefresheableEditor, IEditorValueModifiedObservable
{

    /**
     * Options are compared with this constant by reference in getValue and onSelectionChange, so
     * the Expression option must be built from it, as calcOptions does.
     */
    private static final String EXPRESSION_ITEM = "expression";

    protected StructuredViewer cmb;
    /**
     * The last value set, or the value read from the widgets on a user selection; it is returned
     * unchanged when no display is current.
     */
    protected String value;
    /**
     * True while setValue runs, so the selection events it fires do not replace the cached value
     * with what the widgets show.
     */
    private boolean inSet;
    /**
     * Re-entrancy guard: a listener that changes the selection during onSelectionChange does not
     * start a nested pass.
     */
    private boolean onSelectionChangeCalled = false;
    private Set<IEditorValueModifiedListener> valueModifiedListeners;
    private List<IPropertyValueChangeListener> propertyValueChangeListeners;
    private TextViewer viewer;

    public BooleanWithExpressionEditor( AttributeContext context, AttributeHelper attributeHelper, Composite parent )
    {
        super( context, attributeHelper, parent );
        // Rejects attributes that lack expression support yet are required or carry a default,
        // since those expect a two-state editor.
        if( !attributeHelper.isSupportsExpressions() && (attributeHelper.isRequired() || attributeHelper.hasDefaultValue()) )
        {
            throw new IllegalArgumentException( "Use a regular two-state Boolean editor instead" );
        }
    }

    /**
     * Whatever isDifferent is, a CLabel label has its image and tooltip cleared and is redrawn;
     * other label types are left alone.
     */
    public void toogleWarningIndicator( boolean isDifferent )
    {
        Image image = null;
        String tooltip = "";
        if( label instanceof CLabel )
        {
            CLabel cLabel = ( (CLabel) label );
            cLabel.setImage( image );
            cLabel.setToolTipText( tooltip );
            cLabel.redraw();
        }
    }

    private String getOptionText( EnumOption v )
    {
        return v.caption;
    }

    @Override
    protected Control internalCreateControl( Composite parent )
    {
        Composite div = new Composite( parent, SWT.NONE );

        cmb = new ComboViewer( div, SWT.READ_ONLY );
        cmb.setContentProvider( new ArrayContentProvider() );
        cmb.setLabelProvider( new LabelProvider()
        {

            @Override
            public String getText( Object element )
            {
                // Shows the option's caption, for the empty option as well.
                EnumOption v = (EnumOption) element;
                String res = getOptionText( v );
                if( !v.isEmptyOption() )
                {
                    res = getOptionText( v );
                }
                return res;
            }

        } );

        // We combine selection event firing and expression-enabling
        // in one listener for a reason
        // We have a "third state" of combo
        // when a value is set, but is not selected but it is an expression
        // value that should be visualized somehow
        ISelectionChangedListener listener = new ISelectionChangedListener()
        {

            @Override
            public void selectionChanged( SelectionChangedEvent event )
            {
                onSelectionChange( true );
            }
        };
        cmb.addSelectionChangedListener( listener );
        // The viewer fills the second column of the same composite; initInput needs both the combo
        // and the viewer, because setValue may write into the viewer's document.
        viewer = createDefaultViewer( div );
        GridDataFactory.swtDefaults().applyTo( cmb.getControl() );
        initInput();
        GridLayoutFactory.fillDefaults().numColumns( 2 ).applyTo( div );
        GridDataFactory.swtDefaults().applyTo( div );
        GridDataFactory.fillDefaults().grab( true, false ).applyTo( viewer.getControl() );
        addModificationListeners( viewer );
        return div;
    }

    private void addModificationListeners( TextViewer scriptViewer )
    {
        // Each document change the idle listener passes on revalidates first and then notifies
        // modification listeners with the current value.
        IDocumentListener callback = new IDocumentListener()
        {
            @Override
            public void documentAboutToBeChanged( DocumentEvent event )
            {
            }

            @Override
            public void documentChanged( DocumentEvent event )
            {
                doValidate();
                notifyObservers();
            }
        };
        scriptViewer.getDocument().addDocumentListener( new IdleDocumentEventListener( callback, scriptViewer.getControl() ) );
    }

    protected TextViewer createDefaultViewer( Composite parent )
    {
        // The autocomplete configuration is built anew on every get call, so it reflects the node,
        // configuration and project at that moment.
        TextViewer scriptEditor = new MELViewer( parent, new IObjectRef<AutocompleteConfiguration>()
        {
            @Override
            public AutocompleteConfiguration get()
            {
                return new AutocompleteConfiguration( node, context.getMuleConfiguration(), context.getProject(), BooleanWithExpressionEditor.this );
            }
        }, SWT.MULTI | SWT.BORDER );
        return scriptEditor;
    }

    @Override
    public void validate()
    {
        super.validate();
    }

    /**
     * On the UI thread with nothing selected yet, getValue gives the default text or "", and
     * refreshEditor selects the matching option; setValue then reapplies a cached value if one
     * exists.
     */
    protected void initInput()
    {
        refreshEditor( getValue(), false );
        if( value != null )
        {
            setValue( value );
        }
    }

    @Override
    public final void refreshEditor( String val, boolean isDifferent )
    {
        // Expression or property text returns at once, leaving the combo untouched.
        if( ExpressionUtils.isExpressionOrProperty( val ) )
        {
            return;
        }
        List<EnumOption> options = calcOptions();
        if( cmb.getControl() instanceof Combo )
        {
            // For a Combo control, a previous non-empty selection is reapplied to the new input.
            // Otherwise a lone empty option is selected, or else the first option whose value
            // equals val; for example, "false" picks the False option. For other controls only a
            // single option gets selected, and setSelection may finally override the choice.
            ISelection selection = cmb.getSelection();
            cmb.setInput( options.toArray() );
            if( !selection.isEmpty() )
            {
                cmb.setSelection( selection );
            }
            else
            {
                if( options.size() == 1 && StringUtils.isEmpty( options.get( 0 ).value ) )
                {
                    cmb.setSelection( new StructuredSelection( options.get( 0 ) ) );
                }
                else
                {
                    Optional<EnumOption> findFirst = options.stream().filter( x -> Objects.equals( x.value, val ) ).findFirst();
                    findFirst.ifPresent( x -> cmb.setSelection( new StructuredSelection( x ) ) );
                }
            }
        }
        else
        {
            cmb.setInput( options.toArray() );
            if( options.size() == 1 )
            {
                cmb.setSelection( new StructuredSelection( options.get( 0 ) ) );
            }
        }
        setSelection( val, options );
    }

    protected void setSelection( String val, List<EnumOption> options )
    {
        // Only EnumHelper attributes with a value calculator are affected; the option whose value
        // equals the calculated value is selected, and no match leaves the selection as it was.
        if( this.attributeHelper instanceof EnumHelper )
        {
            final IValueCalculator valueCalculator = getAttributes().getValueCalculator();
            if( valueCalculator != null )
            {
                final String calculatedValue = valueCalculator.value( val, this, node );
                EnumOption enumOption = getEnumOptionFrom( options, calculatedValue );
                if( enumOption != null )
                {
                    cmb.setSelection( new StructuredSelection( enumOption ) );
                }
            }
        }
    }

    /**
     * Returns the first option whose value equals the calculated value, or null.
     */
    private EnumOption getEnumOptionFrom( List<EnumOption> options, String calculatedValue )
    {
        for( EnumOption option : options )
        {
            if( option.value.equals( calculatedValue ) )
            {
                return option;
            }
        }
        return null;
    }

    /**
     * The cast holds only for an EnumHelper, which setSelection checks before calling this.
     */
    private EnumHelper getAttributes()
    {
        return (EnumHelper) this.attributeHelper;
    }

    protected List<EnumOption> calcOptions()
    {
        List<EnumOption> res = new ArrayList<EnumOption>();
        res.add( EnumOption.getEmptyOption() );
        // The default value must be a Boolean or the cast throws ClassCastException. Example: a
        // default of true captions the second entry "True (Default)" and the third "False"; the
        // Expression entry is added last, which setValue relies on.
        Boolean booleanDefaultValue = this.attributeHelper.hasDefaultValue() ? (Boolean) this.attributeHelper.getDefaultValue() : null;
        res.add( new EnumOption( "true", "True" + (Boolean.TRUE.equals( booleanDefaultValue ) ? " (Default)" : "") ) );
        res.add( new EnumOption( "false", "False" + (Boolean.FALSE.equals( booleanDefaultValue ) ? " (Default)" : "") ) );
        if( attributeHelper.isSupportsExpressions() )
        {
            res.add( new EnumOption( EXPRESSION_ITEM, "Expression" ) );
        }
        return res;
    }

    @Override
    public String getPublicValue()
    {
        return this.getValue();
    }

    @Override
    public String getValue()
    {
        // outside the UI thread the widgets can't be read, so the cached value is returned
        if( Display.getCurrent() == null )
        {
            return this.value;
        }
        // With no selection, or a selected option whose value is null, the text of a non-blank
        // default is returned, otherwise "". The Expression option returns the viewer's document
        // text, or "" if there is no viewer or document.
        EnumOption selectedEnumOption = getSelectedEnumOption();
        if( selectedEnumOption == null || selectedEnumOption.value == null )
        {
            if( getHelper().getDefaultValue() != null && StringUtils.isNotBlank( getHelper().getDefaultValue().toString() ) )
            {
                return getHelper().getDefaultValue().toString();
            }
            return "";
        }
        else
        {
            if( EXPRESSION_ITEM == selectedEnumOption.value )
            {
                if( this.viewer != null && this.viewer.getDocument() != null )
                {
                    return this.viewer.getDocument().get();
                }
                return "";
            }
            else
            {
                return selectedEnumOption.value;
            }
        }
    }

    protected EnumOption getSelectedEnumOption()
    {
        // Casts the first selected element; returns null when nothing is selected.
        IStructuredSelection selection = (IStructuredSelection) cmb.getSelection();
        EnumOption op = (EnumOption) selection.getFirstElement();
        return op;
    }

    @Override
    public void setValue( String value1 )
    {
        // Example: "true" matches the True option by equals and returns early, with finally still
        // clearing inSet. Script text goes into the viewer's document and selects the last option,
        // which is the Expression entry when one was added. Any other text keeps whatever
        // selection setInput left.
        value = value1;
        inSet = true;
        try
        {
            List<EnumOption> options = calcOptions( value1 );
            cmb.setInput( options.toArray() );

            for( EnumOption o : options )
            {
                if( o.value != null && o.value.equals( value1 ) )
                {
                    cmb.setSelection( new StructuredSelection( o ), true );
                    return;
                }
            }
            if( ScriptUtils.isScript( value1 ) )
            {
                try
                {
                    this.viewer.getDocument().set( value1 );
                    this.viewer.refresh();
                }
                catch( IllegalArgumentException ex )
                {
                    // A value the document rejects is printed, and the last option is still
                    // selected.
                    ex.printStackTrace();
                }
                cmb.setSelection( new StructuredSelection( options.get( options.size() - 1 ) ), true );
            }
        }
        finally
        {
            inSet = false;
        }
    }

    /**
     * Hook for subclasses; by default the value is ignored and the standard options are returned.
     */
    protected List<EnumOption> calcOptions( String valueToSet )
    {
        return calcOptions();
    }

    protected void onSelectionChange( boolean notFromAnotherSelection )
    {
        if( onSelectionChangeCalled )
        {
            return;
        }
        try
        {
            onSelectionChangeCalled = true;
            // The value is cached before anything else, so the listeners below see the new state;
            // during setValue the cache already holds the value being set.
            if( !inSet )
            {
                value = getValue();
            }
            // marking field that can contain expression with
            // variant "expression"
            EnumOption enumOption = getSelectedEnumOption();
            // The Expression option shows and focuses the viewer, and any other option hides it;
            // the document keeps its old text either way.
            if( enumOption.value == EXPRESSION_ITEM )
            {
                this.viewer.getControl().setVisible( true );
                this.viewer.getControl().setFocus();
            }
            else
            {
                this.viewer.getControl().setVisible( false );
            }
            // Handling of on-selection actions we should perform
            // from another places
            AttributeHelper attributeHelper2 = getHelper();
            if( attributeHelper2 instanceof IHasListener )
            {
                IEditorSelectionListener listener = ( (IHasListener) attributeHelper2 ).getListener();
                if( listener != null )
                {
                    listener.selectionChanged( this );
                }
            }
            // Each property listener gets the attribute id, "" as the previous value, and the
            // current value.
            for( IPropertyValueChangeListener valueChangeListener : getPropertyValueChangeListeners() )
            {
                valueChangeListener.propertyChanged( attributeHelper2.getId(), "", getValue() );
            }
        }
        finally
        {
            onSelectionChangeCalled = false;
        }
    }

    private List<IPropertyValueChangeListener> getPropertyValueChangeListeners()
    {
        // Created on first use; being a list, it keeps duplicates and registration order.
        if( this.propertyValueChangeListeners == null )
        {
            this.propertyValueChangeListeners = new ArrayList<>();
        }
        return propertyValueChangeListeners;
    }

    protected void notifyObservers()
    {
        for( IEditorValueModifiedListener observer : this.getValueModifiedListeners() )
        {
            observer.valueModified( getValue() );
        }
    }

    @Override
    public void addModificationListener( IEditorValueModifiedListener listener )
    {
        getValueModifiedListeners().add( listener );
    }

    private Set<IEditorValueModifiedListener> getValueModifiedListeners()
    {
        // Created on first use; being a hash set, it ignores a listener added twice and has no
        // defined notification order.
        if( this.valueModifiedListeners == null )
        {
            this.valueModifiedListeners = new HashSet<>();
        }
        return this.valueModifiedListeners;
    }

    @Override
    protected boolean shouldInitDefaultProperty( PropertyCollectionMap props, AttributeHelper helper )
    {
        return true;
    }

    @Override
    public void accept( IFieldEditorVisitor visitor )
    {
        visitor.visit( this );
    }

    @Override
    public void addPropertyChangeListener( IPropertyValueChangeListener propertyListener )
    {
        getPropertyValueChangeListeners().add( propertyListener );
    }

    @Override
    public void removeAllPropertyValueChangeListeners()
    {
        // Clears only property listeners; modification listeners stay registered.
        getPropertyValueChangeListeners().clear();
    }

}
