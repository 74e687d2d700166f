package com.telvevel.commsetup.utils;

/**
 * Two values kept together, such as a command and the reply it waits for.
 */
public class Pair<F, S> {
	public final F first;
	public final S second;
	
	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}
}
