/*
 * Common Serializable root for the bean classes, with serialVersionUID fixed at 1.
 */
package com.velvafen.rental.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
