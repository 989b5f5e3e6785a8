/*
 * Builds a sentence by appending symbols separated by single spaces while counting them, and
 * carries a separate length that callers set or increase.
 */
package grammar.cfg;

public class MySentence {
	protected StringBuffer sentence = new StringBuffer();
	protected int symbolNumber = 0;
	/**
	 * Not derived from the text; it changes only through setLength and addLength.
	 */
	protected int length = 0;

	public void addSymbol(String symbol) {
		if (sentence.length() > 0) {
			sentence.append(" ");
		}
		sentence.append(symbol);
		symbolNumber++;
	}

	public String getSentence() {
		return sentence.toString();
	}

	public int getSymbolNumber() {
		return symbolNumber;
	}

	public String toString() {
		return sentence.toString();
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void addLength(int plus) {
		length += plus;
	}

	/**
	 * Hashes the text content rather than the buffer object, matching equals, which compares the
	 * buffer text.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = 31 * result + length;
		result = 31 * result
				+ ((sentence == null) ? 0 : sentence.toString().hashCode());
		result = 31 * result + symbolNumber;
		return result;
	}

	/**
	 * Two sentences are equal when their length, text and symbol count match.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MySentence other = (MySentence) obj;
		if (length != other.length || symbolNumber != other.symbolNumber)
			return false;
		if (!sentence.toString().equals(other.sentence.toString())) {
			return false;
		}
		return true;
	}
}
