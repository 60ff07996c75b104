/*
 * Defines the contract for a node of the lambda-term tree: a parent, bound variables, child terms
 * and pending arguments. A node supports substitution and copying under a new parent, and renders
 * itself into an SWT Composite with a tooltip.
 */
package Lambda;

import org.eclipse.swt.widgets.Composite;

public interface Expression {
	public String toString();
	
	public void toComposite(Composite comp);

	public Term getParent();

	public void setParent(Term newTerm);
	
	public Expression replaceExp(String key, Expression value);
	
	public int countTerm();
	
	public int countVar();
		
	public int countArg();
	
	public String removeVar(int index);
	
	public Expression removeTerm(int index);
	
	public Expression removeArg(int index);
	
	public String getVar(int index);
	
	public Expression getTerm(int index);
	
	public Expression getArg(int index);
	
	public Expression getCopy(Term myParent);
	
	public int getPosition();
	
	public String getToolTip();
}
