/*
 * Process-wide static slots that hold the chosen tree node and appointment info until booking
 * finishes. Both fields are public, so they can be written directly as well as read through the
 * getters.
 */
package com.welvezo.cvp.activity.profile;

import com.welvezo.cvp.entity.ApptResultInfoModel;

/**
 * 预约前的信息（所选的接种点树节点、预约信息），预约成功后由 MyApptComDetailActivity 存为最近一次预约记录
 */
public class ApptHolder {

	/**
	 * Typed as Object, so readers must cast it to the node type they expect.
	 */
	public static Object treeBeanBeforeBooking;
	public static ApptResultInfoModel apptResultInfoModelBeforeBooking;

	public static Object getTreeBeanBeforeBooking() {
		return treeBeanBeforeBooking;
	}

	public static ApptResultInfoModel getApptResultInfoModelBeforeBooking() {
		return apptResultInfoModelBeforeBooking;
	}
}
