/*
 * Generates sentences from a context-free grammar, one for each branch still unused, where a
 * branch pairs a parent production's right-hand position with a production that can rewrite the
 * variable there. phaseOne finds the shortest derivation measure of every symbol and production.
 * phaseTwo extends these into the shortest complete derivations from the start symbol. phaseThree
 * builds and sorts the branches, computes shortest paths between them, and derives each sentence
 * leftmost with an explicit stack. Right-hand indexes are variables when they are zero or more and
 * terminal t when they equal -t-1. The mark map persists across sentences, so later sentences
 * avoid branches already used.
 */
package generation.sentence;

import grammar.cfg.MyGrammar;
import grammar.cfg.MySentence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class CDRCShort {

    /**
     * Shortest derivation measure per symbol: variables come first, then terminals from borderLine
     * on, each terminal at 1; Integer.MAX_VALUE means no terminal string has been found yet.
     */
    protected int[] slen;

    /**
     * Per production, 1 plus the slen of each right-hand symbol, or 2 for an empty right-hand
     * side.
     */
    protected int[] rlen;
    /**
     * Per variable, the production that reached its slen, or -1 while none has.
     */
    protected int[] sshort;
    /**
     * Per variable, every production of it whose rlen ties the minimum, used by getAShort to
     * spread choices over equally short rules.
     */
    protected List<List<Integer>> sshortList;
    /**
     * Per variable, the measure of the shortest complete derivation from the start symbol in which
     * it appears.
     */
    protected int[] dlen;
    protected int[] prev;
    /**
     * Per variable, the productions that contain it and have the same clen as its prev production,
     * i.e. equally good parents.
     */
    protected List<List<Integer>> prevList;
    /**
     * Occurrence to forced production, -1 for none; each forced choice is consumed once when its
     * occurrence is popped.
     */
    protected HashMap<Branch, Integer> rewrite;
    /**
     * Branch to whether some generated sentence has already used it.
     */
    protected HashMap<Branch, Boolean> mark;
    /**
     * Offset in slen where terminal entries start, equal to the number of variables.
     */
    protected int borderLine;
    protected Stack<Branch> stack;
    protected List<MySentence> sentences;
    protected ArrayList<Branch> allBranches;
    /**
     * Occurrences keep the variable index in pv, while branches keep the child production index
     * there.
     */
    protected ArrayList<Branch> allOccurrences;
    /**
     * Per production, the shortest complete derivation measure that applies it once: dlen of its
     * left side with that side's slen replaced by the production's rlen.
     */
    protected int[] clen;
    /**
     * Estimated sentence measure for each sorted branch; kept in descending order, so blen[0] is
     * the largest and serves as the length ceiling in PurdomNew.
     */
    protected int[] blen;
    protected Branch[] sortBranches;
    /**
     * How many copies of each occurrence currently sit on the derivation stack.
     */
    protected HashMap<Branch, Integer> onst;
    /**
     * Extra measure needed to reach branch j from branch i, or -1 when unreachable; path holds the
     * predecessor of j on that route.
     */
    protected int[][] pathLen;
    protected int[][] path;
    /**
     * Running measure of the sentence being built, raised whenever a longer production replaces an
     * assumed shortest expansion.
     */
    protected int sentenceLength;
    /**
     * Per variable, the indexes into sortBranches whose child production rewrites that variable,
     * in ascending index and so descending blen.
     */
    protected ArrayList<ArrayList<Integer>> branches;
    protected int currentbranch;
    protected MyGrammar myGrammar;

    public CDRCShort(MyGrammar grammar) {
        myGrammar = grammar;
        // Indexes must be assigned before any count or index is read from the grammar.
        myGrammar.setIndex();
        int numOfTerm = myGrammar.getTerminalsNumber();
        int numOfVar = myGrammar.getVariablesNumber();
        int numOfPro = myGrammar.getProductionsNumber();
        slen = new int[numOfVar + numOfTerm];
        sshort = new int[numOfVar];
        rlen = new int[numOfPro];
        dlen = new int[numOfVar];
        prev = new int[numOfVar];

        rewrite = new HashMap<Branch, Integer>();
        mark = new HashMap<Branch, Boolean>();
        borderLine = numOfVar;
        clen = new int[myGrammar.getProductionsNumber()];
        // These lists are created once here and only appended to by the phases.
        sshortList = new ArrayList<List<Integer>>();
        for (int i = 0; i < myGrammar.getVariablesNumber(); i++) {
            sshortList.add(new ArrayList<Integer>());
        }
        prevList = new ArrayList<List<Integer>>();
        for (int i = 0; i < myGrammar.getVariablesNumber(); i++) {
            prevList.add(new ArrayList<Integer>());
        }
        onst = new HashMap<Branch, Integer>();
    }

    protected void initOne() {

        // The first sshort.length entries of slen are variables and start unreachable.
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

    /**
     * Fixed-point relaxation: a production's sum is computed only once every right-hand symbol is
     * finite, and a variable's slen drops whenever one of its productions beats it. For example, A
     * -> a b gives 1+1+1 = 3. Because values only decrease, the loop ends.
     */
    protected void phaseOne() {
        initOne();
        boolean change = true;
        while (change) {
            change = false;
            for (int p = 0; p < myGrammar.getProductionsNumber(); p++) {
                int sum = 1;
                boolean too_big = false;
                int[] indexOfRhs = myGrammar.getProductions()[p]
                        .getIndexesOfRHS();
                int lhs = myGrammar.getProductions()[p].getIndexOfLHS();

                for (int j = 0; j < indexOfRhs.length; j++) {

                    int e;
                    // A terminal index such as -1 maps to terminal 0, stored at slen[borderLine].
                    if (indexOfRhs[j] >= 0)
                        e = indexOfRhs[j];
                    else
                        e = -indexOfRhs[j] - 1 + borderLine;
                    // One unresolved symbol makes the whole production unusable for now; a later
                    // pass retries it.
                    if (slen[e] == Integer.MAX_VALUE) {
                        too_big = true;
                        break;
                    }
                    sum += slen[e];
                }
                // An empty production counts as 2, so it is never treated as cost-free.
                if (indexOfRhs.length == 0)
                    sum++;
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

        // Reads rlen[minPrd], so every variable must have reached a finite derivation by now.
        for (int i = 0; i < myGrammar.getVariablesNumber(); i++) {
            int minPrd = sshort[i];
            for (int j = 0; j < myGrammar.getProductionsNumber(); j++) {
                if (myGrammar.getProductions()[j].getIndexOfLHS() == i
                        && rlen[j] == rlen[minPrd]) {
                    sshortList.get(i).add(j);
                }
            }
        }

    }

    protected void initTwo() {
        for (int i = 0; i < dlen.length; i++) {
            dlen[i] = Integer.MAX_VALUE;
            prev[i] = -1;
        }

        dlen[myGrammar.getIndexOfStart()] = slen[myGrammar.getIndexOfStart()];
    }

    /**
     * Relaxes the derivation measure from the start symbol down: using production p below its left
     * side costs dlen[lhs] - slen[lhs] + rlen[p]. For example, dlen[S]=5, slen[S]=5 and rlen[p]=7
     * give 7 to each variable on p's right side. It needs slen and rlen from phaseOne.
     */
    protected void phaseTwo() {
        initTwo();
        boolean change = true;

        while (change) {
            change = false;

            for (int p = 0; p < myGrammar.getProductionsNumber(); p++) {
                int[] indexOfVar = myGrammar.getProductions()[p]
                        .getRHSVariableIndexes();
                int lhs = myGrammar.getProductions()[p].getIndexOfLHS();

                if (rlen[p] != Integer.MAX_VALUE
                        && dlen[lhs] != Integer.MAX_VALUE
                        && slen[lhs] != Integer.MAX_VALUE) {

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

        // For the start symbol's shortest production, clen equals slen of the start symbol.
        for (int i = 0; i < myGrammar.getProductionsNumber(); i++) {
            int lhs = myGrammar.getProductions()[i].getIndexOfLHS();
            clen[i] = dlen[lhs] - slen[lhs] + rlen[i];
        }

        // Collects every production that introduces a variable at the same cost as its recorded
        // prev, skipping duplicates.
        for (int i = 0; i < myGrammar.getProductionsNumber(); i++) {
            int[] right = myGrammar.getProductions()[i].getIndexesOfRHS();
            for (int j = 0; j < right.length; j++) {
                if (right[j] >= 0) {
                    int preprd = prev[right[j]];
                    if (preprd != -1 && clen[i] == clen[preprd]) {
                        if (!prevList.get(right[j]).contains(i))
                            prevList.get(right[j]).add(i);
                    }
                }
            }
        }
    }

    /**
     * Builds one occurrence per variable position in each right-hand side and one branch per
     * production that could rewrite it, and does the same for the root position, which has preProd
     * -1.
     */
    protected void initThree() {
        ArrayList<ArrayList<Integer>> rules = new ArrayList<ArrayList<Integer>>();
        for (int v = 0; v < myGrammar.getVariablesNumber(); v++) {
            rules.add(new ArrayList<Integer>(5));
        }

        for (int m = 0; m < myGrammar.getProductionsNumber(); m++) {
            int left = myGrammar.getProductions()[m].getIndexOfLHS();
            rules.get(left).add(m);
        }

        allBranches = new ArrayList<Branch>();
        allOccurrences = new ArrayList<Branch>();
        for (int m = 0; m < myGrammar.getProductionsNumber(); m++) {
            int[] right = myGrammar.getProductions()[m].getIndexesOfRHS();
            for (int i = 0; i < right.length; i++) {
                // Terminal positions get neither occurrences nor branches.
                if (right[i] >= 0) {
                    Branch occu = new Branch(m, right[i], i);
                    rewrite.put(occu, -1);
                    onst.put(occu, 0);
                    allOccurrences.add(occu);

                    ArrayList<Integer> rulelist = rules.get(right[i]);
                    for (int r = 0; r < rulelist.size(); r++) {
                        Branch branch = new Branch(m, rulelist.get(r), i);
                        mark.put(branch, false);
                        allBranches.add(branch);
                    }
                }
            }
        }

        Branch occu = new Branch(-1, myGrammar.getIndexOfStart(), 0);
        rewrite.put(occu, -1);
        onst.put(occu, 0);
        allOccurrences.add(occu);

        ArrayList<Integer> rulelist = rules.get(myGrammar.getIndexOfStart());
        for (int r = 0; r < rulelist.size(); r++) {
            Branch branch = new Branch(-1, rulelist.get(r), 0);
            mark.put(branch, false);
            allBranches.add(branch);
        }

        // Sorting reads clen, so phaseTwo must already have run.
        branchSort();
    }

    /**
     * A branch's measure is its parent's clen with the child variable's shortest expansion swapped
     * for the child production. For example, clen[pre]=9, slen=3 and rlen=5 give 11. Root branches
     * keep 0 and sort last.
     */
    protected void branchSort() {
        sortBranches = allBranches.toArray(new Branch[0]);
        blen = new int[sortBranches.length];
        int i;
        for (i = 0; i < sortBranches.length; i++) {
            blen[i] = 0;
            if (sortBranches[i].preProd != -1) {
                int lhs = myGrammar.getProductions()[sortBranches[i].pv]
                        .getIndexOfLHS();
                blen[i] = clen[sortBranches[i].preProd] - slen[lhs]
                        + rlen[sortBranches[i].pv];
            }
        }

        // Exchange sort: after pass i, position i holds the largest remaining blen, and the branch
        // array is swapped alongside.
        for (i = 0; i < blen.length; i++) {
            for (int j = i + 1; j < blen.length; j++) {
                if (blen[i] < blen[j]) {
                    int lhs = blen[i];
                    blen[i] = blen[j];
                    blen[j] = lhs;
                    Branch temp = sortBranches[i];
                    sortBranches[i] = sortBranches[j];
                    sortBranches[j] = temp;
                }
            }
        }

        branches = new ArrayList<ArrayList<Integer>>();
        for (int v = 0; v < myGrammar.getVariablesNumber(); v++) {
            branches.add(new ArrayList<Integer>(10));
        }

        // Indexes are added in increasing order, so each list ends with its shortest branches.
        for (i = 0; i < sortBranches.length; i++) {
            int left = myGrammar.getProductions()[sortBranches[i].pv]
                    .getIndexOfLHS();
            branches.get(left).add(i);
        }

    }

    /**
     * Returns the first unused branch at index b or later, or -1 when none remains.
     */
    protected int getNextBranch(int b) {
        for (int i = b; i < sortBranches.length; i++) {
            if (mark.get(sortBranches[i]) == false) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Finds a position in preprd's right side holding prod's left variable where the pair is still
     * unused, or -1; the probe branch is reused with its pos changed before each lookup.
     */
    protected int getPos(int preprd, int prod) {
        int lhs = myGrammar.getProductions()[prod].getIndexOfLHS();
        int[] right = myGrammar.getProductions()[preprd].getIndexesOfRHS();
        Branch temp = new Branch(preprd, prod, -1);
        for (int k = 0; k < right.length; k++) {
            if (right[k] == lhs) {
                temp.pos = k;
                if (mark.get(temp) == false)
                    return k;
            }
        }
        return -1;
    }

    /**
     * Chooses the occurrence where prod should be applied to lead up toward the root: the root
     * itself for the start symbol, otherwise a tied parent with an unused position, falling back
     * to the first position in the first parent.
     */
    protected Branch getPrevOccu(int prod) {
        int lhs = myGrammar.getProductions()[prod].getIndexOfLHS();

        if (lhs == myGrammar.getIndexOfStart()) {
            return new Branch(-1, lhs, 0);
        }

        Integer[] list = prevList.get(lhs).toArray(new Integer[0]);

        for (int i = 0; i < list.length; i++) {
            int preprd = list[i];
            int pos = getPos(preprd, prod);
            if (pos >= 0)
                return new Branch(preprd, lhs, pos);
        }

        int preprd = list[0];
        int[] right = myGrammar.getProductions()[preprd].getIndexesOfRHS();
        for (int k = 0; k < right.length; k++) {
            if (right[k] == lhs) {
                return new Branch(preprd, lhs, k);
            }
        }
        return null;
    }

    /**
     * Clears every forced rewrite, then forces the target branch's child production and, walking
     * parent by parent, the chain of productions from the root down to it.
     */
    protected void calRewrite(int index) {
        Branch[] occus = allOccurrences.toArray(new Branch[0]);
        for (int i = 0; i < occus.length; i++) {
            rewrite.put(occus[i], -1);
        }

        Branch branch = sortBranches[index];
        int lhs = myGrammar.getProductions()[branch.pv].getIndexOfLHS();
        Branch occu = new Branch(branch.preProd, lhs, branch.pos);
        rewrite.put(occu, branch.pv);
        int k = occu.preProd;
        // Stops once getPrevOccu returns the root occurrence, whose preProd is -1.
        while (k >= 0) {
            occu = getPrevOccu(k);
            rewrite.put(occu, k);
            k = occu.preProd;
        }

    }

    /**
     * Chooses a shortest production for the occurrence's variable, preferring one whose branch at
     * this position is unused.
     */
    protected int getAShort(Branch occu) {
        Integer[] list = sshortList.get(occu.pv).toArray(new Integer[0]);
        for (int i = 0; i < list.length; i++) {
            Branch temp = new Branch(occu.preProd, list[i], occu.pos);
            if (mark.get(temp) == false) {
                return list[i].intValue();
            }
        }
        return list[0].intValue();
    }

    /**
     * Edge i to j exists when branch j sits inside branch i's child production; its weight is the
     * extra measure of j's production over the shortest, e.g. rlen 6 minus slen 4 gives 2.
     */
    protected void calPath() {

        pathLen = new int[sortBranches.length][sortBranches.length];
        path = new int[sortBranches.length][sortBranches.length];
        int i;
        for (i = 0; i < sortBranches.length; i++) {
            for (int j = 0; j < sortBranches.length; j++) {
                if (sortBranches[i].pv == sortBranches[j].preProd) {
                    pathLen[i][j] = rlen[sortBranches[j].pv]
                            - slen[myGrammar.getProductions()[sortBranches[j].pv]
                            .getIndexOfLHS()];
                    path[i][j] = i;
                } else {
                    pathLen[i][j] = -1;
                    path[i][j] = -1;
                }
            }
        }
        // Floyd-Warshall with -1 as infinity; path[i][j] takes the predecessor of j from the route
        // through k. Time is cubic and memory quadratic in the branch count.
        for (int k = 0; k < sortBranches.length; k++) {
            for (i = 0; i < sortBranches.length; i++) {
                for (int j = 0; j < sortBranches.length; j++) {
                    if (pathLen[i][k] >= 0 && pathLen[k][j] >= 0) {
                        if (pathLen[i][j] < 0
                                || pathLen[i][j] >= 0
                                && pathLen[i][j] > pathLen[i][k]
                                + pathLen[k][j]) {
                            pathLen[i][j] = pathLen[i][k] + pathLen[k][j];
                            path[i][j] = path[k][j];
                        }
                    }
                }
            }
        }

    }

    protected void plusOnst(Branch occu, int inc) {
        Integer plus = onst.get(occu) + inc;
        onst.put(occu, plus);
    }

    /**
     * Picks a production for an occurrence with no forced rewrite. It first takes the unused
     * branch at this position with the smallest forecast measure. Otherwise it takes any branch
     * here that leads by a path to a later unused branch whose occurrence is neither on the stack
     * nor already forced, and it forces that path. It returns -1 when neither works.
     */
    protected int PurdomNew(Branch occu) {
        int pwrite = -1;
        int sl_forecast = -1;
        int aux_sl = Integer.MAX_VALUE;
        ArrayList<Integer> branchlist = branches.get(occu.pv);

        int i;
        for (i = branchlist.size() - 1; i >= 0; i--) {
            Branch branch = sortBranches[branchlist.get(i)];
            if (branch.preProd == occu.preProd && branch.pos == occu.pos
                    && mark.get(branch) == false) {
                // Forecast replaces the variable's shortest expansion with this production, e.g.
                // 12 - 3 + 5 = 14.
                sl_forecast = sentenceLength - slen[occu.pv] + rlen[branch.pv];

                // The strict comparison keeps the first candidate found among equal forecasts,
                // scanning from the shortest branches.
                if (sl_forecast <= blen[0] && sl_forecast < aux_sl) {
                    pwrite = branch.pv;
                    aux_sl = sl_forecast;
                }
            }
        }

        if (pwrite >= 0) {
            sentenceLength = aux_sl;
            return pwrite;
        }

        int ki = -1;
        int kj = -1;
        int bi = -1;
        for (i = branchlist.size() - 1; i >= 0; i--) {
            bi = branchlist.get(i);

            Branch branch = sortBranches[bi];
            if (branch.preProd == occu.preProd && branch.pos == occu.pos) {
                sl_forecast = sentenceLength - slen[occu.pv] + rlen[branch.pv];
                if (sl_forecast <= blen[0]) {
                    // Only branches after the current target are considered, since earlier ones
                    // were already handled.
                    for (int j = currentbranch + 1; j < sortBranches.length; j++) {
                        if (pathLen[bi][j] >= 0
                                && mark.get(sortBranches[j]) == false) {
                            int sl_target = sl_forecast + pathLen[bi][j];
                            if (sl_target <= blen[0]) {
                                Branch temp = new Branch();
                                temp.preProd = sortBranches[j].preProd;
                                temp.pv = myGrammar.getProductions()[sortBranches[j].pv]
                                        .getIndexOfLHS();
                                temp.pos = sortBranches[j].pos;
                                // The target occurrence must not be on the stack or already
                                // forced, otherwise the forced path could be consumed elsewhere or
                                // overwrite another plan.
                                if (onst.get(temp) == 0
                                        && rewrite.get(temp) < 0
                                        && sl_target < aux_sl) {

                                    pwrite = branch.pv;
                                    aux_sl = sl_target;
                                    ki = bi;
                                    kj = j;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Forces the productions along the chosen path from kj back to ki without overwriting
        // forced choices that already exist.
        if (pwrite >= 0) {
            Branch branch = sortBranches[kj];
            Branch pathOccu = new Branch(branch.preProd,
                    myGrammar.getProductions()[branch.pv].getIndexOfLHS(),
                    branch.pos);
            if (rewrite.get(pathOccu) < 0) {
                rewrite.put(pathOccu, branch.pv);
            }
            i = path[ki][kj];
            while (i >= 0 && i != ki) {
                branch = sortBranches[i];
                pathOccu = new Branch(branch.preProd,
                        myGrammar.getProductions()[branch.pv].getIndexOfLHS(),
                        branch.pos);
                if (rewrite.get(pathOccu) < 0) {
                    rewrite.put(pathOccu, branch.pv);
                }
                i = path[ki][i];
            }
            branch = sortBranches[ki];
            pathOccu = new Branch(branch.preProd,
                    myGrammar.getProductions()[branch.pv].getIndexOfLHS(),
                    branch.pos);
            if (rewrite.get(pathOccu) < 0) {
                rewrite.put(pathOccu, branch.pv);
            }
            sentenceLength = aux_sl;
        }

        return pwrite;

    }

    /**
     * Derives one sentence leftmost from the root, with the chain to branch index forced by
     * calRewrite. Each popped variable takes its forced production, else one from PurdomNew, else
     * a shortest one. The chosen branch is marked used.
     */
    protected MySentence genOneSen(int index) {
        calRewrite(index);

        Branch start = new Branch(-1, myGrammar.getIndexOfStart(), 0);
        stack.push(start);
        onst.put(start, 1);
        // The branch's estimated measure is the starting point that PurdomNew adjusts.
        sentenceLength = blen[index];

        MySentence sentence = new MySentence();
        sentence.setLength(1);

        int pwrite, k;
        while (!stack.empty()) {
            Branch occu = stack.pop();
            if (occu.pv < 0)
                sentence.addSymbol(myGrammar.getTerminals()[-occu.pv - 1]);
            else {
                plusOnst(occu, -1);
                pwrite = rewrite.get(occu);
                // Order of preference: forced rewrite, then PurdomNew, then a shortest production.
                if (pwrite < 0) {
                    pwrite = PurdomNew(occu);
                    if (pwrite < 0) {
                        pwrite = getAShort(occu);
                    }
                }

                int[] right = myGrammar.getProductions()[pwrite]
                        .getIndexesOfRHS();
                // Pushing right to left makes the leftmost symbol pop first, so terminals are
                // appended in sentence order.
                for (k = right.length - 1; k >= 0; k--) {
                    Branch temp = new Branch(pwrite, right[k], k);
                    stack.push(temp);
                    if (right[k] >= 0)
                        plusOnst(temp, 1);
                }
                sentence.addLength(right.length);

                // Clears the forced choice so a later occurrence with the same key is decided
                // afresh.
                rewrite.put(occu, -1);
                Branch used = new Branch(occu.preProd, pwrite, occu.pos);
                mark.put(used, true);
            }
        }
        return sentence;
    }

    /**
     * Needs phases one and two. Sentences are generated in descending blen order until every
     * branch is marked.
     */
    protected void phaseThree() {
        initThree();
        calPath();
        stack = new Stack<Branch>();
        sentences = new ArrayList<MySentence>();
        currentbranch = getNextBranch(0);
        while (currentbranch >= 0) {
            sentences.add(genOneSen(currentbranch));

            // The search restarts at currentbranch itself, so progress relies on genOneSen having
            // marked that branch.
            currentbranch = getNextBranch(currentbranch);
        }

    }

    /**
     * The three phases must run in this order, since each reads arrays the previous ones fill.
     */
    public MySentence[] generateSentences() {
        phaseOne();
        phaseTwo();
        phaseThree();
        return sentences.toArray(new MySentence[0]);
    }

}
