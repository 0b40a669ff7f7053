/*
 * Serializable base for the value objects, with a fixed serialVersionUID for serialization.
 */
package com.milafen.android.common.vo;

import java.io.Serializable;

public class BaseVO implements Serializable{

	private static final long serialVersionUID = 1841283457478151932L;
	
}
