/*
 * Performs one beta-reduction step on a Term tree and reads Church numerals back out of a term.
 * beta first merges single-child wrappers through optimize, then pulls in an abstraction's
 * following siblings as arguments. It then substitutes the first argument for the first bound
 * variable and merges and flattens again. It returns true only when a substitution happened.
 */
package Lambda;


public class Conversion {
	
	/**
	 * Merges a term into its parent when the term has no arguments and is the parent's only child.
	 * The term's variables and children move up, and the children are re-parented. The term
	 * itself, still at index 0, is removed last.
	 */
	private static boolean optimize (Term workTerm) {
		boolean changes=false;
		if ((workTerm.getParent() != null) && (workTerm.countArg() == 0) && (workTerm.getParent().countTerm() == 1)) {
			for (int i=0;i<workTerm.countVar();i++) {
				workTerm.getParent().addVar(workTerm.getVar(i));
			}
			for (int i=0;i<workTerm.countTerm();i++) {
				workTerm.getTerm(i).setParent(workTerm.getParent());
				workTerm.getParent().addTerm(workTerm.getTerm(i));
			}
			workTerm.getParent().removeTerm(0);
			changes=true;
		}		
		return changes;
	}
	
	public static boolean beta(Term inputTerm) {
		boolean changes=false;
		Term 	inputParentTerm = inputTerm.getParent();
		Term 	workTerm		= null;
		
		// If the input was merged away, the step continues on the parent, which was captured
		// before the merge.
		if (optimize(inputTerm)) {
			workTerm = inputParentTerm;
		} else {
			workTerm = inputTerm;
		}
		
		if ((workTerm.countVar() > 0) && (workTerm.countArg() == 0) && (workTerm.getParent() != null)) {
			// removing a sibling shifts the following ones onto the same index
			for (int i = workTerm.getPosition()+1; i < workTerm.getParent().countTerm() && i != 0; ) {
				workTerm.addArg(workTerm.getParent().removeTerm(i));
			}
		}
		
		// For example, for \x.x with argument y, x and y are both removed and y replaces x in the
		// body.
		if ((workTerm.countVar() > 0) && (workTerm.countArg() > 0)) {
			String var = workTerm.removeVar(0);
			Expression arg = workTerm.removeArg(0);
			workTerm.replaceExp(var, arg);
			changes=true;
		}
		
		Term			outputParentTerm = workTerm.getParent();
		if (optimize(workTerm)) {
			workTerm = outputParentTerm;
		}
		
		// A lone child of the same class without arguments is flattened into this term.
		if ((workTerm.countTerm() == 1) && (workTerm.getTerm(0).getClass() == workTerm.getClass()) && (workTerm.getTerm(0).countArg() == 0)) {
			for (int i=0;i<workTerm.getTerm(0).countVar();i++) {
				workTerm.addVar(workTerm.getTerm(0).getVar(i));
			}
			for (int i=0;i<workTerm.getTerm(0).countTerm();i++) {
				workTerm.getTerm(0).getTerm(i).setParent(workTerm.getTerm(0).getParent());
				workTerm.addTerm(workTerm.getTerm(0).getTerm(i));
			}
			workTerm.removeTerm(0);
		}
		return changes;
	}
	
	public static int churchNumeral(Expression workTerm) {
		int result 		= -1;
		int count 		= 0;
		boolean foundEnd = false;
		
		// Only bodies under \f.\x. qualify. The walk counts each f applied and descends into the
		// second child, so f (f x) gives 2; any other shape leaves -1.
		if ((workTerm != null) && (workTerm.countArg() == 0) && (workTerm.countVar() == 2)) {
			if ((workTerm.getVar(0).compareTo("f") == 0) && (workTerm.getVar(1).compareTo("x") == 0)) {
				Expression tmp = workTerm;
				
				while (!foundEnd) {
					if ((tmp.countTerm() == 2) && (tmp.getTerm(0).toString().compareTo("f") == 0) && (tmp.getTerm(1).countTerm() == 2)) {
						count++;
						tmp = tmp.getTerm(1);
					} else if ((tmp.countTerm() == 2) && (tmp.getTerm(0).toString().compareTo("f") == 0) && (tmp.getTerm(1).toString().compareTo("x") == 0)) {
						count++;
						result 		= count;
						foundEnd 	= true;
					} else {
						foundEnd = true;
					}
				}
				
			}
		}		
		return result;
	}
}
