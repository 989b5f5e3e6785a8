/*
 * Adds integer positions and an ordering to a production so a grammar can sort its productions and
 * refer to symbols by position. setIndex maps the LHS and each RHS token to positions in arrays
 * supplied by the grammar, and the index getters throw until it has run; changing the LHS or RHS
 * text clears that state. compareTo puts productions without RHS variables first, then orders by
 * LHS and then by RHS tokens.
 */
package grammar.cfg;

import grammar.Production;
import grammar.ProductionChecker;

import java.util.ArrayList;

public class MyProduction extends Production implements Comparable<Object> {
	private static final long serialVersionUID = 1815822722325814079L;
	protected int indexOfLHS = -1;
	/**
	 * Per RHS token: a variable's position, or a terminal's position encoded as -(position + 1),
	 * so terminal 0 is -1 and terminal 3 is -4.
	 */
	protected int[] indexOfRHS;
	/**
	 * Variable positions only, in RHS order, repeats included.
	 */
	protected int[] indexOfRHSVar;
	protected boolean indexed;

	public MyProduction() {
		super();
		indexOfRHS = new int[0];
		indexed = false;
	}

	public MyProduction(String lhs, String rhs) {
		super(lhs, rhs);
		indexOfRHS = new int[RHS.length];
		indexed = false;
	}

	public MyProduction(String lhs, String[] rhs) {
		super(lhs, rhs);
		indexOfRHS = new int[RHS.length];
		indexed = false;
	}

	public void setLHS(String lhs) {
		super.setLHS(lhs);
		indexOfLHS = -1;
		indexed = false;
	}

	public void setRHS(String rhs) {
		super.setRHS(rhs);
		indexOfRHS = new int[RHS.length];
		indexed = false;
	}
	
	/**
	 * Linear search by equals, used for terminals too; returns -1 when absent.
	 */
	private int searchVariable(String[] variables, String variable) {
		for (int i = 0; i < variables.length; i++) {
			if (variable.equals(variables[i])) {
				return i;
			}
		}
		return -1;
	}

	public void setIndex(String[] terminals, String[] variables) {
		int find = searchVariable(variables, LHS);
		// if found the variable in LHS, then create its index;
		if (find >= 0) {
			indexOfLHS = find;
		} else {
			throw new IllegalArgumentException("The symbol " + LHS
					+ " is not in variables.");
		}
		// find the symbol in RHS, if it is variables, then create its index
		// if it is terminals, then create its negative index
		ArrayList<Integer> variableList = new ArrayList<Integer>();
		for (int i = 0; i < RHS.length; i++) {
			// Variables are searched first, so a token present in both arrays is indexed as a
			// variable.
			find = searchVariable(variables, RHS[i]);
			if (find >= 0) {
				this.indexOfRHS[i] = find;
				variableList.add(new Integer(find));
			} else {
				find = searchVariable(terminals, RHS[i]);
				if (find >= 0) {
					this.indexOfRHS[i] = -find - 1;
				} else {
					throw new IllegalArgumentException("The symbol "
							+ RHS[i] + " is nerther in terminals nor variables.");
				}
			}
		}
		indexOfRHSVar = new int[variableList.size()];
		for (int i = 0; i < indexOfRHSVar.length; i++) {
			indexOfRHSVar[i] = variableList.get(i).intValue();
		}
		indexed = true;
	}

	public int getIndexOfLHS() {
		if (!indexed) {
			throw new IllegalArgumentException("Not indexed!");
		}
		return indexOfLHS;
	}

	public int[] getIndexesOfRHS() {
		if (!indexed) {
			throw new IllegalArgumentException("Not indexed!");
		}
		return indexOfRHS;
	}

	public int[] getRHSVariableIndexes() {
		if (!indexed) {
			throw new IllegalArgumentException("Not indexed!");
		}
		return indexOfRHSVar;
	}

	public int getRHSVariableNumber() {
		if (!indexed) {
			throw new IllegalArgumentException("Not indexed!");
		}
		return indexOfRHSVar.length;
	}

	/**
	 * Throws ClassCastException for an argument that is not a MyProduction. Example: <A> -> a
	 * sorts before <A> -> <B> because it has no RHS variable; <A> -> a <B> sorts before <A> -> <C>
	 * because a terminal token precedes a variable.
	 */
	public int compareTo(Object o) {
		if (o == null) {
			return 1;
		}
		MyProduction other = (MyProduction) o;
		boolean b1 = ProductionChecker.isVariableProduction(this);
		boolean b2 = ProductionChecker.isVariableProduction(other);
		if (b1 == b2) {
			if (!LHS.equals(other.LHS)) {
				return compareTokens(LHS, other.LHS);
			}
			for (int i = 0; i < RHS.length && i < other.RHS.length; i++) {
				if (!RHS[i].equals(other.RHS[i])) {
					return compareTokens(RHS[i], other.RHS[i]);
				}
			}
			// When one RHS is a prefix of the other, the shorter sorts first.
			return (RHS.length - other.RHS.length);
		} else {
			if (b1)
				return 1;
			else
				return -1;
		}
	}

	/**
	 * Terminals sort before variables; tokens of the same kind use String order.
	 */
	public int compareTokens(String s, String t) {
		boolean b1 = ProductionChecker.isVariable(s);
		boolean b2 = ProductionChecker.isVariable(t);
		if (b1 == b2) {
			return s.compareTo(t);
		} else {
			if (b1)
				return 1;
			else
				return -1;
		}
	}
}
