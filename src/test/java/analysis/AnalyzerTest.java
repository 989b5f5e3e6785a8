/*
 * Checks the coverage analyzer and the Earley parser against the expression grammar E, whose start
 * variable is <E> because TestSupport.grammar starts from the first rule.
 */
package analysis;

import static gui.TestSupport.E;
import static gui.TestSupport.grammar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import analysis.coverage.Analyzer;
import analysis.parsing.EarleyParser;

import grammar.cfg.MyGrammar;

import org.junit.jupiter.api.Test;

class AnalyzerTest {
	@Test
	void analyzeSentencesGivesTheFirstRejectedIndex() throws Exception {
		Analyzer analyzer = new Analyzer(grammar(E));
		// analyzeSentences gives -1 when every sentence is accepted and otherwise the index of the
		// first rejected one: here "id +" at index 1, ahead of the also rejected "id id".
		assertEquals(-1, analyzer.analyzeSentences(new String[] { "id", "( id ) * id" }));
		assertEquals(1, analyzer.analyzeSentences(new String[] { "id", "id +", "id id" }));
	}

	@Test
	void earleyParserAcceptsOnlySentencesOfTheGrammar() throws Exception {
		MyGrammar grammar = grammar(E);
		assertTrue(EarleyParser.parse(grammar, EarleyParser.partition("id * ( id )")));
		assertFalse(EarleyParser.parse(grammar, EarleyParser.partition("id +")));
	}
}
