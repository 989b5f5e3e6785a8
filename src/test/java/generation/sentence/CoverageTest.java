/*
 * Generates rule-coverage sentence sets with PurdomEven and context-dependent rule-coverage sets
 * with CDRCEven for several grammars. Each sentence is fed to an Analyzer, which must accept it,
 * and the analyzer's marks must then be complete. Both the no-argument generateSentences and the
 * form taking 1 are checked.
 */
package generation.sentence;

import static gui.TestSupport.E;
import static gui.TestSupport.grammar;
import static org.junit.jupiter.api.Assertions.assertTrue;

import analysis.coverage.Analyzer;

import grammar.cfg.MySentence;

import org.junit.jupiter.api.Test;

class CoverageTest {
	/**
	 * The start variable <P> also appears inside a rule body, through <St> -> <P>, so it is nested
	 * as well as at the top.
	 */
	private static final String BLOCKS = "<P> -> begin <L> end\n<L> -> <St>\n<L> -> <St> ; <L>\n<St> -> x := <X>\n"
			+ "<St> -> if <X> then <St>\n<St> -> <P>\n<X> -> <X> + <X>\n<X> -> n\n<X> -> ( <X> )\n";
	private static final String PAIRS = "<S> -> <S> <S>\n<S> -> ( <S> )\n<S> -> x\n";
	private static final String NESTED = "<S> -> a <S> b\n<S> -> c\n";
	private static final String JSON = "<J> -> { <M> }\n<J> -> { }\n<J> -> [ <V> ]\n<J> -> s\n<J> -> num\n"
			+ "<M> -> s : <J>\n<M> -> s : <J> , <M>\n<V> -> <J>\n<V> -> <J> , <V>\n";

	/**
	 * Runs every sentence through one analyzer so the marks accumulate, and fails with the
	 * sentence text if any is rejected. The analyzer gets its own grammar object, built from the
	 * same text as the generator's.
	 */
	private Analyzer analyzed(String text, MySentence[] sentences) throws Exception {
		Analyzer analyzer = new Analyzer(grammar(text));
		for (MySentence sentence : sentences) {
			assertTrue(analyzer.analyzeSentence(sentence.toString()), sentence.toString());
		}
		return analyzer;
	}

	@Test
	void ruleCoverageSentencesAreWholeAndUseEveryRuleWhenTheStartIsNested() throws Exception {
		for (String text : new String[] { BLOCKS, PAIRS }) {
			// Each generator gets a freshly built grammar rather than sharing the analyzer's.
			assertTrue(analyzed(text, new PurdomEven(grammar(text)).generateSentences()).isAllProductionMark());
			assertTrue(analyzed(text, new PurdomEven(grammar(text)).generateSentences(1)).isAllProductionMark());
		}
	}

	@Test
	void contextDependentRuleCoverageAppliesEveryStartRuleAtTheTopAndInsideNestedStarts() throws Exception {
		for (String text : new String[] { NESTED, E, JSON }) {
			assertTrue(analyzed(text, new CDRCEven(grammar(text)).generateSentences()).isAllBranchMark(), text);
			assertTrue(analyzed(text, new CDRCEven(grammar(text)).generateSentences(1)).isAllBranchMark(), text);
		}
	}
}
