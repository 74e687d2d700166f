/*
 * Checks that ConcurrentArrayList.retainAll removes every item not in the given collection and
 * keeps the rest in order.
 */
package com.telvevel.commsetup.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ConcurrentArrayListTest {
	@Test
	public void retainAllRemovesNeighbouringItems() {
		ConcurrentArrayList<String> list = new ConcurrentArrayList<String>();
		for (String s : Arrays.asList("a", "b", "c", "d"))
			list.add(s);

		// b and c are neighbours, so removing both in one call checks that the second is not
		// skipped once the first is gone; expected size 2, with a at 0 and d at 1.
		list.retainAll(Arrays.asList("a", "d"));
		assertEquals(2, list.size());
		assertEquals("a", list.get(0));
		assertEquals("d", list.get(1));
	}
}
