/*
 * Tests EnumerationPanel with the expression grammar E entered before each test. It covers volume
 * queries, stepping with Start, Next and Previous, conversion between sequence numbers and
 * sentences, batch generation over each structure, and BIEnumerator used directly.
 */
package gui;

import static gui.TestSupport.E;
import static gui.TestSupport.grammar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import enumeration.biginteger.BIEnumerator;

import java.awt.HeadlessException;
import java.math.BigInteger;
import java.time.Duration;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EnumerationPanelTest {
	private EnumerationPanel panel;

	/**
	 * Every test starts from a fresh panel, so no enumerator position carries over between tests.
	 */
	@BeforeEach
	void enterTheExpressionGrammar() throws Exception {
		panel = new EnumerationPanel();
		panel.textInput.setText(E);
		click("btnInput");
	}

	/**
	 * These helpers reach the panel's private controls by field name through TestSupport.field.
	 */
	private void click(String name) throws Exception {
		TestSupport.<AbstractButton>field(panel, name).doClick();
	}

	private void set(String name, String text) throws Exception {
		TestSupport.<JTextComponent>field(panel, name).setText(text);
	}

	private String text(String name) throws Exception {
		return TestSupport.<JTextComponent>field(panel, name).getText();
	}

	/**
	 * The structure index selects which of the hierarchy, cluster and cube fields apply. Output is
	 * cleared before Go, so only the batch's text is returned.
	 */
	private String runBatch(int structure, String hierarchy, String cluster, String cube, String begin, String end) throws Exception {
		TestSupport.<JComboBox<?>>field(panel, "comboStructure").setSelectedIndex(structure);
		set("textHierarchy", hierarchy);
		set("textCluster", cluster);
		set("textCube", cube);
		set("textBegin", begin);
		set("textEnd", end);
		panel.textOutput.setText("");
		click("btnGo");
		return panel.textOutput.getText();
	}

	@Test
	void queryPrintsTheVolumeData() throws Exception {
		for (String box : new String[] { "chkHeap", "chkCluster", "chkCube" }) {
			TestSupport.<AbstractButton>field(panel, box).setSelected(true);
		}
		set("textFrom", "0");
		set("textTo", "4");
		click("btnVolume");
		String output = panel.textOutput.getText();
		// For E at length 4 the heap holds 15, hierarchy level 4 holds 11, cluster [4][0] holds 10
		// and cube [4][0][1] holds 9.
		for (String line : new String[] { "heap[4]: 15", "hierarchy[4]: 11", "cluster[4][0]: 10", "cube[4][0][1]: 9" }) {
			assertTrue(output.contains(line + "\r\n"), line);
		}
		BIEnumerator enumerator = TestSupport.field(panel, "enumerator");
		// The sum of these two BigInteger values is checked to be exactly zero.
		assertEquals(BigInteger.ZERO, enumerator.getClusterData(0, 5).add(enumerator.getCubeData(0, 5, 0)));
		// A volume query leaves the position at sequence 0, so Next moves to sequence 1.
		click("btnNext");
		assertEquals("1", text("textSequence"));
		assertEquals("id + id", text("textSentence"));
	}

	@Test
	void firstNextAndPreviousStepThroughTheSentencesInBothModes() throws Exception {
		// Both comboNext modes must give the same order, and Start resets to "id" in each pass.
		for (int mode = 0; mode < 2; mode++) {
			TestSupport.<JComboBox<?>>field(panel, "comboNext").setSelectedIndex(mode);
			click("btnStart");
			assertEquals("id", text("textSentence"));
			click("btnNext");
			assertEquals("id + id", text("textSentence"));
			click("btnNext");
			assertEquals("2", text("textSequence"));
			assertEquals("id + id * id", text("textSentence"));
		}
		// Previous after the loop steps back from sequence 2 to 1.
		click("btnPrevious");
		assertEquals("1", text("textSequence"));
		assertEquals("id + id", text("textSentence"));
	}

	@Test
	void numbersAndSentencesConvertBothWays() throws Exception {
		// A grammar whose only rule is <S> -> <S> a derives no terminal string. Clicking Enter
		// with it throws HeadlessException when run without a display, and the conversions below
		// still use E.
		panel.textInput.setText("<S> -> <S> a\n");
		assertThrows(HeadlessException.class, () -> click("btnInput"));
		set("textSequence", "7");
		click("btnL2N");
		assertEquals("id + id + id * id * id", text("textSentence"));
		set("textSentence", "id * id + id");
		click("btnN2L");
		assertEquals("11", text("textSequence"));
	}

	@Test
	void enumeratorRefusesSentencesAndNumbersOutsideTheLanguage() throws Exception {
		// setSentence rejects a string outside the language. The finite grammar has only "a b" and
		// "a c", so sequence 5 is refused, and next after sequence 1 gives "".
		assertThrows(IllegalArgumentException.class, () -> new BIEnumerator(grammar(E)).setSentence("id id"));
		BIEnumerator finite = new BIEnumerator(grammar("<S> -> a <B>\n<B> -> b\n<B> -> c\n"));
		assertThrows(IllegalArgumentException.class, () -> finite.setSequence(BigInteger.valueOf(5)));
		finite.setSequence(BigInteger.ONE);
		assertEquals("", finite.next());
	}

	@Test
	void manySentencesEnumeratesEachStructure() throws Exception {
		// Level 4 of the hierarchy has 11 sentences. Begin 2 with end 20 yields 9, which fits a
		// half-open range cut at the volume, and the hierarchy field moves on to 5.
		String hierarchy = runBatch(0, "4", "", "", "2", "20");
		assertTrue(hierarchy.contains("Volume: 11\r\n") && hierarchy.contains("Actual Count: 9\r\n"), hierarchy);
		assertEquals("5", text("textHierarchy"));
		// Begin 0 and end 3 yield 3 sentences from a cluster of 10.
		String cluster = runBatch(1, "4", "0", "", "0", "3");
		assertTrue(cluster.contains("Volume: 10\r\n") && cluster.contains("Actual Count: 3\r\n"), cluster);
		assertTrue(runBatch(2, "4", "0", "1", "0", "3").contains("Volume: 9\r\n"));
		// Structure 3 leaves the hierarchy, cluster and cube fields empty, and the range 3 to 6
		// gives 3 sentences.
		assertTrue(runBatch(3, "", "", "", "3", "6").contains("Actual Count: 3\r\n"));
	}

	@Test
	void manySentencesInTheLanguageStopsAtTheEndOfAFiniteLanguage() throws Exception {
		panel.textInput.setText("<S> -> a <B>\n<B> -> b\n<B> -> c\n");
		click("btnInput");
		// The language has only two sentences. The batch must finish within 10 seconds with 2, not
		// keep searching for sentences up to end 5.
		String output = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> runBatch(3, "", "", "", "0", "5"));
		assertTrue(output.contains("Actual Count: 2\r\n"), output);
	}
}
