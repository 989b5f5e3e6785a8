/*
 * Enumerates derivation trees of a grammar by level: a tree with no variable children has level 0,
 * and any other tree is one level above its highest child. For each level h it records, per
 * variable, whether the variable roots some tree of exactly level h (hierarchy) or of level at
 * most h (heap). Per production, it records whether the production can build a tree of level h
 * (cluster) and in which arrangement of child levels (cube). setGrammar checks and indexes the
 * grammar, seeds level 0 and computes level 1, and volumeData adds one level at a time from the
 * two levels below it. The overridden isEmpty queries are answered from these tables.
 */
package enumeration.simple;

import enumeration.MyEnumerator;
import enumeration.ResultType;
import enumeration.conversion.Converter;

import grammar.cfg.MyGrammar;
import grammar.cfg.MyProduction;

/**
 * Simple Enumerator
 * <BR><B>Fields:</B>
 * <LI> boolean[][] hierarchy [ALTERLENGTH][numOfVar] 
 * <LI> boolean[][] heap [ALTERLENGTH][numOfVar]
 * <LI> boolean[][] cluster [ALTERLENGTH][numOfPro]
 * <LI> boolean[][][] cube [ALTERLENGTH][numOfPro][:]
 * <BR><B>Methods:</B>
 */
public class SEnumerator extends MyEnumerator {
    /**
     * Each outer array is indexed by level and grows by ALTERLENGTH in volumeData. Rows above
     * topHie stay null.
     */
    protected boolean[][]   hierarchy ;
    protected boolean[][]   heap ;
    protected boolean[][]   cluster;
    protected boolean[][][] cube;
    
    /**
     * setGrammar runs before resultType is set, so the first tree, parse tree and sentence already
     * exist when the constructor returns.
     */
    public SEnumerator(MyGrammar grammar) {
		super();
		setGrammar(grammar);
		resultType = ResultType.SENTENCE;
	}
    
    @Override
  	protected boolean isEmptyCluster(int h, int pos) {
  		// Empty means the table has no tree of that level for that production, slot or variable.
  		return (this.cluster[h][pos] == false);
  	}

  	@Override
  	protected boolean isEmptyCube(int h, int pos, int t) {
  		return (this.cube[h][pos][t] == false);
  	}

  	@Override
  	protected boolean isEmptyHeap(int h, int pos) {
  		return (this.heap[h][pos] == false);
  	}

  	@Override
  	protected boolean isEmptyHierarchy(int h, int pos) {
  		return (this.hierarchy[h][pos] == false);
  	}

  	@Override
  	public void setGrammar(MyGrammar grammar) {
  		// A non-empty message from usefulness() rejects the grammar before any field is changed.
  		String reduce = grammar.usefulness();
  		if(reduce.length() > 0) {
  			throw new IllegalArgumentException(reduce);
  		}
  		this.myGrammar = grammar;
  		// Sorting and indexing fills the production table whose columns all later lookups read.
  		if(!this.myGrammar.isSorted()) {
  			this.myGrammar.sortAndIndex();
  		}
  		int numOfVar = this.myGrammar.getVariablesNumber();
  		this.maxHie = ALTERLENGTH;
  		this.hierarchy = new boolean[maxHie][];
  		this.heap = new boolean[maxHie][];
  		this.cluster = new boolean[maxHie][];
  		this.cube = new boolean[maxHie][][];
  		this.firstOfHierarchy = new String[maxHie][];
  		this.lastOfHierarchy = new String[maxHie][];
  		this.firstOfLanguage = new String[numOfVar];
  		int i ;
  		for(i=0; i<maxHie; i++) {
  			this.hierarchy[i] = null;
  			this.heap[i] = null;
  			this.cluster[i] = null;
  			this.cube[i] = null;
  			this.firstOfHierarchy[i] = null;
  			this.lastOfHierarchy[i] = null;
  		}
  		this.hierarchy[0] = new boolean[numOfVar];
  		this.heap[0] = new boolean[numOfVar];
  		this.finite = new boolean[numOfVar];
  		int [][] infoOfPros = this.myGrammar.getInfoOfPros();
  		for(i=0; i<numOfVar; i++) {
  			// A variable is at level 0 when column 1 of its production info is positive. At level
  			// 0, heap and hierarchy are the same.
  			this.heap[0][i] = this.hierarchy[0][i] = infoOfPros[i][1] > 0;
  			this.firstOfLanguage[i] = "";
  			this.finite[i] = false;
  		}
  		this.topHie = 0;
  		// Level 1 is built before firstLanguage runs for each variable. The start variable's
  		// result then becomes the current tree and is converted to a parse tree and a sentence.
  		volumeData(this.topHie);
  		for(i=0; i<numOfVar; i++) {
  			firstLanguage(i);
  		}
  		this.currentTree = this.firstOfLanguage[this.myGrammar.getIndexOfStart()];
  		this.parseTree = Converter.toParseTree(this.myGrammar, this.currentTree);
  		this.sentence = Converter.toMySentence(myGrammar, this.currentTree);
  	}

  	@Override
  	protected void volumeData(int h) {
  		// Writing level h+1 needs index h+1 below maxHie, so once h reaches maxHie-1 every table
  		// grows by ALTERLENGTH, with the old rows carried over by reference.
  		if(h >= maxHie-1) {
  			boolean[][] trHierarchy = new boolean[maxHie+ALTERLENGTH][];
  			boolean[][] trHeap = new boolean[maxHie+ALTERLENGTH][];
  			boolean[][] trCluster = new boolean[maxHie+ALTERLENGTH][];
  			boolean[][][] trCube = new boolean[maxHie+ALTERLENGTH][][];
  			String[][] trFirstOfHie = new String[maxHie+ALTERLENGTH][];
  			String[][] trLastOfHie = new String[maxHie+ALTERLENGTH][];
  			int i=0;
  			for(i=0; i<maxHie; i++) {
  				trHierarchy[i] = this.hierarchy[i];
  				trHeap[i] = this.heap[i];
  				trCluster[i] = this.cluster[i];
  				trCube[i] = this.cube[i];
  				trFirstOfHie[i] = this.firstOfHierarchy[i];
  				trLastOfHie[i] = this.lastOfHierarchy[i];
  			}
  			this.hierarchy = trHierarchy;
  			this.heap = trHeap;
  			this.cluster = trCluster;
  			this.cube = trCube;
  			this.firstOfHierarchy = trFirstOfHie;
  			this.lastOfHierarchy = trLastOfHie;
  			for(i=maxHie,maxHie+=ALTERLENGTH; i<maxHie; i++) {
  				this.hierarchy[i] = null;
  				this.heap[i] = null;
  				this.cluster[i] = null;
  				this.cube[i] = null;
  				this.firstOfHierarchy[i] = null;
  				this.lastOfHierarchy[i] = null;
  			}
  		}
  		int [] indexOfVar = null;
  		int numOfVar = this.myGrammar.getVariablesNumber();
  		int sn = 0;
  		int numOfPro = this.myGrammar.getProductionsNumber();
  		int r = 0;
  		MyProduction[] productions = this.myGrammar.getProductions();
  		int[][] infoOfPros = this.myGrammar.getInfoOfPros();
  		this.hierarchy[h+1] = new boolean[numOfVar];
  		this.heap[h+1] = new boolean[numOfVar];
  		this.cluster[h+1] = new boolean[numOfPro];
  		this.cube[h+1] = new boolean[numOfPro][];
  		for(sn=0; sn<numOfPro; sn++) {
  			this.cube[h+1][sn] = null;
  		}
  		int i=0;
  		int k=0;
  		for(i=0; i<numOfVar;i++) {
  			this.hierarchy[h+1][i] = false;
  			// Covers the column-3 count of productions starting at the column-2 index, which are
  			// the ones with variables on the right.
  			for(k=0; k<infoOfPros[i][3]; k++) {
  				sn = infoOfPros[i][2] + k;
  				indexOfVar = productions[sn].getRHSVariableIndexes();
  				r = indexOfVar.length;
  				this.cube[h+1][sn] = new boolean[r];
  				// At level 1 every child must be at level 0, so only the last cube slot can be
  				// true.
  				if(h==0) {
  					int j=0;
  					for(j=0; j<r-1; j++) {
  						this.cube[1][sn][j] = false;
  					}
  					// level 1 needs every right-hand variable in hierarchy 0
  					this.cube[1][sn][r-1] = true;
  					for(j=0; j<r; j++) {
  						this.cube[1][sn][r-1] = this.cube[1][sn][r-1] && hierarchy[0][indexOfVar[j]];
  					}
  					this.cluster[1][sn] = this.cube[1][sn][r-1];
  				} else {
  					this.cluster[h+1][sn] = false;
  					int j=0,m;
  					// variables before r-1-j lie in heap[h-1], the one at r-1-j in hierarchy[h], the rest in heap[h]
  					for(j=0; j<r; j++) {
  						this.cube[h+1][sn][j] = true;
  						// Slot j means the first child at level h is at position r-1-j. For r=3
  						// and j=0, the first two children are below level h and the third is at h.
  						for(m=0; m<r-1-j; m++) {
  							this.cube[h+1][sn][j] = this.cube[h+1][sn][j] &&  this.heap[h-1][indexOfVar[m]];
  						}
  						this.cube[h+1][sn][j] = this.cube[h+1][sn][j] && this.hierarchy[h][indexOfVar[r-1-j]];
  						for(m=r-j; m<r; m++) {
  							this.cube[h+1][sn][j] = this.cube[h+1][sn][j] && heap[h][indexOfVar[m]];
  						}
  						this.cluster[h+1][sn] = this.cluster[h+1][sn] || this.cube[h+1][sn][j];
  					}
  				}
  				this.hierarchy[h+1][i] = this.hierarchy[h+1][i] || this.cluster[h+1][sn];
  	   		}
  			// heap accumulates: a variable is in heap[h+1] if it was in heap[h] or reaches level
  			// h+1 now.
  			this.heap[h+1][i] = this.heap[h][i] || this.hierarchy[h+1][i];
  		}
  		// topHie now names the highest level that has been computed.
  		this.topHie = h + 1;
  	}
}
