/*
 * Empty class with no fields or methods; it carries only its type.
 */
package com.welvezo.cvp.entity;

public class PopMomSchoolValue {
	
}
