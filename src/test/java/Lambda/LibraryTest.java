/*
 * Saves two functions, one with ';' in its description and one with an empty description, loads
 * the file into a new library, then loads a missing file, checking that exactly the two saved
 * functions remain, in order.
 */
package Lambda;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class LibraryTest {
	@Test
	public void savedLibraryLoadsBackAndBadFileChangesNothing() throws Exception {
		File file = File.createTempFile("lib", ".lib");
		file.deleteOnExit();
		Library lib = new Library();
		lib.addFunction(new Function("id", 1, "(\\x.x)", "identity; a; b"));
		lib.addFunction(new Function("k", 2, "(\\x.\\y.x)", ""));
		lib.saveToFile(file.getPath());

		Library loaded = new Library();
		loaded.loadFromFile(file.getPath());
		loaded.loadFromFile(file.getPath() + ".missing");
		assertEquals(2, loaded.countFunction());
		assertEquals("k # #", loaded.getFunction(1).getNameArgs());
		assertEquals("(\\x.\\y.x)", loaded.getFunction(1).getLambdaExp());
		assertEquals("identity; a; b", loaded.getFunction(0).getDescription());
	}
}
