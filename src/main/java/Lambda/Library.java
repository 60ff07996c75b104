/*
 * Keeps functions in insertion order, indexed from zero, and moves them to and from a UTF-8 text
 * file. saveToFile writes each as one line of name, argument count, lambda expression and
 * description joined by ';', and loadFromFile reads that layout back, appending to what is already
 * held.
 */
package Lambda;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;

/**
 * Ordered list of functions. File format, one function a line:
 * name;arguments;lambda expression;description (the description may hold ';').
 */
public class Library {
	private LinkedList functions			= new LinkedList();

	public void addFunction(Function newFunction) {
		functions.add(newFunction);
	}

	public void removeFunction(int index) {
		functions.remove(index);
	}

	public int countFunction() {
		return functions.size();
	}

	public Function getFunction(int index) {
		return (Function) functions.get(index);
	}

	/**
	 * Appends the file's functions; on an error nothing is added.
	 */
	public void loadFromFile(String filename) {
		// Parsed functions gather here and join the list only once the whole file has parsed, so a
		// missing file or a bad line adds none of them.
		LinkedList loaded = new LinkedList();
		try {
			for (String line : Files.readAllLines(Paths.get(filename), StandardCharsets.UTF_8)) {
				if (line.trim().length() > 0) {
					// The limit of 4 keeps every ';' after the third in the description, so
					// "identity; a; b" survives a save and load.
					String[] part = line.split(";", 4);
					loaded.add(new Function(part[0], Integer.parseInt(part[1].trim()), part[2], part[3]));
				}
			}
			functions.addAll(loaded);
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			System.out.println("Array Error!");
		} catch (NumberFormatException | IOException e) {
			System.out.println("Catch Error: " + e);
		}
	}

	/**
	 * False when the file could not be written.
	 */
	public boolean saveToFile(String filename) {
		try (BufferedWriter bw = Files.newBufferedWriter(Paths.get(filename), StandardCharsets.UTF_8)) {
			for (int i = 0; i < countFunction(); i++) {
				Function func = getFunction(i);
				bw.write(func.getName() + ";" + func.countArgs() + ";" + func.getLambdaExp() + ";" + func.getDescription());
				bw.newLine();
			}
		} catch (IOException ioe) {
			System.out.println("Catch Error: " + ioe);
			return false;
		}
		return true;
	}
}
