package Lambda;

import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import Source.MainForm;

/**
 * A term is written as its lambda-variables, then its terms, then its arguments applied to it.
 * Terms and arguments added through addTerm and addArg get this term as their parent.
 */
public class Term implements Expression
{
    // List of lambda-variables at the begin of the term
    private LinkedList variables = new LinkedList();
	
    // List of terms
    private LinkedList lambdaTerms = new LinkedList();
    
    // List of arguments applied to the term
    private LinkedList lambdaArgs = new LinkedList();

    // Parent of the term
    private Term parent;

    // Sign written in front of every lambda-variable
    private final String lambdaSign = "\u03bb";

    // Bracket fonts, made with the first brackets and shared by every term
    private static Font borderFont, highlightFont;
    
    /*
     * Public methods
     *
     */

    // Standart constructor
    public Term(Term newparent)
    {
    	variables.clear();
    	lambdaTerms.clear();
    	lambdaArgs.clear();
    	parent = newparent;
    }
    
    // Get the parent term
    public Term getParent()
    {
    	return parent;
    }
    
    // Create a string out of the term
    public String toString()
    {
    	String varString = "";
    	String termString = "";
    	String argString = "";
    	String space;
    	int i;
    	    	
		// Each variable gets its own sign and dot, so variables x and y give "λx.λy.".
		for( i=0; i < countVar(); i++ )
		{
			varString += lambdaSign + getVar(i) + ".";
    	}
		
		for( i=0; i < countTerm(); i++ )
		{
			if( i == 0 )
			{
				space = "";
			}
			else
			{
				space = " ";
			}
	    	termString += space + getTerm(i).toString();
    	}

		// Every argument gets a leading space, so it is separated from the closing parenthesis.
		for( i=0; i < countArg(); i++ )
		{
			argString += " " + getArg(i).toString();
    	}

		// Parentheses are left out only for a root term with no arguments. For example, variable x
		// and terms a b give "λx.a b" at the root, but "(λx.a b) c" with argument c.
		if( countArg() == 0 && getParent() == null )
		{
			return varString + termString;
		}
		else
		{
			return "(" + varString + termString + ")" + argString;
		}
    }

    // Build the graphical representation of the term on the given composite
    public void toComposite( Composite composite)
    {
    	String varString = "";
    	Label leftBorder = null, rightBorder = null;
    	int i;
    	
		// Uses the same condition as toString, so brackets appear on screen exactly where they
		// appear in the text.
		if( countArg() != 0 || getParent() != null )
		{
			if( borderFont == null )
			{
				borderFont = new Font( Display.getDefault(), "Lucida Grande", 8, SWT.NONE );
				highlightFont = new Font( Display.getDefault(), "Lucida Grande", 10, SWT.BOLD );
			}
			leftBorder = new Label( composite, SWT.NONE );
	    	leftBorder.setText( "(" );
	    	leftBorder.setData( this );
	    	leftBorder.addMouseTrackListener( new MouseTrackAdapter()
	    	{
				public void mouseEnter( MouseEvent e )
				{
					Term myTerm = (Term) ( (Label) e.widget ).getData();
					Label Border = (Label) e.widget;
					if( Border != null )
					{
						Border.setToolTipText( myTerm.getToolTip() );
					}
				}
	    	} );
		}
		    	
		for( i=0; i < variables.size(); i++ )
		{
			varString += lambdaSign + variables.get(i) + ".";
    	}
		
    	// The variable label is always created, even when empty, because it holds the references
    	// to both borders.
    	Label lblVar = new Label( composite, SWT.NONE );
		lblVar.setText( varString );
		
		// Only bracketed terms react to clicks and hovering, so a root term without arguments
		// cannot be reduced by clicking.
		if( countArg() != 0 || getParent() != null )
		{
			lblVar.setData( this );
			lblVar.setData( "leftBorder", leftBorder );
			lblVar.addMouseListener( new MouseAdapter()
			{
				public void mouseDown( MouseEvent e )
				{
					// Called before Conversion.beta, so what is saved is the term before the
					// reduction.
					MainForm.saveLastInteractiveTerm();
					// Get the data of the whole term
					Term myTerm = (Term) ( (Label) e.widget ).getData();
					// Invoke the beta reduction method
					Conversion.beta( myTerm );
					// Update the display
					MainForm.buildInteractiveTerm();
				}
			} );

			// Highlight the term while the mouse is over the variable label
			lblVar.addMouseTrackListener( new MouseTrackAdapter()
			{
				public void mouseExit( MouseEvent e )
				{
					Label varLabel = (Label) e.widget;
					Label leftBorder = (Label) varLabel.getData( "leftBorder" );
					Label rightBorder = (Label) varLabel.getData( "rightBorder" );
					// Both borders are null for an unbracketed term, and this check skips
					// highlighting then.
					if( leftBorder != null && varLabel != null && rightBorder != null )
					{
						varLabel.setForeground( new Color( Display.getDefault(), 0, 0, 0 ) );
						leftBorder.setForeground( new Color( Display.getDefault(), 0, 0, 0 ) );
						rightBorder.setForeground( new Color( Display.getDefault(), 0, 0, 0 ) );
						leftBorder.setFont( borderFont );
						rightBorder.setFont( borderFont );
					}
				}
				public void mouseEnter( MouseEvent e )
				{
					Term myTerm = (Term) ( (Label) e.widget ).getData();
					Label varLabel = (Label) e.widget;
					Label leftBorder = (Label) varLabel.getData( "leftBorder" );
					Label rightBorder = (Label) varLabel.getData( "rightBorder" );
					if( leftBorder != null && varLabel != null && rightBorder != null )
					{
						// Update tooltip text
						varLabel.setToolTipText( myTerm.getToolTip() );

						varLabel.setForeground( new Color( Display.getDefault(), 255, 0, 0 ) );
						leftBorder.setForeground( new Color( Display.getDefault(), 255, 0, 0 ) );
						rightBorder.setForeground( new Color( Display.getDefault(), 255, 0, 0 ) );
						leftBorder.setFont( highlightFont );
						rightBorder.setFont( highlightFont );
					}
				}
			} );
			
		}
		
		// Children add their labels in between, so the labels follow the order of toString.
		for( i=0; i < lambdaTerms.size(); i++ )
		{
			((Expression) lambdaTerms.get(i)).toComposite( composite );
    	}
		
		if( countArg() != 0 || getParent() != null )
		{
			rightBorder = new Label( composite, SWT.NONE );
	    	rightBorder.setText( ")" );
			rightBorder.setData( this );
			rightBorder.addMouseTrackListener( new MouseTrackAdapter()
			{
				public void mouseEnter( MouseEvent e )
				{
					Term myTerm = (Term) ( (Label) e.widget ).getData();
					Label Border = (Label) e.widget;
					if( Border != null )
					{
						Border.setToolTipText( myTerm.getToolTip() );
					}
				}
			} );
		}
		// Stored only after the terms are rendered, because the right border is created after
		// them.
		lblVar.setData( "rightBorder", rightBorder );

		for( i=0; i < lambdaArgs.size(); i++ )
		{
			((Expression) lambdaArgs.get(i)).toComposite( composite );
    	}
		
		// Nested terms call pack too, once their labels are added.
		composite.pack();
	}
    
	// Substitute newExp for oldAtom in the terms and their arguments, unless oldAtom is bound by a variable of this term
	public Expression replaceExp( String oldAtom, Expression newExp )
	{
		int i, j;
		// This term's own arguments are left to the caller; those of nested terms are searched.
		boolean localVar=false, term2arg=false, change=false;
		
		// Check if oldAtom is bound locally
		for( i=0; i < countVar(); i++ )
		{
			if( getVar(i).compareTo( oldAtom ) == 0 )
			{
				localVar = true;
			}
    	}

		// Replace within the terms only if oldAtom is free here
		if( !localVar )
		{
	        for( i=0; i < countTerm(); i++ )
	        {
	        	// The child's result replaces it in place, so an atom can be swapped for a whole
	        	// expression.
	        	lambdaTerms.set( i, getTerm(i).replaceExp( oldAtom, newExp ) );
	        	// A nested term's variables do not bind its arguments, which lie in this term's scope.
	        	for( j=0; j < getTerm(i).countArg(); j++ )
	        	{
	        		((Term) getTerm(i)).lambdaArgs.set( j, getTerm(i).getArg(j).replaceExp( oldAtom, newExp ) );
	        	}
	    	}
		}

		// Returns this term itself, so a parent calling replaceExp keeps the same object.
		return this;
	}

	// Method to add a variable to the end of the variable list
	public void addVar( String variable )
	{
		variables.add( variable );
	}

	// Method to add a term to the end of the term list
	public void addTerm( Expression exp )
	{
		exp.setParent( this );
		lambdaTerms.add( exp );
	}

	// Method to add a argument to the end of the argument list
	public void addArg( Expression exp )
	{
		exp.setParent( this );
		lambdaArgs.add( exp );
	}
	
	// Get the number of applied variables
	public int countVar()
	{
		return variables.size();
	}

	// Get the number of applied terms
	public int countTerm()
	{
		return lambdaTerms.size();
	}

	// Get the number of applied arguments
	public int countArg()
	{
		return lambdaArgs.size();
	}
	
	// Remove a variable form the list
	public String removeVar( int i )
	{
		return (String) variables.remove(i);
	}

	// Remove a term from the list
	public Expression removeTerm( int i )
	{
		return (Expression) lambdaTerms.remove(i);
	}

	// Remove a argument from the list
	public Expression removeArg( int i )
	{
		return (Expression) lambdaArgs.remove(i);
	}
	
	// Get a variable from the list
	public String getVar( int i )
	{
		return (String) variables.get(i);
	}

	// Get a term from the list
	public Expression getTerm( int i )
	{
		return (Expression) lambdaTerms.get(i);
	}

	// Get a argument form the list
	public Expression getArg( int i )
	{
		return (Expression) lambdaArgs.get(i);
	}
	
	// Set the parent term
	public void setParent( Term newParent )
	{
		parent = newParent;
	}
	
	// Build a copy of the object
	public Expression getCopy( Term newParent )
	{
		// Create local term
		Term myCopy = new Term( newParent );
		// Create variable counter
		int i;
		
		// Copy local variables
		for( i=0; i < this.countVar(); i++ )
		{
			myCopy.addVar( this.getVar(i) );
		}
		
		// Copy local Terms
		for( i=0; i < this.countTerm(); i++ )
		{
			// Each child is copied with the copy as its new parent, so the copy shares no terms or
			// arguments with the original.
			myCopy.addTerm( this.getTerm(i).getCopy( myCopy ) );
		}
		
		// Copy local Arguments
		for( i=0; i < this.countArg(); i++ )
		{
			myCopy.addArg( this.getArg(i).getCopy( myCopy ) );
		}

		return myCopy;
	}

	// Get the position of local term within Parent->lambdaTerms
    public int getPosition()
    {
    	// Requires a non-null parent. Only the parent's terms are searched, by identity, so a term
    	// held as an argument gives -1.
    	int i;
    	
    	// Iterate over lambdaTerms of parent until this term is found
    	for( i=0; i < parent.countTerm() && parent.getTerm(i) != this; i++ );
    	
    	// i = parent.countTerm() describes reference error => i = -1
    	if( i == parent.countTerm() )
    	{
    		return -1;
    	}
    	
    	return i;
    }
    
	// Get value of toolTip
	public String getToolTip()
	{
		String myString = "Term: " + toString()
			+ "\nCount Variables: " + countVar()
			+ "\nCount Terms: " + countTerm()
			+ "\nCount Arguments: " + countArg();
		if( getParent() != null )
		{
			myString += 
				"\nParent-Term: " + getParent().toString()
				+ "\nPosition: " + ( getPosition() + 1 );
		}
		
		return myString;
	}
}
