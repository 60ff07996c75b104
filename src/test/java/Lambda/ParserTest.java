/*
 * Checks Parser.strToTerm against a two-function library: '$name' references expand to their
 * lambda terms and numerals to Church numerals, while malformed input yields null with an error
 * code read from Parser.getLastError.
 */
package Lambda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ParserTest {
	private static Library lib() {
		Library lib = new Library();
		lib.addFunction(new Function("true", 0, "(\\x.\\y.x)", ""));
		lib.addFunction(new Function("and", 2, "(\\p.\\q.p q p)", ""));
		return lib;
	}

	/**
	 * Asserts the parse failed and returns the code that failure left in Parser's class-wide last
	 * error, so each read must follow its own parse.
	 */
	private static int error(String input) {
		assertNull(new Parser().strToTerm(input, lib()));
		return Parser.getLastError();
	}

	@Test
	public void referencesAndNumeralsExpand() {
		assertEquals("λx.λy.x", new Parser().strToTerm("$true", lib()).toString());
		assertEquals("(λp.λq.p q p) (λx.λy.x) (λx.λy.x)", new Parser().strToTerm("$and $true $true", lib()).toString());
		assertEquals("(λn.n x1) (λf.λx.f (f x)) (λf.λx.x)", new Parser().strToTerm("(\\n.n x1) 2 0", lib()).toString());
		assertEquals("(λx.x) ((λf.λx.f (f x)))", new Parser().strToTerm("(\\x.x) (2)", lib()).toString());
	}

	@Test
	public void badInputGivesTheCodeShownByParseInput() {
		assertEquals(-1, error("$nosuch"));
		assertEquals(1, error("a b"));
		assertEquals(2, error("(\\x.x"));
		assertEquals(10, error("(\\x.x) a) b"));
		assertEquals(6, error("(\\x(y))"));
		assertEquals(8, error("$and # #"));
		assertEquals(11, error("()"));
	}
}
