/*
 * Sorts contacts by sortLetters: equal letters tie, "@" comes before everything, "#" after
 * everything, and other values use String.compareTo, so "A" precedes "B".
 */
package com.velvafen.rental.utils;

import com.velvafen.rental.bean.ContactBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContactBean> {

	@Override
	public int compare(ContactBean o1, ContactBean o2) {

		if (o1.sortLetters.equals(o2.sortLetters)) {
			return 0;
		} else if (o1.sortLetters.equals("@")
				|| o2.sortLetters.equals("#")) {
			return -1;
		} else if (o1.sortLetters.equals("#")
				|| o2.sortLetters.equals("@")) {
			return 1;
		} else {
			return o1.sortLetters.compareTo(o2.sortLetters);
		}

	}

}
