/*
 * Value key for a spot in a derivation: a production index or -1, a symbol or production number,
 * and a position. equals and hashCode compare all three fields, so separately built instances find
 * the same HashMap entry.
 */
package generation.sentence;

public class Branch {
	public int preProd;
	public int pv;
	public int pos;
	
	public Branch() {
		pos = -1;
		pv = -1;
		preProd = -1;
	}
		
	public Branch(int preProd, int pv, int pos) {
		this.preProd = preProd;
		this.pv = pv;
		this.pos = pos;
	}
	
	/**
	 * Prints the first two fields one-based with a p prefix and the position as is, so Branch(0,
	 * 2, 1) prints <p1, p3, 1>.
	 */
	public String toString(){
		 StringBuffer buffer = new StringBuffer();
		 buffer.append("<p");
		 buffer.append(preProd+1);
		 buffer.append(", p");
		 buffer.append(pv+1);
		 buffer.append(", ");
		 buffer.append(pos);
		 buffer.append(">");
		 return buffer.toString();	
	} 
	
	 public int hashCode() {
	        final int prime = 31;
	        int result = 1;
	        result = prime * result + pos;
	        result = prime * result + preProd;
	        result = prime * result + pv;
	        return result;
	    }

	    public boolean equals(Object obj) {
	        if (this == obj)
	            return true;
	        if (obj == null)
	            return false;
	        if (getClass() != obj.getClass())
	            return false;
	        Branch other = (Branch) obj;
	        if (pos != other.pos)
	            return false;
	        if (preProd != other.preProd)
	            return false;
	        if (pv != other.pv)
	            return false;
	        return true;
	    }
}
