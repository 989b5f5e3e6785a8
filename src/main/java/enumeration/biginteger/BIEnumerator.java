package enumeration.biginteger;

import enumeration.MyEnumerator;
import enumeration.NextMode;
import enumeration.ResultType;
import enumeration.SequenceTag;
import enumeration.conversion.Converter;

import grammar.cfg.MyGrammar;
import grammar.cfg.MyProduction;

import java.math.BigInteger;

/**
 * Counts parse trees in BigInteger so sequence numbers and trees can be mapped both ways.
 * hierarchy[n][i] counts trees of variable i with height exactly n, and heap[n][i] those with
 * height at most n. cluster[n][p] counts those of height n rooted in production p. cube[n][p][k]
 * counts those of cluster[n][p] whose leftmost child of height n-1 is at index r-1-k, where r is
 * the number of right-hand variables.
 */
public class BIEnumerator extends MyEnumerator{
	protected BigInteger [][] hierarchy;
	protected BigInteger [][] heap;
	protected BigInteger [][] cluster;
	protected BigInteger [][][] cube;
	protected BigInteger currentSequence;
	public NextMode nextMode;

	public BIEnumerator(MyGrammar grammar) {
		this.setGrammar(grammar);
		resultType=ResultType.SENTENCE;
		nextMode=NextMode.BOTTOMUP;
	}

	@Override
	protected boolean isEmptyCluster(int n, int p) {
		if(cluster[n][p].compareTo(BigInteger.ZERO)==0) return true;
		return false;
	}

	@Override
	protected  boolean isEmptyCube(int n, int p, int i) {
		if (cube[n][p][i].compareTo(BigInteger.ZERO)==0) return true;
		return false;
	}

	@Override
	protected boolean isEmptyHeap(int n, int i) {
		if (heap[n][i].compareTo(BigInteger.ZERO)==0) return true;
		return false;
	}

	@Override
	protected boolean isEmptyHierarchy(int n, int i) {
		if (hierarchy[n][i].compareTo(BigInteger.ZERO)==0) return true;
		return false;
	}
	
	@Override
	public void setGrammar(MyGrammar grammar){
		int numOfVar;
		
		int [][] infoOfPros;
		int i;
		//check the usefulness of the grammar
		String rs=grammar.usefulness();
		// A grammar that fails the usefulness check is rejected with its message.
		if(rs.length()>0)
			throw new IllegalArgumentException(rs);
		myGrammar=grammar;
		//make sure the productions are sorted
		if(!myGrammar.isSorted()) myGrammar.sortAndIndex();
		//initialize data
		numOfVar=myGrammar.getVariablesNumber();
		maxHie = ALTERLENGTH;
		hierarchy=new BigInteger[maxHie][];
		heap=new BigInteger[maxHie][];
		cluster=new BigInteger[maxHie][];
		cube=new BigInteger[maxHie][][];
		firstOfHierarchy=new String[maxHie][];
		lastOfHierarchy=new String[maxHie][];
		firstOfLanguage=new String[numOfVar];
		for(i=0;i<maxHie;i++)
		{
			hierarchy[i]=null;
			heap[i]=null;
			cluster[i]=null;
			cube[i]=null;
			firstOfHierarchy[i]=null;
			lastOfHierarchy[i]=null;
		}
		hierarchy[0]=new BigInteger[numOfVar];
		heap[0]=new BigInteger[numOfVar];
		finite=new boolean[numOfVar];
		infoOfPros=myGrammar.getInfoOfPros();
		for(i=0;i<numOfVar;i++)
		{
			//initialize hierarchy[0] and heap[0]
			heap[0][i]=hierarchy[0][i]=BigInteger.valueOf(infoOfPros[i][1]);
			//set firstOfLanguage and finite
			firstOfLanguage[i]="";
			finite[i]=false;
		}
		//initialize hierarchy[1] and heap[1];
		topHie=0;
		// Builds level 1 only; higher levels are built on demand.
		volumeData(topHie);
		//set firstOfLanguage
		for(i=0;i<numOfVar;i++)
			firstLanguage(i);
		//set current data to the reference to the first language
		currentSequence=BigInteger.ZERO;
		currentTree=firstOfLanguage[myGrammar.getIndexOfStart()];
		parseTree=Converter.toParseTree(myGrammar, currentTree);
		sentence=Converter.toMySentence(myGrammar, currentTree);
	}
	
	@Override
	protected void volumeData(int n){
		int numOfVar,numOfPro;
		int i,pro,r,pos,shift,indexOfPro;
		MyProduction [] productions;
		int indexOfVar[];
		int [][] infoOfPros;
		// Level n+1 is written below, so the arrays grow by ALTERLENGTH once n reaches maxHie-1;
		// existing rows are kept by reference.
		if(n>=(maxHie-1))
		{
			BigInteger [][] newHierarchy=new BigInteger[maxHie+ALTERLENGTH][];
			BigInteger [][] newHeap=new BigInteger[maxHie+ALTERLENGTH][];
			BigInteger [][] newCluster=new BigInteger[maxHie+ALTERLENGTH][];
			BigInteger [][][] newCube=new BigInteger[maxHie+ALTERLENGTH][][];
			String [][] newFirstOfHierarchy=new String[maxHie+ALTERLENGTH][];
			String [][] newLastOfHierarchy=new String[maxHie+ALTERLENGTH][];
			for(i=0;i<maxHie;i++)
			{
				newHierarchy[i]=hierarchy[i];
				newHeap[i]=heap[i];
				newCluster[i]=cluster[i];
				newCube[i]=cube[i];
				newFirstOfHierarchy[i]=firstOfHierarchy[i];
				newLastOfHierarchy[i]=lastOfHierarchy[i];
			}
			hierarchy=newHierarchy;
			heap=newHeap;
			cluster=newCluster;
			cube=newCube;
			firstOfHierarchy=newFirstOfHierarchy;
			lastOfHierarchy=newLastOfHierarchy;
			
			i=maxHie;
			maxHie+=ALTERLENGTH;
			for(;i<maxHie;i++)
			{
				hierarchy[i]=null;
				heap[i]=null;
				cluster[i]=null;
				cube[i]=null;
				firstOfHierarchy[i]=null;
				lastOfHierarchy[i]=null;
			}
		}
		
		numOfVar=myGrammar.getVariablesNumber();
		numOfPro=myGrammar.getProductionsNumber();
		productions=myGrammar.getProductions();
		infoOfPros=myGrammar.getInfoOfPros();
		
		hierarchy[n+1]=new BigInteger[numOfVar];
		heap[n+1]=new BigInteger[numOfVar];
		cluster[n+1]=new BigInteger[numOfPro];
		cube[n+1]=new BigInteger[numOfPro][];
		for(i=0;i<numOfPro;i++)
			cube[n+1][i]=null;
		for(i=0;i<numOfVar;i++)
		{
			hierarchy[n+1][i]=BigInteger.ZERO;
			// Productions of variable i occupy the consecutive indices infoOfPros[i][2] to
			// infoOfPros[i][2]+infoOfPros[i][3]-1.
			for(pro=0;pro<infoOfPros[i][3];pro++)
			{
				indexOfPro=infoOfPros[i][2]+pro;
				
				indexOfVar=productions[indexOfPro].getRHSVariableIndexes();
				r=indexOfVar.length;
				cube[n+1][indexOfPro]=new BigInteger[r];
				// At height 1 every child has height 0, so only cube r-1 (leftmost child at index
				// 0) is nonzero, and it is the product of the height-0 counts.
				if(n==0)
				{
					for(pos=0;pos<r-1;pos++)
						cube[1][indexOfPro][pos]=BigInteger.ZERO;
					cube[1][indexOfPro][r-1]=BigInteger.ONE;
					for(pos=0;pos<r;pos++)
						cube[1][indexOfPro][r-1]=cube[1][indexOfPro][r-1].multiply(hierarchy[0][indexOfVar[pos]]);
					cluster[1][indexOfPro]=cube[1][indexOfPro][r-1];
				}
				else
				{
					cluster[n+1][indexOfPro]=BigInteger.ZERO;
					for(pos=0;pos<r;pos++)
					{
						cube[n+1][indexOfPro][pos]=BigInteger.ONE;
						// Cube pos fixes child r-1-pos to exact height n. Children left of it take
						// heights up to n-1 and children right of it up to n, so every tree of
						// height n+1 falls in exactly one cube. For A -> B C, cube 0 is
						// heap[n-1][B]*hierarchy[n][C] and cube 1 is hierarchy[n][B]*heap[n][C].
						for(shift=0;shift<r-1-pos;shift++)
							cube[n+1][indexOfPro][pos]=cube[n+1][indexOfPro][pos].multiply(heap[n-1][indexOfVar[shift]]);
						cube[n+1][indexOfPro][pos]=cube[n+1][indexOfPro][pos].multiply(hierarchy[n][indexOfVar[r-1-pos]]);
						for(shift=r-pos;shift<r;shift++)
							cube[n+1][indexOfPro][pos]=cube[n+1][indexOfPro][pos].multiply(heap[n][indexOfVar[shift]]);
						cluster[n+1][indexOfPro]=cluster[n+1][indexOfPro].add(cube[n+1][indexOfPro][pos]);
					}
				}
				hierarchy[n+1][i]=hierarchy[n+1][i].add(cluster[n+1][indexOfPro]);
			}
			//update heap[n+1][i]
			heap[n+1][i]=heap[n][i].add(hierarchy[n+1][i]);
		}
		topHie=n+1;
	}

	/**
	 * Set the current as the language referenced by start symbol.
	 */
	@Override
	public String start() {
		currentSequence=BigInteger.ZERO;
		//set current data to the reference to the first language
		currentTree=firstOfLanguage[myGrammar.getIndexOfStart()];
		parseTree=Converter.toParseTree(myGrammar, currentTree);
		sentence=Converter.toMySentence(myGrammar, currentTree);
		if(resultType == ResultType.SENTENCE) return sentence.toString();
		else if(resultType == ResultType.PTREE) return parseTree;
		else return currentTree;
	}
	
	/**		
	 * Set the current tree as the next tree of it.
	 */
	@Override
	public String next(){
		String tempt;
        // "" means no further tree, and the current state is left unchanged.
        if(nextMode == NextMode.BOTTOMUP) tempt=nextBU(currentTree,-1);
        else tempt=nextTD(currentTree,currentSequence);
        //check if the end is arrived
        if(tempt.equals("")) return "";
		currentTree=tempt;
		//set currentSequence corresponding to currentTree
		currentSequence=currentSequence.add(BigInteger.ONE);
		parseTree=Converter.toParseTree(myGrammar, currentTree);
		sentence=Converter.toMySentence(myGrammar, currentTree);
		if(resultType == ResultType.SENTENCE) return sentence.toString();
		else if(resultType == ResultType.PTREE) return parseTree;
		else return currentTree;
	}
	
	/**		
	 * Get the next tree of ctree using the top-down method.
	 * @param ctree	current tree
	 * @param q	current sequence
	 * @return the next tree of ctree in the sequence;
	 */
	public String next(String ctree,BigInteger q){
		return nextTD(ctree,q);
	}
	
	/**		
	 * Set the current tree as the previous tree of it.
	 */
	@Override
	public String previous(){
		String tempt=previousBU(currentTree, false);
        if(tempt.equals("")) return "";
        currentTree=tempt;
        currentSequence=currentSequence.subtract(BigInteger.ONE);
        parseTree=Converter.toParseTree(myGrammar, currentTree);
		sentence=Converter.toMySentence(myGrammar, currentTree);
		if(resultType == ResultType.SENTENCE) return sentence.toString();
		else if(resultType == ResultType.PTREE) return parseTree;
		else return currentTree;
	}
	
	/**			
	 * Get the number of trees of variable i in hierarchy n.
	 */
	public BigInteger getHierarchyData(int n,int i){
		if((n<0)||(i<0)||(i>=myGrammar.getVariablesNumber()))
			throw new IllegalArgumentException("Illegal n or i.");
		// Each volumeData call raises topHie by one, so this builds levels up to n.
		while(n>topHie){
			volumeData(topHie);
		}
		return hierarchy[n][i];		
	}

	/**			
	 * Get the number of trees of variable i in hierarchies 0 to n.
	 */
	public BigInteger getHeapData(int n,int i){
		if((n<0)||(i<0)||(i>=myGrammar.getVariablesNumber()))
			throw new IllegalArgumentException("Illegal n or i.");
		while(n>topHie){
			volumeData(topHie);
		}
		return heap[n][i];		
	}

	/**			
	 * Get the number of trees enumerated by a production pi in level n.
	 */
	public BigInteger getClusterData(int n,int pi){
		if((n<0)||(pi<myGrammar.getInfoOfPros()[0][2])||(pi>=myGrammar.getProductionsNumber()))
			throw new IllegalArgumentException("Illegal n or pi.");
		while(n>topHie){
			volumeData(topHie);
		}
		// Hierarchy 0 holds only terminal productions, so its clusters and cubes count zero trees.
		if(n==0) return BigInteger.ZERO;
		return cluster[n][pi];		
	}
	
	/**			
	 * Get the number of trees enumerated by a production pi in level n for cube k.
	 */
	public BigInteger getCubeData(int n,int pi,int k){
		if((n<0)||(pi<myGrammar.getInfoOfPros()[0][2])||(pi>=myGrammar.getProductionsNumber())||(k<0))
			throw new IllegalArgumentException("Illegal n or pi or k.");
		while(n>topHie){
			volumeData(topHie);
		}
		// A production has one cube per right-hand variable; a higher k, or hierarchy 0, counts
		// zero trees.
		if(k>=myGrammar.getProductions()[pi].getRHSVariableNumber() || n==0)
			return BigInteger.ZERO;
		return cube[n][pi][k];
	}

	/**
	 * get the sequence of the current tree
	 * @return the sequence
	 */
	public BigInteger getCurrentSequence(){
		return currentSequence;
	}
	
	/**
	 * Set the sequence to q
	 * @param q - the sequence
	 */
	public void setSequence(BigInteger q){
		String tempt;
		if(q.compareTo(BigInteger.ZERO)>=0){
			//get the tree in q
			tempt=N2T(myGrammar.getIndexOfStart(),q,SequenceTag.NONE,0);
			// N2T returns "" when q lies beyond a finite language.
			if(tempt.equals("")) throw new IllegalArgumentException(q.toString()+" is too larger!");
			//set current data
			currentSequence=q;
			currentTree=tempt;
			parseTree=Converter.toParseTree(myGrammar, currentTree);
			sentence=Converter.toMySentence(myGrammar, currentTree);
		}
		else{
			throw new IllegalArgumentException("q >= 0!");
		}
	}

	/**
	 * Let the currentTree be the parse tree of the sentence.
	 * @param sentence	- the sentence to parse
	 */
	@Override
	public void setSentence(String sentence){
		String tempt;
		tempt=Converter.fromSentence(myGrammar, sentence);
		if(tempt.equals(""))
			throw new IllegalArgumentException(sentence+" does not belongs to grammar!");
		currentTree=tempt;
		// The HEAP numbering of the whole tree is its sequence among all trees of the start
		// variable.
		currentSequence=T2N(tempt,SequenceTag.HEAP);
		parseTree=Converter.toParseTree(myGrammar, currentTree);
		this.sentence=Converter.toMySentence(myGrammar, currentTree);
	}
	
	/**
	 * Return the result for sequence q without changing the current data.
	 * @param q - the sequence
	 */
	public String N2L(BigInteger q){
		String tempt=N2T(myGrammar.getIndexOfStart(),q,SequenceTag.NONE,0);
		if(resultType == ResultType.SENTENCE) return Converter.toMySentence(myGrammar, tempt).toString();
		else if(resultType == ResultType.PTREE) return Converter.toParseTree(myGrammar, tempt);
		else return tempt;
	}

	public BigInteger L2N(String sentence){
		String tempt=Converter.fromSentence(myGrammar, sentence);
		// -1 marks a sentence the grammar does not derive.
		if(tempt.equals("")) return BigInteger.ONE.negate();
		return T2N(tempt,SequenceTag.HEAP);
	}
	
	/**		
	 * Recursive method of next(). 
	 * @param tree	current tree
	 * @param q	current sequence
	 * @return the next tree of tree in the sequence;
	 */
	protected String nextTD(String tree,BigInteger q){
		if(tree.equals("")) return "";//check the tree
		int[] intHead=new int[3];
		//decompose tree
		String [] subtree=Converter.decomposeTree(tree,intHead);
		int n=intHead[0];
		int i=intHead[1];
		int j=intHead[2];
		int indexOfPro=0;//set initial value;
		int t,pos,r;
		indexOfPro=myGrammar.getInfoOfPros()[i][2]+j;
		r=subtree.length;
		// The next tree keeps height at most n while q+1 is still below heap[n][i].
		if(heap[n][i].compareTo(q.add(BigInteger.ONE))>0){//check next will arrive in this level or heights of subtrees
			if(n==0){
				// Height-0 trees are ordered by production index, so the next one is j+1.
				return Converter.conciseTree(0,i,j+1);
			}
			// tempq becomes the next tree's offset inside the current cluster, after removing
			// lower heights and earlier productions.
			BigInteger tempq=q.add(BigInteger.ONE).subtract(heap[n-1][i]);//minus the trees in n-1
			for(pos=1;pos<=j;pos++){//minus the previous clusters
				tempq=tempq.subtract(cluster[n][indexOfPro-pos]);
			}
			if(tempq.compareTo(cluster[n][indexOfPro])>=0){//check next will arrive in the next cluster
				pos=j+1;//set initial value;
				// Skips productions with no trees of height n; pos tracks the production index
				// within variable i.
				while(cluster[n][++indexOfPro].compareTo(BigInteger.ZERO)==0){//check the first nonempty cluster
					pos++;
				}
				return firstCluster(n,indexOfPro,Converter.conciseTree(n,i,pos));
			}
			//get the head of the current tree
			String head=Converter.conciseTree(n,i,j);
			if(n==1)
			{
				//set the value of t
				t=r-1;
			}
			else{
				BigInteger tempc=cube[n][indexOfPro][0];
				t=0;
				// t is the cube holding the current tree, whose offset is tempq-1; tempq then
				// becomes the next tree's offset within that cube.
				while(tempc.compareTo(tempq)<0){//check the cube in the cluster
					t++;
					tempc=tempc.add(cube[n][indexOfPro][t]);
				}
				tempq=tempq.add(cube[n][indexOfPro][t]).subtract(tempc);
				if(tempq.compareTo(cube[n][indexOfPro][t])>=0){//check next will arrive in the next cube
					pos=t+1;
					while(cube[n][indexOfPro][pos].compareTo(BigInteger.ZERO)==0){//check the first nonempty cube
						pos++;
					}
					return firstCube(n,indexOfPro,pos,head);
				}
			}
			BigInteger [] d=new BigInteger[r];
			BigInteger [] D=new BigInteger[r];
			BigInteger [] Q=new BigInteger[r];
			int [] indexOfVar=myGrammar.getProductions()[indexOfPro].getRHSVariableIndexes();
			//calculate Q[i] into Q[]
			//compute the radices di into d[]
			for(pos=0;pos<(r-t-1);pos++){
				d[pos]=heap[n-2][indexOfVar[pos]];
			}
			d[r-t-1]=hierarchy[n-1][indexOfVar[r-t-1]];
			for(pos=r-t;pos<r;pos++){
				d[pos]=heap[n-1][indexOfVar[pos]];
			}
			//compute the multipliers Di into D[]
			D[r-1]=BigInteger.ONE;
			for(pos=r-2;pos>=0;pos--){
				D[pos]=D[pos+1].multiply(d[pos+1]);
			}
			//calculate Q[] 
			tempq=tempq.subtract(BigInteger.ONE);
			//calculate Q[]
			for(pos=0;pos<r;pos++){
				Q[pos]=tempq.divide(D[pos]);
				tempq=tempq.remainder(D[pos]);
			}
			//set the reference to the different sub trees
			for(pos=r-1;Q[pos].compareTo(d[pos].subtract(BigInteger.ONE))==0&&pos>=0;pos--){
				if(pos==r-t-1){
					subtree[pos]=firstOfHierarchy[n-1][indexOfVar[pos]];
				}
				else{
					subtree[pos]=firstOfLanguage[indexOfVar[pos]];
				}
			}
			//pos is the last one of the different sub trees
			//need to make the next of the last different sub tree
			if(pos==r-t-1&&n>1){
				Q[pos]=Q[pos].add(heap[n-2][indexOfVar[pos]]);//for calculating next of V_{n-1} uniformly
			}
			//calculate the next of the last different sub tree
			subtree[pos]=nextTD(subtree[pos],Q[pos]);
			//compose the sub tree
			return Converter.composeTree(head, subtree);
		}
		//for case next will arrive in the next layer
		int k=0;//times of bypassing empty hierarchies, bounded by the number of variables
		do{
			n++;
			if(n>topHie){//check this time must volume data before adding data
				if(VD(n,i)){//volume data only if data is valid in the next level
					n=topHie;
				}
				else return "";//no data in this branch, stop it
			}
			else{
				//check for an empty hierarchy
				k++;
				if(k>myGrammar.getVariablesNumber()) return "";
				//check if next will arrive in the next level
				if(hierarchy[n][i].compareTo(BigInteger.ZERO)==0) continue;			
			}
			return firstHierarchy(n,i);
		}while(true);
	}

	/**
	 * Returns the tree of variable i at sequence q, or "" when q lies beyond the language. With
	 * NONE, q counts all trees of i; with HEAP, trees of height at most number; with HIERARCHY,
	 * trees of height exactly number.
	 */
	protected String N2T(int i,BigInteger q, SequenceTag sequenceTag, int number){
		int n,pro,r,t,inc,k;
		int indexOfVar[];
		int [][] infoOfPros=myGrammar.getInfoOfPros();
		MyProduction [] productions=myGrammar.getProductions();
		BigInteger [] d, D, Q;
		//quick method for trees of height 0
		if((sequenceTag != SequenceTag.HIERARCHY && q.compareTo(heap[0][i])<0) || sequenceTag != SequenceTag.NONE && number==0){
			return Converter.conciseTree(0,i,q.intValue());
		}
		//find the maximum value of n by increasing one by one under some conditions
		//assure that heap[topHie][i]>q and assure topHie reaches number unless sequenceTag==NONE
		while(heap[topHie][i].compareTo(q)<=0 || (sequenceTag != SequenceTag.NONE && number>topHie)){
			if(finite[i]) return "";//check if finite
			//do this topHie time for check if is empty hierarchy
			k=0;
			do{
				volumeData(topHie);
				k++;
				if(k>myGrammar.getVariablesNumber()){
					finite[i]=true;//record the finite information about i
					return "";
				}
			}while(hierarchy[topHie][i].compareTo(BigInteger.ZERO)==0);
		}
		if(sequenceTag == SequenceTag.NONE){
			//search n
			n=topHie-1;
			// Stops at the largest n with heap[n][i] <= q. The tree then has height n+1, and q
			// becomes its offset inside hierarchy[n+1][i].
			while(heap[n][i].compareTo(q)>0){
				n--;
			}
			q=q.subtract(heap[n][i]);
		}
		else if(sequenceTag == SequenceTag.HEAP){
			//search n
			n=0;
			t=number;
			// Binary search that keeps heap[n][i] <= q, so the tree has height n+1.
			while(t-n>1){
				k=(n+t)/2;
				if(q.compareTo(heap[k][i])<0) t=k;
				else n=k;
			}
			q=q.subtract(heap[n][i]);
		}
		else{
			n=number-1;
		}
		//for case the tree is the first tree of hierarchy n+1
		if(q.compareTo(BigInteger.ZERO)==0) return firstHierarchy(n+1,i);
		//for general case
		//search pro
		pro=infoOfPros[i][2];
		inc=0;
		// Subtracting whole clusters, then whole cubes, leaves q as the offset inside one cube;
		// inc is the production's index within variable i.
		while(q.compareTo(cluster[n+1][pro+inc])>=0){
			q=q.subtract(cluster[n+1][pro+inc]);
			inc++;
		}
		pro=pro+inc;
		//set the head
		String head=Converter.conciseTree(n+1,i,inc);
		// begin to search t
		r=productions[pro].getRHSVariableNumber();
		if(n!=0){
			t=0;
			while(q.compareTo(cube[n+1][pro][t])>=0){
				q=q.subtract(cube[n+1][pro][t]);
				t++;
			}
		}else{
			t=r-1;
		}
		// A cube is a mixed-radix product. Children before r-t-1 have heap[n-1] choices, child
		// r-t-1 has hierarchy[n] choices, and later children have heap[n] choices. D[k] is the
		// product of the radices after k: d = {2,3,4} gives D = {12,4,1}, and q = 17 splits into Q
		// = {1,1,1}.
		d=new BigInteger[r];
		D=new BigInteger[r];
		Q=new BigInteger[r];
		indexOfVar=productions[pro].getRHSVariableIndexes();
		//calculate Q[i] into Q[]
		//compute the radices di into d[]
		for(k=0;k<(r-t-1);k++){
			d[k]=heap[n-1][indexOfVar[k]];
		}
		d[r-t-1]=hierarchy[n][indexOfVar[r-t-1]];
		for(k=r-t;k<r;k++){
			d[k]=heap[n][indexOfVar[k]];
		}
		//compute the multipliers Di into D[]
		D[r-1]=BigInteger.ONE;
		for(k=r-2;k>=0;k--){
			D[k]=D[k+1].multiply(d[k+1]);
		}
		//calculate Q[] 
		for(k=0;k<r;k++){
			Q[k]=q.divide(D[k]);
			q=q.remainder(D[k]);
		}
		String [] subtree = new String[r];
		for(k=0;k<(r-t-1);k++){
			subtree[k]=N2T(indexOfVar[k],Q[k], SequenceTag.HEAP,n-1);
		}
		// Only child r-t-1 is numbered within its exact height; the others are numbered within
		// their height bound, matching the radices.
		subtree[r-t-1]=N2T(indexOfVar[r-t-1],Q[r-t-1], SequenceTag.HIERARCHY,n);
		for(k=r-t;k<r;k++){
			subtree[k]=N2T(indexOfVar[k],Q[k], SequenceTag.HEAP,n);
		}
		//compose the sub tree
		return Converter.composeTree(head, subtree);
	}

	/**
	 * Inverse of N2T. With HEAP it returns the sequence of tree among all trees of its root
	 * variable; with HIERARCHY it returns the sequence within its exact height. Returns -1 for "".
	 */
	protected BigInteger T2N(String tree,SequenceTag sequenceTag){
		if(tree.equals("")) return BigInteger.ONE.negate();
		int[] intHead=new int[3];
		//decompose tree
		String [] subtree=Converter.decomposeTree(tree,intHead);
		int n=intHead[0];
		int i=intHead[1];
		int j=intHead[2];
		int r=subtree.length;
		// for the height of the tree is 0
		if(n==0) return BigInteger.valueOf(j);
		// set data
		while(n>topHie){
			volumeData(topHie);
		}
		int index=myGrammar.getInfoOfPros()[i][2];
		int indexOfPro=index+j;
		//search s, the first sub tree of height at least n-1
		int s;
		// s is the leftmost child of height at least n-1, which selects cube r-1-s; only the cubes
		// before it are added below.
		for(s=0;s<r;s++){
			Converter.decomposeTreeHead(subtree[s], intHead);
			if(intHead[0]>=n-1) break;
		}
		BigInteger tempq=BigInteger.ZERO;
		//add the previous clusters
		for(int k=indexOfPro-j;k<indexOfPro;k++){
			tempq=tempq.add(cluster[n][k]);
		}
		//add the previous cubes in the cluster
		if(n>1){
			for(int k=0;k<r-1-s;k++)
				tempq=tempq.add(cube[n][indexOfPro][k]);
		}
		if(sequenceTag == SequenceTag.HEAP)
			tempq=tempq.add(heap[n-1][i]);
		BigInteger [] qk=new BigInteger[r];
		BigInteger [] d=new BigInteger[r];
		int [] indexOfVar=myGrammar.getProductions()[indexOfPro].getRHSVariableIndexes();
		//recover the T2N of all subtrees from heap[n-2] and heap[n-1]
		for(int k=0;k<s;k++){
			qk[k]=T2N(subtree[k],SequenceTag.HEAP);
			d[k]=heap[n-2][indexOfVar[k]];
		}
		//for subtree s the radix is hierarchy[n-1]
		qk[s]=T2N(subtree[s],SequenceTag.HIERARCHY);
		d[s]=hierarchy[n-1][indexOfVar[s]];
		for(int k=s+1;k<r;k++){
			qk[k]=T2N(subtree[k],SequenceTag.HEAP);
			d[k]=heap[n-1][indexOfVar[k]];
		}
		
		//combine the sequences of the sub trees in mixed radix d[]
		BigInteger q=qk[0];
		// Horner evaluation in radices d, the inverse of the divide-and-remainder split in N2T.
		for(int k=0;k<r-1;k++){
			q=q.multiply(d[k+1]).add(qk[k+1]);
		}
		q=q.add(tempq);
		return q;
	}
}
