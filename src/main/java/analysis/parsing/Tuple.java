package analysis.parsing;

import java.util.ArrayList;

/* a tuple for earley parse procedure */
public class Tuple
{
	/* production index */
    public int p;
    /* dot index */
    public int d;
    /* the start index, # terminals */
    public int s;
    /* its father tuples */
    protected ArrayList<Tuple> fathers;

    /***********************************
     * sets all indexes to -1
     ***********************************/
    public Tuple()
    {
    	Tuple.this.s = -1;
        d = -1;
        p = -1;
        fathers = new ArrayList<Tuple>(3);
    }

    /***********************************
     * constructor
     * @param prod: production index
     * @param dot : dot index
     * @param start: # terminals
     ***********************************/
    public Tuple(int prod, int dot, int start)
    {
        p = prod;
        d = dot;
        s = start;
        fathers = new ArrayList<Tuple>(3);
    }

    /*********************************************
     * constructor
     * @param prod: production index
     * @param dot : dot index
     * @param start: # terminals
     * @param father: father tuple
     ********************************************/
    public Tuple(int prod, int dot, int start, Tuple father)
    {
        p = prod;
        d = dot;
        s = start;
        fathers = new ArrayList<Tuple>(3);
        if (father != null)
            fathers.add(father);
    }

    /* add father*/
    public void addFather(Tuple father)
    {
        // Null fathers are dropped here and in the constructor, so the initial parser tuple simply
        // has none.
        if (father != null)
            fathers.add(father);
    }
    
    /****************************
     * @return the father array
     ****************************/
    public Tuple[] getFathers()
    {
        // Returns a snapshot array; fathers added later do not appear in it.
        return fathers.toArray(new Tuple[0]);
    }

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Fathers are left out of hashCode and equals, so the parser's indexOf finds a tuple by
		// production, dot and start alone and merges derivations into it. For example, (2, 1, 0)
		// hashes to 31*(31*(31+1)+2)+0 = 30814.
		final int prime = 31;
		int result = 1;
		result = prime * result + d;
		result = prime * result + p;
		result = prime * result + s;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Tuple other = (Tuple) obj;
		if (d != other.d)
			return false;
		if (p != other.p)
			return false;
		if (s != other.s)
			return false;
		return true;
	}

	@Override
	public String toString(){
        StringBuffer str = new StringBuffer();

        str.append("(");
        str.append(p);
        str.append(",");
        str.append(d);
        str.append(",");
        str.append(s);
        str.append(")");

        return str.toString();
    }
}
