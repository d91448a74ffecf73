/*
 * Stand-in for afinal's net.tsz.afinal.core.Arrays (its copy of java.util.Arrays); only asList,
 * which hands on to java.util.Arrays.
 */
package net.tsz.afinal.core;

import java.util.List;

public class Arrays {

	@SafeVarargs
	public static <T> List<T> asList(T... array) {
		return java.util.Arrays.asList(array);
	}
}
