/*
 * Builds and runs the main SWT window of a lambda-term reduction tool: a toolbar and menu bar, an
 * input field, a panel that shows the current term as widgets, a list of library functions, and a
 * list holding the conversion history. The input text is parsed against the loaded Library into
 * fullWorkTerm. buildInteractiveTerm renders that term into currentLambda and appends it to
 * termList, while automatic reduction calls Conversion.beta repeatedly and only appends to
 * termList. The static term fields and the two static refresh methods are shared state reachable
 * without an instance, and lastFullWorkTerm holds a single undo snapshot. Each library change
 * shown here ends with writeLibList, so row i of libList stays the function at index i of myLib,
 * which the edit, remove, popup and click handlers depend on.
 */
package Source;

import Lambda.Conversion;
import Lambda.Expression;
import Lambda.Function;
import Lambda.Library;
import Lambda.Parser;
import Lambda.Term;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class MainForm {
	private Shell sShell = null; // Main Window

	private Shell functionShell = null; // new/edit function Dialog

	private Shell aboutBoxShell = null; // about Box Dialog

	private Label labelInputLambda = null;

	private Label labelCurrentLambda = null;

	/**
	 * Holds the term text the user types; pressing Enter here starts a conversion, and clicks on
	 * libList insert text at its caret.
	 */
	Text textInputLambda = null;

	private ToolBar toolBar = null;

	private MenuItem menuItemDescription = null;

	/**
	 * Panel rebuilt from fullWorkTerm on each interactive step; it is static so the static
	 * buildInteractiveTerm can reach it.
	 */
	private static Composite currentLambda = null;

	/**
	 * Conversion history with one string per step; parseInput clears it on every parse, including
	 * a failing one, and saveConversionToFile writes it out.
	 */
	private static List termList = null;

	/**
	 * Row i shows myLib.getFunction(i).getNameArgs(); the handlers map a selection index straight
	 * into myLib through this match.
	 */
	List libList = null;

	/**
	 * Term under reduction; it is null until the first parse and again after a failed parse,
	 * because parseInput stores the parser result before checking it.
	 */
	public static Term fullWorkTerm = null;

	/**
	 * Single undo snapshot: saveLastInteractiveTerm fills it, Undo consumes and clears it, and
	 * each new parse clears it so an undo can never return to a term from earlier input.
	 */
	public static Term lastFullWorkTerm = null;

	/**
	 * Replaced as a whole by loadLibrary; parseInput resolves input against it.
	 */
	private Library myLib = null;

	/**
	 * A relative file name, so it resolves against the process working directory; startup, Load
	 * Standard and Set as Standard all use it.
	 */
	private final String standardLibrary = "standard.lib";

	/**
	 * Cap on beta steps for one automatic run, counted over both of its loops together.
	 */
	private final int maxAutoSteps = 10000;

	private final String version = "0.83";

	/**
	 * readAndDispatch handles one pending event and returns false when the queue is empty, and
	 * then sleep blocks until more events arrive; the loop ends once the main shell is disposed.
	 */
	public static void main(String[] args) {
		System.setProperty("java.library.path", System.getProperty("user.dir"));

		Display display = Display.getDefault();
		MainForm thisClass = new MainForm();
		thisClass.createSShell();
		thisClass.sShell.open();

		while (!thisClass.sShell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	/**
	 * Clears the history, then parses the input against myLib and returns true with fullWorkTerm
	 * set. Otherwise it maps Parser.getLastError() to a message box and returns false. Codes 2 and
	 * 3 share a message, and a code outside the listed cases shows no box but still returns false.
	 */
	private boolean parseInput() {
		termList.removeAll();
		Parser p = new Parser();
		fullWorkTerm = p.strToTerm(textInputLambda.getText(), myLib);
		if (fullWorkTerm != null)
			return true;
		switch (Parser.getLastError()) {
		case 0:
			showErrorBox(sShell, "Unknown Error");
			break;
		case -1:
			showErrorBox(sShell,
					"PreparseError: Unknown Expressions in use (Library entry not found)");
			break;
		case -2:
			showErrorBox(sShell, "PreparseError: Unknown Error");
			break;
		case 1:
			showErrorBox(sShell,
					"ParseError: Expression have to start with '('");
			break;
		case 2:
			showErrorBox(sShell, "ParseError: Wrong Parenthesis");
			break;
		case 3:
			showErrorBox(sShell, "ParseError: Wrong Parenthesis");
			break;
		case 4:
			showErrorBox(sShell, "ParseError: Expression ending expected");
			break;
		case 5:
			showErrorBox(sShell, "ParseError: Add Term or Variables");
			break;
		case 6:
			showErrorBox(sShell,
					"ParseError: Dot or Space between and behind variables expected");
			break;
		case 7:
			showErrorBox(sShell, "ParseError: Space expected");
			break;
		case 8:
			showErrorBox(sShell,
					"ParseError: Replace '#' with real Arguments");
			break;
		case 9:
			showErrorBox(sShell,
					"ParseError: Wrong parenthesis in Argument-List");
			break;
		case 10:
			showErrorBox(sShell, "ParseError: Unexpected Token");
			break;
		case 11:
			showErrorBox(sShell, "Please enter a Term");
			break;
		}
		return false;
	}

	/**
	 * MessageBox.open blocks until the user dismisses it; callers pass their own shell so the box
	 * is owned by, and shown over, that window.
	 */
	private void showErrorBox(Shell myShell, String errorMsg) {
		MessageBox mb = new MessageBox(myShell, SWT.ICON_ERROR);
		mb.setMessage(errorMsg);
		mb.setText("LambdaRed Error");
		mb.open();
	}

	/**
	 * Uses both current bounds, so callers pack and open first to get the final size. Example:
	 * with the parent at x=100 and width 800, a dialog 400 wide gets x = (800-400)/2+100 = 300; a
	 * dialog wider than the parent lands left of the parent's x.
	 */
	public static void placeDialogInCenter(Shell parent, Shell shell) {
		Rectangle parentSize = parent.getBounds();
		Rectangle mySize = shell.getBounds();

		int locationX = (parentSize.width - mySize.width) / 2 + parentSize.x;
		int locationY = (parentSize.height - mySize.height) / 2 + parentSize.y;

		shell.setLocation(new Point(locationX, locationY));
	}

	/*
	 * Show Dialog for edit Function (or if myFunction == null for new Function)
	 */
	private boolean editFunction(final Function myFunction) {
		// A new shell is built on each call and kept in functionShell so the listener can close
		// it. The method returns right after opening without waiting and always returns true, so
		// results come through the Ok listener, not the return value.
		functionShell = new Shell(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		functionShell.setSize(new Point(640, 480));
		GridLayout gridLayoutFunction = new GridLayout();
		gridLayoutFunction.numColumns = 2;
		gridLayoutFunction.makeColumnsEqualWidth = false;
		functionShell.setLayout(gridLayoutFunction);

		// Textfeld lable
		Label labelFunctionName = new Label(functionShell, SWT.NONE);
		labelFunctionName.setText("Name:");
		final Text textFunctionName = new Text(functionShell, SWT.BORDER);
		GridData gridDataFunctionName = new GridData(GridData.FILL_HORIZONTAL);
		gridDataFunctionName.widthHint = 300;
		textFunctionName.setLayoutData(gridDataFunctionName);

		// Anzahl Argumente Feld lable
		Label labelFunctionArgs = new Label(functionShell, SWT.NONE);
		labelFunctionArgs.setText("Number of Arguments:");
		final Text textFunctionArgs = new Text(functionShell, SWT.BORDER);
		textFunctionArgs.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Lambda-Term Feld lable
		Label labelFunctionLambda = new Label(functionShell, SWT.NONE);
		labelFunctionLambda.setText("Lambda-Term:");
		final Text textFunctionLambda = new Text(functionShell, SWT.BORDER);
		textFunctionLambda
				.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Textfeld lable Description
		Label labelFunctionDescription = new Label(functionShell, SWT.NONE);
		labelFunctionDescription.setText("Description:");
		final Text textFunctionDescription = new Text(functionShell,
				SWT.BORDER);
		textFunctionDescription.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));

		// Edit mode fills all four fields from the function; the argument count is shown as
		// decimal text so it goes back through Integer.parseInt below.
		if (myFunction != null) {
			functionShell.setText("Edit Function");
			textFunctionName.setText(myFunction.getName());
			textFunctionArgs.setText(String.valueOf(myFunction.countArgs()));
			textFunctionLambda.setText(myFunction.getLambdaExp());
			textFunctionDescription.setText(myFunction.getDescription());
		} else {
			functionShell.setText("New Function");
		}

		// Button
		final Button ok = new Button(functionShell, SWT.PUSH);
		ok.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ok.setText("Ok");

		final Button cancel = new Button(functionShell, SWT.PUSH);
		cancel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cancel.setText("Cancel");

		// check button events
		Listener listener = new Listener() {
			// Both buttons share this listener and are told apart by event.widget; anything other
			// than Ok closes the dialog without changes.
			public void handleEvent(Event event) {
				if (event.widget == ok) {
					try {
						// Arguments are parsed first, so a non-integer such as "two" or an empty
						// field shows an error, leaves the dialog open and makes no change to the
						// library; "3" proceeds.
						int i = Integer.parseInt(textFunctionArgs.getText());
						if (myFunction == null) {
							myLib.addFunction(new Function(textFunctionName
									.getText(), i, textFunctionLambda.getText(),
									textFunctionDescription.getText()));
						} else {
							// Editing changes the Function object that myLib already holds, so
							// nothing is re-added; writeLibList then refreshes its shown name and
							// argument count.
							myFunction.setName(textFunctionName.getText());
							myFunction.setCountArgs(i);
							myFunction.setLambdaExp(textFunctionLambda
									.getText());
							myFunction.setDescription(textFunctionDescription
									.getText());
						}
						// The add and edit paths both end here, so libList is rebuilt from the
						// updated myLib before the dialog closes.
						writeLibList();
						functionShell.close();
					} catch (NumberFormatException error) {
						showErrorBox(functionShell,
								"Number of Arguments has to be an Integer!");
					}
				} else {
					functionShell.close();
				}
			}
		};

		ok.addListener(SWT.Selection, listener);
		cancel.addListener(SWT.Selection, listener);

		functionShell.pack();
		functionShell.open();
		placeDialogInCenter(sShell, functionShell);

		return true;
	}

	private void aboutBox() {
		// Built fresh on each call in the same way as the function dialog; the Ok listener below
		// and the title-bar close are the only ways out.
		aboutBoxShell = new Shell(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		aboutBoxShell.setText("About LambdaRed");
		GridLayout gridLayoutAbout = new GridLayout();
		gridLayoutAbout.numColumns = 1;
		gridLayoutAbout.makeColumnsEqualWidth = false;
		aboutBoxShell.setLayout(gridLayoutAbout);

		Label labelLine1 = new Label(aboutBoxShell, SWT.NONE);
		labelLine1.setText("LambdaRed");
		labelLine1.setForeground(new Color(Display.getDefault(), 255, 0, 0));
		labelLine1.setFont(new Font(Display.getDefault(), "Lucida Grande", 12,
				SWT.BOLD));
		// The font is the label's own, so it goes with the label.
		labelLine1.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				((Label) event.widget).getFont().dispose();
			}
		});

		Label labelLine2 = new Label(aboutBoxShell, SWT.NONE);
		labelLine2.setText("TI Project 2005 by");

		Label labelLine3 = new Label(aboutBoxShell, SWT.NONE);
		labelLine3
				.setText("Jan Muster (jan.muster@mail.example)");

		Label labelLine4 = new Label(aboutBoxShell, SWT.NONE);
		labelLine4
				.setText("Kim Beispiel (kim.beispiel@mail.example)");

		// Button
		final Button ok = new Button(aboutBoxShell, SWT.PUSH);
		ok.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ok.setText("Ok");

		// check button events
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				aboutBoxShell.close();
			}
		};

		ok.addListener(SWT.Selection, listener);

		// Packed before centring so placeDialogInCenter sees the final size.
		aboutBoxShell.pack();
		aboutBoxShell.open();
		placeDialogInCenter(sShell, aboutBoxShell);
	}

	/**
	 * Interactive entry point shared by the Go button, the menu and Enter. After a good parse it
	 * drops any undo snapshot from earlier input and shows the first term. A failed parse leaves
	 * the history already cleared and the panel unchanged.
	 */
	final void startLambdaConversion() {
		if (parseInput()) {
			lastFullWorkTerm = null;
			buildInteractiveTerm();
		}
	}

	/**
	 * Replaces myLib with a new Library read from filename, dropping the previous functions, then
	 * rebuilds libList from it.
	 */
	private void loadLibrary(String filename) {
		myLib = new Library();
		myLib.loadFromFile(filename);
		writeLibList();
	}

	/**
	 * Rebuilds libList in index order so row i is function i; it must run after any change to
	 * myLib.
	 */
	private void writeLibList() {
		libList.removeAll();
		for (int i = 0; i < myLib.countFunction(); i++) {
			libList.add(myLib.getFunction(i).getNameArgs());
		}
	}

	public static void saveLastInteractiveTerm() {
		// Stores the result of getCopy(null) as the single undo snapshot, overwriting any earlier
		// one; Undo later swaps it back in as fullWorkTerm.
		lastFullWorkTerm = (Term) fullWorkTerm.getCopy(null);
	}

	/**
	 * Appends the current term's text to the history, empties currentLambda, lets the term build
	 * its widgets there, and packs the panel to its new size. Because it is static and public, it
	 * can be called without a MainForm instance.
	 */
	public static void buildInteractiveTerm() {
		termList.add(fullWorkTerm.toString());

		// Children are read again on each pass because every dispose removes one child; three
		// children take three passes.
		while (currentLambda.getChildren().length > 0) {
			currentLambda.getChildren()[0].dispose();
		}
		fullWorkTerm.toComposite(currentLambda);
		currentLambda.pack();
	}

	/**
	 * Literal, non-regex replacement of every occurrence, scanning left to right and resuming
	 * after each match so replaced text is never rescanned. It returns source unchanged when
	 * search equals replace or when search is empty, which avoids an endless loop at a fixed
	 * position. Example: replacing "ab" with "x" in "abcab" appends "x", then "c" and "x", then
	 * the empty tail, giving "xcx".
	 */
	private static String replaceAll(String source, String search, String replace) {
		if (search.equals(replace))
			return source;

		StringBuffer result = new StringBuffer();
		int nPos, pos = 0;
		int len = search.length();

		if (len == 0)
			return source;

		do {
			nPos = source.indexOf(search, pos);
			if (nPos != -1) {
				result.append(source.substring(pos, nPos));
				result.append(replace);
				pos = nPos + len;
			} else {
				result.append(source.substring(pos));
			}
		} while (nPos != -1);

		return result.toString();
	}

	/**
	 * Writes each history line with the platform line separator and turns each Greek lambda
	 * character into a backslash. Try-with-resources closes both writers on success and on
	 * failure, and I/O errors are printed and shown in an error box.
	 */
	public void saveConversionToFile(String filename) {
		String newline = System.getProperty("line.separator");
		File outputFile = new File(filename);
		try (FileWriter fw = new FileWriter(outputFile);
				BufferedWriter bw = new BufferedWriter(fw)) {

			for (int i = 0; i < termList.getItemCount(); i++) {
				String s = termList.getItem(i);
				s = replaceAll(s, "\u03BB", "\\");
				bw.write(s + newline);
			}
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			System.out.println("Array Error!");
		} catch (FileNotFoundException fnfe) {
			System.out.println("Catch Error: " + fnfe);
			showErrorBox(sShell, "Conversion History not saved: " + fnfe.getMessage());
		} catch (IOException ioe) {
			System.out.println("Catch Error: " + ioe);
			showErrorBox(sShell, "Conversion History not saved: " + ioe.getMessage());
		}
	}

	/*
	 * click tree of menu events
	 */

	/*
	 * Level 1 Menu File
	 */
	private SelectionListener startMenuFileOpenLibrary() {
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileOpener = new FileDialog(sShell, SWT.OPEN | SWT.MULTI);
				fileOpener.setText("Open Library Files...");
				fileOpener.setFilterExtensions(new String[] { "*.lib; *.txt;" });
				fileOpener.setFilterNames(new String[] {
						"Library Files (*.lib; *.txt)", "all (*.*)" });
				// open returns null when the user cancels, and then nothing is loaded.
				String filename = fileOpener.open();
				if (filename != null) {
					// The path is joined with the platform separator. With SWT.MULTI, getFileName
					// returns only the first selected file, so one library is loaded.
					loadLibrary(fileOpener.getFilterPath() + File.separator
							+ fileOpener.getFileName());
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	private SelectionListener startMenuFileSaveLibrary() {
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileSaver = new FileDialog(sShell, SWT.SAVE | SWT.MULTI);
				fileSaver.setText("Save Library Files...");
				fileSaver.setFilterExtensions(new String[] { "*.lib; *.txt;" });
				fileSaver.setFilterNames(new String[] {
						"Library Files (*.lib; *.txt)", "all (*.*)" });
				String filename = fileSaver.open();
				if (filename != null) {
					// The path is built the same way as in Open; saveToFile signals failure by
					// returning false, which shows an error box.
					if (!myLib.saveToFile(fileSaver.getFilterPath() + File.separator
							+ fileSaver.getFileName()))
						showErrorBox(sShell, "Library not saved");
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	private SelectionListener startMenuFileExit() {
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// System.exit ends the JVM at once, so the loop in main never reaches
				// display.dispose.
				System.exit(0);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	/*
	 * Level 1 Menu Library
	 */
	private SelectionListener startMenuLibraryAddFunction() {
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// A null function makes editFunction create a new entry instead of editing one.
				editFunction(null);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	private SelectionListener startMenuLibraryEditFunction() {
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex is -1 when nothing is selected, and the action then does
				// nothing.
				int i = libList.getSelectionIndex();
				if (i >= 0) {
					editFunction(myLib.getFunction(i));
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	private SelectionListener startMenuLibraryRemoveFunction() {
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				int i = libList.getSelectionIndex();
				if (i >= 0) {
					// Removal shifts later functions down by one index, so writeLibList has to run
					// right after it to restore the row-to-index match.
					myLib.removeFunction(i);
					writeLibList();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	private SelectionListener startMenuLibrarySetAsDefault() {
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Overwrites the standard file in the working directory, which startup and Load
				// Standard both read.
				if (!myLib.saveToFile(standardLibrary))
					showErrorBox(sShell, "Library not saved");
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	private SelectionListener startMenuLibraryLoadDefault() {
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				loadLibrary(standardLibrary);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	private SelectionListener startMenuLibraryImport() {
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileOpener = new FileDialog(sShell, SWT.OPEN | SWT.MULTI);
				fileOpener.setText("Import Library Files...");
				fileOpener.setFilterExtensions(new String[] { "*.lib; *.txt;" });
				fileOpener.setFilterNames(new String[] {
						"Library Files (*.lib; *.txt)", "all (*.*)" });
				String filename = fileOpener.open();
				if (filename != null) {
					// The file is read into a separate Library and its functions are appended to
					// myLib one by one, so the existing functions stay; the dialog's return value
					// is the first selected file.
					Library myImportLib = new Library();
					myImportLib.loadFromFile(filename);
					for (int i = 0; i < myImportLib.countFunction(); i++) {
						myLib.addFunction(myImportLib.getFunction(i));
					}
					writeLibList();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	/*
	 * Level 1 Menu Lambda
	 */
	private SelectionListener startMenuLambdaConversion() {
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				startLambdaConversion();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	private SelectionListener startMenuUndoConversion() {
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Each snapshot can be undone once: it is swapped in and cleared, so a second Undo
				// reports that no term is available. The redraw appends the restored term to the
				// history and removes no lines.
				if (lastFullWorkTerm != null) {
					fullWorkTerm = lastFullWorkTerm;
					lastFullWorkTerm = null;
					buildInteractiveTerm();
				} else {
					showErrorBox(sShell, "No Undo-Term available.");
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	/**
	 * Depth-first, pre-order search for the next subterm to reduce. checkTerm itself qualifies
	 * when it has at least one variable and either arguments or a parent; otherwise its terms are
	 * tried in order and the first non-null result wins. A root with variables but no arguments
	 * and no parent is passed over in favour of its terms. The search returns null when nothing
	 * qualifies, which ends the automatic run.
	 */
	private Expression searchForConvertableTerm(Expression checkTerm) {
		Expression result = null;
		if ((checkTerm.countVar() > 0)
				&& ((checkTerm.countArg() != 0) || (checkTerm.getParent() != null))) {
			result = checkTerm;
		} else {
			if (checkTerm.countTerm() > 0) {
				int i = 0;
				while ((i < checkTerm.countTerm()) && (result == null)) {
					result = searchForConvertableTerm(checkTerm.getTerm(i));
					i++;
				}
			}
		}
		return result;
	}

	private SelectionListener startMenuLambdaConversionAuto() {
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// The automatic run parses afresh, clears the undo snapshot and records every step
				// only in termList; currentLambda is not redrawn.
				if (parseInput()) {
					lastFullWorkTerm = null;
					termList.add(fullWorkTerm.toString());
					int i = 0;
					// Phase one reduces at the top level for as long as beta reports progress.
					while (Conversion.beta(fullWorkTerm)
							&& (i < maxAutoSteps)) {
						termList.add(fullWorkTerm.toString());
						i++;
					}
					// Phase two starts from the whole term, then follows searchForConvertableTerm,
					// reducing one found subterm per pass and logging the whole term after each.
					// Both phases share i, so 3 top-level steps leave at most 9997 for this loop.
					Expression exp = fullWorkTerm;
					while ((exp != null) && (i < maxAutoSteps)) {
						Conversion.beta((Term) exp);
						termList.add(fullWorkTerm.toString());
						exp = searchForConvertableTerm(fullWorkTerm);
						i++;
					}
					// i reaching maxAutoSteps means the budget was used up; a run that also
					// finished on its very last step is reported the same way.
					if (i == maxAutoSteps) {
						showErrorBox(
								sShell,
								"Maximum step count has been reached. The formula may contain mistakes.");
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	private SelectionListener startMenuLambdaConvertChurchNumeral() {
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Works on whatever fullWorkTerm currently holds, after interactive or automatic
				// steps; -1 means no numeral was recognised, and in either case only one history
				// line is added.
				int i = Conversion.churchNumeral(fullWorkTerm);
				if (i != -1) {
					termList.add("Number: " + i);
				} else {
					termList.add("No Church Numeral identified!");
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	private SelectionListener startMenuLambdaSaveToFile() {
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileSaver = new FileDialog(sShell, SWT.SAVE | SWT.MULTI);
				fileSaver.setText("Save Conversion History...");
				fileSaver.setFilterExtensions(new String[] { "*.txt" });
				fileSaver.setFilterNames(new String[] {
						"Conversion History Files (*.txt)", "all (*.*)" });
				String filename = fileSaver.open();
				if (filename != null) {
					// The path is assembled the same way as for the library dialogs.
					saveConversionToFile(fileSaver.getFilterPath() + File.separator
							+ fileSaver.getFileName());
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	private SelectionListener startMenuLambdaClear() {
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Empties the panel the same way buildInteractiveTerm does, then clears the input
				// and the history; fullWorkTerm and the undo snapshot are left as they are.
				while (currentLambda.getChildren().length > 0) {
					currentLambda.getChildren()[0].dispose();
				}
				textInputLambda.setText("");
				termList.removeAll();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	private SelectionListener startMenuAboutBox() {
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				aboutBox();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	private void createMenu() {
		// Each menu item gets its listener from a factory method, and the toolbar and libList
		// popup call the same factories, so all three run the same code.
		Menu menu = new Menu(sShell, SWT.BAR);
		sShell.setMenuBar(menu);

		MenuItem menuFileItem = new MenuItem(menu, SWT.CASCADE);
		menuFileItem.setText("File");
		Menu menuFile = new Menu(sShell, SWT.DROP_DOWN);
		menuFileItem.setMenu(menuFile);

		MenuItem menuFileOpenLibraryBtn = new MenuItem(menuFile, SWT.PUSH);
		menuFileOpenLibraryBtn.setText("Open Library");
		menuFileOpenLibraryBtn.addSelectionListener(startMenuFileOpenLibrary());

		MenuItem menuFileSaveLibraryBtn = new MenuItem(menuFile, SWT.PUSH);
		menuFileSaveLibraryBtn.setText("Save Library");
		menuFileSaveLibraryBtn.addSelectionListener(startMenuFileSaveLibrary());

		new MenuItem(menuFile, SWT.SEPARATOR);

		MenuItem menuFileExitBtn = new MenuItem(menuFile, SWT.PUSH);
		menuFileExitBtn.setText("Exit");
		menuFileExitBtn.addSelectionListener(startMenuFileExit());

		MenuItem menuLibraryItem = new MenuItem(menu, SWT.CASCADE);
		menuLibraryItem.setText("Library");
		Menu menuLibrary = new Menu(sShell, SWT.DROP_DOWN);
		menuLibraryItem.setMenu(menuLibrary);

		MenuItem menuLibraryAddFunctionBtn = new MenuItem(menuLibrary,
				SWT.PUSH);
		menuLibraryAddFunctionBtn.setText("Add Function");
		menuLibraryAddFunctionBtn
				.addSelectionListener(startMenuLibraryAddFunction());

		MenuItem menuLibraryEditFunctionBtn = new MenuItem(menuLibrary,
				SWT.PUSH);
		menuLibraryEditFunctionBtn.setText("Edit Function");
		menuLibraryEditFunctionBtn
				.addSelectionListener(startMenuLibraryEditFunction());

		MenuItem menuLibraryRemoveFunctionBtn = new MenuItem(menuLibrary,
				SWT.PUSH);
		menuLibraryRemoveFunctionBtn.setText("Remove Function");
		menuLibraryRemoveFunctionBtn
				.addSelectionListener(startMenuLibraryRemoveFunction());

		new MenuItem(menuLibrary, SWT.SEPARATOR);

		MenuItem menuLibrarySetDefaultBtn = new MenuItem(menuLibrary, SWT.PUSH);
		menuLibrarySetDefaultBtn.setText("Set Library as Standard");
		menuLibrarySetDefaultBtn
				.addSelectionListener(startMenuLibrarySetAsDefault());

		MenuItem menuLibraryLoadDefaultBtn = new MenuItem(menuLibrary, SWT.PUSH);
		menuLibraryLoadDefaultBtn.setText("Load Standard Library");
		menuLibraryLoadDefaultBtn
				.addSelectionListener(startMenuLibraryLoadDefault());

		new MenuItem(menuLibrary, SWT.SEPARATOR);

		MenuItem menuLibraryImportBtn = new MenuItem(menuLibrary, SWT.PUSH);
		menuLibraryImportBtn.setText("Import Library");
		menuLibraryImportBtn.addSelectionListener(startMenuLibraryImport());

		MenuItem menuLambdaItem = new MenuItem(menu, SWT.CASCADE);
		menuLambdaItem.setText("Lambda");
		Menu menuLambda = new Menu(sShell, SWT.DROP_DOWN);
		menuLambdaItem.setMenu(menuLambda);

		MenuItem menuLambdaStartBtn = new MenuItem(menuLambda, SWT.PUSH);
		menuLambdaStartBtn.setText("Start Lambda Conversion");
		menuLambdaStartBtn.addSelectionListener(startMenuLambdaConversion());

		MenuItem menuLambdaStartAutoBtn = new MenuItem(menuLambda, SWT.PUSH);
		menuLambdaStartAutoBtn.setText("Start Automatic Lambda Conversion");
		menuLambdaStartAutoBtn.addSelectionListener(startMenuLambdaConversionAuto());

		new MenuItem(menuLambda, SWT.SEPARATOR);

		MenuItem menuLambdaConvertChurchBtn = new MenuItem(menuLambda, SWT.PUSH);
		menuLambdaConvertChurchBtn.setText("Convert Church Numeral");
		menuLambdaConvertChurchBtn
				.addSelectionListener(startMenuLambdaConvertChurchNumeral());

		new MenuItem(menuLambda, SWT.SEPARATOR);

		MenuItem menuLambdaSaveToFileBtn = new MenuItem(menuLambda, SWT.PUSH);
		menuLambdaSaveToFileBtn.setText("Save Conversion to File");
		menuLambdaSaveToFileBtn.addSelectionListener(startMenuLambdaSaveToFile());

		MenuItem menuLambdaClearBtn = new MenuItem(menuLambda, SWT.PUSH);
		menuLambdaClearBtn.setText("Clear Lambda");
		menuLambdaClearBtn.addSelectionListener(startMenuLambdaClear());

		MenuItem menuHelpItem = new MenuItem(menu, SWT.CASCADE);
		menuHelpItem.setText("Help");
		Menu menuHelp = new Menu(sShell, SWT.DROP_DOWN);
		menuHelpItem.setMenu(menuHelp);

		MenuItem menuHelpAboutBtn = new MenuItem(menuHelp, SWT.PUSH);
		menuHelpAboutBtn.setText("About");
		menuHelpAboutBtn.addSelectionListener(startMenuAboutBox());
	}

	private void createToolBar() {
		// The toolbar spans both grid columns and takes the first row; each button gets a new
		// listener from the same factories the menu uses.
		toolBar = new ToolBar(sShell, SWT.FLAT | SWT.HORIZONTAL);

		ToolItem BtnOpen = new ToolItem(toolBar, SWT.PUSH);
		BtnOpen.setText(" Open ");
		BtnOpen.setToolTipText("Open Library");
		BtnOpen.addSelectionListener(startMenuFileOpenLibrary());
		BtnOpen.setWidth(50);

		ToolItem BtnSave = new ToolItem(toolBar, SWT.PUSH);
		BtnSave.setText(" Save ");
		BtnSave.setToolTipText("Save Library");
		BtnSave.addSelectionListener(startMenuFileSaveLibrary());

		ToolItem BtnGo = new ToolItem(toolBar, SWT.PUSH);
		BtnGo.setText("  Go  ");
		BtnGo.setToolTipText("Start Lambda conversion");
		BtnGo.addSelectionListener(startMenuLambdaConversion());

		ToolItem BtnUndo = new ToolItem(toolBar, SWT.PUSH);
		BtnUndo.setText(" Undo ");
		BtnUndo.setToolTipText("Undo a Lambda conversion");
		BtnUndo.addSelectionListener(startMenuUndoConversion());

		ToolItem BtnAuto = new ToolItem(toolBar, SWT.PUSH);
		BtnAuto.setText(" Auto ");
		BtnAuto.setToolTipText("Start Automatic Lambda Conversion");
		BtnAuto.addSelectionListener(startMenuLambdaConversionAuto());

		ToolItem BtnChurch = new ToolItem(toolBar, SWT.PUSH);
		BtnChurch.setText("Church");
		BtnChurch.setToolTipText("Convert a Church Numeral");
		BtnChurch.addSelectionListener(startMenuLambdaConvertChurchNumeral());

		ToolItem BtnClear = new ToolItem(toolBar, SWT.PUSH);
		BtnClear.setText("Clear");
		BtnClear.setToolTipText("Clear Lambda Input");
		BtnClear.addSelectionListener(startMenuLambdaClear());

		ToolItem BtnExit = new ToolItem(toolBar, SWT.PUSH);
		BtnExit.setText(" Exit ");
		BtnExit.setToolTipText("Exit LambdaRed");
		BtnExit.addSelectionListener(startMenuFileExit());

		GridData gridDataToolBar = new GridData(GridData.FILL_HORIZONTAL);
		gridDataToolBar.horizontalSpan = 2;
		toolBar.setLayoutData(gridDataToolBar);

		// The leading slash makes each icon path relative to the classpath root.
		BtnOpen.setImage(new Image(Display.getCurrent(), getClass()
				.getResourceAsStream("/Ressource/open.gif")));
		BtnSave.setImage(new Image(Display.getCurrent(), getClass()
				.getResourceAsStream("/Ressource/save.gif")));
		BtnGo.setImage(new Image(Display.getCurrent(), getClass()
				.getResourceAsStream("/Ressource/run.gif")));
		BtnUndo.setImage(new Image(Display.getCurrent(), getClass()
				.getResourceAsStream("/Ressource/undo.gif")));
		BtnAuto.setImage(new Image(Display.getCurrent(), getClass()
				.getResourceAsStream("/Ressource/auto_run.gif")));
		BtnChurch.setImage(new Image(Display.getCurrent(), getClass()
				.getResourceAsStream("/Ressource/convert.gif")));
		BtnClear.setImage(new Image(Display.getCurrent(), getClass()
				.getResourceAsStream("/Ressource/clear.gif")));
		BtnExit.setImage(new Image(Display.getCurrent(), getClass()
				.getResourceAsStream("/Ressource/exit.gif")));
	}

	private void createCurrentLambda() {
		// The RowLayout lets the widgets from toComposite flow left to right and wrap, and the
		// panel is aligned to the top of its grid cell.
		currentLambda = new Composite(sShell, SWT.NONE);
		currentLambda.setLayout(new RowLayout());
		currentLambda
				.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
	}

	/**
	 * This method initializes sShell
	 */
	private void createSShell() {
		// Widgets fill a two-column GridLayout in creation order, so the order of the calls below
		// fixes the layout: the toolbar row, the input label and field, the current-term label and
		// panel, then libList beside termList.
		sShell = new Shell(SWT.MIN | SWT.TITLE | SWT.MAX | SWT.RESIZE
				| SWT.CLOSE | SWT.BORDER);
		sShell.setText("LambdaRed - Version " + version);
		sShell.setSize(new Point(640, 480));
		GridLayout gridLayoutMain = new GridLayout();
		gridLayoutMain.numColumns = 2;
		gridLayoutMain.makeColumnsEqualWidth = false;
		sShell.setLayout(gridLayoutMain);

		createMenu();
		createToolBar();

		labelInputLambda = new Label(sShell, SWT.NONE);
		labelInputLambda.setText("Lambda-Ausdruck:");

		// Input textbox
		textInputLambda = new Text(sShell, SWT.BORDER);
		textInputLambda.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		textInputLambda.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// SWT reports the Return key as '\r'; releasing it starts the same conversion as
				// the Go button.
				if (e.character == '\r') {
					startLambdaConversion();
				}
			}
		});

		labelCurrentLambda = new Label(sShell, SWT.NONE);
		labelCurrentLambda.setText("Aktueller-Ausdruck:");
		labelCurrentLambda.setFont(new Font(Display.getDefault(), "Lucida Grande", 10, SWT.NORMAL));
		
		createCurrentLambda();

		libList = new List(sShell, SWT.BORDER | SWT.H_SCROLL);
		libList.setLayoutData(new GridData(GridData.FILL_VERTICAL
				| GridData.HORIZONTAL_ALIGN_FILL));

		Menu popupMenu = new Menu(sShell, SWT.POP_UP);
		// The first popup item is a caption that menuShown refreshes with the selected function's
		// description.
		menuItemDescription = new MenuItem(popupMenu, SWT.NONE);
		menuItemDescription.setText("<<Description>>");

		new MenuItem(popupMenu, SWT.SEPARATOR);

		MenuItem menuItemNewFunction = new MenuItem(popupMenu, SWT.PUSH);
		menuItemNewFunction.setText("Add Function");
		menuItemNewFunction
				.addSelectionListener(startMenuLibraryAddFunction());

		MenuItem menuItemEditFunction = new MenuItem(popupMenu, SWT.PUSH);
		menuItemEditFunction.setText("Edit Function");
		menuItemEditFunction
				.addSelectionListener(startMenuLibraryEditFunction());

		MenuItem menuItemDeleteFunction = new MenuItem(popupMenu, SWT.PUSH);
		menuItemDeleteFunction.setText("Remove Function");
		menuItemDeleteFunction
				.addSelectionListener(startMenuLibraryRemoveFunction());

		popupMenu.addMenuListener(new MenuListener() {
			// Runs each time the popup opens, so the caption follows the current selection; with
			// nothing selected the item is disabled and keeps its previous text.
			public void menuShown(MenuEvent e) {
				int i = libList.getSelectionIndex();
				if (i >= 0) {
					menuItemDescription.setEnabled(true);
					menuItemDescription.setText(myLib.getFunction(i)
							.getDescription());
				} else {
					menuItemDescription.setEnabled(false);
				}
			}

			public void menuHidden(MenuEvent e) {
			}
		});
		libList.setMenu(popupMenu);

		// append function to textbox
		libList.addMouseListener(new MouseAdapter() {
			// Left button only: the selected library entry is inserted at the caret with a '$'
			// prefix. An empty field gets it bare, as "$" plus the row text; otherwise it is
			// wrapped as "($" plus the row text plus ")". Focus then returns to the input field.
			public void mouseDown(MouseEvent e) {
				if (e.button == 1) {
					int i = libList.getSelectionIndex();
					if (i >= 0) {
						if (textInputLambda.getText().compareTo("") == 0) {
							textInputLambda.insert("$"
									+ libList.getItem(i));
						} else {
							textInputLambda.insert("($"
									+ libList.getItem(i) + ")");
						}
						textInputLambda.setFocus();
					}
				}
			}
		});

		// The library is loaded only after libList exists, because writeLibList fills it.
		loadLibrary(standardLibrary);

		// Listbox

		termList = new List(sShell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		termList.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The window opens maximised regardless of the 640x480 size set above.
		sShell.setMaximized(true);
	}
}
