/*
 * Extends the grammar with array copies of its symbols and productions that can be sorted and
 * turned into integer positions. sortAndIndex sorts the cached arrays, builds a per-variable table
 * of where that variable's productions sit in the sorted production array, and then has every
 * production record its symbols as positions in the sorted symbol arrays. Adding a production
 * clears both the sorted and indexed flags, so sortAndIndex must run again before getInfoOfPros or
 * the production indexes are used. Every added production must be a MyProduction, since the cache
 * is filled by copying into a MyProduction array.
 */
package grammar.cfg;

import grammar.Grammar;
import grammar.Production;
import grammar.ProductionChecker;

import java.util.Arrays;

public class MyGrammar extends Grammar {

	private static final long serialVersionUID = -801229165522722951L;
	/**
	 * Cached copies of the lists, each refreshed only when shorter than its list, so after sorting
	 * they keep the sorted order until the grammar grows.
	 */
	protected String[] myVariables = null;
	protected String[] myTerminals = null;
	/**
	 * Position of the start variable within myVariables, or -1 until set.
	 */
	protected int indexOfStart;
	protected MyProduction[] myProductions = null;
	/**
	 * One row per variable in sorted myVariables order, filled by productionInformation.
	 */
	protected int[][] infoOfPros;
	private boolean sorted;
	private boolean indexed;

	public MyGrammar() {
		indexOfStart = -1;
		sorted = false;
		indexed = false;
	}

	/**
	 * Accepts every production.
	 */
	public void checkProduction(Production production) {
	}

	public MyProduction[] getProductions() {
		// Returns the cache itself, so after sortAndIndex it is in sorted order and writes to the
		// array change the grammar's state.
		if (myProductions == null || myProductions.length < productions.size()) {
			myProductions = productions
					.toArray(new MyProduction[0]);
		}
		return myProductions;
	}

	public boolean isSorted() {
		return sorted;
	}

	public int getIndexOfStart() {
		return indexOfStart;
	}

	public void setIndexOfStart(int indexOfStart) {
		// The index refers to myVariables, whose order is insertion order before sortAndIndex and
		// sorted order after it.
		if (indexOfStart >= 0 && indexOfStart < variables.size()) {
			this.indexOfStart = indexOfStart;
			if (myVariables == null || myVariables.length < variables.size()) {
				myVariables = variables.toArray(new String[0]);
			}
			startVariable = myVariables[indexOfStart];
		} else {
			throw new IllegalArgumentException("Illegal Index!");
		}
	}

	public void setStartVariable(String variable) {
		if (myVariables == null || myVariables.length < variables.size()) {
			myVariables = variables.toArray(new String[0]);
		}
		indexOfStart = -1;
		for (int i = 0; i < myVariables.length; i++) {
			if (variable.equals(myVariables[i])) {
				indexOfStart = i;
				break;
			}
		}
		if (indexOfStart == -1) {
			throw new IllegalArgumentException(variable
					+ " is not in Variables!");
		} else {
			startVariable = variable;
		}
	}

	public String[] getVariables() {
		if (myVariables == null || myVariables.length < variables.size()) {
			myVariables = super.getVariables();
		}
		return myVariables;
	}

	public String[] getTerminals() {
		if (myTerminals == null || myTerminals.length < terminals.size()) {
			myTerminals = super.getTerminals();
		}
		return myTerminals;
	}

	public void addProduction(Production production) {
		super.addProduction(production);
		// Both flags are cleared even for a duplicate that the superclass skipped.
		sorted = false;
		indexed = false;
	}

	public int[][] getInfoOfPros() {
		if (!sorted) {
			throw new IllegalArgumentException(
					"Productions have not be sorted!");
		}
		return infoOfPros;
	}

	// records per variable where its terminal (columns 0, 1) and variable
	// (columns 2, 3) productions start and how many there are
	private void productionInformation() {
		// Relies on myProductions being sorted with terminal productions first and each group
		// ordered by LHS, and on myVariables sorted by the same String order. Example: variables
		// [<A>, <S>] and productions <A> -> a, <S> -> b, <A> -> <S>, <S> -> <A> <A> give rows
		// {0,1,2,1} and {1,1,3,1}.
		infoOfPros = new int[myVariables.length][4];
		int k = 0;
		int j = 0;
		int i = 0;
		infoOfPros[0][0] = 0;
		infoOfPros[0][1] = 0;
		int res;
		while (i < myProductions.length && j < myVariables.length) {
			// At the first variable production, each variable after j gets an empty terminal range
			// starting at i, and the scan restarts at variable 0 for columns 2 and 3.
			if (k == 0
					&& ProductionChecker.isVariableProduction(myProductions[i])) {
				for (j++; j < myVariables.length; j++) {
					infoOfPros[j][0] = i;
					infoOfPros[j][1] = 0;
				}
				k = 2;
				j = 0;
				infoOfPros[0][2] = i;
				infoOfPros[0][3] = 0;
			}
			res = myProductions[i].getLHS().compareTo(myVariables[j]);
			// An LHS above the current variable means that variable has no more productions, so
			// the next variable's range starts here with count 0.
			if (res > 0) {
				j++;
				infoOfPros[j][k] = i;
				infoOfPros[j][k + 1] = 0;
			} else if (res == 0) {
				infoOfPros[j][k + 1]++;
				i++;
			} else {
				i++;
			}
		}
		// Variables after the last one reached get an empty variable-production range at the end
		// of the array.
		j++;
		while (j < myVariables.length) {
			infoOfPros[j][2] = i;
			infoOfPros[j][3] = 0;
			j++;
		}
	}

	/**
	 * Does nothing when already sorted and throws on a grammar without productions.
	 */
	public void sortAndIndex() {
		if (sorted) {
			return;
		}
		if (productions.size() <= 0) {
			throw new IllegalArgumentException("None Productions!");
		}
		if (myTerminals == null || myTerminals.length < terminals.size()) {
			myTerminals = terminals.toArray(new String[0]);
		}
		if (myVariables == null || myVariables.length < variables.size()) {
			myVariables = variables.toArray(new String[0]);
		}
		if (myProductions == null || myProductions.length < productions.size()) {
			myProductions = productions
					.toArray(new MyProduction[0]);
		}
		Arrays.sort(myTerminals);
		Arrays.sort(myVariables);
		Arrays.sort(myProductions);

		// index the productions information
		productionInformation();

		// Sorting moved the symbols, so earlier production indexes are stale and setIndex must run
		// again.
		indexed = false;
		setIndex();

		// Set last, so a failure in setIndex leaves the grammar marked unsorted.
		sorted = true;
	}

	/**
	 * Can run without sorting, in which case positions refer to insertion order; sortAndIndex
	 * reindexes afterwards.
	 */
	public void setIndex() {
		if (indexed) {
			return;
		}
		if (myTerminals == null || myTerminals.length < terminals.size()) {
			myTerminals = terminals.toArray(new String[0]);
		}
		if (myVariables == null || myVariables.length < variables.size()) {
			myVariables = variables.toArray(new String[0]);
		}
		if (myProductions == null || myProductions.length < productions.size()) {
			myProductions = productions
					.toArray(new MyProduction[0]);
		}

		// index symbols in myProductions
		for (int i = 0; i < myProductions.length; i++) {
			myProductions[i].setIndex(myTerminals, myVariables);
		}
		// set index of the Start variable
		if (startVariable != null) {
			indexOfStart = -1;
			// find the start in myVariables by compare start symbol
			for (int i = 0; i < myVariables.length; i++) {
				if (startVariable.equals(myVariables[i])) {
					indexOfStart = i;
					break;
				}
			}
			// if not find, then throw exception
			if (indexOfStart == -1) {
				throw new IllegalArgumentException(startVariable
						+ " is not in Variables!");
			}
		} else {
			// With no start variable chosen, the first entry of myVariables becomes the start,
			// which after sorting is the smallest name.
			indexOfStart = 0;
			startVariable = myVariables[0];
		}
		indexed = true;
	}
}
