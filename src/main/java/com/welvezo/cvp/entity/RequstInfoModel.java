/*
 * Empty class with no fields or methods beyond those of Object.
 */
package com.welvezo.cvp.entity;

public class RequstInfoModel {
}
