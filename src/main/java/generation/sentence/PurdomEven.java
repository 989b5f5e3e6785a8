/*
 * Extends Purdom so each sentence branches only up to a length bound and then closes with shortest
 * productions, and so ties among shortest productions are taken in turn. After the first pass it
 * lists, for each variable, every production tied with its shortest one; after the second it sets
 * refLength. The overloaded third pass tracks possibleLength, the size the sentence would reach if
 * every open variable took a shortest expansion, and stops branching once it reaches refLength
 * times the given weight.
 */
package generation.sentence;

import grammar.cfg.MyGrammar;
import grammar.cfg.MySentence;

import java.util.ArrayList;
import java.util.List;

public class PurdomEven extends Purdom {
	
	/* the shortest productions for each symbol
	 * each symbol can have more than one shortest production 
	 */
	protected List<List<Integer>> sshortList;
	protected int refLength;
	protected int possibleLength;
	
	public PurdomEven(MyGrammar grammar) {
		super(grammar);
		sshortList = new ArrayList<List<Integer>>();
		for (int i = 0; i < myGrammar.getVariablesNumber(); i++) {
			sshortList.add(new ArrayList<Integer>());
		}
	}
	
	@Override
	protected void phaseOne() {
		super.phaseOne();

		for (int i = 0; i < myGrammar.getVariablesNumber(); i++) {
			int minPrd = sshort[i];
			for (int j = 0; j < myGrammar.getProductionsNumber(); j++) {
				// Collects every production of variable i whose size ties with the one found by
				// the first pass.
				if (myGrammar.getProductions()[j].getIndexOfLHS() == i && rlen[j] == rlen[minPrd]) {
					sshortList.get(i).add(j);
				}
			}
		}
	}
	
	/**
	 * refLength is the largest, over variables, of dlen plus the gap between that variable's
	 * longest and shortest production.
	 */
	protected int evaluateRefLength() {
		int[] mlen = new int[myGrammar.getProductionsNumber()];
		mlen[myGrammar.getIndexOfStart()] = dlen[myGrammar.getIndexOfStart()];
		for (int i = 0; i < myGrammar.getVariablesNumber(); i++) {
			int maxl = 0, minl = Integer.MAX_VALUE;
			for (int j = 0; j < myGrammar.getProductionsNumber(); j++) {
				if (myGrammar.getProductions()[j].getIndexOfLHS() == i) {
					if (rlen[j] > maxl) maxl = rlen[j];
					if (rlen[j] < minl) minl = rlen[j];
				}
			}
			// E.g. dlen 6 with productions of sizes 3 and 7 gives 6 + 7 - 3 = 10.
			mlen[i] = dlen[i] + maxl - minl;
		}
		this.refLength = 0;
		for (int i = 0; i < myGrammar.getProductionsNumber(); i++) {
			if (mlen[i] > refLength) refLength = mlen[i];
		}
		return refLength;
	}
	
	@Override
	protected void phaseTwo() {
		super.phaseTwo();
		this.evaluateRefLength();
	}
	
	/**
	 * Picks among tied shortest productions, preferring an unmarked one from the end of the list
	 * and marking it.
	 */
	protected int getAShort(int n) {
		int prod_no = -1;
		Integer[] list = sshortList.get(n).toArray(new Integer[0]);
		
		// For a Finished variable the last tie is returned without marking anything.
		if (once[n] == Finished) {
			return list[list.length-1];
		}
		
		for (int i = list.length-1; i >= 0; i--) {
			if (!mark[list[i]]) {
				mark[list[i]] = true;
				prod_no = list[i];
				break;
			}
		}
		// All ties are already used, so the first is reused.
		if (prod_no == -1) {
			prod_no = list[0];
		} 
		if (once[n] == Unsure || once[n] == prod_no) {
			once[n] = Ready;
		}
		return prod_no;
		
	}
	
	@Override
	protected void processSTACK(int prod_no) {
		super.processSTACK(prod_no);
		int lhs = myGrammar.getProductions()[prod_no].getIndexOfLHS();
		// Adds what this production costs beyond the shortest expansion, e.g. 5 + 8 - 5 = 8 when
		// the start's shortest size 5 is replaced by a production of size 8.
		possibleLength = possibleLength + rlen[prod_no] - slen[lhs];
	}
	
	protected void phaseThree(int iWeight) {
		initThree();
				
		boolean done = false;
		int prod_no = Null;
		int start = myGrammar.getIndexOfStart();
		stack.clear();
		sentences.clear();
		
		// Branching stops once the estimated length reaches this bound.
		int maxSentLen = refLength * iWeight;
	
		while (!done) {
			
			if (once[start] == Finished) {
				break;
			}
			onst[start] = 1;
			nt = start;
			
			do_sentence = true;
			sentence = new MySentence();
			sentence.setLength(1);
			possibleLength = slen[nt];
			
			while (do_sentence && possibleLength < maxSentLen) {
				int once_nt = once[nt];
				if (nt == start && sentence.getLength() == 1) {
					if (once_nt == Finished || isAllTermMarkDone()) {
						done = true;
						break;
					}
				} 
				
				if (once_nt == Finished || once_nt == Unsure) {
					// get A SHORT
					prod_no = getAShort(nt);
				} else if (once_nt < 0) {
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
					// Finished is set on the start so the outer loop ends too.
					if (nt == start && sentence.getLength() == 1 && once[nt] < 0 && isAllTermMarkDone()) { 
						once[start] = Finished;
						break;
					} else if (once[nt] < 0) {
						// get A SHORT
						prod_no = getAShort(nt);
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
			if (nt == start && sentence.getLength() == 1 && (once[nt] == Finished || isAllTermMarkDone())) {
				done = true;
			}
			// finish the sentence with shortest productions
			while (do_sentence && !done) {
				// get A SHORT
				prod_no = getAShort(nt);
				processSTACK(prod_no);
			}
			if (sentence.getLength() > 1)
				sentences.add(sentence);
		}		
	}
	
	/**
	 * Runs the three passes in order; iWeight scales refLength to bound each sentence.
	 */
	public MySentence[] generateSentences(int iWeight) {
		
		phaseOne();
		phaseTwo();
		phaseThree(iWeight);
		
		return sentences.toArray(new MySentence[0]);
	}
}
