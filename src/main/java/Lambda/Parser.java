/*
 * Turns lambda-calculus text into a Term tree. strToTerm first runs PreParse repeatedly, replacing
 * $name references with library expressions and digit runs with Church numerals. It then requires
 * one parenthesised term, builds it with the recursive NewTerm and attaches any trailing arguments
 * with AddArg. Each stage is a character state machine that stops at the first error and records a
 * code in the static LastError shared by all calls.
 */
package Lambda;

public class Parser {
	/**
	 * Codes: 0 success; -1 unknown $name; -2 left when preprocessing yields empty text; 1 no
	 * leading '('; 2, 3 and 9 unbalanced parentheses (outer term, inner term, arguments); 6, 7 and
	 * 10 misplaced characters; 8 a '#'; 11 an empty outer term.
	 */
	private static int	LastError=0;
	public static int getLastError() {
		return LastError;
	}
	
	/**
	 * States: 1 between tokens, 2 reading a variable after '\' until ' ' or '.', 3 just after a
	 * parenthesised subterm where only a space may follow, 4 reading an atom name. Variables go to
	 * the term's variable list; names and subterms become its child terms.
	 */
	private static Term NewTerm(String sTerm, Term parentTerm) {
		Term result=new Term(parentTerm);
		int  state=1;
		int  l=0;
		int  posTermStart=0;
		int  posTermEnd=0;
		
		char[] cTerm=sTerm.toCharArray();
		String var="";
				
		for (int i=0;i<cTerm.length;i++) {			
			switch (state) {
				case 1:
					if (cTerm[i]=='\\') {
						state=2;
					} else if (cTerm[i]=='(') {
						l=CheckParenthesis(cTerm,i);
						if (l==-1) {
							LastError = 3;
							return null;
						}
						posTermStart=i+1;
						// l counts the characters inside the parentheses, so i lands on the
						// closing ')' and the loop increment steps past it. The inner text is
						// parsed recursively with result as its parent.
						i+=l+1;
						posTermEnd=i;
						state=1;
						Term innerTerm=NewTerm(sTerm.substring(posTermStart,posTermEnd),result);
						if (innerTerm == null) {
							return null;
						} else {
							result.addTerm(innerTerm);
							state=3;
						}
					} else if (cTerm[i]=='#') {
						LastError = 8;
						return null;
					} else if (cTerm[i]!=' ') {
						var+=cTerm[i];
						if (i+1==cTerm.length) {
							result.addTerm(new Atom(var,result));
							var="";
						} else state=4;
					}									
					break;
				case 2:
					if ((cTerm[i]=='.') || (cTerm[i]==' ') || (cTerm[i]=='\\') || (cTerm[i]=='(') || (cTerm[i]==')')) {
						if ((cTerm[i]==' ') || (cTerm[i]=='.')) {							
							result.addVar(var);
							var="";
							state=1;
						} else {
							LastError = 6;
							return null;
						}
					} else {
						var+=cTerm[i];
					}
					break;
				case 3:
					if (cTerm[i]==' ') {
						state=1;
					} else {
						LastError = 7;
						return null;
					}
					break;
				case 4:
					if ((cTerm[i]==' ') || (cTerm[i]=='\\') || (cTerm[i]=='.') || (cTerm[i]=='(') || (cTerm[i]==')')) {
						if (cTerm[i]==' ') {
							result.addTerm(new Atom(var, result));
							var="";
							state=1;
						} else {
							LastError = 7;
							return null;
						}
					} else {
						var+=cTerm[i];
						if (i+1==cTerm.length) {
							result.addTerm(new Atom(var,result));
							var="";							
						}
					}
					break;
			}
		}
		return result;
	}
	
	/**
	 * Splits the argument text into bare names, which become Atoms, and parenthesised groups,
	 * which become Terms, each added to oTerm's arguments in order. State 2 means inside a name.
	 * Returns 0 on success or -1 on error.
	 */
	private static int AddArg(Term oTerm, String sArgs) {
		char[] cArgs=sArgs.toCharArray();
		int state=1;		
		int l=0;
		int posTermStart=0;
		int posTermEnd=0;
		String var="";
		
		for (int i=0;i<cArgs.length;i++) {
			switch (state) {
				case 1:
					if ((cArgs[i]==' ') || (cArgs[i]=='(') || (cArgs[i]==')') || (cArgs[i]=='.') || (cArgs[i]=='\\') || (cArgs[i]=='#')) {
						if (cArgs[i]=='(') {
							l=CheckParenthesis(cArgs,i);
							if (l==-1) {
								LastError = 9;
								return -1;
							}
							posTermStart=i+1;
							i+=l+1;
							posTermEnd=i;
							state=1;
							Term pTerm = NewTerm(sArgs.substring(posTermStart,posTermEnd),oTerm);
							if (pTerm == null) {
								return -1;
							} else {
								oTerm.addArg(pTerm);								
							}
						} else {
							if (cArgs[i]=='#') {
								LastError = 8;
								return -1;
							} else {
								if (cArgs[i]!=' ') {
									LastError = 10;
									return -1;
								}
							}
						}
					} else {
						var+=cArgs[i];
						if (i+1==cArgs.length) {
							oTerm.addArg(new Atom(var, oTerm));
							var="";
						} else {
							state=2;
						}
					}
					break;
				case 2:
					if ((cArgs[i]==' ') || (cArgs[i]=='(') || (cArgs[i]==')') || (cArgs[i]=='.') || (cArgs[i]=='\\') || (cArgs[i]=='#')) {
						if (cArgs[i]==' ') {
							oTerm.addArg(new Atom(var, oTerm));
							var="";
							state=1;
						} else {
							if (cArgs[i]=='#') {
								LastError = 8;
								return -1;
							} else {
								LastError = 10;
								return -1;
							}
						}
					} else {
						var+=cArgs[i];
						if (i+1==cArgs.length) {
							oTerm.addArg(new Atom(var,oTerm));
							var="";		
						}
					}
					break;
			}
		}
		return 0;
	}	
	
	
	/**
	 * Returns the number of characters between the '(' at aktPos and its matching ')'. For "(a
	 * (b))" at 0, the depth reaches 0 at index 6, giving 5. Returns -1 if aktPos is not '(' or the
	 * parentheses never balance.
	 */
	private static int CheckParenthesis(char[] toCheck, int aktPos) {
		int state=0;
		int cntParenthesis=0;
		
		for (int i=aktPos;i<toCheck.length;i++) {
			switch (state) {
				case 0:							
					if (toCheck[i]=='(') {
						state=1;
						cntParenthesis++;
					} else return -1;
					break;
				case 1:
					if (toCheck[i]=='(') {
						cntParenthesis++;
					} else if (toCheck[i]==')') {
						cntParenthesis--;
						if (cntParenthesis==0) return i-aktPos-1;
					}
					break;
			}
		}
		return -1;
	}
	
	/**
	 * "3" gives (\f.\x.f (f (f x))): n-1 inner opening parentheses, closed by n. "0" gives
	 * (\f.\x.x). A digit run beyond int range makes Integer.parseInt throw NumberFormatException.
	 */
	private static String getChurchNum(String val) {
		String ChurchNum = "(\\f.\\x.";
		int n = Integer.parseInt(val);
		
		if (n != 0) {
			for (int j=0; j<n - 1;j++) {
				ChurchNum = ChurchNum + "f (";
			}
			ChurchNum = ChurchNum + "f x";
			for (int j=0; j<n; j++) ChurchNum = ChurchNum + ")";
		} else {
			ChurchNum = ChurchNum + "x)";
		}
		
		return ChurchNum;
	}
	
	/**
	 * States: 0 token start, 1 reading a $name, 2 reading digits, 3 inside another word, where
	 * digits are copied unchanged. A digit run becomes a numeral only when it starts a token and
	 * ends at a space, a parenthesis or end of input, so 2a stays 2a.
	 */
	private static String PreParse(char[] term, Library myLib) {
		int state=0;
		int pos=0;
		String newTerm="";
		String var="";
		LastError = -2;
		
		for (int i=0; i<term.length; i++) {
			switch (state) {
				case 0:
					if (Character.isDigit(term[i])) {
						var = var + term[i];
						if (i+1==term.length) {
							newTerm = newTerm + getChurchNum(var);
						} else { 
							state = 2;
						}
					} else if (term[i]=='$') {
						state = 1;
					} else {
						newTerm = newTerm + term[i];
						// After '(' a new token starts, so "(2)" is a numeral too.
						if ((term[i]!=' ') && (term[i]!='(')) state=3;
					}
					break;
				case 1:
					boolean delimiter = (term[i]==' ') || (term[i]=='.') || (term[i]==')') || (term[i]=='(') || (term[i]=='\\');
					if (!delimiter) var = var + term[i];
					// A name ending the input is expanded like one followed by a delimiter.
					if (delimiter || (i+1==term.length)) {
						Function func = null;
						// The first library entry with a matching name wins. Its expression is
						// inserted followed by the delimiter that ended the name; an unmatched
						// name aborts with -1.
						for (int j=0; j<myLib.countFunction() && state == 1;j++) {
							func = myLib.getFunction(j);
							if (func.getName().compareTo(var)==0) {
								newTerm = newTerm + func.getLambdaExp() + (delimiter ? String.valueOf(term[i]) : "");
								var = "";
								state = 0;
							}
						}
						if (state == 1) {
							LastError = -1;
							return null;
						}
						var = "";
					}
					break;
				case 2:
					if (Character.isDigit(term[i])) {
						var = var + term[i];
						if (i+1==term.length) {
							newTerm = newTerm + getChurchNum(var);
							var = "";
						}
					} else { 
						if ((term[i]==' ') || (term[i]=='(') || (term[i]==')')) {
							newTerm = newTerm + getChurchNum(var);
							var = "";
							state = 0;
							newTerm = newTerm + term[i];
						} else {
							newTerm = newTerm + var;
							var = "";
							if (term[i] == '$') {
								state = 1;
							} else {
								newTerm = newTerm + term[i];
								state = 0;
							}
						}
					}
					break;
				case 3:
					if ((term[i]==' ') || (term[i]=='.') || (term[i]=='(') || (term[i]==')')) {
						newTerm = newTerm + term[i];
						state = 0;
					} else if (term[i]=='$') state = 1;
					else newTerm = newTerm + term[i];
					break;
			}
		}

		return newTerm;
	}
	
	public Term strToTerm(String term, Library myLib) {
		Term result=new Term(null);
		int  state=0;
		int  posTermEnd=0;
		int  posArgStart=0;
		int  posArgEnd=0;
		char[] toParse;
		
		boolean func = true;
		toParse=term.toCharArray();
		// Library expressions may contain $ references themselves, so expansion repeats until none
		// remain.
		while (func) {
			term = PreParse(toParse, myLib);
			if ((term == null) || (term == "")) {
				return null;
			} else {
				func = false;
				toParse=term.toCharArray();
				for (int i=0; i<toParse.length; i++) {
					if (toParse[i] == '$') {
						func = true;
						break;
					}
				}
			}
		}
		
		LastError = 0;
		for (int i=0;i<toParse.length;i++) {
			switch (state) {
				case 0:
					if (toParse[i]!='(') {
							LastError = 1;
							return null;
					} else {
						int l=CheckParenthesis(toParse,i);
						if (l==-1) {
							LastError = 2;
							return null;
						} else {
							i+=l+1;
							posTermEnd=i;
							state=1;
						}
					}
					break;												
				case 1:
					if (toParse[i]!=' ') {
						posArgStart=i;
						// The first non-space after the outer term starts the arguments, which run
						// to the end of the text; setting i to the length ends the loop.
						i=toParse.length;
						posArgEnd=i;
						state=2;
					} 
					break;				
				case 2:
					if (toParse[i]!=' ') {
						LastError = 4;
						return null;
					}
					break;
			}
		}
				
		if ((state != 1) && (state != 2)) {
			return null;
		}
		// posTermEnd is the index of the outer ')', so "()" gives 1 and fails with 11. The text
		// between the outer parentheses becomes the root term.
		if (posTermEnd-1>0) {
			Term pTerm = NewTerm(term.substring(1,posTermEnd), null);
			if (pTerm == null) {
				return null;
			} else {
				result=pTerm;
				if ((posArgStart != 0) && (posArgStart < posArgEnd)) {
					if (AddArg(result,term.substring(posArgStart,posArgEnd)) != 0) return null;
				}				
				return result;
			}
		} else {
			LastError = 11;
			return null;
		}
	}	
}
