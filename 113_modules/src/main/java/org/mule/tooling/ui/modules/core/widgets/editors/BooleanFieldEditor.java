/*
 * Edits a boolean attribute as a check box captioned by the attribute helper, with an optional
 * switch to a free-text expression widget when the attribute supports expressions. setValue sends
 * script text to the expression widget and any other text to the check box, and getValue reads
 * back from whichever mode is active. The check box state is stored XOR a negation flag that is
 * fixed at construction, so a negative attribute shows as checked for a stored "false". The
 * expression widget is built the first time expression mode is entered and is only shown or hidden
 * after that. The check box stays disabled for as long as expression mode lasts.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import com.onpositive.ide.ui.ControlDecoration;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.expressions.ui.ExpressionWidget;
import org.mule.tooling.ui.modules.core.widgets.expressions.ui.HighlighterImpl;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.BooleanAttributeHelper;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.script.ScriptUtils;

public class BooleanFieldEditor extends AbstractFieldEditor
{

    /**
     * Set once from a BooleanAttributeHelper and false for any other helper; it inverts the
     * mapping between the check box and the stored text in both getValue1 and setValue1.
     */
    private final boolean isNegative;
    /**
     * Null until switchToExpression first runs; switchFromExpression dereferences it without a
     * check.
     */
    private ExpressionWidget expressionWidget;
    /**
     * Carries a StackLayout and is the anchor control the base class gets for the info decoration.
     */
    private Composite holder;
    protected Button button;
    private ControlDecoration infoDecoration;

    public BooleanFieldEditor( AttributeContext context, AttributeHelper attributeHelper, Composite parent )
    {
        super( context, attributeHelper, parent );
        // The final negation flag must be assigned in both branches; tiny attributes are hidden at
        // once through hide.
        if( attributeHelper instanceof BooleanAttributeHelper )
        {
            isNegative = ( (BooleanAttributeHelper) attributeHelper ).isNegative();
        }
        else
        {
            isNegative = false;
        }
        if( attributeHelper.isTiny() )
        {
            hide();
        }
    }

    @Override
    public Control getEventControl()
    {
        return this.button;
    }

    @Override
    protected Control getInfoDecorationControl()
    {
        return this.holder;
    }

    @Override
    protected String getBasicModeTooltip()
    {
        return "Click here to use the default 'true' or 'false' values for this attribute";
    }

    @Override
    protected String getExpressionModeTooltip()
    {
        return "Click here to add an expression for this logic attribute";
    }

    @Override
    protected Control createControl( Composite parent )
    {
        // Three-column grid with no margins and 10 pixels between columns; the container itself
        // spans three columns of its parent grid and grabs no extra space.
        final Composite container = new Composite( parent, SWT.NONE );
        final GridLayout gridLayout = new GridLayout( 3, false );
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 10;
        container.setLayout( gridLayout );

        holder = new Composite( container, SWT.NONE );

        // Taking the style from getStyle lets a subclass swap the check box for another button
        // kind; the check-box CSS class is applied only for SWT.CHECK.
        button = new Button( container, getStyle() );
        if( SWT.CHECK == getStyle() )
        {
            ThemeUtils.setCssClass( button, "CheckBoxButton" );
        }
        button.setText( this.attributeHelper.getCaption() );
        // The initial warning image comes from the workbench shared images; setEnabled later
        // replaces it with the editor's own enabled or disabled warning image.
        if( hasWarningMessage() )
        {
            button.setImage( PlatformUI.getWorkbench().getSharedImages().getImage( "IMG_OBJS_WARN_TSK" ) );
        }
        container.setLayoutData( GridDataFactory.fillDefaults().grab( false, false ).span( 3, 1 ).create() );
        StackLayout layout = new StackLayout();
        holder.setLayout( layout );
        layout.topControl = button;
        // Without expression support no switcher is added to the container.
        if( attributeHelper.isSupportsExpressions() )
        {
            createExpressionSwitcher( container );
        }
        return container;
    }

    private boolean hasWarningMessage()
    {
        return StringUtils.isNotEmpty( this.attributeHelper.getWarningMessage() );
    }

    @Override
    protected int switchOffset()
    {
        return 18;
    }

    protected int getStyle()
    {
        return SWT.CHECK;
    }

    /**
     * Leaving expression mode keeps the text only when it is a plain literal. For "TRUE",
     * doBasicExpressionFieldCheck returns false, so the literal is passed back through setValue.
     * Any other text, such as an expression, is dropped: the value becomes "" and the widget is
     * cleared.
     */
    @Override
    protected void switchFromExpression()
    {
        // The decoration is hidden outright rather than left to appear on focus.
        if( infoDecoration != null )
        {
            infoDecoration.hide();
            infoDecoration.setShowOnlyOnFocus( false );
        }
        if( !doBasicExpressionFieldCheck( expressionWidget.getText() ) )
        {
            setValue( expressionWidget.getText() );
        }
        else
        {
            setValue( "" );
            expressionWidget.setText( "" );
        }
        expressionWidget.getControl().setVisible( false );
        button.setEnabled( true );
        validate();
    }

    /**
     * Returns false for "true" or "false" in any letter case and for the empty string, and true
     * for everything else; a null value throws NullPointerException because it is dereferenced.
     */
    @Override
    protected boolean doBasicExpressionFieldCheck( String value )
    {
        if( value.equalsIgnoreCase( "true" ) || value.equalsIgnoreCase( "false" ) || value.equals( "" ) )
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public String getValue()
    {
        // In expression mode the raw widget text is returned, even when it is a literal.
        if( isExpression() )
        {
            return expressionWidget.getText();
        }
        else
        {
            return getValue1();
        }
    }

    /**
     * Hook called when the expression widget's completion popup starts or finishes; empty here so
     * subclasses can react.
     */
    protected void popupClosed()
    {

    }

    protected void popupOpened()
    {

    }

    /**
     * A new highlighter for the context's version is created on every line-style event and applied
     * to the whole line from offset 0.
     */
    protected StyleRange[] doHighlight( LineStyleEvent event )
    {
        HighlighterImpl hl = new HighlighterImpl( context.getVersion() );
        return hl.highlightInsideExpresssion( 0, event.lineText );
    }

    @Override
    protected void switchToExpression()
    {
        // Built on first use with wrap style and parented to this editor's control; completion,
        // highlighting and the evaluator are delegated back to the editor, and each document
        // change revalidates it.
        if( expressionWidget == null )
        {
            expressionWidget = new ExpressionWidget( context )
            {
                @Override
                public int getStyle()
                {
                    return SWT.WRAP;
                }

                @Override
                protected void completionStarted()
                {
                    BooleanFieldEditor.this.popupOpened();
                }

                @Override
                protected void completionFinished()
                {
                    BooleanFieldEditor.this.popupClosed();
                }

                @Override
                protected StyleRange[] doHighlight( LineStyleEvent event )
                {
                    return BooleanFieldEditor.this.doHighlight( event );
                }

                @Override
                public void createPartControl( Composite parent )
                {
                    super.createPartControl( parent );
                    sv.getDocument().addDocumentListener( new IDocumentListener()
                    {

                        @Override
                        public void documentChanged( DocumentEvent event )
                        {
                            BooleanFieldEditor.this.doValidate();
                        }

                        @Override
                        public void documentAboutToBeChanged( DocumentEvent event )
                        {

                        }
                    } );
                }

                @Override
                protected String getEvaluator()
                {
                    return BooleanFieldEditor.this.getDefaultEvaluator();
                }
            };
            expressionWidget.createPartControl( (Composite) getControl() );
            // A throwaway Text measures the height of a single-line field; the expression widget's
            // outer composite gets that height and fills the remaining width.
            Text text = new Text( holder, SWT.NONE );
            Point size2 = text.computeSize( SWT.DEFAULT, SWT.DEFAULT );
            text.dispose();
            GridData layoutData = new GridData( SWT.DEFAULT, size2.y );
            layoutData.grabExcessHorizontalSpace = true;
            layoutData.horizontalAlignment = SWT.FILL;
            expressionWidget.getTextWidget().getParent().getParent().setLayoutData( layoutData );
            // The info decoration sits at the widget's bottom-leading corner and carries the
            // attribute description, but it starts hidden.
            infoDecoration = new ControlDecoration( expressionWidget.getTextWidget(), SWT.LEAD | SWT.BOTTOM );
            infoDecoration.setMarginWidth( 4 );
            FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration( FieldDecorationRegistry.DEC_INFORMATION );
            infoDecoration.setImage( fieldDecoration.getImage() );
            infoDecoration.setDescriptionText( this.attributeHelper.getDescription() );
            infoDecoration.hide();
        }
        else
        {
            expressionWidget.getControl().setVisible( true );
        }
        holder.layout( true, true );
        // While in expression mode only the expression text can change the value.
        button.setEnabled( false );

        // A little hack to make scrolling working correctly, because layout()
        // doesn't emit ControlEvent.controlResized out-of-the-box
        AttributesPropertyPage parentPage = getParentPage();
        parentPage.layout( true, true );
        // Inside a ScrolledComposite, raising the minimum height to the page's preferred height
        // lets the scroll bars cover the enlarged page; otherwise the shell is enlarged to its
        // preferred height but never shrunk.
        if( parentPage.getParent() instanceof ScrolledComposite )
        {
            final ScrolledComposite parent = ( (ScrolledComposite) parentPage.getParent() );
            Point preferredSize = parentPage.computeSize( SWT.DEFAULT, SWT.DEFAULT );
            parent.setMinSize( SWT.DEFAULT, preferredSize.y );
        }
        else
        {
            Shell shell = parentPage.getShell();
            Point preferredSize = shell.computeSize( SWT.DEFAULT, SWT.DEFAULT );
            Point shellSize = shell.getSize();
            if( shellSize.y < preferredSize.y )
            {
                shellSize.y = preferredSize.y;
                shell.setSize( shellSize );
            }
        }
        this.getControl().getShell().layout( true, true );
    }

    /**
     * Null here; subclasses return the evaluator that the expression widget reports.
     */
    protected String getDefaultEvaluator()
    {
        return null;
    }

    @Override
    public void setValue( String value )
    {
        // Script text switches to expression mode and fills the widget; any other text, including
        // null, goes to the check box.
        if( ScriptUtils.isScript( value ) )
        {
            enableExpressionEditor();
            expressionWidget.setText( value );
        }
        else
        {
            setValue1( value );
        }
    }

    /**
     * Returns null when the base-class flag hadValue is false, so an untouched attribute reports
     * no value rather than "false". Example: with isNegative true, an unchecked box yields false ^
     * true, that is "true".
     */
    protected String getValue1()
    {
        final Button checkBox = this.button;
        if( hadValue )
        {
            return Boolean.toString( checkBox.getSelection() ^ isNegative );
        }
        return null;
    }

    /**
     * parseBoolean accepts only "true" in any case, and null or any other text gives false. So
     * with isNegative true, setValue1("false") checks the box, and getValue1 returns "false"
     * again.
     */
    protected void setValue1( String value1 )
    {
        final Button checkBox = this.button;
        checkBox.setSelection( Boolean.parseBoolean( value1 ) ^ isNegative );
    }

    /**
     * Each of the editor control, button and holder that exists and already has layout data is
     * shrunk to a 1x1 hint at the top left and made invisible; controls without layout data are
     * left as they are.
     */
    public void hide()
    {
        final Control[] controls = new Control[] { this.control, this.button, this.holder };
        for( int i = 0; i < controls.length; i++ )
        {
            Control control1 = controls[i];
            if( control1 != null )
            {
                if( control1.getLayoutData() != null )
                {
                    controls[i].setLayoutData( GridDataFactory.fillDefaults().align( SWT.LEFT, SWT.TOP ).hint( 1, 1 ).grab( false, false )
                            .create() );
                    controls[i].setVisible( false );
                }
            }
        }
    }

    /**
     * True whatever the properties or helper.
     */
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
    public void setEnabled( boolean enabled )
    {
        // With a warning message, the button image follows the enabled state before the base class
        // applies it.
        if( hasWarningMessage() )
        {
            if( enabled )
            {
                button.setImage( MuleImages.WARN_EDITOR_IMAGE );
            }
            else
            {
                button.setImage( MuleImages.WARN_EDITOR_IMAGE_DISABLED );
            }
        }
        super.setEnabled( enabled );
    }

}
