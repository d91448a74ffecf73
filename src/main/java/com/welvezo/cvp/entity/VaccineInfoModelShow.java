/*
 * Pairs a VaccineInfoModel with an int type and declares a set of int constants.
 */
package com.welvezo.cvp.entity;

public class VaccineInfoModelShow {
	private int type;
	private VaccineInfoModel vacInfo;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public VaccineInfoModel getVacInfo() {
		return vacInfo;
	}

	public void setVacInfo(VaccineInfoModel vacInfo) {
		this.vacInfo = vacInfo;
	}

	/**
	 * Prints only type; vacInfo is left out.
	 */
	@Override
	public String toString() {
		return "VaccineInfoModelShow [type=" + type + "]";
	}

	/**
	 * These are static but not final, so any code can reassign them and every reader sees the
	 * change.
	 */
	public static int no_over_Ex = 48;
	public static int over_free_ex = 64;
	public static int over_free_unex = 65;
	public static int over_charge_ex = 80;

	public static int no_over = 1;// 过期 已失效 该接种点自费的同组疫苗
	public static int over_free = 2;// 过期，有效 该接种点免费的疫苗
	public static int over_charge = 3;// 过期 有效 a同组疫苗组里该接种点自费的疫苗
}
