/*
 * Generates sentences the same way as CDRC, but caps each sentence near a reference length and
 * rotates among productions that tie for shortest. phaseOne also lists every shortest-size
 * production of each variable, and initThree computes refLength. phaseThree(iWeight) expands until
 * the estimated final size reaches refLength times iWeight, then completes the sentence with
 * shortest productions. processSTACK records in used each occurrence-production pair actually
 * applied, and a sentence is kept only if it applied a new one.
 */
package generation.sentence;

import grammar.cfg.MyGrammar;
import grammar.cfg.MySentence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CDRCEven extends CDRC {
    /**
     * Per variable, the productions whose rlen equals that of its shortest production, in
     * production order.
     */
    protected List<List<Integer>> sshortList = new ArrayList<>();
    /**
     * Largest smallest-sentence size over the branches of non-start occurrences; iWeight times
     * this caps each sentence.
     */
    protected int refLength;
    /**
     * Size the current sentence would reach if every variable still waiting were expanded by its
     * shortest production.
     */
    protected int possibleLength;
    /**
     * Per branch, whether an actual expansion applied it; loadONCE marks branches in mark but does
     * not set this.
     */
    protected HashMap<Branch, Boolean> used;
    /**
     * Set when the current sentence applies a branch that had not been applied before.
     */
    protected boolean coverNew;
    /**
     * Per production, the smallest sentence size that uses it.
     */
    protected int[] clen;

    public CDRCEven(MyGrammar grammar) {
        super(grammar);
        for (int i = 0; i < this.myGrammar.getVariablesNumber(); ++i) {
            this.sshortList.add(new ArrayList<Integer>());
        }
        this.clen = new int[this.myGrammar.getProductionsNumber()];
    }

    @Override
    protected void phaseOne() {
        super.phaseOne();
        // collect every production of a variable that reaches its shortest length
        for (int i = 0; i < this.myGrammar.getVariablesNumber(); ++i) {
            int minPrd = this.sshort[i];
            for (int j = 0; j < this.myGrammar.getProductionsNumber(); ++j) {
                if (this.myGrammar.getProductions()[j].getIndexOfLHS() != i || this.rlen[j] != this.rlen[minPrd]) continue;
                this.sshortList.get(i).add(j);
            }
        }
    }

    /**
     * Scans the tied shortest productions from the last. The first candidate whose branch
     * (containing production, candidate, position) is unmarked gets marked and chosen, and if all
     * are marked the first entry is used. With list [3, 5] and the branch for 5 marked, 3 is
     * chosen. A Finished occurrence takes the last entry without marking.
     */
    protected int getAShort(Branch branch) {
        int prod_no = -1;
        Integer[] list = this.sshortList.get(branch.pv).toArray(new Integer[0]);
        if (this.once.get(branch) == Finished) {
            return list[list.length - 1];
        }
        for (int i = list.length - 1; i >= 0; --i) {
            Branch temp = new Branch(branch.preProd, list[i], branch.pos);
            if (this.mark.get(temp)) continue;
            this.mark.put(temp, true);
            prod_no = list[i];
            break;
        }
        if (prod_no == -1) {
            prod_no = list[0];
        }
        // The pending state is cleared only when it was Unsure or named the production just
        // chosen; any other pending production waits for a later visit.
        if (this.once.get(branch) == Unsure || this.once.get(branch) == prod_no) {
            this.once.put(branch, Ready);
        }
        return prod_no;
    }

    protected int evaluateRefLength() {
        int lhs;
        int oclen;
        int i;
        for (i = 0; i < this.myGrammar.getProductionsNumber(); ++i) {
            lhs = this.myGrammar.getProductions()[i].getIndexOfLHS();
            // Same formula as phaseTwo: the smallest tree from the start that uses production i.
            this.clen[i] = this.dlen[lhs] - this.slen[lhs] + this.rlen[i];
        }
        Branch[] branches = this.allBranches.toArray(new Branch[0]);
        this.refLength = -1;
        for (i = 0; i < branches.length; ++i) {
            if (branches[i].preProd == -1) continue;
            lhs = this.myGrammar.getProductions()[branches[i].pv].getIndexOfLHS();
            // Smallest size when occurrence's production preProd is used with this occurrence
            // expanded by pv: clen[preProd]=9, slen[lhs]=3 and rlen[pv]=5 give 11. refLength keeps
            // the largest such value.
            oclen = this.clen[branches[i].preProd] - this.slen[lhs] + this.rlen[branches[i].pv];
            if (oclen <= this.refLength) continue;
            this.refLength = oclen;
        }
        // With no branch from a non-start occurrence, refLength falls back to the largest rlen.
        if (this.refLength < 0) {
            for (i = 0; i < this.myGrammar.getProductionsNumber(); ++i) {
                if (this.refLength >= this.rlen[i]) continue;
                this.refLength = this.rlen[i];
            }
        }
        return this.refLength;
    }

    /**
     * Must run after phaseOne and phaseTwo, since evaluateRefLength reads dlen, slen and rlen;
     * used starts false for every branch.
     */
    @Override
    protected void initThree() {
        super.initThree();
        this.evaluateRefLength();
        this.used = new HashMap();
        for (int b = 0; b < this.allBranches.size(); ++b) {
            this.used.put(this.allBranches.get(b), false);
        }
    }

    /**
     * The key is built first because the superclass call replaces curBranch. possibleLength then
     * grows by how far prod_no exceeds the smallest size of its left side, so rlen 8 against slen
     * 5 adds 3.
     */
    @Override
    protected void processSTACK(int prod_no) {
        Branch using = new Branch(this.curBranch.preProd, prod_no, this.curBranch.pos);
        if (!this.used.get(using).booleanValue()) {
            this.used.put(using, true);
            this.coverNew = true;
        }
        super.processSTACK(prod_no);
        int lhs = this.myGrammar.getProductions()[prod_no].getIndexOfLHS();
        this.possibleLength = this.possibleLength + this.rlen[prod_no] - this.slen[lhs];
    }

    /**
     * Schedules like the superclass phaseThree, except that expansion stops once possibleLength
     * reaches maxSentLen and getAShort finishes the remaining variables.
     */
    protected void phaseThree(int iWeight) {
        this.initThree();
        this.stack.clear();
        this.sentences.clear();
        boolean done = false;
        int prod_no = Null;
        Branch start = new Branch(-1, this.myGrammar.getIndexOfStart(), 0);
        // For example, refLength 11 and iWeight 2 give a cap of 22 tree nodes.
        int maxSentLen = this.refLength * iWeight;
        // loop turns true after the first sentence that covers no new branch and stays true. From
        // then on, the ancestor walk stops as soon as the current occurrence receives a pending
        // production, and path ends the occurrence scan.
        boolean loop = false;
        boolean path = false;
        while (!done) {
            Branch temp;
            this.curBranch = start;
            this.onst.put(this.curBranch, 1);
            this.do_sentence= true;
            this.sentence = new MySentence();
            this.coverNew = false;
            this.sentence.setLength(1);
            // The estimate starts at the start symbol's smallest size.
            this.possibleLength = this.slen[this.curBranch.pv];
            while (true) {
                // The cap is tested before the start-occurrence checks, so a reached cap skips
                // them; they are repeated after this loop.
                if (!this.do_sentence || this.possibleLength >= maxSentLen) break;
                int once_nt = this.once.get(this.curBranch);
                if (this.curBranch.equals(start)) {
                    if (this.once.get(start) == Finished || this.isAllTermMarkDone()) {
                        done = true;
                        break;
                    }
                    if (once_nt == Finished || once_nt == Unsure) {
                        prod_no = this.getAShort(this.curBranch);
                    } else if (once_nt < 0) {
                        Branch branch;
                        this.loadONCE();
                        path = false;
                        Branch[] occus = this.allOccurrences.toArray(new Branch[0]);
                        for (int occu = 0; occu < occus.length && !path; ++occu) {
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
                                            Branch branch2 = new Branch(-1, k, 0);
                                            this.mark.put(branch2, true);
                                        } else {
                                            this.once.put(start, Unsure);
                                        }
                                    }
                                    if (loop && this.once.get(this.curBranch) >= 0) {
                                        path = true;
                                        out = true;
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
                        // If no chain reached the start, start becomes Finished and the loop
                        // repeats, and the Finished test above then ends generation.
                        if (!this.curBranch.equals(start) || this.once.get(start) >= 0) {
                            once_nt = this.once.get(this.curBranch);
                            if (once_nt == Finished) {
                                prod_no = this.getAShort(this.curBranch);
                            } else {
                                prod_no = once_nt;
                                this.once.put(this.curBranch, Ready);
                            }
                        } else {
                            this.once.put(start, Finished);
                            continue;
                        }
                    } else {
                        prod_no = once_nt;
                        this.once.put(this.curBranch, Ready);
                    }
                } else if (once_nt == Finished || once_nt == Unsure) {
                    prod_no = this.getAShort(this.curBranch);
                } else if (once_nt < 0) {
                    Branch branch;
                    this.loadONCE();
                    path = false;
                    Branch[] occus = this.allOccurrences.toArray(new Branch[0]);
                    for (int occu = 0; occu < occus.length && !path; ++occu) {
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
                                if (loop && this.once.get(this.curBranch) >= 0) {
                                    path = true;
                                    out = true;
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
                        prod_no = this.getAShort(this.curBranch);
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
            // curBranch equals start only before the first expansion, so if generation is over at
            // that point, done stops the completion loop from expanding.
            if (this.curBranch.equals(start) && (this.once.get(start) == Finished || this.isAllTermMarkDone())) {
                done = true;
            }
            // finish the current sentence with shortest productions
            while (this.do_sentence && !done) {
                prod_no = this.getAShort(this.curBranch);
                this.processSTACK(prod_no);
            }
            // A sentence that applied no new branch is discarded and turns on loop mode. The final
            // pass that sets done expands nothing, so it is discarded the same way.
            if (!this.coverNew) {
                loop = true;
                continue;
            }
            this.sentences.add(this.sentence);
        }
    }

    /**
     * Runs the phases in the required order; iWeight scales refLength into the cap on each
     * sentence.
     */
    public MySentence[] generateSentences(int iWeight) {
        this.phaseOne();
        this.phaseTwo();
        this.phaseThree(iWeight);
        return this.sentences.toArray(new MySentence[0]);
    }
}
