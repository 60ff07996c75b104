/*
 * Holds one library entry: a name, an argument count, the lambda expression text and a
 * description, all settable.
 */
package Lambda;

public class Function {
	private String name					= new String();
	private int    arguments			= 0;
	/**
	 * The parser's pre-pass inserts this text verbatim for each matching $name reference.
	 */
	private String lambdaExp			= new String();
	private String description			= new String();
	


	public Function(String newName, int newArgument, String newLambdaExp, String newDescription) {
		name		= newName;
		arguments	= newArgument;
		lambdaExp	= newLambdaExp;
		description	= newDescription;
	}
	
	public String getName() {
		return name;
	}
	
	public int countArgs() {
		return arguments;
	}
	
	/**
	 * Appends " #" once per argument, so name f with 2 arguments gives "f # #"; a zero count
	 * returns the bare name.
	 */
	public String getNameArgs() {
		String args = "";
		for (int i=0;i<arguments;i++) {
			args=args+" #";
		}
		return name+args;
	}
	
	public String getLambdaExp() {
		return lambdaExp;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setName(String newName) {
		name=newName;
	}
	
	public void setCountArgs(int newArguments) {
		arguments=newArguments;		
	}
	
	public void setLambdaExp(String newLambdaExp) {
		lambdaExp = newLambdaExp;
	}
	
	public void setDescription(String newDescription) {
		 description = newDescription;
	}
}
