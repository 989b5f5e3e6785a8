/*
 * Generates sentences from a context-free grammar, aiming for their derivations to use every
 * production, in three passes that must run in the order generateSentences calls them. The first
 * pass finds, by repeated relaxation, the smallest derivation size of each symbol and each
 * production. The second pass finds, for each variable, the smallest derivation from the start
 * symbol that reaches it, and the production it was reached through. The third pass builds
 * sentences on an explicit symbol stack, giving each variable either an unused production queued
 * in once or its shortest one. Variables are indexed from zero; terminals appear in right-hand
 * sides as negative numbers.
 */
package generation.sentence;

import grammar.cfg.MyGrammar;
import grammar.cfg.MySentence;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Purdom {
	
	protected MyGrammar myGrammar;
	
	// the smallest length of each symbol: VAR~TER
	protected int[] slen;
	// the short RHS of each symbol: VAR
	protected int[] sshort;
	// the smallest length of each production: PRD
	protected int[] rlen;
	// the shortest length of a derivation from the start that uses each symbol: VAR
	protected int[] dlen;
	// the previous production (that is short) for each of variables
	protected int[] prev;
	// the current branch for each of symbols: VAR
	protected int[] once;
	// mark each of production: is used?
	protected boolean[] mark;
	// occurrence of nt on the stack: VAR
	protected int[] onst;
	
	/**
	 * Offset of terminal entries in slen: terminal k is stored at borderLine + k, after all
	 * variables.
	 */
	protected int borderLine;
	
	// the stack 
	protected Stack<Integer> stack;
	
	// all possible sentences
	protected List<MySentence> sentences;
	
	protected MySentence sentence;
	
	/**
	 * Status codes stored in once in place of a production index; all are negative, so any value
	 * of zero or more means a production is queued for that variable.
	 */
	protected static int Null = -1;
	protected static int Ready = -2;
	protected static int Unsure = -3;
	protected static int Finished = -4;

	// the current nt from the stack
	protected int nt;
	// iterate until stack empty
	protected boolean do_sentence;
	
	protected int eplison;
	
	public Purdom(MyGrammar grammar) {
		this.myGrammar = grammar;
		myGrammar.setIndex();
		int numOfTerm = myGrammar.getTerminalsNumber();
		int numOfVar = myGrammar.getVariablesNumber();
		int numOfPro = myGrammar.getProductionsNumber();
		
		slen = new int[numOfVar + numOfTerm];
		sshort = new int[numOfVar];
		rlen = new int[numOfPro];
		dlen = new int[numOfVar];
		prev = new int[numOfVar];
		once = new int[numOfVar];
		mark = new boolean[numOfPro];
		onst = new int[numOfVar];
		
		borderLine = numOfVar;
		
		stack = new Stack<Integer>();
		sentences = new ArrayList<MySentence>();
		
		// constant lambda
		eplison = -numOfTerm - 2;
	}
	
	/**
	 * MAX_VALUE means no terminal derivation is known yet; every terminal has size 1.
	 */
	protected void initOne() {
		for (int j = 0; j < sshort.length; j++) {
			slen[j] = Integer.MAX_VALUE;
			sshort[j] = -1;
		}
		for (int j = sshort.length; j < slen.length; j++) {
			slen[j] = 1;
		}
		for (int k = 0; k < rlen.length; k++) {
			rlen[k] = Integer.MAX_VALUE; 
		}
	}

	protected void phaseOne() {
		initOne();
		
		boolean change = true;
		
		while (change) {
			change = false;
			for(int p = 0; p < myGrammar.getProductionsNumber(); p++) {
				// A production's size is 1 for the step itself plus the sizes of its right-hand
				// side, e.g. A -> a b gives 1 + 1 + 1 = 3.
				int sum = 1;
				boolean too_big = false;
				int[] indexOfRhs = myGrammar.getProductions()[p].getIndexesOfRHS();
				int lhs = myGrammar.getProductions()[p].getIndexOfLHS();
				for (int j = 0; j < indexOfRhs.length; j++) {
					int e;
					if (indexOfRhs[j] >= 0) {
						e = indexOfRhs[j];
					} else {
						// Terminal -k-1 maps to slot borderLine + k, so -1 is the first terminal.
						e = (-indexOfRhs[j] - 1) + borderLine;
					}
					// A right-hand symbol with no known size makes the production unusable this
					// round; a later round retries it once that symbol gets a size.
					if (slen[e] == Integer.MAX_VALUE) {
						too_big = true;
						break;
					} else {
						sum += slen[e];
					}
				}
				// An empty right-hand side gets size 2, the same as a single terminal.
				if (indexOfRhs.length == 0) {
					sum++;
				}
				// Only an improved variable size sets change, so the loop ends once a full sweep
				// improves nothing.
				if (!too_big && sum < rlen[p]) {
					rlen[p] = sum;
					if (sum < slen[lhs]) {
						sshort[lhs] = p;
						slen[lhs] = sum;
						change = true;
					}
				}
			}
		}
	}
	
	protected void initTwo() {
		for (int i = 0; i < dlen.length; i++) {
			dlen[i] = Integer.MAX_VALUE;
			prev[i] = -1;
		}
		// Only the start is seeded; reaching it costs just its own shortest expansion.
		dlen[myGrammar.getIndexOfStart()] = slen[myGrammar.getIndexOfStart()];
	}
	
	protected void phaseTwo() {
		initTwo();
		
		boolean change = true;
		while (change) {
			change = false;
			for (int p = 0; p < myGrammar.getProductionsNumber(); p++) {
				int[] indexOfVar = myGrammar.getProductions()[p].getRHSVariableIndexes();
				int lhs = myGrammar.getProductions()[p].getIndexOfLHS();
				if (rlen[p] == Integer.MAX_VALUE || dlen[lhs] == Integer.MAX_VALUE || slen[lhs] == Integer.MAX_VALUE) {
					continue;
				}
				// Cost of swapping the left side's shortest expansion for p, e.g. dlen 5, slen 5,
				// rlen 7 gives 7 for each variable on p's right side; prev keeps p so the path up
				// to the start can be walked later.
				int sum = dlen[lhs] + rlen[p] - slen[lhs];
				for (int n = 0; n < indexOfVar.length; n++) {
					if (sum < dlen[indexOfVar[n]]) {
						change = true;
						dlen[indexOfVar[n]] = sum;
						prev[indexOfVar[n]] = p;
					}
				}
			}
		}
	}
	
	protected void initThree() {
		for (int n = 0; n < once.length; n++) {
			once[n] = Ready;
			onst[n] = 0;
		}
		for (int p = 0; p < mark.length; p++) {
			mark[p] = false;
		}
	}
	
	/**
	 * Returns the shortest production and marks it used; a queued entry equal to it is cleared to
	 * Ready, since using it covers that branch.
	 */
	protected int getShort(int n) {
		
		int prod_no = sshort[n];
		mark[prod_no] = true;
		if (once[n] == Unsure || once[n] == sshort[n]) {
			once[n] = Ready;
		}
		return prod_no;
		
	}
	
	
	/**
	 * Queues each unmarked production on its left side, at most one per variable, marking it at
	 * once so it is never queued twice.
	 */
	protected void loadONCE() {
		for (int p = 0; p < myGrammar.getProductionsNumber(); p++) {
			int lhs = myGrammar.getProductions()[p].getIndexOfLHS();
			if (once[lhs] == Unsure) {
				once[lhs] = Ready;
			}
			if (!mark[p]) {
				if (once[lhs] == Ready || once[lhs] == Unsure) {
					once[lhs] = p;
					mark[p] = true;
				}
			} 
		}
	}
	
	protected void print(int n) {
		sentence.addSymbol(myGrammar.getTerminals()[-n-1]);
	}
	
	/**
	 * True only when every production is marked and no variable still has a production queued.
	 */
	protected boolean isAllTermMarkDone() {
		for (int i = 0; i < mark.length; i++) {
			if (mark[i] == false) {
				return false;
			}
		}
		for (int i = 0; i < once.length; i++) {
			if (once[i] >= 0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Replaces nt by the production's right side, pushed in reverse so the leftmost symbol is on
	 * top, then pops and prints terminals until a variable is found; an empty stack ends the
	 * sentence.
	 */
	protected void processSTACK(int prod_no) {
		onst[nt] = onst[nt] - 1;
		int[] indexOfRhs = myGrammar.getProductions()[prod_no].getIndexesOfRHS();
		int len = indexOfRhs.length;
		sentence.addLength(len);
		for (int e = len-1; e >= 0; e--) {
			stack.push(indexOfRhs[e]);
			if (indexOfRhs[e] >= 0) {
				onst[indexOfRhs[e]] = onst[indexOfRhs[e]] + 1; 
			}
		}
		// epsilon 
		if (len == 0) {
			sentence.addLength(1);
		}
		// get next nt from the stack
		boolean done = false;
		while (!done) {
			if (stack.empty()) {
				do_sentence = false;
				break;
			}
			nt = stack.pop();
			if (nt < 0) {
				print(nt);
			} else {
				done = true;
			}
		}
	}
	
	
	protected void phaseThree() {
		initThree();
		
		boolean done = false;
		int prod_no = Null;
		int start = myGrammar.getIndexOfStart();
		stack.clear();
		sentences.clear();
		
		while (!done) {
			
			if (once[start] == Finished) {
				break;
			}
			onst[start] = 1;
			nt = start;
			
			do_sentence = true;
			sentence = new MySentence();
			sentence.setLength(1);
			
			while (do_sentence) {
				int once_nt = once[nt];
				// At the start of a fresh sentence, stop generating once nothing is left to cover.
				if (nt == start && sentence.getLength() == 1) {
					if (once_nt == Finished || isAllTermMarkDone()) {
						done = true;
						break;
					}
				} 
				
				if (once_nt == Finished || once_nt == Unsure) {
					// get SHORT
					prod_no = getShort(nt);
				} else if (once_nt < 0) {
					// Walks each queued variable's prev chain upward so its ancestors queue the
					// productions leading to it; an ancestor whose child is still on the stack
					// becomes Unsure instead.
					loadONCE();
					for (int i = 0; i < myGrammar.getVariablesNumber(); i++) {
						if (i != start && once[i] >= 0) {
							int t = i, j = t;
							int k = prev[j];
							while (k >= 0) {
								j = myGrammar.getProductions()[k].getIndexOfLHS();
								if (once[j] >= 0) {
									break;
								} else if (onst[t] == 0) {
									// check t, searching from bottom to top
									once[j] = k;
									mark[k] = true;
									t = j;
								} else {
									once[j] = Unsure;
								}
								k = prev[j];
							}
						}
					}
					// set all Ready branches to Finished
					for (int n = 0; n < myGrammar.getVariablesNumber(); n++) {
						if (once[n] == Ready) {
							once[n] = Finished;
						}
					}
					// The start has nothing queued, so this empty sentence is abandoned.
					if (nt == start && sentence.getLength() == 1 && once[nt] < 0) { 
						break;
					} else if (once[nt] < 0) {
						// get SHORT
						prod_no = getShort(nt);
					} else if (once[nt] >= 0) {
						prod_no = once[nt];
						once[nt] = Ready;
					}		
				} else if (once[nt] >= 0) {
					prod_no = once[nt];
					once[nt] = Ready;
				}
				
				processSTACK(prod_no);
			}
			// A sentence of length 1 had no production applied and is dropped.
			if (sentence.getLength() > 1)
				sentences.add(sentence);
		}
			
	}
	
	
	public MySentence[] generateSentences() {
	
		phaseOne();
		phaseTwo();
		phaseThree();
		
		return sentences.toArray(new MySentence[0]);
	}
	
}
