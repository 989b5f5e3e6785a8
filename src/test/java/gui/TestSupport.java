/*
 * Shared helpers for the panel tests: a reflective read of a private field, a recursive button
 * search by label, and grammar building from rule text.
 */
package gui;

import grammar.cfg.MyGrammar;
import grammar.cfg.MyProduction;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;

import javacc.ProductionParser;

import javax.swing.AbstractButton;

/**
 * Reaches the panels' private controls and joins a grammar the way the Enter buttons do.
 */
public class TestSupport {
	public static final String E = "<E> -> <E> + <T>\n<E> -> <T>\n<T> -> <T> * <F>\n<T> -> <F>\n<F> -> ( <E> )\n<F> -> id\n";

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/**
	 * Depth-first search that returns the first button whose label ends with the text, or null if
	 * none matches.
	 */
	public static AbstractButton button(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof AbstractButton && ((AbstractButton) component).getText().endsWith(text)) {
				return (AbstractButton) component;
			}
			// Every Swing component is a Container, so this recursion also descends into buttons.
			if (component instanceof Container) {
				AbstractButton found = button((Container) component, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static MyGrammar grammar(String text) throws Exception {
		MyProduction[] productions = new ProductionParser(text).parser();
		MyGrammar grammar = new MyGrammar();
		for (int i = 0; i < productions.length; i++) {
			grammar.addProduction(productions[i]);
		}
		// The first production's left side becomes the start variable. Text with no productions
		// fails here, because productions[0] does not exist.
		grammar.setStartVariable(productions[0].getLHS());
		return grammar;
	}
}
