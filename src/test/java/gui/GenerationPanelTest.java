/*
 * Tests GenerationPanel. Entering a grammar lists its numbered rules and fills the start combo,
 * and picking a start is logged. Reset clears the tab, and the coverage buttons print sentence
 * sets with and without length control. It also checks the grammar's usefulness and reachability
 * reports.
 */
package gui;

import static gui.TestSupport.E;
import static gui.TestSupport.button;
import static gui.TestSupport.field;
import static gui.TestSupport.grammar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class GenerationPanelTest {
	/**
	 * Builds a new panel and clicks Enter with the given grammar text.
	 */
	private GenerationPanel entered(String text) throws Exception {
		GenerationPanel panel = new GenerationPanel();
		panel.textInput.setText(text);
		TestSupport.<JButton>field(panel, "btnInput").doClick();
		return panel;
	}

	@Test
	void enterSetsTheStartAndResetClearsTheTab() throws Exception {
		GenerationPanel panel = entered(E);
		assertTrue(panel.textOutput.getText().contains("*** New Grammar ***"));
		// Rules are printed as "index:rule " with a trailing space and a bare "\n", while status
		// lines end in "\r\n".
		assertTrue(panel.textOutput.getText().contains("0:<E> -> <E> + <T> \n1:<E> -> <T> \n"));
		JComboBox<?> start = field(panel, "comboStart");
		assertEquals("<E>", start.getSelectedItem());
		start.setSelectedItem("<T>");
		// Choosing a start item logs the change at once, without any further button click.
		assertTrue(panel.textOutput.getText().endsWith("Set start variable: <T>\r\n"));
		TestSupport.<JButton>field(panel, "btnReset").doClick();
		assertEquals("", panel.textInput.getText());
		assertEquals("", panel.textOutput.getText());
		assertEquals(0, start.getItemCount());
	}

	@Test
	void ruleCoverageButtonsPrintSentencesWithAndWithoutLengthControl() throws Exception {
		GenerationPanel panel = entered(E);
		JCheckBox length = field(panel, "chkLength");
		// Each button is run with chkLength off, then on. The output must have the heading, a
		// first sentence starting with "id" or "(", and a nonzero count, and "Configure Length
		// Control" must appear only when the box is checked.
		for (String name : new String[] { "btnPurdomEven", "btnCDRCEven" }) {
			for (boolean checked : new boolean[] { false, true }) {
				length.setSelected(checked);
				panel.textOutput.setText("");
				TestSupport.<JButton>field(panel, name).doClick();
				String output = panel.textOutput.getText();
				assertTrue(output.matches("(?s)\r\n\\*\\*\\* [A-Za-z -]*Rule Coverage \\*\\*\\*\r\n(id|\\().*\r\nSentences Number: [1-9].*"), output);
				assertEquals(checked, output.contains("Configure Length Control"));
			}
		}
	}

	@Test
	void shortContextDependentRuleCoverageButtonIsShownAndPrintsSentences() throws Exception {
		GenerationPanel panel = entered(E);
		// The button is found by its label through TestSupport.button rather than by a field name.
		button(panel, "Short Context-Dependent Rule Coverage").doClick();
		String output = panel.textOutput.getText();
		assertTrue(output.contains("*** Short Context-Dependent Rule Coverage ***\r\n"));
		assertTrue(output.contains("\r\nid + id * id\r\n"), output);
		// For E this set has 5 sentences, one of them "id + id * id".
		assertTrue(output.contains("Sentences Number: 5\r\n"), output);
		panel = entered("<S> -> a\n<S> -> b <A> <S>\n<S> -> c\n<A> -> a x <S>\n<A> -> b <S>\n");
		button(panel, "Short Context-Dependent Rule Coverage").doClick();
		// For the second grammar the set ends with "b b b a x a a a", "a" and "c", and again has 5
		// sentences.
		assertTrue(panel.textOutput.getText().contains("\r\nb b b a x a a a\r\na\r\nc\r\nSentences Number: 5\r\n"), panel.textOutput.getText());
	}

	@Test
	void uselessAndUnreachableVariablesAreNamed() throws Exception {
		// <B> -> <B> a never ends in terminals, so <B> is useless. In the second grammar nothing
		// reaches <B> from the start <S>. E gives "" for both checks.
		assertEquals("<B> are/is useless!", grammar("<A> -> a\n<B> -> <B> a\n").usefulness());
		assertEquals("<B> are/is unreachable!", grammar("<S> -> a\n<B> -> b\n").reachability());
		assertEquals("", grammar(E).usefulness());
		assertEquals("", grammar(E).reachability());
	}
}
