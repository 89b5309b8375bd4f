/*
 * Pairs one person name with a list of phone numbers; it is not Serializable.
 */
package com.velvafen.rental.bean;

import java.util.List;

public class PeoplePhone {

	public String personName;
	public List<String> phones;
}
