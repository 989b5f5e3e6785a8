package analysis.coverage;

import analysis.parsing.EarleyParser;
import analysis.parsing.Tuple;

import generation.sentence.Branch;

import grammar.cfg.MyGrammar;
import grammar.cfg.MyProduction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Analyzes the test cases. For each test case, the coverage marks are updated by analyzeSentence.
 * When all the test cases are succeeded, isAllBranchMark returns true for branch coverage criterion
 * and isAllProductionMark returns true for production coverage criterion.
 */
public class Analyzer 
{
	/* grammar */
    protected MyGrammar myGrammar;
	/* indicate whether each production is covered */
    protected boolean[] markp;
    /* indicate whether each branch is covered */
    protected HashMap<Branch, Boolean> markb;
    /* branches */
    protected ArrayList<Branch> allBranches = null;

    /***********************************************************************
     * Constructor
     * @param grammar the grammar to analyze
     **********************************************************************/
    public Analyzer(MyGrammar grammar)
    {
    	/* store the grammar and set the indexes for each production */
        this.myGrammar = grammar;
        // Indexes are assigned first, because the mark array size and the RHS indexes read during
        // branch enumeration depend on them.
        this.myGrammar.setIndex();
        /* initialize the mark arrays */
        this.markp = new boolean[this.myGrammar.getProductionsNumber()];
        // Keys are Branch objects. analyzeSentence later stores newly built Branch values, and
        // these only mark an enumerated branch if they compare equal to it.
        this.markb = new HashMap<Branch, Boolean>();
        /* enumerate all possible branches */
        this.getAllBranch();
        /* set all the mark elements to false */
        this.init();
    }
    
    /******************************************************************************************
     * Enumerates all possible branches for this grammar.
     * After this method, @this.allBranches is set to be an array of all possible branches.
     *****************************************************************************************/
    private void getAllBranch()
    {
    	/* a temporal array list to store all the branches  */
    	this.allBranches = new ArrayList<Branch>();
    	/* enumerate all productions */
        for (int m = 0; m < this.myGrammar.getProductionsNumber(); m++)
        {
        	/* enumerate all the symbols in the RHS */
        	int[] right = this.myGrammar.getProductions()[m].getIndexesOfRHS();
            for (int i = 0; i < right.length; i++)
            {
            	/* right[i] >= 0 to guarantee that it is a variable */
                if (right[i] < 0) continue;
                /* search the next production */
                for (int r = 0; r < this.myGrammar.getProductionsNumber(); r++)
                {
                	/* a new branch appears when right[i] matches a production's LHS */
                    if (right[i] == this.myGrammar.getProductions()[r].getIndexOfLHS())
                    {
                        // There is one branch per parent production m, child production r and RHS
                        // position i. A variable with 3 productions at one position yields 3
                        // branches.
                        Branch branch = new Branch(m, r, i);
                        this.allBranches.add(branch);
                    }
                }
            }
        }
        /* search the start production */
        for (int r = 0; r < this.myGrammar.getProductionsNumber(); r++)
        {
        	/* a new branch appears when the start symbol matches a production's LHS */
            if (this.myGrammar.getIndexOfStart() == this.myGrammar.getProductions()[r].getIndexOfLHS())
            {
                // Start branches use -1 as the parent and 0 as the position, the same values
                // analyzeSentence uses when it marks the root.
                Branch branch = new Branch(-1, r, 0);
                this.allBranches.add(branch);
            }
        }
    }

    /**************************************************
     * Sets all the mark elements to false.
     **************************************************/
    public void init()
    {
    	/* set all the productions to be not covered */
        for (int i = 0; i < this.markp.length; i++)
            this.markp[i] = false;

        /* set all the branches to be not covered */
        for (int i = 0; i < this.allBranches.size(); i++)
            this.markb.put(this.allBranches.get(i), false);
    }

    /**********************************************************************
     * Analyzes a sentence:
     * 	if accepted as a parse, update the covered productions and branches, return true.
     * 	otherwise, return false.
     * @param sentence to analyze
     ***********************************************************************/
    public boolean analyzeSentence(String sentence)
    {
    	/* get the tokens in this sentence */
        String[] symbols = EarleyParser.partition(sentence);
        Tuple curTuple;
        /* parse the tokens by Earley algorithm */
        curTuple = EarleyParser.parsing(this.myGrammar, symbols);
        /* unaccepted sentence, return false */
        if (curTuple == null)
           	return false;
        
        int i;
        int numOfPro = this.myGrammar.getProductionsNumber();
        MyProduction[] myProductions = this.myGrammar.getProductions();
        
        Stack<Tuple> stack = new Stack<Tuple>();
        stack.push(curTuple);
        // The accepting tuple's fathers are the completed start productions. Several of them mean
        // the sentence is ambiguous, and only the first one is marked.
        Tuple[] fathers = curTuple.getFathers();
        
        /* mark the first covered production and branch, starting from the start symbol */
        for (i = 0; i < fathers.length; i++)
        {
            // p < numOfPro excludes the extra start production, which the parser numbers numOfPro.
            if (fathers[i].p < numOfPro && fathers[i].d >= myProductions[fathers[i].p].getRHSTokenNumber())
            {
                curTuple = fathers[i];
                this.markp[curTuple.p] = true;
                Branch branch = new Branch(-1, curTuple.p, 0);
                this.markb.put(branch, true);
                stack.push(curTuple);
                break;
            }
        }
        // If no completed start production was found, curTuple is still the accepting tuple and
        // the walk starts from its fathers.
        fathers = curTuple.getFathers();
        /* fathers.length == 0 shows that we reach the terminals */
        while (fathers.length > 0)
        {
        	/* get a new tuple from the top of the stack */
            Tuple topTuple = stack.peek();
            /* skip the tuple of an empty production */
            if (topTuple.p < numOfPro && myProductions[topTuple.p].getRHSTokenNumber() <= 0)
            {
                // An empty production is completed as soon as it is predicted, so there is nothing
                // to walk back through. Its fathers are the predicting tuples, which let the
                // parent step back on the next pass.
                stack.pop();
                fathers = topTuple.getFathers();
                continue;
            }
            /* search the branch of non-terminal path still in the parent */
            for (i = 0; i < fathers.length; i++)
            {
                /* find one parent that has the same production as the top tuple
                 * but has dot less correspondingly */
                if (topTuple.p == fathers[i].p && topTuple.s == fathers[i].s && topTuple.d == fathers[i].d + 1)
                {
                    // The walk moves left through the top production one symbol at a time. At dot
                    // 0 the production is finished and leaves the stack.
                    stack.pop();
                    curTuple = fathers[i];
                	/* keep the tuple while its dot has not reached the start */
                    if (curTuple.d > 0)
                        stack.push(curTuple);
                    break;
                }
            }
            /* no such parent, find the next mark for production and branch */
            if (i >= fathers.length)
            {
                // When no father is the same production one dot lower, the symbol before the dot
                // was completed by a child production. Only the first completed child is entered.
                for (i = 0; i < fathers.length; i++)
                {
                    if (fathers[i].p < numOfPro && fathers[i].d >= myProductions[fathers[i].p].getRHSTokenNumber())
                    {
                        curTuple = fathers[i];
                        this.markp[curTuple.p] = true;
                        // The child filled RHS position d-1 of the parent. For example, a parent
                        // at dot 2 records position 1.
                        Branch branch = new Branch(topTuple.p, curTuple.p, topTuple.d - 1);
                        this.markb.put(branch, true);
                        stack.push(curTuple);
                        break;
                    }
                }
            }
            /* continue the loop in the parent tuple */
            fathers = curTuple.getFathers();
        }
        // The walk ends at the initial parser tuple, the only tuple the parser creates without a
        // father.
        return true;
    }

    /********************************************************
     * check whether all the branches have been covered
     *******************************************************/
    public boolean isAllBranchMark()
    {
        for (int i = 0; i < this.allBranches.size(); i++)
        {
            // init put every enumerated branch into markb, so get never returns null here.
            if (!this.markb.get(this.allBranches.get(i)))
                return false;
        }
        return true;
    }

    /********************************************************
     * check whether all the productions have been covered
     *******************************************************/
    public boolean isAllProductionMark()
    {
        for (int i = 0; i < this.markp.length; i++)
        {
            if (!this.markp[i])
                return false;
        }
        return true;
    }

    /****************************************************************************
     * Analyze all the test cases as an integrated test suite
     * @return -1 if all the sentences are passed; otherwise, return the index of
     * 			the first reached error sentence:
     * 			0 means the first sentence, 1 for the second one, and so on.
     ***************************************************************************/
    public int analyzeSentences(String[] sentences)
    {
    	/* reset the covered productions and branches */
        this.init();
        // Stops at the first rejected sentence. Marks from the sentences before it are kept, and
        // the rejected sentence marks nothing.
        for (int i = 0; i < sentences.length; i++)
        {
            if (!this.analyzeSentence(sentences[i]))
                return i;
        }
        return -1;
    }
}
