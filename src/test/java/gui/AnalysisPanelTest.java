/*
 * Drives AnalysisPanel the way a user would: enter a grammar, type sentences, click a button, then
 * read the output area. Printed lines end in "\r\n".
 */
package gui;

import static gui.TestSupport.E;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class AnalysisPanelTest {
	private AnalysisPanel panel;

	/**
	 * Each call builds a new panel and empties the output, so only the clicked button's text is
	 * returned. The panel is kept in a field so a later step can click btnClear on the last one
	 * used.
	 */
	private String run(String grammar, String sentences, String button) throws Exception {
		panel = new AnalysisPanel();
		panel.textInput.setText(grammar);
		TestSupport.<JButton>field(panel, "btnInput").doClick();
		TestSupport.<JTextArea>field(panel, "textSentences").setText(sentences);
		panel.textOutput.setText("");
		TestSupport.<JButton>field(panel, button).doClick();
		return panel.textOutput.getText();
	}

	@Test
	void parsePrintsEveryDerivationOrRejects() throws Exception {
		// "x x x" has two parse trees under S -> S S, so splitting on the separator gives 2
		// pieces, both derivations end by applying rule (1) <S> -> x, and the total is 2.
		String ambiguous = run("<S> -> <S> <S>\n<S> -> x\n", "x x x\n", "btnParse");
		assertEquals(2, ambiguous.split("\\*\\*\\* Next Parses \\*\\*\\*").length, ambiguous);
		assertTrue(ambiguous.matches("(?s)(.*=> x x x\t\\(1\\)<S> -> x \r\n){2}Total Parses: 2\r\n"), ambiguous);
		assertTrue(run("<S> -> <S> <S>\n<S> -> x\n", "x y", "btnParse").endsWith("x y: F\r\n"));
		// With <A> nullable, "x" has one parse: both leading <A> and the <A> inside <B> -> <A> x
		// go empty, so the last step applies rule (2) <A> -> with an empty body.
		String nullable = run("<S> -> <A> <A> <B>\n<B> -> <A> x\n<A> ->\n<A> -> a\n", "x", "btnParse");
		assertTrue(nullable.endsWith("=> x\t(2)<A> -> \r\nTotal Parses: 1\r\n"), nullable);
	}

	@Test
	void coverageAnalysisMarksEachSentenceAndTheCriteria() throws Exception {
		// The blank third line gets no numbered entry. These two sentences meet rule coverage but
		// not context-dependent rule coverage.
		String covered = run(E, "id + id * id\n( id )\n\n", "btnAnalyze");
		assertTrue(covered.contains("(0)id + id * id: T\r\n(1)( id ): T\r\nRule Coverage: T\r\nContext-Dependent Rule Coverage: F\r\n"), covered);
		// Output stops at the first rejected sentence: "id + id" is never listed, and no coverage
		// lines follow.
		String rejected = run(E, "id\nid id\nid + id\n", "btnAnalyze");
		assertTrue(rejected.endsWith("(0)id: T\r\n(1)id id: F\r\n"), rejected);
		assertFalse(rejected.contains("Coverage:"));
		TestSupport.<JButton>field(panel, "btnClear").doClick();
		assertEquals("", TestSupport.<JTextArea>field(panel, "textSentences").getText());
	}
}
