/*
 * Checks how PinyinComparator ranks the special sort letters: "@" comes before a letter, "#" comes
 * after one, and each one compares equal to itself.
 */
package com.velvafen.rental.utils;

import static org.junit.Assert.assertEquals;

import com.velvafen.rental.bean.ContactBean;

import org.junit.Test;

/** Contacts sort with "@" first and "#" last; two of the same letter are equal. */
public class PinyinComparatorTest {

	@Test
	public void atFirstHashLastAndEqualLettersEqual() {
		PinyinComparator c = new PinyinComparator();
		// The exact values -1 and 1 are asserted, so a comparator that returns some other negative
		// or positive number fails here.
		assertEquals(-1, c.compare(letter("@"), letter("A")));
		assertEquals(1, c.compare(letter("#"), letter("Z")));
		assertEquals(0, c.compare(letter("@"), letter("@")));
		assertEquals(0, c.compare(letter("#"), letter("#")));
	}

	/**
	 * Only sortLetters is set, so each case differs in that field alone.
	 */
	private static ContactBean letter(String l) {
		ContactBean b = new ContactBean();
		b.sortLetters = l;
		return b;
	}
}
