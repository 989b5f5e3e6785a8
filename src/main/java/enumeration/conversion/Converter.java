/*
 * Builds and takes apart a compact text form of derivation trees, in which each node is a head
 * "(level,variable,offset)" followed, when the node has variable children, by "{child,child,...}".
 * decomposeTree and decomposeTreeHead read the head into a caller-supplied int array.
 * constructParseTree and constructSentence walk the tree recursively, turn each head into a
 * production through the grammar's getInfoOfPros table, and expand it into a labelled parse tree
 * or a MySentence. fromSentence goes the other way: it turns the production list from an Earley
 * parse into the compact form by means of a stack. All methods are static and keep no state
 * between calls.
 */
package enumeration.conversion;

import analysis.parsing.EarleyParser;

import grammar.ProductionChecker;
import grammar.cfg.MyGrammar;
import grammar.cfg.MyProduction;
import grammar.cfg.MySentence;

import java.util.ArrayList;

/**
 * Convertion between different tree and sentence representation
 * <BR><B>Fields:</B>
 * <BR><B>Methods:</B>
 * <LI> composeTree() [String head, String[] subtree]
 * <LI> decomposeTree [String tree, int[] intHead]
 * <LI> toParseTree() [MyGrammar grammar, String tree]
 * <LI> fromParseTree() [MyGrammar grammar, String ptree]
 * <LI> toMySentence() [MyGrammar grammar, String tree]
 * <LI> fromSentence() [MyGrammar grammar, String sentence]
 */
public class Converter {
	
    /**
     * conciseTree
     * 
     * @param no int
     * @param indexOfVar int
     * @param no2 int
     * @return String
     */
    public static String conciseTree(int no, int indexOfVar, int no2)
    {
      // Builds a head with no children; for example, no=2, indexOfVar=3, no2=1 gives "(2,3,1)".
      StringBuffer tempt = new StringBuffer();
      tempt.append( '(' );
      tempt.append(no) ;
      tempt.append( ',' );
      tempt.append(indexOfVar) ;
      tempt.append( ',' );
      tempt.append(no2) ;
      tempt.append( ')' );
      return tempt.toString();
    }
    
    /**
     * composeTree
     * 
     * @param head String
     * @param subtree String[]
     * @return String
     */
    public static String composeTree(String head, String[] subtree)
    {
      // An empty child array yields the head alone, which is the form of a leaf. Otherwise the
      // children are joined with commas; head "(1,0,0)" with children "(0,1,0)" and "(0,2,1)"
      // gives "(1,0,0){(0,1,0),(0,2,1)}".
      if (subtree.length <= 0)
      {
        return head;
      }
      StringBuffer tempt = new StringBuffer();
      tempt.append( head );
      tempt.append( '{' );
      tempt.append( subtree[0] );
      for (int i=1;i<subtree.length; i++)
      {
        tempt.append( ',' );
        tempt.append( subtree[i] );
      }
      tempt.append( '}' );
      return tempt.toString();
    }
    
    /**
     * decomposeTree
     * 
     * @param tree String
     * @param intHead int[]
     * @return String[]
     */
    public static String[] decomposeTree(String tree, int[] intHead)
    {
      // intHead is filled in place and must have at least three slots. The tree must start with
      // "(" and a three-number head, or substring or parseInt throws.
      if (intHead==null || intHead.length<3)
      {
        throw new IllegalArgumentException("intHead's length should >= 3!");
      }
      // begin starts at 1 to skip the opening parenthesis. The three numbers sit between that
      // parenthesis, the first two commas and the first ')' after them.
      int begin = 1;
      int end =  tree.indexOf( ',' );
      intHead[0] = Integer.parseInt( tree.substring(begin, end) );
      begin = end+1;
      end = tree.indexOf( ',', begin );
      intHead[1] = Integer.parseInt( tree.substring(begin, end) );
      begin = end+1;
      end = tree.indexOf( ')', begin );
      intHead[2] = Integer.parseInt( tree.substring(begin, end) );
      // A level of 0 marks a leaf, which has no brace list, so no children are returned.
      if (intHead[0] == 0)
      {
        return new String[0];
      }
      int deep = 0;
      ArrayList<String> subtrees = new ArrayList<String>();
      // Skips the ')' and '{' after the head so that begin points at the first child. The loop
      // then starts on the '{' itself, which lifts the depth to 1 inside the list.
      begin = end + 2;//   {
      // Depth counts both braces and parentheses, so a comma splits children only when it lies
      // directly in this node's list. In "(1,0,0){(0,1,0),(0,2,1)}" the comma after "(0,1,0)" is
      // at depth 1 and ends the first child, while commas inside the heads are at depth 2. The
      // closing '}' brings the depth to 0 and ends the last child.
      for (end=begin-1; end<tree.length(); end++)
      {
        if (tree.charAt(end) == '{' || tree.charAt(end) == '(')
        {
          deep++;
        }
        else if (tree.charAt(end) == ')')
        {
          deep --;
        }
        else if (tree.charAt(end) == ',' && deep == 1)
        {
          subtrees.add(tree.substring(begin, end));
          begin = end +1;
        }
        else if (tree.charAt(end) == '}')
        {
          deep --;
          if (deep == 0)
          {
            subtrees.add(tree.substring(begin, end));
            break;
          }
        }
      }
      return subtrees.toArray(new String[0]);
    }
    
    /**
     * decomposeTreeHead
     * 
     * @param tree String
     * @param intHead int[]
     * @return int[]
     */
    public static int[] decomposeTreeHead(String tree, int[] intHead)
    {
      // Reads only the three head numbers, the same way decomposeTree does, and returns the same
      // array that was passed in.
      if (intHead==null || intHead.length<3)
      {
        throw new IllegalArgumentException("intHead's length should >= 3!");
      }
      int begin = 1;// (
      int end =  tree.indexOf( ',' );
      intHead[0] = Integer.parseInt( tree.substring(begin, end) );
      begin = end+1;
      end = tree.indexOf( ',', begin );
      intHead[1] = Integer.parseInt( tree.substring(begin, end) );
      begin = end+1;
      end = tree.indexOf( ')', begin );
      intHead[2] = Integer.parseInt( tree.substring(begin, end) );
      return intHead;
    }
    
    /**
     * toParseTree
     * 
     * @param grammar MyGrammar
     * @param tree String
     * @return String
     */
    public static String toParseTree(MyGrammar grammar, String tree)
    {
      // An empty tree, such as fromSentence returns when there is no parse, converts to an empty
      // string.
      if (tree.equals(""))
      {
        return "";
      }
      StringBuffer parseTree = new StringBuffer();
      constructParseTree(grammar, tree, parseTree);
      return parseTree.toString();
    }
    
    /**
     * constructParseTree
     * 
     * @param grammar MyGrammar
     * @param tree String
     * @param parseTree StringBuffer
     */
    private static void constructParseTree(MyGrammar grammar, String tree, StringBuffer parseTree)
    {
      int indexOfPro;
      int[] intHead = new int[3];
      // Leaf heads index from column 0 of the production table and inner heads from column 2, each
      // plus the head's offset. For example, head (1,2,3) selects production
      // getInfoOfPros()[2][2]+3.
      String[] subtree = decomposeTree(tree, intHead);
      if (intHead[0] == 0)
      {
        indexOfPro = grammar.getInfoOfPros()[intHead[1]][0] + intHead[2];
      }
      else
      {
        indexOfPro = grammar.getInfoOfPros()[intHead[1]][2] + intHead[2];
      }
      MyProduction production = grammar.getProductions()[indexOfPro];
      parseTree.append(production.getLHS());
      String[] right = production.getRHSTokens();
      // r walks the child subtrees in order, one for each variable on the right-hand side, so the
      // children must line up with those variables from left to right.
      int r = 0;
      // Output has the form LHS(sym,sym,...), with each variable replaced by its expanded subtree;
      // an empty right-hand side gives LHS().
      parseTree.append("(");
      if (right.length > 0)
      {
        if (ProductionChecker.isTerminal(right[0]))
        {
          parseTree.append(right[0]);
        }
        else
        {
          constructParseTree(grammar, subtree[r++], parseTree);
        }
        for (int i=1; i<right.length; i++)
        {
          parseTree.append(",");
          if (ProductionChecker.isTerminal(right[i]))
          {
            parseTree.append(right[i]);
          }
          else
          {
            constructParseTree(grammar, subtree[r++], parseTree);
          }
        }
      }
      else
      {
        parseTree.append("");
      }
      parseTree.append(")");
    }
    
    /**
     * toMySentence
     * 
     * @param grammar MyGrammar
     * @param tree String
     * @return MySentence
     */
    public static MySentence toMySentence(MyGrammar grammar, String tree)
    {
      MySentence mySentence = new MySentence();
      // A non-empty tree starts the length at 1, and each production visited then adds to it; an
      // empty tree returns a fresh MySentence unchanged.
      if(!tree.equals(""))
      {
        mySentence.setLength(1);
        constructSentence(grammar, tree, mySentence);
      }
      return mySentence;
    }
    
    /**
     * constructSentence
     * 
     * @param grammar MyGrammar
     * @param tree String
     * @param mySentence MySentence
     */
    private static void constructSentence(MyGrammar grammar, String tree, MySentence mySentence)
    {
      int indexOfPro;
      int[] intHead = new int[3];
      // Production lookup matches constructParseTree. Terminals are added left to right while
      // variables recurse into the next subtree, so the symbols come out in the order of the
      // tree's leaves.
      String[] subtree = decomposeTree(tree, intHead);
      if (intHead[0] == 0)
      {
        indexOfPro = grammar.getInfoOfPros()[intHead[1]][0] + intHead[2];
      }
      else
      {
        indexOfPro = grammar.getInfoOfPros()[intHead[1]][2] + intHead[2];
      }
      String[] right = grammar.getProductions()[indexOfPro].getRHSTokens();
      int r = 0;
      // Every production adds its full right-hand length, variables included. A root with two
      // variables, each rewritten by a one-terminal production, gives 1+2+1+1 = 5.
      mySentence.addLength(right.length);
      for (int i=0; i < right.length; i++)
      {
        if (ProductionChecker.isTerminal(right[i]))
        {
          mySentence.addSymbol(right[i]);
        }
        else
        {
          constructSentence(grammar, subtree[r++], mySentence);
        }
      }
    }
    
    /**
     * fromSentence
     * 
     * @param grammar MyGrammar
     * @param sentence String
     * @return String
     */
    public static String fromSentence(MyGrammar grammar, String sentence)
    {
      // The sentence is split into symbols and parsed. With no parse an empty tree is returned,
      // which toParseTree and toMySentence also treat as empty.
      String[] symbols = EarleyParser.partition(sentence);
      Integer[] parses = EarleyParser.parse2Parses(grammar, symbols);
      if (parses.length <= 0)
      {
        return "";
      }
      return constructConciseTree(grammar, parses);
    }
    
    /**
     * constructConciseTree
     * 
     * @param grammar MyGrammar
     * @param parseProductions Integer[]
     * @return String
     */
    private static String constructConciseTree(MyGrammar grammar, Integer[] parseProductions)
    {
      // Works as a stack scanned from the last production to the first. A production without
      // variables pushes a leaf, and one with numOfVar variables pops that many trees and pushes a
      // single node. The top entry becomes the last child, so a production's subtrees must come
      // after it in the list. The stack never holds more than one tree per production, so arrays
      // of that length are enough.
      String[] treeStack = new String[parseProductions.length];
      int[] hieStack = new int[parseProductions.length];
      int stackPtr = 0;
      for (int k=parseProductions.length-1; k>=0; k--)
      {
        int indexOfPro = parseProductions[k];
        int lhs = grammar.getProductions()[indexOfPro].getIndexOfLHS();
        int numOfVar = grammar.getProductions()[indexOfPro].getRHSVariableNumber();
        if (numOfVar > 0)
        {
          // j is the offset among lhs's productions that have variables, the inverse of the lookup
          // in constructParseTree.
          int j = indexOfPro - grammar.getInfoOfPros()[lhs][2];
          StringBuffer tailTree = new StringBuffer();
          tailTree.insert(0, "}");
          tailTree.insert(0, treeStack[stackPtr-1]);
          // A node's level is one more than its highest child level, so children at levels 0 and 1
          // give a parent at level 2.
          int n = hieStack[stackPtr-1];
          for(int t=1; t<numOfVar; t++)
          {
            tailTree.insert(0, ",");
            tailTree.insert(0, treeStack[stackPtr-1-t]);
            if (n<hieStack[stackPtr-1-t])
            {
              n = hieStack[stackPtr-1-t];
            }
          }
          tailTree.insert(0, "{");
          tailTree.insert(0, conciseTree(n+1, lhs, j));
          // The new node replaces its lowest child slot. With stackPtr 5 and numOfVar 2, it lands
          // in slot 3 and stackPtr becomes 4.
          treeStack[stackPtr-numOfVar] = tailTree.toString();
          hieStack[stackPtr-numOfVar] = (n+1);
          stackPtr = stackPtr + 1 - numOfVar;
        }
        else
        {
          // A leaf's offset is counted from column 0, matching the leaf lookup in
          // constructParseTree.
          int j = indexOfPro - grammar.getInfoOfPros()[lhs][0];
          treeStack[stackPtr] = conciseTree(0, lhs, j);
          hieStack[stackPtr] = 0;
          stackPtr++;
        }
      }
      // After a complete derivation, exactly one tree remains, at the bottom of the stack.
      return treeStack[0];
    }
    
    /**
     * fromParseTree
     * 
     * @param grammar MyGrammar
     * @param ptree String
     * @return String
     */
    public static String fromParseTree(MyGrammar grammar, String ptree)
    {
      // Returns the argument unchanged.
      return ptree;
    }
}
