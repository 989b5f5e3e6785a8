/*
 * Builds a Swing panel in which a context-free grammar typed into the input area is parsed,
 * checked and then enumerated through a BIEnumerator, with each report appended to the read-only
 * output area. All listeners share the same state: the current grammar, an enumerator built on
 * demand, a state code, the chosen next mode and structure mode, and one StringBuffer reused for
 * every report. A grammar must be entered first, because the enumeration buttons return at once
 * while state is 0. Entering a grammar sets state 3, so the next enumeration action builds a fresh
 * enumerator and switches to state 1, the only state in which Previous and Next act. The Many
 * Sentences tab turns begin/end offsets inside a hierarchy, cluster or cube into global sequence
 * numbers and hands them to many(), which steps the enumerator, times it and can write each
 * sentence to a file.
 */
package gui;

import enumeration.NextMode;
import enumeration.biginteger.BIEnumerator;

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
import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;

import javacc.ProductionParser;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * All wiring happens in init(), which the constructor calls once; apart from the two public text
 * areas, the panel is driven only through its own widgets.
 */
public class EnumerationPanel extends JPanel{
	private static final long serialVersionUID = 2510240273801069150L;
	
	/**
	 * Public so that code outside the panel can load grammar text; Enter parses whatever this area
	 * holds at the moment of the click.
	 */
	public JTextArea textInput;
	/**
	 * Only Reset clears it; every other handler appends and then moves the caret to the end so the
	 * scroll pane shows the newest report.
	 */
	public JTextArea textOutput;
	private JLabel lblStart;
	private JComboBox comboStart;
	private JButton btnInput;
	private JButton btnReset;	
	private JLabel lblNext;
	private JComboBox comboNext;
	
	private JCheckBox chkHeap;
	private JCheckBox chkHierarchy;
	private JCheckBox chkCluster;
	private JCheckBox chkCube;
	
	private JLabel lblFrom;
	private JTextField textFrom;
	private JLabel lblTo;
	private JTextField textTo;
	private JButton btnVolume;
	
	private JButton btnStart;
	private JButton btnNext;
	private JButton btnPrevious;	
	
	private JLabel lblSequence;
	private JTextField textSequence;
	private JButton btnL2N;	
	
	private JLabel lblSentence;
	private JTextField textSentence;
	private JButton btnN2L;	
	
	private JLabel lblStructure;
	private JComboBox comboStructure;
	private JCheckBox chkFile;
	
	private JLabel lblHierarchy;
	private JTextField textHierarchy;		
	private JLabel lblCluster;
	private JTextField textCluster;		
	private JLabel lblCube;
	private JTextField textCube;	
	
	private JLabel lblBegin;
	private JTextField textBegin;	
	private JLabel lblEnd;
	private JTextField textEnd;		
	private JButton btnGo;	
	

	/**
	 * Stays null until Enter accepts a grammar whose usefulness() check returns an empty string,
	 * and Reset sets it back to null; every enumeration handler tests it or state first.
	 */
	private MyGrammar grammar = null;
	/**
	 * Previous and Next act only in state 1. The other enumeration actions build a new enumerator
	 * when state is 3 or none exists. In state 2 they keep the existing enumerator.
	 */
	private int state = 0;	//0: empty; 1: enumerate; 2: set new start variable; 3:input new grammar.
	/**
	 * Created against the current grammar by Query, First Sentence, No. -> Sen., Sen. -> No. or
	 * OK; Previous and Next never create one and return when it is null.
	 */
	private BIEnumerator enumerator = null;
	/**
	 * Copied into enumerator.nextMode just before stepping, by Next and by many(), so a change in
	 * the combo applies to the following step without rebuilding the enumerator.
	 */
	private NextMode nextMode = NextMode.BOTTOMUP;
	/**
	 * Selected index of the structure combo: 0 hierarchy, 1 cluster, 2 cube, 3 whole language. It
	 * picks the branch in the OK handler and the file name and report layout in many().
	 */
	private int means = 0;
	/**
	 * Shared scratch buffer: each handler and many() clear it, fill it and then append or write
	 * it, so its contents mean something only right after the filling step.
	 */
	private StringBuffer result = new StringBuffer();
	
	public EnumerationPanel(){
		init();
	}
	
	private void init(){		
		// One column with three rows: input area, control panel, output area. Weighty 30 and 70
		// split extra height between the two text areas, and the control panel row gets none.
		setLayout(new GridBagLayout());
				
		Font font1 = new Font("SansSerif", Font.PLAIN, 14);
		
		textInput = new JTextArea(10, 25);
		textInput.setFont(font1);
		textInput.setToolTipText("<html><font size=4>The input text area");
		JScrollPane input = new JScrollPane(textInput);
		add(input, new GridBagConstraints(0, 0, 1, 1, 100, 30, 
			GridBagConstraints.NORTH, GridBagConstraints.BOTH, 
				new Insets(5, 5, 5, 5), 0, 0));

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridBagLayout());		

		lblStart = new JLabel("<html><font size=4>Start:");
		comboStart = new JComboBox();
		comboStart.setFont(font1);
		comboStart.setToolTipText("<html><font size=4>Choose the start variable");
		// Runs on each selection, including selections the combo makes by itself while Enter
		// refills it. Deselection events are ignored, and so is any event that arrives before a
		// grammar exists. A real change moves any non-zero state to 2, so Previous and Next stay
		// idle until another action sets state 1.
		comboStart.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent event){
				try{
					if(grammar == null)  return;
					if(event.getStateChange() != ItemEvent.SELECTED) return;
					JComboBox source = (JComboBox)event.getSource();
					if(source.getItemCount() <= 0) return;
					String item = (String)(source.getSelectedItem());
					grammar.setStartVariable(item); 
					if(state != 0) state = 2; 
					
					// Reports are built in the shared buffer first, so a failure in the grammar
					// call above leaves the output untouched.
					result.delete(0, result.length());
					result.append("Set start variable: ");
					result.append(item);
					result.append("\r\n");
					textOutput.append(result.toString());
					textOutput.setCaretPosition(textOutput.getText().length());
				}
				catch(Exception exception){
					JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", 
						JOptionPane.ERROR_MESSAGE);
				}
				catch(Error error) {
					JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", 
						JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		btnInput = new JButton("<html><font size=4>Enter");
		btnInput.setToolTipText("<html><font size=4>Enter a grammar");		
		// Parses the input into productions, builds a new grammar from them and keeps it only when
		// usefulness() passes. An exception thrown during parsing or checking happens before the
		// assignment below, so the previous grammar, combo and state stay as they were.
		btnInput.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				try{
					String data = textInput.getText();
					ProductionParser input = new ProductionParser(data);
					MyProduction[] productions = input.parser();
					// An input that parses to zero productions is refused with a warning instead
					// of producing an empty grammar.
					if(productions.length <= 0){
						JOptionPane.showMessageDialog(null, "Please Input a grammar!", 
							"Warning", JOptionPane.WARNING_MESSAGE);
						return;
					}					
					MyGrammar newGrammar = new MyGrammar();
					for(int i = 0; i < productions.length; i++)	newGrammar.addProduction(productions[i]);
					// usefulness() returns an empty string when the grammar passes. Any other text
					// is shown as a warning, and the grammar, combo and state are left unchanged.
					String res = newGrammar.usefulness();
					if(!res.equals("")){
						JOptionPane.showMessageDialog(null, res, "Warning", JOptionPane.WARNING_MESSAGE);
						return;
					}
					// Assigned before the combo is refilled, so that the start listener, which can
					// fire as items are added, works on this grammar rather than the old one.
					grammar = newGrammar;
					grammar.setStartVariable(productions[0].getLHS());
					String[] variables = grammar.getVariables();
					// Removing items only raises deselection events, which the start listener
					// ignores.
					comboStart.removeAllItems();
					for(int i = 0; i < variables.length; i++)	comboStart.addItem(variables[i]);					
					textOutput.append("\r\n*** New Grammar ***\r\n");
					textOutput.append(grammar.toString());
					comboStart.setSelectedItem(grammar.getStartVariable());
					// State 3 makes the next enumeration action discard any old enumerator and
					// build one for this grammar.
					state = 3;
					textOutput.setCaretPosition(textOutput.getText().length());
				}
				catch(Exception exception){
					JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", 
						JOptionPane.ERROR_MESSAGE);
				}
				catch(Error error) {
					JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", 
						JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		btnReset = new JButton("<html><font size=4>Reset");
		btnReset.setToolTipText("<html><font size=4>Reset the program");		
		// Returns to state 0: clears both areas and the start combo, and drops the grammar and the
		// enumerator. The combo is emptied while the grammar is still set, but removals only raise
		// deselection events, which the start listener ignores. The mode combos, check boxes and
		// numeric fields keep their values.
		btnReset.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				try{
					textInput.setText("");
					textOutput.setText("");
					comboStart.removeAllItems();
					state = 0;
					result.delete(0, result.length());
					grammar = null;
					enumerator = null;
				}
				catch(Exception exception){
					JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", 
						JOptionPane.ERROR_MESSAGE);
				}
				catch(Error error) {
					JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", 
						JOptionPane.ERROR_MESSAGE);
				}
			}
		});
			
		lblNext = new JLabel("<html><font size=4>Next Mode:");
		comboNext = new JComboBox();
		comboNext.setToolTipText("<html><font size=4>Choose the mode for computing the next sentence");
		comboNext.addItem("<html><font size=4>Bottom Up");
		comboNext.addItem("<html><font size=4>Top Down");
		comboNext.setSelectedIndex(0);
		// Index 1 selects top-down; any other index, which here can only be 0, selects bottom-up.
		comboNext.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent event){
				try{
					if(event.getStateChange() != ItemEvent.SELECTED) return;
					JComboBox source = (JComboBox)event.getSource();
					if(source.getItemCount() <= 0) return;
					int selected = source.getSelectedIndex();
					
					result.delete(0, result.length());
					result.append("Set next mode: ");
					if(selected == 1){
						nextMode = NextMode.TOPDOWN;
						result.append("Top Down\r\n");
					}
					else{	
						nextMode = NextMode.BOTTOMUP;
						result.append("Bottom Up\r\n");
					}
					textOutput.append(result.toString());
					textOutput.setCaretPosition(textOutput.getText().length());
				}
				catch(Exception exception){
					JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", 
						JOptionPane.ERROR_MESSAGE);
				}
				catch(Error error) {
					JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", 
						JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		controlPanel.add(btnInput, new GridBagConstraints(0, 0, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 5), 0, 0));
		controlPanel.add(btnReset, new GridBagConstraints(1, 0, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 5), 0, 0));
		controlPanel.add(lblStart, new GridBagConstraints(2, 0, 1, 1, 0, 0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 5), 0, 0));
		controlPanel.add(comboStart, new GridBagConstraints(3, 0, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 5), 0, 0));
		controlPanel.add(lblNext, new GridBagConstraints(0, 1, 1, 1, 0, 0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 5), 0, 0));
		controlPanel.add(comboNext, new GridBagConstraints(1, 1, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 5), 0, 0));

		JTabbedPane tabPanes = new JTabbedPane(JTabbedPane.TOP);		
		
		JPanel panelVolume = new JPanel(new GridBagLayout());
		JLabel lblDisplay = new JLabel("<html><font size=4>DisPlay Options:");
		lblDisplay.setToolTipText("<html><font size=4>To set the result display options");
		// Each selected box adds one kind of line for every hierarchy index in a Query; only
		// Hierarchy is on at start.
		chkHeap = new JCheckBox("<html><font size=4>Heap");	
		chkHeap.setToolTipText("<html><font size=4>Display the heap data");
		chkHierarchy = new JCheckBox("<html><font size=4>Hierarchy");
		chkHierarchy.setToolTipText("<html><font size=4>Display the hierarchy data");
		chkHierarchy.setSelected(true);
		chkCluster = new JCheckBox("<html><font size=4>Cluster");
		chkCluster.setToolTipText("<html><font size=4>Display the cluster data");		
		chkCube = new JCheckBox("<html><font size=4>Cube");
		chkCube.setToolTipText("<html><font size=4>Display the cube data");		
		panelVolume.add(lblDisplay, new GridBagConstraints(0, 0, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelVolume.add(chkHeap, new GridBagConstraints(0, 1, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelVolume.add(chkHierarchy, new GridBagConstraints(1, 1, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));		
		panelVolume.add(chkCluster, new GridBagConstraints(2, 1, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelVolume.add(chkCube, new GridBagConstraints(3, 1, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		
		lblFrom = new JLabel("<html><font size=4>From: ");
		textFrom = new JTextField(10);
		textFrom.setToolTipText("<html><font size=4>The 'from' hierarchy index");
		lblTo = new JLabel("<html><font size=4>To: ");
		textTo = new JTextField(10);
		textTo.setToolTipText("<html><font size=4>The 'to' hierarchy index");
		btnVolume = new JButton("<html><font size=4>Query");
		btnVolume.setToolTipText("<html><font size=4>Query the volume data");		
		// For each hierarchy index from..to, prints the selected figures for the start variable:
		// heap and hierarchy values, then a cluster value per production of the start variable and
		// a cube value per right-hand-side variable of each of those productions. Non-numeric from
		// or to makes Integer.valueOf throw, which ends up in the error dialog.
		btnVolume.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
					try{
						if(state == 0 || grammar == null) return;
						// State changes to 1 only when a new enumerator is built here; from state
						// 2 with an existing enumerator the state stays 2.
						if(enumerator == null || state == 3) {
							enumerator = new BIEnumerator(grammar);
							state = 1;
						}
						int from = Integer.valueOf(textFrom.getText());
						int to = Integer.valueOf(textTo.getText());
						// from equal to to is allowed and prints a single index.
						if(from < 0 || from > to){
							JOptionPane.showMessageDialog(null, "0 <= from <= to", "Warning", 
								JOptionPane.WARNING_MESSAGE);
							return;
						}
						
						result.delete(0, result.length());
						result.append("\r\n*** Query Volume ***\r\n");
						int start = grammar.getIndexOfStart();
						for(int i = from; i <= to; i++){
							
							if(chkHeap.isSelected()){
								result.append("heap[").append(i).append("]: ");
								result.append(enumerator.getHeapData(i, start).toString());
								result.append("\r\n");
							}

							if(chkHierarchy.isSelected()){
								result.append("hierarchy[").append(i).append("]: ");
								result.append(enumerator.getHierarchyData(i, start).toString());
								result.append("\r\n");							
							}
							
							// Cluster and cube figures are skipped at index 0, matching the OK
							// handler, which demands n >= 1 for those modes.
							if(chkCluster.isSelected() && i > 0){
								// Column 2 of the start variable's row in getInfoOfPros() is used
								// as a base index into the production list and column 3 as the
								// count of consecutive productions to visit. For example, base 4
								// and count 2 visit productions 4 and 5 as clusters 0 and 1.
								int firstprod = grammar.getInfoOfPros()[start][2];
								for(int j = 0; j < grammar.getInfoOfPros()[start][3]; j++){
									result.append("cluster[").append(i).append("][").append(j).append("]: ");
									result.append(enumerator.getClusterData(i, firstprod + j).toString());
									result.append("\r\n");									
								}
							}
							
							if(chkCube.isSelected() && i > 0){
								int firstprod = grammar.getInfoOfPros()[start][2];
								int numOfVar = 0;
								for(int j = 0; j < grammar.getInfoOfPros()[start][3]; j++){
									// The number of variables on the production's right-hand side
									// bounds the cube index t, so a production with no variables
									// prints no cube lines.
									numOfVar = grammar.getProductions()[firstprod + j].getRHSVariableNumber();
									for(int t = 0; t < numOfVar; t++){
										result.append("cube[").append(i).append("][").append(j).append("][").append(t).append("]: ");
										result.append(enumerator.getCubeData(i, firstprod + j, t).toString());
										result.append("\r\n");	
									}
								}
							}
							// A blank line separates the block of one hierarchy index from the
							// next.
							result.append("\r\n");	
						}
						textOutput.append(result.toString());
						textOutput.setCaretPosition(textOutput.getText().length());
					}
					catch(Exception exception){
						JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", 
							JOptionPane.ERROR_MESSAGE);
					}
					catch(Error error) {
						JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", 
							JOptionPane.ERROR_MESSAGE);
					}
			}
		});
		
		panelVolume.add(lblFrom, new GridBagConstraints(0, 2, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelVolume.add(textFrom, new GridBagConstraints(1, 2, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelVolume.add(lblTo, new GridBagConstraints(2, 2, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelVolume.add(textTo, new GridBagConstraints(3, 2, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelVolume.add(btnVolume, new GridBagConstraints(4, 2, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));		
		tabPanes.add("<html><font size=4>Volume Data", panelVolume);

		JPanel panelOne = new JPanel(new GridBagLayout());
		btnStart = new JButton("<html><font size=4>First Sentence");
		btnStart.setToolTipText("<html><font size=4>Set to the first sentence");		
		// Always repositions at sequence 0 through start(). Unlike Previous and Next it also works
		// in states 2 and 3 and leaves the panel in state 1.
		btnStart.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
					try{
						if(state == 0 || grammar == null) return;
						if(enumerator == null || state == 3)	enumerator = new BIEnumerator(grammar);
						state = 1;
						enumerator.start();
						
						// The field is set to the literal 0 rather than read back from the
						// enumerator; the other handlers read getCurrentSequence().
						textSequence.setText("0");
						textSentence.setText(enumerator.getSentence().toString());
						
						result.delete(0, result.length());
						result.append("\r\n*** First Sentence ***\r\n");
						result.append("Sequence No. : ");
						result.append("0").append("\r\n");
						result.append("Sentence: ");
						result.append(enumerator.getSentence().toString()).append("\r\n");
						result.append("Parse Tree: ");
						result.append(enumerator.getParseTree()).append("\r\n");
						textOutput.append(result.toString());
						textOutput.setCaretPosition(textOutput.getText().length());
					}
					catch(Exception exception){
						JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", 
							JOptionPane.ERROR_MESSAGE);
					}
					catch(Error error) {
						JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", 
							JOptionPane.ERROR_MESSAGE);
					}
			}
		});	
		btnPrevious = new JButton("<html><font size=4>Previous Sentence");
		btnPrevious.setToolTipText("<html><font size=4>Compute the previous sentence");		
		// Acts only in state 1, so after a grammar or start change a click does nothing until
		// First Sentence or another action sets state 1. Unlike Next, it does not copy nextMode
		// into the enumerator.
		btnPrevious.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
					try{
						if(state == 0 || enumerator == null) return;
						if(state == 1){
							enumerator.previous();
							
							textSequence.setText(enumerator.getCurrentSequence().toString());
							textSentence.setText(enumerator.getSentence().toString());							
							
							result.delete(0, result.length());
							result.append("\r\n*** Previous Sentence ***\r\n");
							result.append("Sequence No. : ");
							result.append(enumerator.getCurrentSequence().toString()).append("\r\n");
							result.append("Sentence: ");
							result.append(enumerator.getSentence().toString()).append("\r\n");
							result.append("Parse Tree: ");
							result.append(enumerator.getParseTree()).append("\r\n");
							textOutput.append(result.toString());
							textOutput.setCaretPosition(textOutput.getText().length());
						}
					}
					catch(Exception exception){
						JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", 
							JOptionPane.ERROR_MESSAGE);
					}
					catch(Error error) {
						JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", 
							JOptionPane.ERROR_MESSAGE);
					}
			}
		});	
		btnNext = new JButton("<html><font size=4>Next Sentence");
		btnNext.setToolTipText("<html><font size=4>Compute the next sentence");	
		btnNext.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
					try{
						if(state == 0 || enumerator == null) return;
						if(state == 1){
							// The mode is pushed into the enumerator on every click, because the
							// combo only updates the panel's field.
							enumerator.nextMode = nextMode;
							enumerator.next();
							
							textSequence.setText(enumerator.getCurrentSequence().toString());
							textSentence.setText(enumerator.getSentence().toString());							
							
							result.delete(0, result.length());
							result.append("\r\n*** Next Sentence ***\r\n");
							result.append("Sequence No. : ");
							result.append(enumerator.getCurrentSequence().toString()).append("\r\n");
							result.append("Sentence: ");
							result.append(enumerator.getSentence().toString()).append("\r\n");
							result.append("Parse Tree: ");
							result.append(enumerator.getParseTree()).append("\r\n");
							textOutput.append(result.toString());
							textOutput.setCaretPosition(textOutput.getText().length());
						}
					}
					catch(Exception exception){
						JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", 
							JOptionPane.ERROR_MESSAGE);
					}
					catch(Error error) {
						JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", 
							JOptionPane.ERROR_MESSAGE);
					}
			}
		});	
		panelOne.add(btnStart, new GridBagConstraints(0, 0, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelOne.add(btnPrevious, new GridBagConstraints(1, 0, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelOne.add(btnNext, new GridBagConstraints(2, 0, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		
		lblSequence = new JLabel("<html><font size=4>Sequence No.:");
		textSequence = new JTextField(15);
		textSequence.setToolTipText("<html><font size=4>The sequence number input field");
		btnL2N = new JButton("<html><font size=4>No. -> Sen.");
		btnL2N.setToolTipText("<html><font size=4>Set the current sequence number");	
		// Parses the sequence field as a BigInteger, so numbers beyond the long range are
		// accepted, while malformed text throws NumberFormatException and reaches the dialog. The
		// report reads the sequence back from the enumerator instead of echoing the field.
		btnL2N.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
					try{
						if(state == 0 || grammar == null) return;
						if(enumerator == null || state == 3)	enumerator = new BIEnumerator(grammar);
						state = 1;					
						
						BigInteger q = new BigInteger(textSequence.getText());						
						enumerator.setSequence(q);
						textSentence.setText(enumerator.getSentence().toString());		
						
						result.delete(0, result.length());
						result.append("\r\n*** Set Sequence No. ***\r\n");
						result.append("Sequence No. : ");
						result.append(enumerator.getCurrentSequence().toString()).append("\r\n");
						result.append("Sentence: ");
						result.append(enumerator.getSentence().toString()).append("\r\n");
						result.append("Parse Tree: ");
						result.append(enumerator.getParseTree()).append("\r\n");
						textOutput.append(result.toString());
						textOutput.setCaretPosition(textOutput.getText().length());
					}
					catch(Exception exception){
						JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", 
							JOptionPane.ERROR_MESSAGE);
					}
					catch(Error error) {
						JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", 
							JOptionPane.ERROR_MESSAGE);
					}
			}
		});
		panelOne.add(lblSequence, new GridBagConstraints(0, 1, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelOne.add(textSequence, new GridBagConstraints(1, 1, 3, 1, 80, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelOne.add(btnL2N, new GridBagConstraints(4, 1, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
			
		lblSentence = new JLabel("<html><font size=4>Sentence:");
		textSentence = new JTextField(15);	
		textSentence.setToolTipText("<html><font size=4>The sentence input field. Tokes are separated by blank(s)");
		btnN2L = new JButton("<html><font size=4>Sen. -> No.");
		btnN2L.setToolTipText("<html><font size=4>Set the current sentence");	
		// Hands the raw field text to setSentence and fills the sequence field from the enumerator
		// afterwards. Any exception or error from setSentence shows in the dialog and leaves both
		// fields as they were.
		btnN2L.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
					try{
						if(state == 0 || grammar == null) return;
						if(enumerator == null || state == 3)	enumerator = new BIEnumerator(grammar);
						state = 1;					
						
						String sentence = textSentence.getText();
						enumerator.setSentence(sentence);
						textSequence.setText(enumerator.getCurrentSequence().toString());		
						
						result.delete(0, result.length());
						result.append("\r\n*** Set Sentence ***\r\n");
						result.append("Sequence No. : ");
						result.append(enumerator.getCurrentSequence().toString()).append("\r\n");
						result.append("Sentence: ");
						result.append(enumerator.getSentence().toString()).append("\r\n");
						result.append("Parse Tree: ");
						result.append(enumerator.getParseTree()).append("\r\n");					
						textOutput.append(result.toString());
						textOutput.setCaretPosition(textOutput.getText().length());
					}
					catch(Exception exception){
						JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", 
							JOptionPane.ERROR_MESSAGE);
					}
					catch(Error error) {
						JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", 
							JOptionPane.ERROR_MESSAGE);
					}
			}
		});
		panelOne.add(lblSentence, new GridBagConstraints(0, 2, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelOne.add(textSentence, new GridBagConstraints(1, 2, 3, 1, 80, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelOne.add(btnN2L, new GridBagConstraints(4, 2, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		
		tabPanes.add("<html><font size=4>One Sentence", panelOne);

		JPanel panelMany = new JPanel(new GridBagLayout());
		
		lblStructure = new JLabel("<html><font size=4>Structure Sensitive:");
		comboStructure = new JComboBox();
		comboStructure.setToolTipText("<html><font size=4>Set the structure-sensitive restriction");
		comboStructure.addItem("<html><font size=4>Hierarchy");
		comboStructure.addItem("<html><font size=4>Cluster");
		comboStructure.addItem("<html><font size=4>Cube");
		comboStructure.addItem("<html><font size=4>Language(Heap)");
		// The index is selected before the listener is attached, so nothing is logged for it. The
		// editable flags set further down are chosen by hand to match mode 0.
		comboStructure.setSelectedIndex(0);
		// Makes editable exactly the fields the OK handler reads for the chosen mode: hierarchy
		// for 0, hierarchy and cluster for 1, all three for 2, none for the whole language.
		comboStructure.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent event){
					try{
						if(event.getStateChange() != ItemEvent.SELECTED) return;
						JComboBox source = (JComboBox)event.getSource();
						if(source.getItemCount() <= 0) return;
						means = source.getSelectedIndex();
						
						result.delete(0, result.length());
						if(means == 0) {
							textHierarchy.setEditable(true);
							textCluster.setEditable(false);
							textCube.setEditable(false);
							result.append("Enumerate sentences in appointed hierarchy.\r\n");
						}
						else if(means == 1) {
							textHierarchy.setEditable(true);
							textCluster.setEditable(true);
							textCube.setEditable(false);
							result.append("Enumerate sentences in appointed cluster.\r\n");
						}
						else if(means == 2) {
							textHierarchy.setEditable(true);
							textCluster.setEditable(true);
							textCube.setEditable(true);
							result.append("Enumerate sentences in appointed cube.\r\n");
						}
						else{
							textHierarchy.setEditable(false);
							textCluster.setEditable(false);
							textCube.setEditable(false);
							result.append("Enumerate sentences in the language.\r\n");
						}
						textOutput.append(result.toString());
						textOutput.setCaretPosition(textOutput.getText().length());
					}
					catch(Exception exception){
						JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", 
							JOptionPane.ERROR_MESSAGE);
					}
					catch(Error error) {
						JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", 
							JOptionPane.ERROR_MESSAGE);
					}
			}
		});
		
		chkFile = new JCheckBox("<html><font size=4>Output To File");
		chkFile.setToolTipText("<html><font size=4>Save the enumerated result to file");
		panelMany.add(lblStructure, new GridBagConstraints(0, 0, 2, 1, 0, 0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelMany.add(comboStructure, new GridBagConstraints(2, 0, 2, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));	
		panelMany.add(chkFile, new GridBagConstraints(4, 0, 2, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));	
		
		lblHierarchy = new JLabel("<html><font size=4>Hierarchy: ");
		textHierarchy = new JTextField(10);
		textHierarchy.setToolTipText("<html><font size=4>The hierarchy input field");
		lblCluster = new JLabel("<html><font size=4>Cluster: ");
		textCluster = new JTextField(10);
		// Not editable at start because mode 0 reads only the hierarchy field.
		textCluster.setEditable(false);
		textCluster.setToolTipText("<html><font size=4>The cluster input field");
		lblCube = new JLabel("<html><font size=4>Cube: ");
		textCube = new JTextField(10);
		textCube.setEditable(false);
		textCube.setToolTipText("<html><font size=4>The cube input field");

		lblBegin = new JLabel("<html><font size=4>Begin: ");
		textBegin = new JTextField(10);
		textBegin.setToolTipText("<html><font size=4>The begin sequence number input field");
		lblEnd = new JLabel("<html><font size=4>End: ");
		textEnd = new JTextField(10);
		textEnd.setToolTipText("<html><font size=4>The end sequence number input field");
		btnGo = new JButton("<html><font size=4>OK");
		btnGo.setToolTipText("<html><font size=4>Enumerate sentences by required");	
		// Converts begin and end, given as offsets inside the chosen hierarchy, cluster or cube,
		// into global sequence numbers, runs many() and shows its summary. It then advances the
		// hierarchy, cluster and cube fields to the next unit, so repeated clicks walk through the
		// units in order.
		btnGo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
					try{
						if(state == 0 || grammar == null) return;
						if(enumerator == null || state == 3)	enumerator = new BIEnumerator(grammar);
						state = 1;					
											
						BigInteger beginNo = new BigInteger(textBegin.getText().trim());
						BigInteger endNo = new BigInteger(textEnd.getText().trim());												
						// end must exceed begin, so at least one sentence is requested; end is
						// exclusive, so begin 0 and end 3 ask for offsets 0, 1 and 2.
						if(endNo.compareTo(beginNo) <= 0){
							JOptionPane.showMessageDialog(null, "end > begin", "Warning", 
								JOptionPane.WARNING_MESSAGE);
							return;
						}
						// In mode 3 no branch below runs, so begin and end are used as global
						// numbers unchanged. This volume is never printed, because many() shows
						// the volume only for modes below 3.
						BigInteger volume =  endNo;
						
						// Kept outside the branches because the field-advancing step after many()
						// needs them.
						int n = 0;	//the i-th hierarchy
						int cluster = 0;	//the index of cluster
						int cube = 0;	//the index of cube
						int numOfVar = 0;	//the local dimension of cube, i.e. the number of variables.
						if(means == 0){
							n = Integer.valueOf(textHierarchy.getText().trim());
							if(n < 0){
								JOptionPane.showMessageDialog(null, "n >= 0", "Warning", 
									JOptionPane.WARNING_MESSAGE);
								return;
							}
							// Hierarchy n of the start variable gives the unit size; a size of
							// zero is refused because no offset could be valid.
							volume = enumerator.getHierarchyData(n, enumerator.getGrammar().getIndexOfStart());
							if(volume.equals(BigInteger.ZERO)) {
								JOptionPane.showMessageDialog(null, "Empty Hierarcy", "Warning", 
									JOptionPane.WARNING_MESSAGE);
								return;
							}
							// Offsets run from 0 to volume - 1, so begin equal to volume is
							// already outside.
							if(beginNo.compareTo(volume) >= 0){
								JOptionPane.showMessageDialog(null, "begin is too large", "Warning", 
									JOptionPane.WARNING_MESSAGE);
								return;
							}
							BigInteger fst;
							// Hierarchy 0 has nothing before it. For n > 0, the heap value at n -
							// 1 is used as the global number of hierarchy n's first sentence.
							if(n == 0) fst = BigInteger.ZERO;
							else fst = enumerator.getHeapData(n - 1, enumerator.getGrammar().getIndexOfStart());
							beginNo = beginNo.add(fst);
							// end is clipped to the volume before shifting. Example: heap(n-1) =
							// 10, volume 4, begin 2, end 5 gives end 4, then global 12 and 14, so
							// many() visits 12 and 13.
							if(endNo.compareTo(volume) > 0) endNo = volume;
							endNo = endNo.add(fst);
						}
						else if(means == 1){
							n = Integer.valueOf(textHierarchy.getText().trim());
							// Mode 1 reads heap data at n - 1, so it needs n >= 1.
							if(n < 1){
								JOptionPane.showMessageDialog(null, "n >= 1", "Warning", 
									JOptionPane.WARNING_MESSAGE);
								return;
							}
							cluster = Integer.valueOf(textCluster.getText().trim());
							// The cluster must index one of the start variable's productions,
							// counted by column 3 of its info row.
							if(cluster < 0 || cluster >= grammar.getInfoOfPros()[grammar.getIndexOfStart()][3]){
								JOptionPane.showMessageDialog(null, "0 <= clster < " + String.valueOf(grammar.getInfoOfPros()[grammar.getIndexOfStart()][3]), 
									"Warning", JOptionPane.WARNING_MESSAGE);
								return;
							}							
							// Global production index of the chosen cluster: the start variable's
							// first production plus the cluster offset.
							int indexOfPro = grammar.getInfoOfPros()[grammar.getIndexOfStart()][2] + cluster;
							volume = enumerator.getClusterData(n, indexOfPro);
							if(volume.equals(BigInteger.ZERO)) {
								JOptionPane.showMessageDialog(null, "Empty Cluster", "Warning", 
									JOptionPane.WARNING_MESSAGE);
								return;
							}
							if(beginNo.compareTo(volume) >= 0){
								JOptionPane.showMessageDialog(null, "begin is too large", "Warning", 
									JOptionPane.WARNING_MESSAGE);
								return;
							}
							// The offset is the heap value at n - 1 plus the volumes of clusters 0
							// to cluster-1 at hierarchy n, visited backwards from indexOfPro - 1.
							// Example: heap 10, clusters 0 and 1 of sizes 3 and 5, cluster 2 gives
							// offset 18.
							BigInteger fst = enumerator.getHeapData(n - 1, enumerator.getGrammar().getIndexOfStart());
							for(int i = 0; i < cluster; i++){
								fst = fst.add(enumerator.getClusterData(n, indexOfPro - 1 - i));
							}
							beginNo = beginNo.add(fst);
							if(endNo.compareTo(volume) > 0) endNo = volume;
							endNo = endNo.add(fst);
						}
						else if(means == 2){
							n = Integer.valueOf(textHierarchy.getText().trim());
							if(n < 1){
								JOptionPane.showMessageDialog(null, "n >= 1", "Warning", 
									JOptionPane.WARNING_MESSAGE);
								return;
							}
							cluster = Integer.valueOf(textCluster.getText().trim());
							if(cluster < 0 || cluster >= grammar.getInfoOfPros()[grammar.getIndexOfStart()][3]){
								JOptionPane.showMessageDialog(null, "0 <= clster < " + String.valueOf(grammar.getInfoOfPros()[grammar.getIndexOfStart()][3]), 
									"Warning", JOptionPane.WARNING_MESSAGE);
								return;
							}						
							int indexOfPro = grammar.getInfoOfPros()[grammar.getIndexOfStart()][2] + cluster;
							// The cube index is bounded by the right-hand-side variable count of
							// the chosen production, so a production without variables has no
							// valid cube.
							numOfVar = grammar.getProductions()[indexOfPro].getRHSVariableNumber();
							cube = Integer.valueOf(textCube.getText().trim());
							if(cube < 0 || cube >= numOfVar){
								JOptionPane.showMessageDialog(null, "0 <= cube < " + String.valueOf(numOfVar), 
									"Warning", JOptionPane.WARNING_MESSAGE);
								return;
							}
							volume = enumerator.getCubeData(n, indexOfPro, cube);
							if(volume.equals(BigInteger.ZERO)) {
								JOptionPane.showMessageDialog(null, "Empty Cube", "Warning", 
									JOptionPane.WARNING_MESSAGE);
								return;
							}
							if(beginNo.compareTo(volume) >= 0){
								JOptionPane.showMessageDialog(null, "begin is too large", "Warning", 
									JOptionPane.WARNING_MESSAGE);
								return;
							}
							// Same offset as in mode 1, plus the volumes of cubes 0 to cube-1 of
							// the chosen production. Example: offset 18 and cubes of sizes 2 and 4
							// give offset 24 for cube 2.
							BigInteger fst = enumerator.getHeapData(n - 1, enumerator.getGrammar().getIndexOfStart());
							for(int i = 0; i < cluster; i++){
								fst = fst.add(enumerator.getClusterData(n, indexOfPro - 1 - i));
							}
							for(int i = 0; i < cube; i++){
								fst = fst.add(enumerator.getCubeData(n, indexOfPro, i));
							}
							beginNo = beginNo.add(fst);
							if(endNo.compareTo(volume) > 0) endNo = volume;
							endNo = endNo.add(fst);
						}							

						// many() may shorten the run if the language ends; result then holds its
						// summary, which is appended to the output here.
						many(beginNo, endNo, volume, means);
						textOutput.append(result.toString());
						textOutput.setCaretPosition(textOutput.getText().length());
						
						// Advances like an odometer: hierarchy in mode 0; cluster in mode 1,
						// wrapping to 0 with the hierarchy raised; in mode 2 cube first, then
						// cluster, then hierarchy. Mode 3 leaves the fields alone. For example, in
						// mode 2, cube 1 of 2 with cluster 0 of 3 becomes cube 0, cluster 1.
						if(means == 0) {
							textHierarchy.setText(String.valueOf(n + 1));
						}
						else if(means == 1) {
							cluster++;
							if(cluster < grammar.getInfoOfPros()[grammar.getIndexOfStart()][3])
								textCluster.setText(String.valueOf(cluster));
							else {
								textHierarchy.setText(String.valueOf(n + 1));
								textCluster.setText("0");
							}
						}
						else if(means == 2) {
							cube++;
							// The bound is the variable count of the cluster just used; whether
							// the next cluster has any cube is checked on the next click.
							if(cube >= numOfVar){
								textCube.setText("0");
								cluster++;
								if(cluster < grammar.getInfoOfPros()[grammar.getIndexOfStart()][3])
									textCluster.setText(String.valueOf(cluster));
								else {
									textHierarchy.setText(String.valueOf(n + 1));
									textCluster.setText("0");
								}							
							}
							else textCube.setText(String.valueOf(cube));
						}						
					}
					catch(Exception exception){
						JOptionPane.showMessageDialog(null, exception.getMessage(), "ERROR!", 
							JOptionPane.ERROR_MESSAGE);
					}
					catch(Error error) {
						JOptionPane.showMessageDialog(null, error.getMessage(), "ERROR!", 
							JOptionPane.ERROR_MESSAGE);
					}
			}
		});
		panelMany.add(lblHierarchy, new GridBagConstraints(0, 1, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelMany.add(textHierarchy, new GridBagConstraints(1, 1, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelMany.add(lblCluster, new GridBagConstraints(2, 1, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelMany.add(textCluster, new GridBagConstraints(3, 1, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelMany.add(lblCube, new GridBagConstraints(4, 1, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelMany.add(textCube, new GridBagConstraints(5, 1, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelMany.add(lblBegin, new GridBagConstraints(0, 2, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));		
		panelMany.add(textBegin, new GridBagConstraints(1, 2, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelMany.add(lblEnd, new GridBagConstraints(2, 2, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelMany.add(textEnd, new GridBagConstraints(3, 2, 1, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		panelMany.add(btnGo, new GridBagConstraints(4, 2, 2, 1, 0, 0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(5, 5, 5, 5), 0, 0));
		
		tabPanes.add("<html><font size=4>Many Sentences", panelMany);		
			
		// Rows 0 and 1 of the control panel hold the buttons and combos; the tabs take row 2 and
		// every remaining column and row.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0; 
        c.gridy = 2;
        c.gridwidth =  GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 100;
        c.weighty = 100;
		controlPanel.add(tabPanes, c);
		
		// The control panel stretches only horizontally and has weight 0, so it keeps its
		// preferred height when the window grows.
		add(controlPanel, 
			new GridBagConstraints(0, 1, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 5), 0, 0));
		
		textOutput = new JTextArea(12, 25);
		textOutput.setFont(font1);
		textOutput.setToolTipText("<html><font size=4>The result output area");
		// Read-only so that only the handlers write to it.
		textOutput.setEditable(false);
		JScrollPane output = new JScrollPane(textOutput);		
		add(output, 
			new GridBagConstraints(0, 2, 1, 1, 100, 70, 
				GridBagConstraints.SOUTH, GridBagConstraints.BOTH, 
				new Insets(5, 5, 5, 5), 0, 0));
	}
	
	/**
	 * Enumerates global sequence numbers from beginNo up to but excluding endNo, or fewer if the
	 * language ends. It can write each sentence and parse tree to a chosen file and leaves a
	 * summary in result for the caller to show. flag is the structure mode and decides the file
	 * name and whether hierarchy, cluster, cube and volume are reported. Exceptions, including I/O
	 * failures, propagate to the OK handler's dialog.
	 */
	private void many(BigInteger beginNo, BigInteger endNo, BigInteger volume, int flag) throws Exception {
			FileWriter fw = null;
			// If the user cancels the save dialog, fw stays null and the enumeration still runs,
			// just without file output.
			if(chkFile.isSelected()){
					JFileChooser filechooser = new JFileChooser(".");
					filechooser.setDialogTitle("Save Grammar File");
					filechooser.setAcceptAllFileFilterUsed(false);
					//add txt and doc filters to the chooser
					MyFileFilter txtFilter = new MyFileFilter(".txt", "txt file (*.txt)");
					MyFileFilter docFilter = new MyFileFilter(".doc", "word file (*.doc)");
					filechooser.addChoosableFileFilter(txtFilter);
					filechooser.addChoosableFileFilter(docFilter);
					String filename;
					// The default name encodes the unit. Example: mode 2 with hierarchy 3, cluster
					// 1, cube 0 gives ResultH3C1B0; mode 3 gives Result.
					if(flag > 2)	filename = "Result";
					else {
						filename = "ResultH" + textHierarchy.getText().trim();
						if(flag > 0) filename += ("C" + textCluster.getText().trim());
						if(flag > 1) filename += ("B" + textCube.getText().trim());
					}
					File defaultFile = new File(filename);
					filechooser.setSelectedFile(defaultFile);
					// This int shadows the StringBuffer field only inside this block; after it,
					// result again means the buffer.
					int result = filechooser.showSaveDialog(this);
					if(result == JFileChooser.APPROVE_OPTION){
						File file = filechooser.getSelectedFile();
						// The cast relies on the accept-all filter being turned off above, which
						// leaves only the two added MyFileFilter instances to choose from.
						MyFileFilter filter = (MyFileFilter)filechooser.getFileFilter();
						String ends = filter.getExtension();
						// The extension test ignores case: out.TXT is kept, while out becomes
						// out.txt under the txt filter.
						if(!(file.getAbsolutePath().toUpperCase()).endsWith(ends.toUpperCase())){
							file = new File(file.getAbsolutePath() + ends);
						}
						
						fw = new FileWriter(file);
					}
			}
		
			// Only enumerator calls are timed, setSequence and each next(); reading sentences,
			// building text and file writes are not counted.
			long totaltime = 0;
			long begin = System.nanoTime();
			// Positions the enumerator on beginNo. That sentence is written before the loop
			// because the loop writes only after each next().
			enumerator.setSequence(beginNo);
			long end = System.nanoTime();
			totaltime += (end - begin);
											
			if(fw != null){
					result.delete(0, result.length());
					result.append("Sequence No. : \r\n");
					result.append(enumerator.getCurrentSequence().toString()).append("\r\n");
					result.append("Sentence: \r\n");
					result.append(enumerator.getSentence().toString()).append("\r\n");
					result.append("Parse tree: \r\n");
					result.append(enumerator.getParseTree()).append("\r\n\r\n");
					fw.write(result.toString());
			}
			// Read back from the enumerator so that the loop compares against the position it
			// actually reached.
			BigInteger index = enumerator.getCurrentSequence();
			// Stepping stops once the current number reaches endNo - 1. With beginNo 12 and endNo
			// 15 this visits 12, 13 and 14. At the end of a finite language next() returns "",
			// and endNo becomes the number after the last sentence.
			BigInteger tempEnd = endNo.subtract(BigInteger.ONE);
			// Copied once here; the mode cannot change during the loop because it runs on the
			// event thread.
			enumerator.nextMode = nextMode;
			while(index.compareTo(tempEnd) < 0){
					begin = System.nanoTime();
					String tempt = enumerator.next();	
					end = System.nanoTime();
					totaltime += (end - begin);			
					if(tempt.equals("")){
						endNo = index.add(BigInteger.ONE);
						break;
					}
					if(fw != null){		
						result.delete(0, result.length());
						result.append("Sequence No. : \r\n");
						result.append(enumerator.getCurrentSequence().toString()).append("\r\n");
						result.append("Sentence: \r\n");
						result.append(enumerator.getSentence().toString()).append("\r\n");
						result.append("Parse tree: \r\n");
						result.append(enumerator.getParseTree()).append("\r\n\r\n");	
						fw.write(result.toString());				
					}
					// The loop ends only when getCurrentSequence() advances; each next() that
					// returns text is expected to move it by one.
					index = enumerator.getCurrentSequence();
			}
			
			result.delete(0, result.length());
			result.append("\r\n*** Enumerate Sentences ***\r\n");		
			if(flag < 3) {
				result.append("Hierarchy: ");
				result.append(textHierarchy.getText().trim());
				if(flag > 0) {
					result.append("\tCluster:");
					result.append(textCluster.getText().trim());
				}
				if(flag > 1) {
					result.append("\tCube:");
					result.append(textCube.getText().trim());
				}
				result.append("\r\n");
				result.append("Volume: ");
				result.append(volume.toString());
				result.append("\r\n");						
			}
			// begin and end are echoed as the user typed them, that is as local offsets, not the
			// shifted global numbers.
			result.append("Begin: ");
			result.append(textBegin.getText().trim());
			result.append("\tEnd: ");
			result.append(textEnd.getText().trim());
			result.append("\r\n");
			// Count of sentences actually visited, in global numbers. Example: 12 to 15 gives 3;
			// if the language ended after 13, endNo became 14 and the count is 2.
			index = endNo.subtract(beginNo);			
			result.append("Actual Count: ");
			result.append(index.toString());
			result.append("\r\n");
			result.append("Total Time: ");
			// nanoTime differences are in nanoseconds, so multiplying by 1e-6 gives milliseconds.
			result.append(String.valueOf(totaltime * 1e-6));
			result.append("ms\r\n");
			// The count equals the timed operations: one setSequence plus count - 1 calls to
			// next(). At the end of a finite language the call that returned "" is timed too.
			result.append("Average Time: ");
			result.append(String.valueOf(totaltime / (index.doubleValue()) * 1e-6));
			result.append("ms\r\n");
			// The summary is appended to the file after the sentences, and the writer is then
			// closed.
			if(fw != null){		
				fw.write(result.toString());
				fw.close();
			}				
	}
}
