/*
 * A Swing panel that parses grammar productions typed into the top text area into a MyGrammar,
 * then runs one of three sentence generators over it and appends the sentences plus length and
 * timing statistics to the read-only bottom area. The combo box and the generator buttons do
 * nothing until Enter succeeds, because each of their handlers returns early while the static
 * grammar is null. The grammar and the last PurdomEven and CDRCEven generators are static, so
 * every instance of this panel shares them. Reset clears them along with both text areas and the
 * combo. Every handler catches both Exception and Error and shows the message in a dialog, so a
 * failure never propagates out of the event handler.
 */
package gui;

import generation.sentence.CDRCEven;
import generation.sentence.CDRCShort;
import generation.sentence.PurdomEven;

import grammar.cfg.MyGrammar;
import grammar.cfg.MyProduction;
import grammar.cfg.MySentence;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javacc.ProductionParser;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class GenerationPanel extends JPanel
{
	
	private static final long serialVersionUID = 5832874025087341035L;
	/**
	 * The grammar construct area
	 */
	public JTextArea textInput;
	
	/**
	 * The result output area
	 */
	public JTextArea textOutput;
	
	private JLabel lblStart;
	private JComboBox comboStart;
	private JButton btnInput;
	private JButton btnReset;
	private JButton btnPurdomEven;
	private JButton btnCDRCEven;
	private JCheckBox chkLength;
	
	/**
	 * Stays null until Enter parses at least one production. It returns to null on Reset, and the
	 * combo listener and all three generator buttons test it before doing any work.
	 */
	private static MyGrammar grammar = null;
	
	/**
	 * Both generators are rebuilt on every click of their buttons, so these fields only hold the
	 * most recent run. Reset sets them back to null.
	 */
	private static PurdomEven purdomEven = null;
	private static CDRCEven cdrcEven = null;
	
	public GenerationPanel()
	{
		init();
	}
	
	/**
	 * Lays out three rows in the panel: the input area (weighty 30), the control panel, and the
	 * output area (weighty 70). The listeners refer to textOutput and chkLength, which are created
	 * further down. This works because listeners run only after init has finished and both fields
	 * are assigned.
	 */
	private void init()
	{
		setLayout(new GridBagLayout());
		
		Font font1 = new Font("SansSerif", Font.PLAIN, 16);
		
		textInput = new JTextArea(10, 25);
		textInput.setFont(font1);
		textInput.setToolTipText("<html><font size=4>The input text area");
		JScrollPane input = new JScrollPane(textInput);
		add(input, new GridBagConstraints(0, 0, 1, 1, 100.0, 30.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0));
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridBagLayout());
		
		lblStart = new JLabel("<html><font size=4>Start:");
		
		comboStart = new JComboBox();
		comboStart.setFont(font1);
		comboStart.setToolTipText("<html><font size=4>Choose the start variable");
		// JComboBox reports both a DESELECTED and a SELECTED event for a single change. The
		// handler acts only on SELECTED, so each change sets the start variable and is logged
		// once.
		comboStart.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent event)
			{
				try
				{
					if(grammar == null)
						return;
					
					if(event.getStateChange() != ItemEvent.SELECTED)
						return;
					
					JComboBox source = (JComboBox)event.getSource();
					// Guards against events fired while the item list is empty, when
					// getSelectedItem would return null.
					if(source.getItemCount() <= 0)
						return;
					
					String item = (String)source.getSelectedItem();
					grammar.setStartVariable(item);
					textOutput.append("Set start variable: ");
					textOutput.append(item);
					textOutput.append("\r\n");
					// Moving the caret to the end scrolls the output area to the newest line.
					textOutput.setCaretPosition(textOutput.getText().length());
				}catch (Exception e){
					JOptionPane.showMessageDialog(null, e.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
				}catch(Error err){
					JOptionPane.showMessageDialog(null, err.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
				}
			}	
		});
		
		btnInput = new JButton("<html><font size=4>Enter");
		btnInput.setToolTipText("<html><font size=4>Enter a grammar");
		btnInput.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				try{
					String data = textInput.getText();
					// Parser failures surface as exceptions or errors, which the catch blocks
					// below show in a dialog. In that case the previous grammar stays in place.
					ProductionParser input = new ProductionParser(data);
					MyProduction[] productions = input.parser();
					// If the input parses to no productions, the user is warned and the old
					// grammar, combo contents and output are all left unchanged.
					if(productions.length <= 0){
						JOptionPane.showMessageDialog(null, "Please Input a grammar!", "Warning", JOptionPane.WARNING_MESSAGE);
						return;
					}
				
					// A fresh grammar replaces the old one only after parsing has produced at
					// least one production.
					grammar = new MyGrammar();
					for(int i = 0; i < productions.length; i++){
						grammar.addProduction(productions[i]);
					}				
					// The left-hand side of the first production becomes the default start
					// variable.
					grammar.setStartVariable(productions[0].getLHS());
					
					String[] variables = grammar.getVariables();
					// Setting grammar above means the combo listener is already live while the
					// combo is refilled. Adding the first item to the empty combo selects it,
					// which may set and log that variable as the start.
					comboStart.removeAllItems();
					for(int i = 0; i < variables.length; i++){
						comboStart.addItem(variables[i]);
					}
					
					textOutput.append("\r\n*** New Grammar ***\r\n");
					textOutput.append(grammar.toString());
					// Reselects the first production's left-hand side, so the start variable ends
					// up as the one set above even if the refill changed it.
					comboStart.setSelectedItem(productions[0].getLHS());
					textOutput.setCaretPosition(textOutput.getText().length());					
				}catch (Exception e){
				   JOptionPane.showMessageDialog(null, e.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
				}catch(Error err){
					JOptionPane.showMessageDialog(null, err.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		btnReset = new JButton("<html><font size=4>Reset");
		btnReset.setToolTipText("<html><font size=4>Reset the program");
		btnReset.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				try{
					// Clears the display and the shared state. Afterwards every button except
					// Enter and Reset returns early until a new grammar is entered.
					textInput.setText("");
					textOutput.setText("");
					comboStart.removeAllItems();
					
					grammar = null;
					purdomEven = null;
					cdrcEven = null;
				}catch (Exception e){
				    JOptionPane.showMessageDialog(null, e.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
				}catch(Error err){
					JOptionPane.showMessageDialog(null, err.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		controlPanel.add(btnInput, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
		controlPanel.add(btnReset, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
		controlPanel.add(lblStart, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
		controlPanel.add(comboStart, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
		
		btnPurdomEven = new JButton("<html><font size=4>Rule Coverage");
		btnPurdomEven.setToolTipText("<html><font size=4>To generate sentences with rule coverage");
		btnPurdomEven.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{	
				try{
					if(grammar == null)
						return;
					
					// usefulness and then reachability each return an empty string when the
					// grammar passes. Any other text is shown as a warning and stops generation
					// before a generator is built.
					String res = grammar.usefulness();
					if(!res.equals("")){
						JOptionPane.showMessageDialog(null, res, "Warning", JOptionPane.WARNING_MESSAGE);
						return;
					}				
					res = grammar.reachability();
					if(!res.equals("")){
						JOptionPane.showMessageDialog(null, res, "Warning", JOptionPane.WARNING_MESSAGE);
						return;
					}
					
					// A generator is built on each click, so it reflects the current grammar and
					// whatever start variable the combo last set.
					purdomEven = new PurdomEven(grammar);
					
					textOutput.append("\r\n*** Rule Coverage ***\r\n");

					// Only the generation call is timed; appending the output is not included.
					long begin = System.nanoTime();
					MySentence[] sentences = null;
					// The Length Control checkbox is read at click time and picks the
					// generateSentences(1) overload instead of the no-argument one.
					if(chkLength.isSelected())
						sentences = purdomEven.generateSentences(1);
					else
						sentences = purdomEven.generateSentences();
					long end = System.nanoTime();
					
					// The sentinels start at min = Integer.MAX_VALUE and max = -1, and they are
					// printed unchanged when no sentences come back. For lengths 3, 5 and 4 the
					// loop gives total 12, max 5 and min 3, and the average is 4.0.
					int min = Integer.MAX_VALUE;
					int max = -1;
					int total = 0;
					for(int i = 0; i < sentences.length; i++){
						textOutput.append(sentences[i].toString());
						textOutput.append("\r\n");
						if(sentences[i].getLength() > max)
							max = sentences[i].getLength();
						if(sentences[i].getLength() < min)
							min = sentences[i].getLength();
						total += sentences[i].getLength();
					}
					// The length-control note is written only when the checkbox is still selected
					// at this point.
					if(chkLength.isSelected())
						textOutput.append("Configure Length Control\r\n");
					textOutput.append("Sentences Number: " + sentences.length);
					textOutput.append("\r\n");
					textOutput.append("Total Length: " + total);
					textOutput.append("\r\n");
					// The average is skipped for an empty result to avoid dividing by zero.
					if(sentences.length > 0){
						textOutput.append("Average Length: " + (double) total / sentences.length);
						textOutput.append("\r\n");
					}
					textOutput.append("Maximal Length: " + max);
					textOutput.append("\r\n");
					textOutput.append("Minimal Length: " + min);
					textOutput.append("\r\n");
					
					textOutput.append("Time: ");
					// Multiplying nanoseconds by 1e-6 gives milliseconds; for example, 2,500,000
					// ns prints as 2.5ms.
					textOutput.append(String.valueOf((end - begin) * 1e-6)+ "ms\r\n");	
					textOutput.setCaretPosition(textOutput.getText().length());
				}catch (Exception e){
				    JOptionPane.showMessageDialog(null, e.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
				}catch(Error err){
					JOptionPane.showMessageDialog(null, err.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		controlPanel.add(btnPurdomEven, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
		
		btnCDRCEven = new JButton("<html><font size=4>Context-Dependent Rule Coverage");
		btnCDRCEven.setToolTipText("<html><font size=4>To generate sentences with context-dependent rule coverage");
		btnCDRCEven.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent event)
			{			
				try{
					if(grammar == null)
						return;
					
					// Uses the same usefulness and reachability gate as Rule Coverage before a
					// CDRCEven is built.
					String res = grammar.usefulness();
					if(!res.equals("")){
						JOptionPane.showMessageDialog(null, res, "Warning", JOptionPane.WARNING_MESSAGE);
						return;
					}
					res = grammar.reachability();
					if(!res.equals("")){
						JOptionPane.showMessageDialog(null, res, "Warning", JOptionPane.WARNING_MESSAGE);
						return;
					}
					
					// Follows the same path as the Rule Coverage handler, with CDRCEven as the
					// generator.
					cdrcEven = new CDRCEven(grammar);
					
					textOutput.append("\r\n*** Context-Dependent Rule Coverage ***\r\n");
					
					long begin = System.nanoTime();
					MySentence[] sentences = null;
					if(chkLength.isSelected())
						sentences = cdrcEven.generateSentences(1);
					else
						sentences = cdrcEven.generateSentences();
					long end = System.nanoTime();
					
					// Statistics are computed as in Rule Coverage, including the sentinel values
					// printed when no sentences are returned.
					int min = Integer.MAX_VALUE;
					int max = -1;
					int total = 0;
					for(int i = 0; i < sentences.length; i++){
						textOutput.append(sentences[i].toString());
						textOutput.append("\r\n");
						if(sentences[i].getLength() > max)
							max = sentences[i].getLength();
						if(sentences[i].getLength() < min)
							min = sentences[i].getLength();
						total += sentences[i].getLength();
					}
					if(chkLength.isSelected())
						textOutput.append("Configure Length Control\r\n");
					textOutput.append("Sentences Number: " + sentences.length);
					textOutput.append("\r\n");
					textOutput.append("Total Length: " + total);
					textOutput.append("\r\n");
					if(sentences.length > 0){
						textOutput.append("Average Length: " + (double) total / sentences.length);
						textOutput.append("\r\n");
					}
					textOutput.append("Maximal Length: " + max);
					textOutput.append("\r\n");
					textOutput.append("Minimal Length: " + min);
					textOutput.append("\r\n");
					
					textOutput.append("Time: ");
					textOutput.append(String.valueOf((end - begin) * 1e-6)+ "ms\r\n");	
					textOutput.setCaretPosition(textOutput.getText().length());
				}catch (Exception e){
				    JOptionPane.showMessageDialog(null, e.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
				}catch(Error err){
					JOptionPane.showMessageDialog(null, err.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
				}
			}
		});	
		controlPanel.add(btnCDRCEven, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
		
		chkLength = new JCheckBox("<html><font size=4>Length Control");
		chkLength.setToolTipText("<html><font size=4>To generate sentences with length control");
		controlPanel.add(chkLength, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
		
		JButton btnCDRCShort = new JButton("<html><font size=4>Short Context-Dependent Rule Coverage");
		btnCDRCShort.setToolTipText("<html><font size=4>To generate sentences with context-dependent rule coverage and length control");
		btnCDRCShort.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent event)
			{
				try{
					// Unlike the other two generators, this one runs without the usefulness and
					// reachability checks and ignores the Length Control checkbox.
					if(grammar == null)
						return;
					
					// The generator is held only in a local variable, so there is no field for
					// Reset to clear.
					CDRCShort cdrcShort = new CDRCShort(grammar);
					
					textOutput.append("\r\n*** Short Context-Dependent Rule Coverage ***\r\n");
					
					long begin = System.nanoTime();
					MySentence[] sentences = cdrcShort.generateSentences();
					long end = System.nanoTime();
					
					// Statistics are gathered the same way as for the other two generators, but no
					// length-control line is written.
					int min = Integer.MAX_VALUE;
					int max = -1;
					int total = 0;
					for(int i = 0; i < sentences.length; i++){
						textOutput.append(sentences[i].toString());
						textOutput.append("\r\n");
						if(sentences[i].getLength() > max)
							max = sentences[i].getLength();
						if(sentences[i].getLength() < min)
							min = sentences[i].getLength();
						total += sentences[i].getLength();
					}

					textOutput.append("Sentences Number: " + sentences.length);
					textOutput.append("\r\n");
					textOutput.append("Total Length: " + total);
					textOutput.append("\r\n");
					if(sentences.length > 0){
						textOutput.append("Average Length: " + (double) total / sentences.length);
						textOutput.append("\r\n");
					}
					textOutput.append("Maximal Length: " + max);
					textOutput.append("\r\n");
					textOutput.append("Minimal Length: " + min);
					textOutput.append("\r\n");
					
					textOutput.append("Time: ");
					textOutput.append(String.valueOf((end - begin) * 1e-6)+ "ms\r\n");	
					textOutput.setCaretPosition(textOutput.getText().length());
				}catch (Exception e){
				    JOptionPane.showMessageDialog(null, e.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
				}catch(Error err){
					JOptionPane.showMessageDialog(null, err.getMessage(), "ERROR!", JOptionPane.ERROR_MESSAGE);
				}
			}	
		});
		// Spans two columns on the third row of the control panel.
		controlPanel.add(btnCDRCShort, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
		
		// The control panel stretches horizontally but has zero vertical weight, so extra height
		// goes to the two text areas.
		add(controlPanel, new GridBagConstraints(0, 1, 1, 1, 100.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));	
		
		
		textOutput = new JTextArea(12, 25);
		textOutput.setFont(font1);
		textOutput.setToolTipText("<html><font size=4>The result output area");
		// The output area is read-only; the handlers change it only through append, setText and
		// caret moves.
		textOutput.setEditable(false);
		JScrollPane output = new JScrollPane(textOutput);
		// A weighty of 70 against the input's 30 gives the output area most of any extra vertical
		// space.
		add(output, new GridBagConstraints(0, 2, 1, 1, 100.0, 70.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0));
	}
}
