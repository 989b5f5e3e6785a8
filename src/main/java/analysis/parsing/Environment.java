package analysis.parsing;

import java.util.ArrayList;
import java.util.Stack;

/* a saved search state for another parse tree */
class Environment {
	public Tuple tuple;
	public Stack<Tuple> stack;
	public ArrayList<Integer> parses;
	
	/***************************
	 * constructor 1
	 * @param tuple
	 ***************************/
	public Environment(Tuple tuple) {
		// Holds the tuple to resume from, with its own stack and partial production list.
		this.tuple = tuple;
		this.stack = new Stack<Tuple>();
		this.parses = new ArrayList<Integer>();
	}
	
	/***************************
	 * constructor 2
	 * @param tuple
	 * @param stack
	 * @param parses
	 ***************************/
	public Environment(Tuple tuple, Stack<Tuple> stack, ArrayList<Integer> parses) {
		this.tuple = tuple;
		// Stores the given stack and list without copying them.
		this.stack = stack;
		this.parses = parses;
	}
}
