package enumeration;

/**
 * NextMode is an enumeration class
 */
public enum NextMode {
	/**
	 * BOTTOMUP next mode indicates bottom-up traverse of the parser tree
	 */
	BOTTOMUP,
	/**
	 * TOPDOWN next mode indicates top-down traverse of the parser tree
	 */
	TOPDOWN
}
