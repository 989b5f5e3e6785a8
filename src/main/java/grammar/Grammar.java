/*
 * Holds a grammar as ordered lists of variables, terminals and productions plus a start variable,
 * and finds which variables derive terminal strings and which are reached from the start.
 * Productions enter through addProduction, which runs the subclass's checkProduction hook, drops
 * duplicates and merges each production's symbols into the variable and terminal lists in
 * first-seen order. usefulness and reachability each run a fixed-point marking over the
 * productions and report the unmarked variables as text. setStartVariable works only after a
 * production naming that variable has been added.
 */
package grammar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class Grammar implements Serializable {
    private static final long serialVersionUID = 6934602848060087695L;
    /**
     * The symbol lists keep first-seen order and hold no duplicates, because addProduction checks
     * contains before adding; each lookup is a linear scan.
     */
    protected List<String> variables = new ArrayList<String>();
    protected List<String> terminals = new ArrayList<String>();
    protected List<Production> productions = new ArrayList<Production>();
    /**
     * Stays null until set; setStartVariable accepts only a name already in variables.
     */
    protected String startVariable = null;

    public boolean isEmpty() {
        // True only when no production was added; variables and terminals are filled only by
        // addProduction here, so they are empty too.
        if (productions.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public String getStartVariable() {
        return startVariable;
    }

    public void setStartVariable(String variable) {
        // A variable is known only after some added production mentions it, since the variables
        // list grows only in addProduction.
        if (variables.contains(variable)) {
            startVariable = variable;
        } else {
            throw new IllegalArgumentException(variable + " is not in Variables!");
        }
    }

    public String[] getTerminals() {
        return (String[]) terminals.toArray(new String[0]);
    }

    public int getTerminalsNumber() {
        return terminals.size();
    }

    public String[] getVariables() {
        return (String[]) variables.toArray(new String[0]);
    }

    public int getVariablesNumber() {
        return variables.size();
    }

    /**
     * Hook run before a production is stored; a subclass rejects a production by throwing, which
     * leaves the grammar unchanged.
     */
    public abstract void checkProduction(Production production);

    public void addProduction(Production production) {
        // Runs before the duplicate test, so a rejected production throws even when an equal one
        // is already stored.
        checkProduction(production);
        // Duplicates are found with Production.equals, which compares the LHS and the RHS tokens;
        // a repeated production returns without touching the symbol lists.
        if (productions.contains(production)) {
            return;
        } else {
            productions.add(production);
        }
        // add variables and terminals
        String[] variablesInProduction = production.getVariables();
        for (int k = 0; k < variablesInProduction.length; k++) {
            if (!variables.contains(variablesInProduction[k])) {
                variables.add(variablesInProduction[k]);
            }
        }
        String[] terminalsInProduction = production.getTerminals();
        for (int i = 0; i < terminalsInProduction.length; i++) {
            if (!terminals.contains(terminalsInProduction[i])) {
                terminals.add(terminalsInProduction[i]);
            }
        }
        
    }

    /**
     * Adds in array order, so when one production is rejected the earlier ones stay stored.
     */
    public void addProductions(Production[] productions) {
        for (int k = 0; k < productions.length; k++) {
            addProduction(productions[k]);
        }
    }

    public Production[] getProductions() {
        return productions.toArray(new Production[0]);
    }

    public int getProductionsNumber() {
        return productions.size();
    }

    /**
     * Returns the variables that derive no all-terminal string, or an empty string when every
     * variable does.
     */
    public String usefulness() {
        // label the terminal as true and others as false
        HashMap<String, Boolean> hm = new HashMap<String, Boolean>();
        int i, p;
        // Terminals start marked and variables unmarked; a pass below marks a left side once all
        // of its right-hand tokens are marked.
        for (i = 0; i < variables.size(); i++) {
            hm.put(variables.get(i), false);
        }
        for (i = 0; i < terminals.size(); i++) {
            hm.put(terminals.get(i), true);
        }
        // begin from terminal
        boolean change = true;
        // Passes repeat until one marks nothing new. Example: with <S> -> a <A> listed before <A>
        // -> b, pass one marks only <A>, pass two marks <S>, and pass three ends the loop.
        while (change) {
            change = false;
            for (p = 0; p < productions.size(); p++) {
                String lhs = productions.get(p).getLHS();
                // Marked left sides are skipped, so each variable changes once at most and the
                // loop runs at most one pass per variable plus a final one.
                if (!hm.get(lhs).booleanValue()) {
                    String[] right = productions.get(p)
                            .getRHSTokens();
                    boolean res = true;
                    // The empty loop body ANDs in each token's mark and stops at the first
                    // unmarked one; an empty RHS leaves res true, so an empty production marks its
                    // variable at once.
                    for (i = 0; i < right.length && res; res &= hm
                            .get(right[i]).booleanValue(), i++)
                        ;
                    if (res) {
                        hm.put(lhs, true);
                        change = true;
                    }
                }
            }
        }
        // checker each varibles
        StringBuffer buffer = new StringBuffer();
        // Unmarked variables are listed in variables order, each followed by a space. Example:
        // with only <S> -> a <A> and <A> -> <A> b nothing gets marked, giving "<S> <A> are/is
        // useless!".
        for (i = 0; i < variables.size(); i++) {
            if (!hm.get(variables.get(i)).booleanValue()) {
                buffer.append(variables.get(i));
                buffer.append(" ");
            }
        }
        if (buffer.length() > 0) {
            buffer.append("are/is useless!");
        }
        return buffer.toString();
    }

    /**
     * Returns the variables that no derivation from the start variable reaches, or an empty string
     * when all are reached.
     */
    public String reachability() {
        // label the start varibles as true and others as false
        HashMap<String, Boolean> hm = new HashMap<String, Boolean>();
        int i, p;
        for (i = 0; i < variables.size(); i++) {
            hm.put(variables.get(i), false);
        }
        hm.put(startVariable, true);
        // starting from the start symbol
        boolean change = true;
        while (change) {
            change = false;
            // loop for productions
            for (p = 0; p < productions.size(); p++) {
                String lhs = productions.get(p).getLHS();
                // Each marked left side marks every variable on its right, until a pass adds
                // nothing. Example: start <S> with <S> -> <A> x and <B> -> y marks <A> and yields
                // "<B> are/is unreachable!".
                if (hm.get(lhs).booleanValue()) {
                    String[] varOfRight = productions.get(p)
                            .getRHSVariables();
                    for (i = 0; i < varOfRight.length; i++) {
                        if (!hm.get(varOfRight[i]).booleanValue()) {
                            hm.put(varOfRight[i], true);
                            change = true;
                        }
                    }
                }
            }
        }
        // check each varibles
        StringBuffer buffer = new StringBuffer();
        for (i = 0; i < variables.size(); i++) {
            if (!hm.get(variables.get(i)).booleanValue()) {
                buffer.append(variables.get(i));
                buffer.append(" ");
            }
        }
        if (buffer.length() > 0) {
            buffer.append("are/is unreachable!");
        }
        return buffer.toString();
    }
    
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Uses getProductions, so the numbering follows whatever order a subclass returns there.
        Production[] hasProductions = getProductions();
        for (int p = 0; p < hasProductions.length; p++) {
            buffer.append(p);
            buffer.append(":");
            buffer.append(hasProductions[p].toString());
            buffer.append('\n');
        }
        return buffer.toString();
    }

    /**
     * Uses the same four fields as equals; the list hashes depend on order.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = 31 * result
                + ((productions == null) ? 0 : productions.hashCode());
        result = 31 * result
                + ((startVariable == null) ? 0 : startVariable.hashCode());
        result = 31 * result
                + ((terminals == null) ? 0 : terminals.hashCode());
        result = 31 * result
                + ((variables == null) ? 0 : variables.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, and the list comparisons below are order-sensitive, so
        // equal productions added in another order give unequal grammars.
        if (getClass() != obj.getClass())
            return false;
        Grammar other = (Grammar) obj;
        if (productions == null) {
            if (other.productions != null)
                return false;
        } else if (!productions.equals(other.productions))
            return false;
        if (startVariable == null) {
            if (other.startVariable != null)
                return false;
        } else if (!startVariable.equals(other.startVariable))
            return false;
        if (terminals == null) {
            if (other.terminals != null)
                return false;
        } else if (!terminals.equals(other.terminals))
            return false;
        if (variables == null) {
            if (other.variables != null)
                return false;
        } else if (!variables.equals(other.variables))
            return false;
        return true;
    }
}
