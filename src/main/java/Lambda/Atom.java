package Lambda;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A variable name: the leaf of the tree, with no variables, terms or arguments.
 */
public class Atom implements Expression
{
	// Name of the variable
	private String name = new String();

	// Parent of the atom
	private Term parent;

	public Atom(String newName, Term newParent)
	{
		name = newName;
		parent = newParent;
	}

	public String toString()
	{
		return name;
	}

	// One label showing the name
	public void toComposite( Composite composite )
	{
		Label lblAtom = new Label( composite, SWT.NONE );
		lblAtom.setText( name );
		lblAtom.setToolTipText( getToolTip() );
	}

	public Term getParent()
	{
		return parent;
	}

	public void setParent( Term newParent )
	{
		parent = newParent;
	}

	// A copy of newExp for this atom's parent if the name is oldAtom, else the atom itself
	public Expression replaceExp( String oldAtom, Expression newExp )
	{
		if( name.compareTo( oldAtom ) == 0 )
		{
			return newExp.getCopy( parent );
		}
		return this;
	}

	public int countTerm()
	{
		return 0;
	}

	public int countVar()
	{
		return 0;
	}

	public int countArg()
	{
		return 0;
	}

	public String removeVar( int i )
	{
		return null;
	}

	public Expression removeTerm( int i )
	{
		return null;
	}

	public Expression removeArg( int i )
	{
		return null;
	}

	public String getVar( int i )
	{
		return null;
	}

	public Expression getTerm( int i )
	{
		return null;
	}

	public Expression getArg( int i )
	{
		return null;
	}

	public Expression getCopy( Term newParent )
	{
		return new Atom( name, newParent );
	}

	// Get the position of the atom within Parent->lambdaTerms, -1 if not found there
	public int getPosition()
	{
		int i;
		for( i=0; i < parent.countTerm() && parent.getTerm(i) != this; i++ );
		if( i == parent.countTerm() )
		{
			return -1;
		}
		return i;
	}

	public String getToolTip()
	{
		String myString = "Atom: " + name;
		if( getParent() != null )
		{
			myString +=
				"\nParent-Term: " + getParent().toString()
				+ "\nPosition: " + ( getPosition() + 1 );
		}
		return myString;
	}
}
