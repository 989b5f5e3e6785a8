/*
 * Tests ProductionParser. It reads one production per line, skips blank and whitespace-only lines,
 * accepts an empty right side, and rejects malformed lines with a ParseException naming the line.
 */
package javacc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grammar.cfg.MyProduction;

import org.junit.jupiter.api.Test;

class ProductionParserTest {
	@Test
	void readsOneProductionPerLineSkippingBlankLines() throws Exception {
		// The input mixes "\r\n", a blank line, a whitespace-only line, a tab after the arrow, an
		// empty body and no final newline, and still yields exactly 4 productions.
		MyProduction[] productions = new ProductionParser("<E> -> <E> + <T>\r\n\n  \n<T> ->\t( <E> )\n<A> ->\n<F> -> id").parser();
		assertEquals(4, productions.length);
		assertEquals("<E>", productions[0].getLHS());
		assertArrayEquals(new String[] { "<E>", "+", "<T>" }, productions[0].getRHSTokens());
		assertArrayEquals(new String[] { "(", "<E>", ")" }, productions[1].getRHSTokens());
		assertEquals("<A>", productions[2].getLHS());
		assertEquals(0, productions[2].getRHSTokens().length);
		assertArrayEquals(new String[] { "id" }, productions[3].getRHSTokens());
	}

	@Test
	void emptyOrBlankInputGivesNoProductions() throws Exception {
		assertEquals(0, new ProductionParser("").parser().length);
		assertEquals(0, new ProductionParser(" \r\n\t\n").parser().length);
	}

	@Test
	void aLineThatIsNotAProductionNamesItsLine() {
		ParseException noArrow = assertThrows(ParseException.class, () -> new ProductionParser("<S> -> a\n<E> <T>\n").parser());
		assertTrue(noArrow.getMessage().contains("line 2"), noArrow.getMessage());
		ParseException terminalLeft = assertThrows(ParseException.class, () -> new ProductionParser("<S> -> a\nE -> a\n").parser());
		assertTrue(terminalLeft.getMessage().contains("Line 2"), terminalLeft.getMessage());
		// A line holding two productions is rejected, not split into two.
		assertThrows(ParseException.class, () -> new ProductionParser("<A> -> a <B> -> b\n").parser());
	}
}
