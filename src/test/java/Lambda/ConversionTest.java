package Lambda;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

import Source.MainForm;

public class ConversionTest {
	private static Term parse(String input) {
		Library lib = new Library();
		lib.loadFromFile("standard.lib");
		return new Parser().strToTerm(input, lib);
	}

	// The two phases of MainForm's Auto run, with its own search for the next term.
	private static Term auto(String input) throws Exception {
		Method search = MainForm.class.getDeclaredMethod("searchForConvertableTerm", Expression.class);
		search.setAccessible(true);
		MainForm form = new MainForm();
		Term term = parse(input);
		while (Conversion.beta(term));
		Expression exp = term;
		for (int i = 0; exp != null && i < 1000; i++) {
			Conversion.beta((Term) exp);
			exp = (Expression) search.invoke(form, term);
		}
		return term;
	}

	@Test
	public void autoReducesLibraryTermsToTheirResult() throws Exception {
		Term sum = auto("$add 2 3");
		assertEquals("λf.λx.f (f (f (f (f x))))", sum.toString());
		assertEquals(5, Conversion.churchNumeral(sum));
		assertEquals("λx.λy.y", auto("$and $true $false").toString());
		assertEquals("λx.λy.x", auto("$iszero 0").toString());
		assertEquals(-1, Conversion.churchNumeral(auto("$true")));
	}

	@Test
	public void clickedStepSubstitutesFirstBinderAndUndoKeepsCopy() {
		MainForm.fullWorkTerm = parse("(\\x.\\y.x y) a (b c)");
		MainForm.saveLastInteractiveTerm();
		Conversion.beta(MainForm.fullWorkTerm);
		assertEquals("(λy.a y) (b c)", MainForm.fullWorkTerm.toString());
		assertEquals("(λx.λy.x y) a (b c)", MainForm.lastFullWorkTerm.toString());
		// A bound name is not replaced, and the argument is copied in.
		Term term = parse("(\\x.x (\\x.x)) (f g)");
		Conversion.beta(term);
		assertEquals("(f g) (λx.x)", term.toString());
		// An argument left on a nested term is still in the scope of the outer binder.
		term = parse("(\\z.a ((\\x.x) y z)) w");
		Conversion.beta((Term) term.getTerm(1).getTerm(0));
		Conversion.beta(term);
		assertEquals("a ((y) w)", term.toString());
		term = parse("(\\z.(\\x.x) y z) w");
		Conversion.beta((Term) term.getTerm(0));
		Conversion.beta(term);
		assertEquals("(y) w", term.toString());
	}
}
