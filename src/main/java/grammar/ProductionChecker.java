package grammar;

public class ProductionChecker {
    public static String delimiter = "->";

    /**
     * Check the token whether it is a variable
     * 
     * @param token
     *            The string to be checked.
     * @return If it is variable, then return true;
     */
    public static boolean isVariable(String token) {
        // The token must be non-empty, because charAt(0) throws on "". "<S>" is a variable; "<"
        // alone is not.
        if (token.charAt(0) == '<' && token.charAt(token.length() - 1) == '>') {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTerminal(String token) {
        return !isVariable(token);
    }

    /**
     * Check the production whether it is a variable production, the RHS if
     * including variable , then it is variable production;
     */
    public static boolean isVariableProduction(Production production) {
        String[] variablesOnRHS = production.getRHSVariables();
        if (variablesOnRHS.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTerminalProduction(Production production) {
        return !isVariableProduction(production);
    }

    /**
     * Checker whether string is a production
     * 
     * @param production
     *            The string to be checked.
     * @return Return whether it is a production.
     */
    public static boolean isProduction(String production) {
        // Only the LHS is checked. "<S> -> a" passes because "<S> ".split(" ") gives ["<S>"]. A
        // leading space yields an extra empty token and fails.
        int middle = production.indexOf(delimiter);
        if (middle > 0) {
            String[] tokens = production.substring(0, middle).split(" ");
            // LHS should be only one variable
            if (tokens.length == 1 && ProductionChecker.isVariable(tokens[0])) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True if any space-separated token is a variable.
     */
    public static boolean isProductionLHS(String lhs) {
        String[] tokens = lhs.split(" ");
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].length() > 0 && isVariable(tokens[i])) {
                return true;
            }
        }
        return false;
    }
    
}
