/*
 * Common serializable base type for the entity models that extend it.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * @description 实体父类
 *
 */
public abstract class AbstractEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
