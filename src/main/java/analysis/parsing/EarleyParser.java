package analysis.parsing;

import grammar.cfg.MyGrammar;
import grammar.cfg.MyProduction;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/* the earley parsing algorithm */
public class EarleyParser
{
    /* all the earley parse tuples, initialized by parsing */
    protected static List<List<Tuple>> lists;
    /* the stack to search for all the earley trees */
    protected static Stack<Environment> envStack = new Stack<Environment>();
    /* the parse results */
    protected static Integer[] parseProductions;
    /* the grammar*/
    protected static MyGrammar grammar = null;
    
    /***************************************************************************************
     * do an earley parsing for @tokens based on @myGrammar.
     * @return null for unaccepted sentences; otherwise, the final tuple for the earley tree
     **************************************************************************************/
    public static Tuple parsing(MyGrammar myGrammar, String[] tokens)
    {
    	// All parser state is static and shared. Each call replaces lists, the saved environments
    	// and grammar, so getNextParses only continues the most recent parse2Parses.
    	grammar = myGrammar;
    	/* remove all the elements in the initial stack */
    	envStack.removeAllElements();
    	
        Tuple curTuple;
        /* numOftokens: the number of terminals in the sentence 
         * index: the index of the predicted variable */
        int i, index, numOftokens = tokens.length;

        /* set the list to be an empty list */
        lists = new ArrayList<List<Tuple>>();
        /* add the initial tuple to be the first tuple */
        List<Tuple> curList = new ArrayList<Tuple>();
        lists.add(curList);

        /* construct an initial tuple (s -> *SS, 0, 0) */
        myGrammar.setIndex();
        MyProduction[] myProductions = myGrammar.getProductions();
        int numOfPro = myProductions.length;
        // This extra start production is not in the grammar's array. Tuples refer to it by index
        // numOfPro, one past the last real production, and every p < numOfPro test tells the two
        // apart.
        MyProduction newProduction = new MyProduction(myGrammar.getStartVariable(), myGrammar.getStartVariable());
        newProduction.setIndex(myGrammar.getTerminals(), myGrammar.getVariables());
        // Set 0 begins with this tuple at dot 0. The loop runs numOftokens + 1 times, so the last
        // set is also predicted and completed while scanning is skipped there. For 3 tokens, sets
        // 0 to 3 are processed and lists ends with 5 entries.
        curTuple = new Tuple(numOfPro, 0, 0);
        curList.add(curTuple);

        /* step 1: do prediction, completion, and scanning for each token */
        for (i = 0; i <= numOftokens; i++)
        {
        	/* get the current list of tuples, and initialize the next list to be empty */
            curList = lists.get(i);
            List<Tuple> nextList = new ArrayList<Tuple>();

            /* do prediction and completion for each tuple */
            for (int j = 0; j < curList.size(); j++)
            {
                curTuple = curList.get(j);
                MyProduction production;
                if (curTuple.p < numOfPro) production = myProductions[curTuple.p];
                else production = newProduction;
                /* lhs: left-hand-side, rhs: right-hand-side */
                int lhs = production.getIndexOfLHS();
                int[] rhs = production.getIndexesOfRHS();

                /* completion phrase, should search all the i-th tuples to advance
                 * (s -> ..p., i) => (s' -> ..s.., i)) */
                if (curTuple.d >= rhs.length)
                {
                	/* accepting production, do nothing */
                    if (curTuple.p >= numOfPro) continue;
                    // Completion goes back to the set where the completed tuple started and
                    // advances every tuple there that waits on its LHS.
                    List<Tuple> list = lists.get(curTuple.s);
                    /* only the tuples present before this completion are searched */
                    int listSize = list.size();
                    for (int k = 0; k < listSize; k++)
                    {
                    	Tuple tuple = list.get(k);
                        if (tuple.p < numOfPro) production = myProductions[tuple.p];
                        else production = newProduction;
                        if (tuple.d < production.getRHSTokenNumber() && production.getIndexesOfRHS()[tuple.d] == lhs)
                        {
                            /* advance a tuple */
                            Tuple newTuple = new Tuple(tuple.p, tuple.d + 1, tuple.s, curTuple);
                            // indexOf compares only production, dot and start. A tuple reached
                            // again is therefore merged and gains another father instead of being
                            // duplicated, and several fathers record alternative derivations.
                            int has = curList.indexOf(newTuple);
                            if (has < 0)
                                curList.add(newTuple);
                            else
                                curList.get(has).addFather(curTuple);
                        }
                    }
                }
                /* predict next production (s' -> ..*s.., j) => (s -> *p.., k) */
                else if ((index = rhs[curTuple.d]) >= 0)
                {
                    for (int k = 0; k < numOfPro; k++)
                    {
                        if (myProductions[k].getIndexOfLHS() == index)
                        {
                            // Predicted tuples start in the current set i at dot 0, with the
                            // predicting tuple as their father.
                            Tuple newTuple = new Tuple(k, 0, i, curTuple);
                            int has = curList.indexOf(newTuple);
                            if (has < 0)
                                curList.add(newTuple);
                            else
                                curList.get(has).addFather(curTuple);
                        }
                    }
                    /* a variable already completed empty in this set advances the tuple at once */
                    for (int k = 0; k < j; k++)
                    {
                        Tuple tuple = curList.get(k);
                        if (tuple.s == i && tuple.p < numOfPro && tuple.d >= myProductions[tuple.p].getRHSTokenNumber() && myProductions[tuple.p].getIndexOfLHS() == index)
                        {
                            Tuple newTuple = new Tuple(curTuple.p, curTuple.d + 1, curTuple.s, tuple);
                            int has = curList.indexOf(newTuple);
                            if (has < 0)
                                curList.add(newTuple);
                            else if (!curList.get(has).fathers.contains(tuple))
                                curList.get(has).addFather(tuple);
                        }
                    }
                }
                /* next is a terminal */
                else
                {
                	/* cannot continue for the end of the sentence */
                	if (i >= numOftokens) continue;
                	/* the terminal matches the input token */
                    if (production.getRHSTokens()[curTuple.d].compareTo(tokens[i]) == 0)
                    {
                        // Terminals match by exact string comparison. The advanced tuple goes into
                        // the next set, with its predecessor as father.
                        Tuple newTuple = new Tuple(curTuple.p, curTuple.d + 1, curTuple.s, curTuple);
                        int has = nextList.indexOf(newTuple);
                        if (has < 0) {
                        	/* advance a tuple */
                            nextList.add(newTuple);
                        } else {
                        	/* merge as an existing tuple */
                        	nextList.get(has).addFather(curTuple);
                        }
                    }
                }
            }
            /* set the next list of tuples */
            lists.add(nextList);
        }

        /* if reach an acceptable state (s -> S.S, 0) */
        Tuple tuple = new Tuple(numOfPro, 1, 0, curTuple);
        // equals ignores the lookup tuple's father. Only (numOfPro, 1, 0) in the set after the
        // last token counts as acceptance.
        List<Tuple> list = lists.get(numOftokens);
        int k = list.indexOf(tuple);
        /* if accepting, return the final tuple of the parsing tree */
        if (k >= 0) return list.get(k);
        /* the string is not acceptable */
        else return null;
    }

    /*****************************************************************
     * Judge whether @tokens is grammatical by @myGrammar.
     *****************************************************************/
    public static boolean parse(MyGrammar myGrammar, String[] tokens)
    {
        Tuple tuple = parsing(myGrammar, tokens);
        if (tuple != null) return true;
        else return false;
    }

    /**
     * Walks one parse tree back to the initial tuple and appends each completed production it
     * enters to parses. Each production is walked from its last symbol to its first, so children
     * appear right to left: for S -> A B the order is S, then B's productions, then A's.
     */
    private static void getParses(Tuple curTuple, Stack<Tuple> stack, ArrayList<Integer> parses)
    {
        int numOfPro = grammar.getProductionsNumber();
        MyProduction[] myProductions = grammar.getProductions();
        /* search the earley parse tree to get the productions */
        Tuple[] fathers = curTuple.getFathers();
        while (fathers.length > 0)
        {
            Tuple topTuple = stack.peek();
            if (topTuple.p < numOfPro && myProductions[topTuple.p].getRHSTokenNumber() <= 0)
            {
                stack.pop();
                fathers = topTuple.getFathers();
                continue;
            }

            int i;
            for (i = 0; i < fathers.length; i++)
            {
                /* best father has the same production with low dots */
                if (topTuple.p == fathers[i].p && topTuple.s == fathers[i].s && topTuple.d == fathers[i].d + 1)
                {
                    stack.pop();
                    curTuple = fathers[i];
                    if (curTuple.d > 0)
                        stack.push(curTuple);
                    break;
                }
            }
            /* no such father, descend into a completed production */
            if (i >= fathers.length)
            {
                /* follow the first completed production */
                for (i = 0; i < fathers.length; i++)
                {
                    // The accepting tuple has no predecessor among its fathers, so the root
                    // production is also entered here.
                    if (fathers[i].p < numOfPro && fathers[i].d >= myProductions[fathers[i].p].getRHSTokenNumber())
                    {
                        curTuple = fathers[i];
                        stack.push(curTuple);
                        parses.add(new Integer(curTuple.p));
                        break;
                    }
                }
                /* save the remained productions as another end of parse tree */
                for (i++; i < fathers.length; i++) {
                	if (fathers[i].p < numOfPro && fathers[i].d >= myProductions[fathers[i].p].getRHSTokenNumber()) {
                		// Each further completed father starts a saved alternative. The stack and
                		// parses are copied without the entry just added for the first choice, and
                		// the alternative takes its place.
                		Environment env = new Environment(fathers[i]);
                		for (int j = 0; j < stack.size()-1; j++)
                			env.stack.push(stack.elementAt(j));
                		env.stack.push(fathers[i]);
                		for (int j = 0; j < parses.size()-1; j++)
                			env.parses.add(parses.get(j));
                		env.parses.add(fathers[i].p);
                		
                		envStack.push(env);
                	}
                }
            }
            fathers = curTuple.getFathers();
        }
        /* stack is not empty as parsing steps end abnormally */
        if (!stack.empty())
        	parseProductions = new Integer[0];
        /* set the parse results */
        else
        	parseProductions = parses.toArray(new Integer[0]);
    }

	/*****************************************************************
	 * Build a parse tree of @tokens based on @myGrammar.
	 * The first completed production is followed as the first tree and
	 * the remained ones are stored as other trees.
	 * @return  an empty array for unaccepted sentences; otherwise, the productions of the parse tree
	 ****************************************************************/
    public static Integer[] parse2Parses(MyGrammar myGrammar, String[] tokens)
    {
    	/* parse the tokens by Earley algorithm */
        Tuple curTuple = parsing(myGrammar, tokens);
        /* unaccepted sentence, return an empty array */
        if (curTuple == null) return new Integer[0]; 
        /* the top-level productions of the parse tree */
        ArrayList<Integer> parses = new ArrayList<Integer>();
        /* the stack to search for the parse tree */
        Stack<Tuple> stack = new Stack<Tuple>();
        stack.push(curTuple);
        /* search the tree of trees based on an depth-search */
        getParses(curTuple, stack, parses);
        // parseProductions was set by getParses, which also saved any other trees for
        // getNextParses.
        return parseProductions;
    }

    /*****************************************************************
     * get next parse tree
     * @return  the productions of the next parse tree, or an empty array if there is none
     ****************************************************************/
    public static Integer[] getNextParses() {
    	// No parse has run yet.
    	if (grammar == null) return new Integer[0];
    	if (envStack.empty()) return new Integer[0];
    	
    	// Saved trees are resumed last-saved first.
    	Environment envtmp = envStack.pop();
    	getParses(envtmp.tuple, envtmp.stack, envtmp.parses);
    	return parseProductions;
    }
    
    
    /********************************************************
     * partition @sentence into symbols split by " ".
     *******************************************************/
    public static String[] partition(String sentence)
    {
    	List<String> list = new ArrayList<String>();
        if (sentence != null) {
        	// Only single spaces separate tokens. Runs of spaces produce empty pieces that are
        	// dropped, and tabs stay inside tokens. "a  b " gives [a, b], and null gives an empty
        	// array.
        	String[] tokens = sentence.split(" ");
        	for (int i = 0; i < tokens.length; i++) {
        		if (tokens[i].equals("")) continue;
        		list.add(tokens[i]);
        	}
        }
        return list.toArray(new String[0]);
    }
}
