/*
 * Three plain tags, none, hierarchy and heap, with no behaviour attached.
 */
package enumeration;

public enum SequenceTag {
	NONE,
	HIERARCHY,
	HEAP
}
