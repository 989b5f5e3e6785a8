package enumeration;

/**
 * ResultType is an enumeration class
 */

public enum ResultType {
	/**
	 * CTREE returns the result as a sequence string of parse tree
	 */
	CTREE,
	/**
	 * PTREE returns the result as a parse tree which looks like
	 * S(NP(ProperNoun(John)), VP(Verb(gave), NP(Article(a), Noun(book)), NP(ProperNoun(Mary))))
	 */
	PTREE,
	/**
	 * SENTENCE returns the result as a sentence
	 */
	SENTENCE
}
