/*
 * Swing panel where a user enters a context-free grammar, chooses its start variable, parses the
 * first sentence line into printed derivations, and runs coverage analysis over every sentence
 * line. The grammar and analyzer are static, so every AnalysisPanel instance shares them. The
 * state field decides when Parse and Analyze may run: Enter sets it to 3, which makes Analyze
 * build a fresh Analyzer and move it to 1, and Reset returns it to 0. Each handler catches both
 * Exception and Error and shows the message in a dialog.
 */
package gui;

import analysis.coverage.Analyzer;
import analysis.parsing.EarleyParser;

import grammar.ProductionChecker;
import grammar.cfg.MyGrammar;
import grammar.cfg.MyProduction;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javacc.ProductionParser;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AnalysisPanel extends JPanel {
	private static final long serialVersionUID = 7926590664339177827L;

	public JTextArea textInput;
	public JTextArea textOutput;

	private JLabel lblStart;
	private JComboBox comboStart;
	private JButton btnInput;
	private JButton btnReset;

	private JLabel lblSentences;
	private JTextArea textSentences;
	private JButton btnParse;
	private JButton btnAnalyze;
	private JButton btnClear;

	/**
	 * Null until Enter builds a grammar and null again after Reset; the combo listener, Parse and
	 * Analyze each check it before use.
	 */
	private static MyGrammar grammar = null;
	/**
	 * Built lazily by Analyze and reused on later clicks until a new grammar is entered or Reset
	 * clears it.
	 */
	private static Analyzer analyzer = null;
	/**
	 * Only 0, 1 and 3 are ever assigned. Parse needs any nonzero value, while Analyze treats 3 as
	 * "grammar changed, rebuild the analyzer".
	 */
	private int state = 0; // 0: new task; 1: analyzer done; 3: input new grammar;

	public AnalysisPanel() {
		init();
	}

	private void init() {
		// set layout
		this.setLayout(new java.awt.GridBagLayout());

		// set font
		Font font1 = new Font("SansSerif", Font.PLAIN, 14);

		// set grammar input text area
		textInput = new JTextArea(10, 25);
		textInput.setFont(font1);
		textInput
				.setToolTipText("<html><font size=4>The input text area");
		JScrollPane input = new JScrollPane(textInput);
		// The input area takes vertical weight 30 against 70 for the output area, so extra height
		// is split 30:70 between them; the control panel has weight 0 and does not grow
		// vertically.
		this.add(input, new java.awt.GridBagConstraints(0, 0, 1, 1, 100.0, 30.0,
				java.awt.GridBagConstraints.NORTH, java.awt.GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		// set control panel
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridBagLayout());

		// set start symbol combo box
		lblStart = new JLabel("<html><font size=4>Start:");

		comboStart = new JComboBox();
		comboStart.setFont(font1);
		comboStart
				.setToolTipText("<html><font size=4>Choose the start variable");
		// Changing the selection fires a DESELECTED event for the old item and a SELECTED event
		// for the new one. Filtering on SELECTED applies each change once, and the item count
		// check ignores events while the list is empty.
		comboStart.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				try {
					if (grammar == null)
						return;
					if (e.getStateChange() != ItemEvent.SELECTED)
						return;
					JComboBox source = (JComboBox) e.getSource();
					if (source.getItemCount() <= 0)
						return;
					String start = (String) source.getSelectedItem();
					grammar.setStartVariable(start);
					textOutput.append("Set start variable: ");
					textOutput.append(start);
					textOutput.append("\r\n");
					// Moving the caret to the end scrolls the output area so the newest line is
					// visible; every handler that writes output ends this way.
					textOutput.setCaretPosition(textOutput.getText().length());
				} catch (Exception exception) {
					// Errors are caught as well as Exceptions, so either kind becomes a dialog
					// instead of escaping the event handler.
					JOptionPane.showMessageDialog(null, exception.getMessage(),
							"ERROR!", JOptionPane.ERROR_MESSAGE);
				} catch (Error error) {
					JOptionPane.showMessageDialog(null, error.getMessage(),
							"ERROR!", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// set button
		btnInput = new JButton("<html><font size=4>Enter");
		btnInput
				.setToolTipText("<html><font size=4>Enter a grammar");
		// Parses the input text into productions, builds a new grammar from all of them, refills
		// the start combo and marks the grammar as new.
		btnInput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String data = textInput.getText();
					ProductionParser input = new ProductionParser(data);
					MyProduction[] productions = input.parser();
					// With no productions the previous grammar, combo contents and state are all
					// left as they were.
					if (productions.length <= 0) {
						JOptionPane.showMessageDialog(null,
								"Please Input a grammar!", "Warning",
								JOptionPane.WARNING_MESSAGE);
						return;
					}

					grammar = new MyGrammar();
					for (int i = 0; i < productions.length; i++) {
						grammar.addProduction(productions[i]);
					}
					// The default start variable is the left side of the first production; for
					// input whose first rule is "S -> a B", the start is S.
					grammar.setStartVariable(productions[0].getLHS());

					String[] variables = grammar.getVariables();
					comboStart.removeAllItems();
					for (int i = 0; i < variables.length; i++)
						comboStart.addItem(variables[i]);
					// Keeps the combo showing the same variable the grammar already uses as its
					// start.
					comboStart.setSelectedItem(grammar.getStartVariable());

					// State 3 makes the next Analyze click discard any Analyzer built for an
					// earlier grammar.
					AnalysisPanel.this.state = 3;
					textOutput.append("\r\n*** New Grammar ***\r\n");
					textOutput.append(grammar.toString());
					textOutput.setCaretPosition(textOutput.getText().length());
				} catch (Exception exception) {
					JOptionPane.showMessageDialog(null, exception.getMessage(),
							"ERROR!", JOptionPane.ERROR_MESSAGE);
				} catch (Error error) {
					JOptionPane.showMessageDialog(null, error.getMessage(),
							"ERROR!", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		btnReset = new JButton("<html><font size=4>Reset");
		btnReset.setToolTipText("<html><font size=4>Reset the program");
		// Returns the panel to its initial state: all text areas and the combo are emptied, and
		// both shared objects are dropped, so Parse and Analyze do nothing until Enter is used
		// again.
		btnReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					textInput.setText("");
					textOutput.setText("");
					comboStart.removeAllItems();
					AnalysisPanel.this.textSentences.setText("");
					grammar = null;
					analyzer = null;
					AnalysisPanel.this.state = 0;
				} catch (Exception exception) {
					JOptionPane.showMessageDialog(null, exception.getMessage(),
							"ERROR!", JOptionPane.ERROR_MESSAGE);
				} catch (Error error) {
					JOptionPane.showMessageDialog(null, error.getMessage(),
							"ERROR!", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		controlPanel.add(btnInput, new java.awt.GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		controlPanel.add(btnReset, new java.awt.GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		controlPanel.add(lblStart, new java.awt.GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		controlPanel.add(comboStart, new java.awt.GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
				java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

		lblSentences = new JLabel("<html><font size=4>Sentences:");
		controlPanel.add(lblSentences, new java.awt.GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		textSentences = new JTextArea(8, 25);
		textSentences.setFont(font1);
		textSentences
				.setToolTipText("<html><font size=4>The sentences input area. One sentence one line. Tokes are separated by blank(s)");
		JScrollPane sentences = new JScrollPane(textSentences);
		controlPanel.add(sentences, new java.awt.GridBagConstraints(0, 2, 4, 1, 100.0, 0.0,
				java.awt.GridBagConstraints.NORTH, java.awt.GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

		btnParse = new JButton("<html><font size=4>Parse");
		btnParse
				.setToolTipText("<html><font size=4>Parse one sentence");
		btnParse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					// Without an entered grammar the click is ignored silently, with no dialog.
					if ((AnalysisPanel.this.state == 0) || (grammar == null))
						return;

					if (AnalysisPanel.this.textSentences.getLineCount() <= 0) {
						JOptionPane.showMessageDialog(null, "No sentences",
								"Warning!", JOptionPane.WARNING_MESSAGE);
						return;
					}

					textOutput.append("\r\n*** Sentence Parse ***\r\n");

					int s, e;
					// Only the first line of the sentences area is parsed; any other lines are
					// used only by Analyze.
					s = textSentences.getLineStartOffset(0);
					e = textSentences.getLineEndOffset(0);
					String text = textSentences.getText(s, e - s).trim();
					String[] words = EarleyParser.partition(text);
					// Each parse comes back as an array of production indices. An empty array
					// means the sentence has no derivation, which is printed as the sentence
					// followed by ": F".
					Integer[] parses = EarleyParser.parse2Parses(grammar, words);
					if (parses.length <= 0) {
						textOutput.append(text);
						textOutput.append(": F\r\n");
						textOutput.setCaretPosition(textOutput.getText().length());
						return;
					}

					showParses(parses);
					int total = 1;
					while (true) {
						// Later parses come from a static call with no arguments, so they are
						// drawn from the parse started just above. Looping until an empty array
						// prints every parse, and total counts the first one plus each extra one.
						parses = EarleyParser.getNextParses();
						if (parses.length <= 0)
							break;
						textOutput.append("*** Next Parses ***\r\n");
						showParses(parses);
						total++;
					}
					textOutput.append("Total Parses: " + String.valueOf(total)
							+ "\r\n");
					textOutput.setCaretPosition(textOutput.getText().length());
				} catch (Exception exception) {
					JOptionPane.showMessageDialog(null, exception.getMessage(),
							"ERROR!", JOptionPane.ERROR_MESSAGE);
				} catch (Error error) {
					JOptionPane.showMessageDialog(null, error.getMessage(),
							"ERROR!", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		btnAnalyze = new JButton("<html><font size=4>Coverage Analysis");
		btnAnalyze
				.setToolTipText("<html><font size=4>Analyze the sentences' coverage");
		btnAnalyze.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					if ((AnalysisPanel.this.state == 0) || (grammar == null))
						return;

					// A new Analyzer is built when none exists or the grammar changed. Setting
					// state to 1 lets later clicks reuse it.
					if ((analyzer == null) || (AnalysisPanel.this.state == 3)) {
						analyzer = new Analyzer(grammar);
						AnalysisPanel.this.state = 1;
					}

					int line = textSentences.getLineCount();
					if (line <= 0) {
						JOptionPane.showMessageDialog(null, "No sentences",
								"Warning!", JOptionPane.WARNING_MESSAGE);
						return;
					}
					// skip trailing blank lines
					for (; line > 1; line--) {
						int s, e;
						s = textSentences.getLineStartOffset(line - 1);
						e = textSentences.getLineEndOffset(line - 1);
						String text = textSentences.getText(s, e - s).trim();
						if (!text.equals(""))
							break;
					}
					// Stays true only while every analyzed sentence is accepted. The first
					// rejected sentence stops the loop, and then no coverage result is printed.
					boolean nosen = true;

					// Called once per click, before any sentence of this run is passed to the
					// analyzer.
					analyzer.init();

					textOutput.append("\r\n*** Coverage Analysis ***\r\n");
					for (int i = 0; i < line; i++) {
						int s, e;
						s = textSentences.getLineStartOffset(i);
						e = textSentences.getLineEndOffset(i);
						String text = textSentences.getText(s, e - s).trim();
						// Each echoed sentence is prefixed with its zero-based line index, for
						// example "(0)a b: T".
						textOutput.append("(" + String.valueOf(i) + ")");
						textOutput.append(text);
						if (!analyzer.analyzeSentence(text)) {
							nosen = false;
							textOutput.append(": F\r\n");
							break;
						}
						textOutput.append(": T\r\n");
					}
					if (nosen) {
						// Context-dependent rule coverage is reported only when every production
						// is marked; otherwise only "Rule Coverage: F" is printed.
						if (analyzer.isAllProductionMark()) {
							textOutput.append("Rule Coverage: T\r\n");
							if (analyzer.isAllBranchMark())
								textOutput.append("Context-Dependent Rule Coverage: T\r\n");
							else
								textOutput.append("Context-Dependent Rule Coverage: F\r\n");
						} else {
							textOutput.append("Rule Coverage: F\r\n");
						}
					}
					textOutput.setCaretPosition(textOutput.getText().length());
				} catch (Exception exception) {
					JOptionPane.showMessageDialog(null, exception.getMessage(),
							"ERROR!", JOptionPane.ERROR_MESSAGE);
				} catch (Error error) {
					JOptionPane.showMessageDialog(null, error.getMessage(),
							"ERROR!", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		btnClear = new JButton("<html><font size=4>Clear");
		btnClear.setToolTipText("<html><font size=4>Clear the sentences input area");
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					AnalysisPanel.this.textSentences.setText("");
				} catch (Exception exception) {
					JOptionPane.showMessageDialog(null, exception.getMessage(),
							"ERROR!", JOptionPane.ERROR_MESSAGE);
				} catch (Error error) {
					JOptionPane.showMessageDialog(null, error.getMessage(),
							"ERROR!", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		controlPanel.add(btnParse, new java.awt.GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		controlPanel.add(btnAnalyze, new java.awt.GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
				java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		controlPanel.add(btnClear, new java.awt.GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
				java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

		this.add(controlPanel, new java.awt.GridBagConstraints(0, 1, 1, 1, 100.0, 0.0,
				java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		// set output text area
		textOutput = new JTextArea(12, 25);
		textOutput.setFont(font1);
		textOutput
				.setToolTipText("<html><font size=4>The result output area");
		textOutput.setEditable(false);
		JScrollPane output = new JScrollPane(textOutput);
		this.add(output, new java.awt.GridBagConstraints(0, 3, 1, 1, 100.0, 70.0,
				java.awt.GridBagConstraints.SOUTH, java.awt.GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Prints a rightmost derivation from a list of production indices. The stack holds the
	 * sentential form up to and including its rightmost variable, and ss holds the terminal suffix
	 * already passed. For productions 0: S -> A b and 1: A -> a, the parses [0,1] print "S", then
	 * "=> A b", then "=> a b".
	 */
	protected void showParses(Integer[] parses) {
		// The derivation starts from the left side of the first production applied, which is
		// printed before any step.
		int prod = parses[0];
		String temp = grammar.getProductions()[prod].getLHS();
		textOutput.append(temp);
		ArrayList<String> stack = new ArrayList<String>();
		stack.add(temp);
		StringBuffer ss = new StringBuffer();
		for (int i = 0; i < parses.length; i++) {
			// expand the rightmost variable; trailing terminals move to the suffix buffer
			for (int j = stack.size() - 1; j >= 0; j--) {
				if (ProductionChecker.isVariable(stack.get(j))) {
					stack.remove(j);
					prod = parses[i];
					String[] rights = grammar.getProductions()[prod]
							.getRHSTokens();
					for (int t = 0; t < rights.length; t++)
						stack.add(rights[t]);
					break;
				} else {
					ss.insert(0, stack.get(j));
					ss.insert(0, " ");
					stack.remove(j);
				}
			}
			textOutput.append("\r\n=>");
			for (int j = 0; j < stack.size(); j++) {
				textOutput.append(" ");
				textOutput.append(stack.get(j));
			}
			textOutput.append(ss.toString());
			// Each step line ends with the index and text of the production it applied.
			textOutput.append("\t(" + String.valueOf(prod) + ")");
			textOutput.append(grammar.getProductions()[prod].toString());
		}
		textOutput.append("\r\n");
		textOutput.setCaretPosition(textOutput.getText().length());
	}
}
