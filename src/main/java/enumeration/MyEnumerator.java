/*
 * Enumerates the derivation trees of a grammar one at a time. Each tree is a string in which a "("
 * head names the hierarchy, variable and production number, and "{...}" encloses the children.
 * Trees are ordered by root hierarchy, then by production, then by which child sits at the
 * next-lower hierarchy. nextBU and previousBU rewrite the rightmost node that can change, and
 * climb through enclosing braces when it cannot. Subclasses supply volumeData and the emptiness
 * tests, while the first and last tables memoise results per hierarchy. The stateful next and
 * previous need currentTree to have been set first, by start or setSentence.
 */
package enumeration;

import enumeration.conversion.Converter;

import grammar.cfg.MyGrammar;
import grammar.cfg.MySentence;

public abstract class MyEnumerator {
	protected MyGrammar myGrammar; //grammar
	protected int ALTERLENGTH = 50;
	//data of the hierarchies below topHie is already computed
	protected int topHie;
	protected int maxHie;
	
	/**
	 * Chooses the form returned by start, next and previous; any value other than SENTENCE or
	 * PTREE yields the raw tree string.
	 */
	public ResultType resultType;
	
	/**
	 *  current parse-tree type
	 */
	protected String currentTree;
	protected String parseTree; //tree with string sentence
	protected MySentence sentence; 
	
	/**
	 * This method returns the first parse-tree
	 * in the form chosen by resultType
	 * @return the first parse-tree as sentence, parse tree or sequence string
	 */
	public String start() {
		// Reads the cache directly rather than through firstLanguage, so the start variable's
		// entry must already be filled when start is called.
		currentTree = firstOfLanguage[myGrammar.getIndexOfStart()];
		parseTree = Converter.toParseTree(myGrammar, currentTree);
		sentence = Converter.toMySentence(myGrammar, currentTree);
		if(resultType == ResultType.SENTENCE){
			return sentence.toString();
		}else if(resultType == ResultType.PTREE){
			return parseTree;
		}else{//resultType == ResultType.CTREE
			return currentTree;
		}
	}
	/**
	 * This method returns the next parse-tree
	 * in the form chosen by resultType
	 * @return the next parse-tree, or "" at the end of enumeration
	 */
	public String next() {
		// -1 lifts any hierarchy bound; at the end of the enumeration the current tree, parse tree
		// and sentence keep their old values.
		String tempt = nextBU(currentTree, -1);
		if(tempt.equals("")) return ""; //end of enumeration
		currentTree = tempt;
		parseTree = Converter.toParseTree(myGrammar, currentTree);
		sentence = Converter.toMySentence(myGrammar, currentTree);
		if(resultType == ResultType.SENTENCE){
			return sentence.toString();
		}else if(resultType == ResultType.PTREE){
			return parseTree;
		}else{//resultType == ResultType.CTREE
			return currentTree;
		}
	}
	
	
	
	/**
	 * Advances the given tree without touching currentTree, returning "" when it is the last.
	 */
	public String next(String ctree) {
		
		return nextBU(ctree, -1);
	}
	
	/**
	 * This method returns the previous parse-tree
	 * in the form chosen by resultType
	 * @return the previous parse-tree, or "" at the end of enumeration
	 */
	public String previous() {
		String tempt = previousBU(currentTree, false);
		if(tempt.equals("")) return ""; //end of enumeration
		currentTree = tempt;
		parseTree = Converter.toParseTree(myGrammar, currentTree);
		sentence = Converter.toMySentence(myGrammar, currentTree);
		if(resultType == ResultType.SENTENCE){
			return sentence.toString();
		}else if(resultType == ResultType.PTREE){
			return parseTree;
		}else{//resultType == ResultType.CTREE
			return currentTree;
		}
	}
	
	/**
	 * Steps back from the given tree without storing it in currentTree.
	 */
	public String previous(String ctree) {
		return previousBU(ctree, false);
	}
	
	public MyGrammar getGrammar() {
		return myGrammar;
	}
	public abstract void setGrammar(MyGrammar grammar);
	
	public void setStartIndex(int startIndex) {
		myGrammar.setIndexOfStart(startIndex);
	}
	public int getStartIndex() {
		return myGrammar.getIndexOfStart();
	}
	
	public String getCurrentTree() {
		return currentTree;
	}
	public String getParseTree() {
		return parseTree;
	}
	
	public MySentence getSentence() {
		return sentence;
	}
	public void setSentence(String sentence) {
		// A "" result means the sentence has no derivation; the exception is thrown before any
		// field changes, so the old current tree survives.
		String tempt =Converter.fromSentence(myGrammar, sentence); 
		if(tempt.equals("")) {
			
			throw new IllegalArgumentException(sentence+" does not belong to grammar!");
		}
		
		
		currentTree = tempt;
		parseTree = Converter.toParseTree(myGrammar, currentTree);
		this.sentence = Converter.toMySentence(myGrammar, currentTree);
	}
	
	
	public String firstHierarchy(int n) {
		// Ends only once volumeData has raised topHie to n, so each call is expected to advance
		// it.
		while(topHie < n) {
			volumeData(topHie); //find data till n
		}
		if(isEmptyHierarchy(n, myGrammar.getIndexOfStart())) return "";
		return firstHierarchy(n, myGrammar.getIndexOfStart());
	}
	
	public String lastHierarchy(int n) {
		while(topHie < n) {
			volumeData(topHie); //find data till n
		}
		if(isEmptyHierarchy(n, myGrammar.getIndexOfStart())) return "";
		return lastHierarchy(n, myGrammar.getIndexOfStart());
	}
	
	
	/**
	 * Per-variable flag set by VD once its hierarchies stay empty too long; after that VD answers
	 * false at once for that variable.
	 */
	protected boolean[] finite;
	protected abstract void volumeData(int hierarchy);
	protected abstract boolean isEmptyHeap(int n, int i);
	protected abstract boolean isEmptyHierarchy(int n, int i);
	protected abstract boolean isEmptyCluster(int n, int indexOfPro);
	protected abstract boolean isEmptyCube(int n, int indexOfPro, int t);
	
	//computes further hierarchies until hierarchy n is reached with a non-empty hierarchy of i;
	//gives up and marks i as finite after too many empty hierarchies in a row
	protected boolean VD(int n, int i) {
		if(finite[i]) {
			return false;
		}else {
			while(true) {
				int t = 0;
				while(true) {
					volumeData(topHie);
					t++;
					// With 4 variables, for example, five consecutive empty hierarchies of i mark
					// i finite and return false; a non-empty one ends the inner loop, and the
					// outer loop repeats until topHie reaches n.
					if(t > myGrammar.getVariablesNumber()) {
						finite[i] = true;
						return false;
					}
					if(!isEmptyHierarchy(topHie, i)) break;
				}
				if(n<=topHie) {
					return true;
				}
			}
		}
	}
	
	
	
	/**
	 * Memoised lowest-hierarchy tree of variable i: hierarchies are scanned upward from 0 until
	 * one is non-empty, extending the data as needed.
	 */
	protected String firstLanguage(int i) {	
		if(firstOfLanguage[i].equals("")) {
			int nmpt = 0;
			while(isEmptyHierarchy(nmpt, i) == true) {
				nmpt++;
				while(topHie < nmpt) {
					volumeData(topHie); //find data till nmpt
				}
			}
			firstOfLanguage[i] = firstHierarchy(nmpt, i);
		}
		return firstOfLanguage[i];
	}
	
	/**
	 * Caches indexed [hierarchy][variable]; rows are allocated on first use and entries hold ""
	 * until filled.
	 */
	protected String[] firstOfLanguage;
	protected String[][] firstOfHierarchy;
	protected String[][] lastOfHierarchy;

	
	/**
	 * First tree of hierarchy n of variable i; callers check that the hierarchy is non-empty,
	 * since the production scan below stops only at a non-empty cluster.
	 */
	protected String firstHierarchy(int n, int i) {
		if(firstOfHierarchy[n]==null) {
			int numOfVar = myGrammar.getVariablesNumber();
			firstOfHierarchy[n] = new String[numOfVar];
			for(int j = 0; j<numOfVar; j++) firstOfHierarchy[n][j] = "";
		}
		if(firstOfHierarchy[n][i].equals("")) {
			if(n!=0) {
				int j=0;
				int indexOfPro;
				// The production index is infoOfPros[i][2] plus j, and j counts the skipped empty
				// clusters; it becomes the production number stored in the head.
				for(indexOfPro = myGrammar.getInfoOfPros()[i][2]; isEmptyCluster(n, indexOfPro) == true; indexOfPro++) {
					j++;
				}
				String head = Converter.conciseTree(n, i, j);
				firstOfHierarchy[n][i] = firstCluster(n, indexOfPro, head);
			}else {
				// At hierarchy 0 production number 0 alone forms the whole tree.
				firstOfHierarchy[0][i] = Converter.conciseTree(0, i, 0);
			}
		}
		return firstOfHierarchy[n][i];
	}
	
	protected String firstCluster(int n, int indexOfPro, String head) {
		int t = 0;
		// In hierarchy 1 every child must be at hierarchy 0, so only the cube whose hierarchy-0
		// child is leftmost applies; with three right-hand variables, for example, t is 2.
		if(n==1) {
			t = myGrammar.getProductions()[indexOfPro].getRHSVariableNumber()-1;
			return firstCube(n, indexOfPro, t, head);
		}
		while(isEmptyCube(n, indexOfPro, t)) t++;
		return firstCube(n, indexOfPro, t, head);
	}
	
	/**
	 * Cube t puts the hierarchy n-1 child at position r-1-t, and every other child takes its
	 * lowest tree; with r = 3 and t = 0 the n-1 child is last.
	 */
	protected String firstCube(int n, int indexOfPro, int t, String head) {
		int[] indexOfVar = myGrammar.getProductions()[indexOfPro].getRHSVariableIndexes();
		int r = indexOfVar.length;	
		String[] subtree = new String[r];
		int k;
		
		for(k=0; k<r-1-t; k++) {
			subtree[k] = firstLanguage(indexOfVar[k]);
		}	
		subtree[r-1-t] = firstHierarchy(n-1, indexOfVar[r-1-t]);
		for(k=r-t; k<r; k++) {
			subtree[k] = firstLanguage(indexOfVar[k]);
		}	
		return Converter.composeTree(head, subtree);
	}
	
	/**
	 * notMore bounds the root hierarchy: -1 means no bound, otherwise "" is returned rather than
	 * rising above it.
	 */
	protected String nextBU(String tree, int notMore) {
		if(tree.equals("")) return ""; 
		
		// Skipping trailing braces and backing up to the last "(" isolates the rightmost childless
		// node.
		StringBuffer nextTree = new StringBuffer (tree);
		int len = tree.length();
		int last = len-1;
		while(tree.charAt(last) == '}') last--;
		int pos = last;
		
		while(tree.charAt(pos)!='(') pos--;
		String rightTree = tree.substring(pos, last+1);
		int[] intHead = new int[3];
		Converter.decomposeTreeHead(rightTree, intHead);
		int cn = intHead[0];
		int ci = intHead[1];
		int cj = intHead[2];
		int[][] infoOfPros = myGrammar.getInfoOfPros();
		// infoOfPros[ci][1] bounds that node's production number; if another remains, the node
		// simply takes the next one.
		if(cj+1<infoOfPros[ci][1]) {
			nextTree.replace(pos, last+1, Converter.conciseTree(cn, ci, cj+1));
			return nextTree.toString();
		}else while(true) {
			if(last+1<len) {
				last++;
				int t = 0;	
				// Walks left counting "}" so that the matching "{" of the enclosing node is found
				// at depth zero.
				while(true) {
					pos--;
					if(tree.charAt(pos)=='}') t++;
					if(tree.charAt(pos)=='{') {
						if(t==0) {
							while(tree.charAt(pos)!='(') pos--;
							rightTree = tree.substring(pos, last+1);
							String[] subtree = Converter.decomposeTree(rightTree, intHead);
							cn = intHead[0];
							ci = intHead[1];
							cj = intHead[2];
							int cp = infoOfPros[ci][2]+cj;
							
							int cr = subtree.length;
							// t becomes the position of the first child at hierarchy cn-1 or
							// higher, the leading child that defines the current cube.
							for(t=0; t<cr; t++) {
								Converter.decomposeTreeHead(subtree[t], intHead);
								if(intHead[0]>=cn-1) break;
							}
							// Children are advanced right to left like digits. The leading child
							// and those after it may rise to cn-1, but those before it only to
							// cn-2, which keeps the cube unchanged.
							for(int k=cr-1; k>=0; k--) {
								if(k>=t) {
									subtree[k] = nextBU(subtree[k], cn-1);
								}else {
									subtree[k] = nextBU(subtree[k], cn-2);
								}
								
								if(!subtree[k].equals("")) {
									int[] indexOfVar = 
											myGrammar.getProductions()[cp].getRHSVariableIndexes();
									// After a successful advance, every child to its right
									// restarts at its first tree, with the leading child at
									// hierarchy cn-1.
									k++;
									while(k < cr) {
										if(k==t) {
											subtree[k]
												= firstHierarchy(cn-1, indexOfVar[k]);
										}else {
											subtree[k]
												= firstOfLanguage[indexOfVar[k]];
										}
										k++;
									}
									nextTree.replace(pos, last+1
											, Converter.composeTree(Converter.conciseTree(cn, ci, cj), subtree));
									
									return nextTree.toString();
								}
								
							}
							
							// With all children exhausted, the leading child moves one position
							// left, raising the cube number. With cr = 3, for example, a leading
							// child at position 2 (cube 0) moves to position 1 (cube 1).
							while(true) {
								t--;
								if(t<0) {
									break;
								}
								
								if(isEmptyCube(cn, cp, cr-1-t)==false) {
									nextTree.replace(pos, last+1
											, firstCube(cn, cp, cr-1-t, Converter.conciseTree(cn, ci, cj)));
									return nextTree.toString();
								}
							}
							
							// Next the later productions of ci are tried, with cp tracking the
							// production index alongside cj.
							cj++;
							while(cj<infoOfPros[ci][3]) {
								cp++;
								if(isEmptyCluster(cn, cp)==false) {
									nextTree.replace(pos, last+1
											, firstCluster(cn, cp, Converter.conciseTree(cn, ci, cj)));
									return nextTree.toString();
								}
								cj++;
							}
							// Leaves this node; the outer loop then climbs to the next enclosing
							// node from the current position.
							break;
						}else {
							t--;	
						}
					}
				}
			}else{
				// At the root with nothing left to advance, the walk moves to the next non-empty
				// hierarchy of the root variable.
				Converter.decomposeTreeHead(tree, intHead);
				cn = intHead[0];
				ci = intHead[1];
				cj = intHead[2];
				if(cn==notMore) return "";
					
				int t = 0;
				while(true) {
					cn++;
					if(notMore>0 && notMore<cn) return "";
					// Beyond the computed data, VD extends it; on success cn jumps to topHie,
					// whose hierarchy of ci VD found non-empty.
					if(cn>topHie) {
						if(VD(cn, ci)==false) return "";
						cn = topHie;break;}
					
					t++;
					// More than variablesNumber empty hierarchies in a row ends the enumeration.
					if(t>myGrammar.getVariablesNumber()) return "";
					if(isEmptyHierarchy(cn, ci)==false) break;
				}
				if(notMore>0 && notMore<cn) return "";
				
				return firstHierarchy(cn, ci);
			}
		}
	}
	
	
	/**
	 * Last tree of i at the highest non-empty hierarchy not above n; "" when there is none,
	 * including when n is negative.
	 */
	protected String lastHeap(int n, int i) {
		while(topHie < n) {
			volumeData(topHie); //find data till n
		}
		for(int j=n; j>=0; j--) {
			if(isEmptyHierarchy(j, i)) {
				continue;
			}else {
				return lastHierarchy(j, i);
			}
		}
		return "";
	}
	
	
	/**
	 * Mirrors firstHierarchy: the production scan runs down from index [2]+[3]-1, and at hierarchy
	 * 0 production [1]-1 is taken.
	 */
	protected String lastHierarchy(int n, int i) {
		if(lastOfHierarchy[n]==null) {
			int numOfVar = myGrammar.getVariablesNumber();
			lastOfHierarchy[n] = new String[numOfVar];
			for(int j = 0; j<numOfVar; j++) lastOfHierarchy[n][j] = "";
		}
		if(lastOfHierarchy[n][i].equals("")) {
			
			if(n!=0) {
				int j = myGrammar.getInfoOfPros()[i][3]-1;
				int indexOfPro;
				for(indexOfPro = myGrammar.getInfoOfPros()[i][2]+j; isEmptyCluster(n, indexOfPro) == true; indexOfPro--) {
					j--;
				}
				
				String head = Converter.conciseTree(n, i, j);
				lastOfHierarchy[n][i] = lastCluster(n, indexOfPro, head);
			}else {
				lastOfHierarchy[0][i] = Converter.conciseTree(0, i, myGrammar.getInfoOfPros()[i][1]-1);
			}
		}
		return lastOfHierarchy[n][i];
	}
	
	/**
	 * Starts from the cube with the leading child leftmost and moves that child right while the
	 * cube is empty.
	 */
	protected String lastCluster(int n, int indexOfPro, String head) {
		int t = myGrammar.getProductions()[indexOfPro].getRHSVariableNumber()-1;
		while(isEmptyCube(n, indexOfPro, t)) t--;
		return lastCube(n, indexOfPro, t, head);
	}
	
	protected String lastCube(int n, int indexOfPro, int t, String head) {
		
		int[] indexOfVar = myGrammar.getProductions()[indexOfPro].getRHSVariableIndexes();
		int r = indexOfVar.length;	
		
		
		
			
			String[] subtree = new String[r];
			int k;
				
			// Children left of the leading one stay at most n-2 and those after it at most n-1;
			// each takes its last tree within that bound.
			for(k=0; k<r-1-t; k++) {
				subtree[k] = lastHeap(n-2, indexOfVar[k]);
			}	
			subtree[r-1-t] = lastHierarchy(n-1, indexOfVar[r-1-t]);
			for(k=r-t; k<r; k++) {
				subtree[k] = lastHeap(n-1, indexOfVar[k]);
			}	
				
			return Converter.composeTree(head, subtree);
		
	}
	
	
	
/**
 * sameHierarchy forbids dropping the subtree below its current hierarchy; it is set for the
 * leading child so that the cube is kept.
 */
protected String previousBU(String tree, boolean sameHierarchy) {
		
		if(tree.equals("")) return ""; 
		
		StringBuffer previousTree = new StringBuffer (tree);
		int len = tree.length();
		int last = len-1;
		
		while(tree.charAt(last) == '}') last--;
		int pos = last;	
		while(tree.charAt(pos)!='(') pos--;
		String rightTree = tree.substring(pos, last+1);
		int[] intHead = new int[3];
		
		Converter.decomposeTreeHead(rightTree, intHead);
		int cn = intHead[0];
		int ci = intHead[1];
		int cj = intHead[2];
		int[][] infoOfPros = myGrammar.getInfoOfPros();
		// Mirrors nextBU: the rightmost leaf first steps back to the previous production number.
		if(cj-1>=0) {
			previousTree.replace(pos, last+1, Converter.conciseTree(cn, ci, cj-1));
			return previousTree.toString();
		}else while(true) {
			if(last+1<len) {
				last++;
				int t = 0;	
				while(true) {
					pos--;
					if(tree.charAt(pos)=='}') t++;
					if(tree.charAt(pos)=='{') {
						if(t==0) {
							while(tree.charAt(pos)!='(') pos--;
							rightTree = tree.substring(pos, last+1);
							String[] subtree = Converter.decomposeTree(rightTree, intHead);
							cn = intHead[0];
							ci = intHead[1];
							cj = intHead[2];
							int cp = infoOfPros[ci][2]+cj;
							
							int cr = subtree.length;
							for(t=0; t<cr; t++) {
								Converter.decomposeTreeHead(subtree[t], intHead);
								if(intHead[0]>=cn-1) break;
							}
							for(int k=cr-1; k>=0; k--) {
								if(k==t) {
									subtree[k] = previousBU(subtree[k], true);
								}else {
									subtree[k] = previousBU(subtree[k], false);
								}
								
								if(!subtree[k].equals("")) {
									int[] indexOfVar = 
											myGrammar.getProductions()[cp].getRHSVariableIndexes();
									// Children after the changed one become their last trees: at
									// most cn-2 before the leading position, exactly cn-1 at it,
									// and at most cn-1 after it.
									k++;
									while(k < t) {
										subtree[k]
												= lastHeap(cn-2, indexOfVar[k]);
										k++;
									}
									if(k==t) {
										subtree[k]= lastHierarchy(cn-1, indexOfVar[k]);
										k++;
									}
									while(k < cr) {
										subtree[k] = lastHeap(cn-1, indexOfVar[k]);
										k++;
									}
									previousTree.replace(pos, last+1
											, Converter.composeTree(Converter.conciseTree(cn, ci, cj), subtree));
							
									return previousTree.toString();
								}
								
							}
							
							// Moves the leading child right, toward lower cube numbers; this is
							// skipped when cn is 1, where only one cube applies.
							while(true) {
								t++;
								if(t>=cr) {
									break;
								}
								if(cn > 1) {
									if(isEmptyCube(cn, cp, cr-1-t)==false) {
										previousTree.replace(pos, last+1
												, lastCube(cn, cp, cr-1-t, Converter.conciseTree(cn, ci, cj)));
										return previousTree.toString();
									}
								}
							}
							
								// Then the earlier productions of ci are tried, stepping cj and cp
								// back together.
								while(true) {
									cj--;
									if(cj<0) break;
									cp--;			
								
									if(isEmptyCluster(cn, cp) == false) {
										previousTree.replace(pos, last+1
												, lastCluster(cn, cp, Converter.conciseTree(cn, ci, cj)));
										return previousTree.toString();
									}
								}
							break;
						}else {
							t--;	
						}
					}
				}
			}else{
				// At the root, callers that must stay in the same hierarchy get "", and others get
				// the last tree of the highest non-empty lower hierarchy.
				if(sameHierarchy) return "";
				Converter.decomposeTreeHead(tree, intHead);
				return lastHeap(intHead[0]-1, intHead[1]);
			}
		}
	}
	
	
	
	
	
	
	

}
