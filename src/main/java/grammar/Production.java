/*
 * Represents one grammar rule as a left-hand variable name and an array of right-hand tokens,
 * where a token that starts with '<' and ends with '>' counts as a variable and any other token as
 * a terminal. Text forms of the RHS are split on spaces when read and joined back with a space
 * after each token.
 */
package grammar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class Production implements Serializable {
	private static final long serialVersionUID = 544968468774994963L;
	protected String LHS;
	protected String[] RHS;

	public Production() {
		LHS = "";
		RHS = new String[0];
	}

	/**
	 * Keeps the given array itself, so later changes to it also change this production, its
	 * equality and its hash.
	 */
	public Production(String lhs, String[] rhs) {
		LHS = lhs;
		RHS = rhs;
	}

	/**
	 * Neither constructor checks that the LHS is a variable; only setLHS does.
	 */
	public Production(String lhs, String rhs) {
		LHS = lhs;
		RHS = getTokens(rhs);
	}

	public String getLHS() {
		return LHS;
	}

	public void setLHS(String lhs) {
		if (!ProductionChecker.isVariable(lhs)) {
			throw new IllegalArgumentException(lhs + " is not variable!");
		}
		LHS = lhs;
	}

	public String getRHS() {
		return tokensToString(RHS);
	}

	public void setRHS(String rhs) {
		RHS = getTokens(rhs);
	}

	/**
	 * Splits on single spaces and drops the empty pieces that repeated spaces leave, so "a  <B> "
	 * gives [a, <B>]; null gives an empty array.
	 */
	private String[] getTokens(String string) {
		ArrayList<String> tokens = new ArrayList<String>();
		if (string != null) {
			String[] symbols = string.split(" ");
			for (int i = 0; i < symbols.length; i++) {
				if (symbols[i].length() > 0) {
					tokens.add(symbols[i]);
				}
			}
		}
		return (String[]) tokens.toArray(new String[0]);
	}

	public int getRHSTokenNumber() {
		return RHS.length;
	}

	/**
	 * Each token is followed by one space, so [a, <B>] gives "a <B> " with a trailing space, and
	 * an empty RHS gives an empty string.
	 */
	private String tokensToString(String[] tokens) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < tokens.length; i++) {
			buffer.append(tokens[i]);
			buffer.append(" ");
		}
		return buffer.toString();
	}

	public String[] getRHSTokens() {
		return RHS;
	}

	public void setRHSTokens(String[] rhs) {
		RHS = rhs;
	}

	public String[] getRHSVariables() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < RHS.length; i++) {
			if (ProductionChecker.isVariable(RHS[i])) {
				list.add(RHS[i]);
			}
		}
		return (String[]) list.toArray(new String[0]);
	}

	public String[] getRHSTerminals() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < RHS.length; i++) {
			if (ProductionChecker.isTerminal(RHS[i])) {
				list.add(RHS[i]);
			}
		}
		return (String[]) list.toArray(new String[0]);
	}

	/**
	 * The LHS is always first and repeats are kept, so <A> -> <A> b <A> gives [<A>, <A>, <A>];
	 * Grammar.addProduction drops the repeats.
	 */
	public String[] getVariables() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(LHS);
		for (int i = 0; i < RHS.length; i++) {
			if (ProductionChecker.isVariable(RHS[i])) {
				list.add(RHS[i]);
			}
		}
		return (String[]) list.toArray(new String[0]);
	}

	public String[] getTerminals() {
		return getRHSTerminals();
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(LHS);
		buffer.append(" -> ");
		buffer.append(tokensToString(RHS));
		return buffer.toString();
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = 31 * result + ((LHS == null) ? 0 : LHS.hashCode());
		result = 31 * result + Arrays.hashCode(RHS);
		return result;
	}

	/**
	 * Equal when the LHS strings match and the RHS arrays hold equal tokens in the same order, and
	 * the classes match exactly.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Production other = (Production) obj;
		if (LHS == null) {
			if (other.LHS != null)
				return false;
		} else if (!LHS.equals(other.LHS))
			return false;
		if (!Arrays.equals(RHS, other.RHS))
			return false;
		return true;
	}
}
