/*
 * Steps the simple enumerator through E's sentences: start gives the first, each next the
 * following one, and previous the one before.
 */
package enumeration;

import static gui.TestSupport.E;
import static gui.TestSupport.grammar;
import static org.junit.jupiter.api.Assertions.assertEquals;

import enumeration.simple.SEnumerator;

import org.junit.jupiter.api.Test;

class SEnumeratorTest {
	@Test
	void stepsForwardAndBackThroughTheSentences() throws Exception {
		SEnumerator enumerator = new SEnumerator(grammar(E));
		assertEquals("id", enumerator.start());
		assertEquals("id + id", enumerator.next());
		assertEquals("id + id * id", enumerator.next());
		// After two nexts, previous steps back to the second sentence, not to the first.
		assertEquals("id + id", enumerator.previous());
	}
}
