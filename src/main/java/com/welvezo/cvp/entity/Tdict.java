/*
 * Serializable type with no fields; only its version id is declared.
 */
package com.welvezo.cvp.entity;

import java.io.Serializable;

/**
 * 收藏里带回的字典数据，应用只保存不读取
 */
public class Tdict implements Serializable {

	private static final long serialVersionUID = 1L;
}
