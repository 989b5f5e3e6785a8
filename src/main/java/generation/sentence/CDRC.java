/*
 * Generates sentences from a context-free grammar, building each one by leftmost expansion on a
 * stack, until every occurrence-production pair has been marked and no occurrence holds a pending
 * production. generateSentences runs three phases in a fixed order. phaseOne finds the smallest
 * derivation tree size for each symbol and production. phaseTwo finds, for each variable, the
 * smallest tree from the start symbol that contains it and the production that brings it in.
 * phaseThree picks productions from those tables, and the Branch-keyed maps once, mark and onst
 * carry its state from one sentence to the next.
 */
package generation.sentence;

import grammar.cfg.MyGrammar;
import grammar.cfg.MySentence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class CDRC {
    protected MyGrammar myGrammar;
    /**
     * Smallest derivation tree size per symbol: variables at 0 to numOfVar-1, terminals after them
     * at borderLine plus their terminal number, each terminal counting 1.
     */
    protected int[] slen;
    /**
     * Smallest tree size that starts with each production; Integer.MAX_VALUE while the production
     * cannot yet finish.
     */
    protected int[] rlen;
    /**
     * For each variable, the production that gives its slen, or -1 while none is known.
     */
    protected int[] sshort;
    /**
     * For each variable, the size of the smallest tree from the start symbol that contains it;
     * prev holds the production whose right side brings it in on that tree.
     */
    protected int[] dlen;
    protected int[] prev;
    /**
     * Per occurrence Branch(containing production, variable, position): the production to apply
     * there on the next visit, or one of the negative states below.
     */
    protected HashMap<Branch, Integer> once;
    /**
     * Per Branch(containing production, chosen production, position): whether that choice at that
     * occurrence has been applied or scheduled.
     */
    protected HashMap<Branch, Boolean> mark;
    /**
     * Per occurrence: how many copies currently wait on the stack; processSTACK adds one per
     * pushed variable and removes one when it expands curBranch.
     */
    protected HashMap<Branch, Integer> onst;
    protected int borderLine;
    protected Stack<Branch> stack;
    protected List<MySentence> sentences;
    protected MySentence sentence;
    /**
     * Every occurrence-production pair and every variable occurrence built by initThree, including
     * the start occurrence whose containing production is -1.
     */
    protected ArrayList<Branch> allBranches;
    protected ArrayList<Branch> allOccurrences;
    // negative state markers kept in "once"; non-negative values are production numbers
    protected static int Null = -1;
    /**
     * Ready means nothing is pending; Unsure means an ancestor walk wanted this occurrence while
     * the occurrence it served was still on the stack; Finished means nothing is left to schedule,
     * so the shortest production is used.
     */
    protected static int Ready = -2;
    protected static int Unsure = -3;
    protected static int Finished = -4;
    protected Branch curBranch;
    protected boolean do_sentence;

    /**
     * borderLine equals the variable count, so terminal numbers can be shifted past the variables
     * inside slen.
     */
    public CDRC(MyGrammar grammar) {
        this.myGrammar = grammar;
        this.myGrammar.setIndex();
        int numOfTerm = this.myGrammar.getTerminalsNumber();
        int numOfVar = this.myGrammar.getVariablesNumber();
        int numOfPro = this.myGrammar.getProductionsNumber();
        this.slen = new int[numOfVar + numOfTerm];
        this.sshort = new int[numOfVar];
        this.rlen = new int[numOfPro];
        this.dlen = new int[numOfVar];
        this.prev = new int[numOfVar];
        this.once = new HashMap<>();
        this.mark = new HashMap<>();
        this.onst = new HashMap<>();
        this.borderLine = numOfVar;
        this.stack = new Stack<>();
        this.sentences = new ArrayList<MySentence>();
    }

    /**
     * Resets the phaseOne tables: variables and productions start at Integer.MAX_VALUE, meaning
     * not yet derivable, and terminals start at 1. The first loop's bound, sshort.length, is the
     * variable count.
     */
    protected void initOne() {
        int j;
        for (j = 0; j < this.sshort.length; ++j) {
            this.slen[j] = Integer.MAX_VALUE;
            this.sshort[j] = -1;
        }
        for (j = this.sshort.length; j < this.slen.length; ++j) {
            this.slen[j] = 1;
        }
        for (int k = 0; k < this.rlen.length; ++k) {
            this.rlen[k] = Integer.MAX_VALUE;
        }
    }

    // computes the shortest derivation length of every symbol and production
    protected void phaseOne() {
        this.initOne();
        boolean change = true;
        while (change) {
            change = false;
            for (int p = 0; p < this.myGrammar.getProductionsNumber(); ++p) {
                // A tree counts its root node plus the sizes of the right side symbols, so A -> a
                // B with slen[B]=3 gives 1+1+3=5.
                int sum = 1;
                boolean too_big = false;
                int[] indexOfRhs = this.myGrammar.getProductions()[p].getIndexesOfRHS();
                int lhs = this.myGrammar.getProductions()[p].getIndexOfLHS();
                for (int j = 0; j < indexOfRhs.length; ++j) {
                    int e;
                    // Negative right side entries are terminals, so -1 maps to slen[borderLine]
                    // and -2 to slen[borderLine+1].
                    if (indexOfRhs[j] >= 0) {
                        e = indexOfRhs[j];
                    } else {
                        // terminals are stored after the variables
                        e = -indexOfRhs[j] - 1 + this.borderLine;
                    }
                    // A right side symbol with no known size means the production cannot finish
                    // yet; a later pass retries it.
                    if (this.slen[e] == Integer.MAX_VALUE) {
                        too_big = true;
                        break;
                    }
                    sum += this.slen[e];
                }
                // An empty right side counts as one extra node, so A -> (empty) has size 2.
                if (indexOfRhs.length == 0) {
                    sum++;
                }
                // rlen and slen only shrink, and change is set only when slen of the left side
                // shrinks, so the loop stops once no variable improves.
                if (too_big || sum >= this.rlen[p]) continue;
                this.rlen[p] = sum;
                if (sum >= this.slen[lhs]) continue;
                this.sshort[lhs] = p;
                this.slen[lhs] = sum;
                change = true;
            }
        }
    }

    /**
     * Only the start symbol begins with a finite dlen, equal to its own smallest size; a prev of
     * -1 means no production has brought the variable in.
     */
    protected void initTwo() {
        for (int i = 0; i < this.dlen.length; ++i) {
            this.dlen[i] = Integer.MAX_VALUE;
            this.prev[i] = -1;
        }
        this.dlen[this.myGrammar.getIndexOfStart()] = this.slen[this.myGrammar.getIndexOfStart()];
    }

    // computes for every variable the shortest derivation from the start symbol that uses it
    protected void phaseTwo() {
        this.initTwo();
        boolean change = true;
        while (change) {
            change = false;
            for (int p = 0; p < this.myGrammar.getProductionsNumber(); ++p) {
                int[] indexOfVar = this.myGrammar.getProductions()[p].getRHSVariableIndexes();
                int lhs = this.myGrammar.getProductions()[p].getIndexOfLHS();
                // Productions that cannot finish, or whose left side is not yet reachable from the
                // start, are skipped on this pass.
                if (this.rlen[p] == Integer.MAX_VALUE || this.dlen[lhs] == Integer.MAX_VALUE || this.slen[lhs] == Integer.MAX_VALUE) continue;
                // Swaps the left side's smallest subtree for one rooted at p: dlen[lhs]=7,
                // slen[lhs]=3 and rlen[p]=5 give 9 for each right side variable.
                int sum = this.dlen[lhs] + this.rlen[p] - this.slen[lhs];
                for (int n = 0; n < indexOfVar.length; ++n) {
                    if (sum >= this.dlen[indexOfVar[n]]) continue;
                    change = true;
                    this.dlen[indexOfVar[n]] = sum;
                    this.prev[indexOfVar[n]] = p;
                }
            }
        }
    }

    /**
     * Variable i of production m becomes occurrence (m, variable, i) in state Ready with onst 0.
     * Each production r of that variable becomes branch (m, r, i), unmarked. The start symbol gets
     * the occurrence (-1, start, 0) and branches (-1, r, 0).
     */
    protected void initThree() {
        this.allBranches = new ArrayList();
        this.allOccurrences = new ArrayList();
        for (int m = 0; m < this.myGrammar.getProductionsNumber(); ++m) {
            Branch occu;
            int[] right = this.myGrammar.getProductions()[m].getIndexesOfRHS();
            for (int i = 0; i < right.length; ++i) {
                int r;
                // Terminals get no occurrence entry.
                if (right[i] < 0) continue;
                occu = new Branch(m, right[i], i);
                this.once.put(occu, Ready);
                this.onst.put(occu, 0);
                this.allOccurrences.add(occu);
                for (r = 0; r < this.myGrammar.getProductionsNumber(); ++r) {
                    Branch branch;
                    if (right[i] != this.myGrammar.getProductions()[r].getIndexOfLHS()) continue;
                    branch = new Branch(m, r, i);
                    this.mark.put(branch, false);
                    this.allBranches.add(branch);
                }
            }
        }
        Branch occu = new Branch(-1, this.myGrammar.getIndexOfStart(), 0);
        this.once.put(occu, Ready);
        this.onst.put(occu, 0);
        this.allOccurrences.add(occu);
        for (int r = 0; r < this.myGrammar.getProductionsNumber(); ++r) {
            Branch branch;
            if (this.myGrammar.getIndexOfStart() != this.myGrammar.getProductions()[r].getIndexOfLHS()) continue;
            branch = new Branch(-1, r, 0);
            this.mark.put(branch, false);
            this.allBranches.add(branch);
        }
    }

    /**
     * Uses the shortest production of the occurrence's variable and marks that branch. A pending
     * or Unsure state goes back to Ready, while a Finished occurrence stays Finished.
     */
    protected int getShort(Branch branch) {
        int prod_no = this.sshort[branch.pv];
        Branch temp = new Branch(branch.preProd, prod_no, branch.pos);
        this.mark.put(temp, true);
        if (this.once.get(branch) != Finished) {
            this.once.put(branch, Ready);
        }
        return prod_no;
    }

    /**
     * For each unmarked branch whose occurrence is Ready or Unsure, stores the branch's production
     * in once and marks the branch. After the first match the occurrence holds a non-negative
     * value, so each occurrence takes at most one branch per call.
     */
    protected void loadONCE() {
        Branch[] branches = this.allBranches.toArray(new Branch[0]);
        for (int i = 0; i < branches.length; ++i) {
            // Builds the occurrence key by replacing the branch's production with that
            // production's left side variable.
            Branch temp = new Branch(branches[i].preProd, this.myGrammar.getProductions()[branches[i].pv].getIndexOfLHS(), branches[i].pos);
            if (this.mark.get(branches[i]) || this.once.get(temp) != Ready && this.once.get(temp) != Unsure) continue;
            this.once.put(temp, branches[i].pv);
            this.mark.put(branches[i], true);
        }
    }

    /**
     * n is a negative right side entry, so -1 selects terminal 0.
     */
    protected void print(int n) {
        this.sentence.addSymbol(this.myGrammar.getTerminals()[-n - 1]);
    }

    protected void plusOnst(Branch branch, int inc) {
        Integer plus = this.onst.get(branch) + inc;
        this.onst.put(branch, plus);
    }

    /**
     * True when every branch has been used and no occurrence still holds a pending production.
     */
    protected boolean isAllTermMarkDone() {
        Branch[] branches = this.allBranches.toArray(new Branch[0]);
        for (int i = 0; i < branches.length; ++i) {
            if (this.mark.get(branches[i]).booleanValue()) continue;
            return false;
        }
        Branch[] occus = this.allOccurrences.toArray(new Branch[0]);
        for (int i2 = 0; i2 < occus.length; ++i2) {
            if (this.once.get(occus[i2]) < 0) continue;
            return false;
        }
        return true;
    }

    /**
     * Expands curBranch with prod_no, then moves on to the next variable. Right side symbols are
     * pushed last to first, so the leftmost is popped first. For A -> a B c, a is printed, B
     * becomes curBranch and c stays on the stack. When the stack empties, do_sentence turns false
     * and the sentence ends.
     */
    protected void processSTACK(int prod_no) {
        this.plusOnst(this.curBranch, -1);
        int[] indexOfRhs = this.myGrammar.getProductions()[prod_no].getIndexesOfRHS();
        // Sentence length counts derivation tree nodes the same way rlen does: one per right side
        // symbol, plus one for an empty right side.
        this.sentence.addLength(indexOfRhs.length);
        for (int e = indexOfRhs.length - 1; e >= 0; --e) {
            Branch temp = new Branch(prod_no, indexOfRhs[e], e);
            this.stack.push(temp);
            if (indexOfRhs[e] < 0) continue;
            this.plusOnst(temp, 1);
        }
        if (indexOfRhs.length == 0) {
            this.sentence.addLength(1);
        }
        boolean done = false;
        while (!done) {
            if (this.stack.empty()) {
                this.do_sentence = false;
                break;
            }
            this.curBranch = this.stack.pop();
            if (this.curBranch.pv < 0) {
                this.print(this.curBranch.pv);
                continue;
            }
            done = true;
        }
    }

    /**
     * At each occurrence a pending production in once is applied and reset to Ready. A Finished or
     * Unsure occurrence falls back to the shortest production. A Ready occurrence first triggers
     * scheduling of new pending productions.
     */
    protected void phaseThree() {
        this.initThree();
        this.stack.clear();
        this.sentences.clear();
        boolean done = false;
        int prod_no = Null;
        Branch start = new Branch(-1, this.myGrammar.getIndexOfStart(), 0);
        while (!done) {
            Branch temp;
            this.curBranch = start;
            // Each sentence begins with the start occurrence counted once on the stack.
            this.onst.put(this.curBranch, 1);
            this.do_sentence= true;
            this.sentence = new MySentence();
            this.sentence.setLength(1);
            while (this.do_sentence) {
                int once_nt = this.once.get(this.curBranch).intValue();
                // Only at the start occurrence is the end of generation checked, before any choice
                // is made.
                if (this.curBranch.equals(start)) {
                    if (this.once.get(start) == Finished || this.isAllTermMarkDone()) {
                        done = true;
                        break;
                    }
                    if (once_nt == Finished || once_nt == Unsure) {
                        prod_no = this.getShort(this.curBranch);
                    } else if (once_nt < 0) {
                        Branch branch;
                        // After loading, each occurrence that holds a pending production has its
                        // ancestor chain scheduled along prev, so the next derivation from the
                        // start leads to it.
                        this.loadONCE();
                        Branch[] occus = this.allOccurrences.toArray(new Branch[0]);
                        for (int occu = 0; occu < occus.length; ++occu) {
                            if (occus[occu].equals(start)) continue;
                            if (this.once.get(occus[occu]) >= 0) {
                                int j = occus[occu].pv;
                                int k = occus[occu].preProd;
                                boolean out;
                                // k is the production that contains the occurrence, j is its left
                                // side, and prev[j] is the production bringing j in. Each
                                // occurrence of j in prev[j] gets k as pending, or Unsure while
                                // the occurrence that started the walk is on the stack. The walk
                                // stops at an occurrence that already holds a pending production,
                                // or when k becomes -1.
                                do {
                                    if (k < 0) break;
                                    out = false;
                                    j = this.myGrammar.getProductions()[k].getIndexOfLHS();
                                    if (this.prev[j] >= 0) {
                                        int[] rights = this.myGrammar.getProductions()[this.prev[j]].getIndexesOfRHS();
                                        for (int r = 0; r < rights.length; ++r) {
                                            if (rights[r] != j) continue;
                                            temp = new Branch(this.prev[j], j, r);
                                            if (this.once.get(temp) >= 0) {
                                                out = true;
                                                break;
                                            }
                                            if (this.onst.get(occus[occu]) == 0) {
                                                this.once.put(temp, k);
                                                branch = new Branch(this.prev[j], k, r);
                                                this.mark.put(branch, true);
                                            } else {
                                                this.once.put(temp, Unsure);
                                            }
                                        }
                                    } else if (j == start.pv) {
                                        // j is the start symbol with no prev, so the start
                                        // occurrence itself receives k.
                                        if (this.once.get(start) >= 0) {
                                            out = true;
                                            break;
                                        }
                                        if (this.onst.get(occus[occu]) == 0) {
                                            this.once.put(start, k);
                                            // prev[j] is -1 here, so this is the start branch key
                                            // (-1, k, 0).
                                            Branch branch2 = new Branch(this.prev[j], k, 0);
                                            this.mark.put(branch2, true);
                                        } else {
                                            this.once.put(start, Unsure);
                                        }
                                    }
                                    k = this.prev[j];
                                } while (!out);
                                continue;
                            }
                        }
                        // Occurrences other than start that still have nothing pending become
                        // Finished, so later visits take the shortest production.
                        for (int occu = 0; occu < occus.length; ++occu) {
                            if (occus[occu].preProd == -1 || this.once.get(occus[occu]) != Ready && this.once.get(occus[occu]) != Unsure) continue;
                            this.once.put(occus[occu], Finished);
                        }
                        // If no chain reached the start, nothing is left to schedule: start
                        // becomes Finished and the sentence stops, and the next outer pass sees
                        // Finished and ends generation.
                        if (this.curBranch.equals(start) && this.once.get(start) < 0) {
                            this.once.put(start, Finished);
                            break;
                        }
                        // Reads the state again, because the scheduling above may have given the
                        // current occurrence a production.
                        once_nt = this.once.get(this.curBranch);
                        if (once_nt == Finished) {
                            prod_no = this.getShort(this.curBranch);
                        } else {
                            prod_no = once_nt;
                            this.once.put(this.curBranch, Ready);
                        }
                    } else {
                        prod_no = once_nt;
                        this.once.put(this.curBranch, Ready);
                    }
                } else if (once_nt == Finished || once_nt == Unsure) {
                    prod_no = this.getShort(this.curBranch);
                } else if (once_nt < 0) {
                    Branch branch;
                    this.loadONCE();
                    Branch[] occus = this.allOccurrences.toArray(new Branch[0]);
                    for (int occu = 0; occu < occus.length; ++occu) {
                        if (occus[occu].equals(start)) continue;
                        if (this.once.get(occus[occu]) >= 0) {
                            int j = occus[occu].pv;
                            int k = occus[occu].preProd;
                            boolean out;
                            do {
                                if (k < 0) break;
                                out = false;
                                j = this.myGrammar.getProductions()[k].getIndexOfLHS();
                                if (this.prev[j] >= 0) {
                                    int[] rights = this.myGrammar.getProductions()[this.prev[j]].getIndexesOfRHS();
                                    for (int r = 0; r < rights.length; ++r) {
                                        if (rights[r] != j) continue;
                                        temp = new Branch(this.prev[j], j, r);
                                        if (this.once.get(temp) >= 0) {
                                            out = true;
                                            break;
                                        }
                                        if (this.onst.get(occus[occu]) == 0) {
                                            this.once.put(temp, k);
                                            branch = new Branch(this.prev[j], k, r);
                                            this.mark.put(branch, true);
                                        } else {
                                            this.once.put(temp, Unsure);
                                        }
                                    }
                                } else if (j == start.pv) {
                                    if (this.once.get(start) >= 0) {
                                        out = true;
                                        break;
                                    }
                                    if (this.onst.get(occus[occu]) == 0) {
                                        this.once.put(start, k);
                                        Branch branch3 = new Branch(-1, k, 0);
                                        this.mark.put(branch3, true);
                                    } else {
                                        this.once.put(start, Unsure);
                                    }
                                }
                                k = this.prev[j];
                            } while (!out);
                            continue;
                        }
                    }
                    for (int occu = 0; occu < occus.length; ++occu) {
                        if (occus[occu].preProd == -1 || this.once.get(occus[occu]) != Ready && this.once.get(occus[occu]) != Unsure) continue;
                        this.once.put(occus[occu], Finished);
                    }
                    once_nt = this.once.get(this.curBranch);
                    if (once_nt == Finished) {
                        prod_no = this.getShort(this.curBranch);
                    } else {
                        prod_no = once_nt;
                        this.once.put(this.curBranch, Ready);
                    }
                } else {
                    prod_no = once_nt;
                    this.once.put(this.curBranch, Ready);
                }
                this.processSTACK(prod_no);
            }
            // A sentence that never expanded keeps length 1 and is dropped; only the pass that
            // ends generation does this.
            if (this.sentence.getLength() <= 1) {
                continue;
            }
            this.sentences.add(this.sentence);
        }
    }

    /**
     * The phases must run in this order, because phaseTwo reads slen and rlen and phaseThree reads
     * sshort and prev.
     */
    public MySentence[] generateSentences() {
        this.phaseOne();
        this.phaseTwo();
        this.phaseThree();
        return this.sentences.toArray(new MySentence[0]);
    }
}
