/*
 * Sorts vaccine records into six lists by mandatory or optional status, done or pending, and
 * overdue or not, then builds reminder lists from the mandatory ones. getVaccLists must run first,
 * since getTiXingList reads only the mandatory pending and overdue lists it fills. Each reminder
 * list then passes through removeSame, which keeps one entry per disease name in each part.
 */
package com.welvezo.cvp.entity;

import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class VaccControl {

	public static final String XuanZhong = "选种";
	public static final String BiZhong = "必种";
	public static final String MsgJinTianGaiDaZhen = "0";// 今天该打针
														// 按时间判断哪个3月与当前时间大于三月也算过期中
	public static final String MsgWeiJieZhong = "1";// 尚不该打针的3针选一针
	public static final String MsgYuQiMsg = "2";// 打针时间过期提醒
	public static final String WeiYiJieZhong = "1";// 未接种
	public static final String YiJieZhong = "2";// 已接种
	public VaccControl() {
	}

	/**
	 * The X lists hold the same three groups for every record whose choose value is not BiZhong.
	 */
	public List<VaccineInfoModel> mVaccineJieZhong = new ArrayList<VaccineInfoModel>();
	public List<VaccineInfoModel> mVaccineYuQi = new ArrayList<VaccineInfoModel>();
	public List<VaccineInfoModel> mVaccineWeiJieZhong = new ArrayList<VaccineInfoModel>();

	public List<VaccineInfoModel> mVaccineJieZhongX = new ArrayList<VaccineInfoModel>();
	public List<VaccineInfoModel> mVaccineYuQiX = new ArrayList<VaccineInfoModel>();
	public List<VaccineInfoModel> mVaccineWeiJieZhongX = new ArrayList<VaccineInfoModel>();

	public void getVaccLists(List<VaccineInfoModel> vaccs) {
		// Clearing first makes each call rebuild all six lists from vaccs alone.
		mVaccineJieZhong.clear();
		mVaccineYuQi.clear();
		mVaccineWeiJieZhong.clear();

		mVaccineJieZhongX.clear();
		mVaccineYuQiX.clear();
		mVaccineWeiJieZhongX.clear();

		VaccineInfoModel tmp;
		for (Iterator<VaccineInfoModel> iterator = vaccs.iterator(); iterator
				.hasNext();) {
			tmp = iterator.next();
			if (tmp.getChoose().equals(BiZhong)) {
				if (tmp.getShouldinoc().equals(YiJieZhong)) {// 已经接种的
					mVaccineJieZhong.add(tmp);
				} else {
					// A negative DateUtil.compareWithNow result counts as overdue; zero or
					// positive counts as pending, which getTiXingList splits into due today and
					// later.
					if (DateUtil.compareWithNow(tmp.getShoulddate()) < 0) {// 过期的
						mVaccineYuQi.add(tmp);
					} else {// 未接种
						mVaccineWeiJieZhong.add(tmp);
					}
				}
			} else {// 选种
				if (tmp.getShouldinoc().equals(YiJieZhong)) {// 已经接种的
					mVaccineJieZhongX.add(tmp);
				} else {
					if (DateUtil.compareWithNow(tmp.getShoulddate()) < 0) {// 过期的
						mVaccineYuQiX.add(tmp);
					} else {// 未接种
						mVaccineWeiJieZhongX.add(tmp);
					}
				}
			}
		}
	}

	// 用于界面展示逻辑
	public void getTiXingList(List<VaccineInfoModel> listtixing, String MsgMod) {
		// The caller's non-null list is cleared and filled in place.
		if (listtixing == null) {
			listtixing = new ArrayList<VaccineInfoModel>();
		} else {
			listtixing.clear();
		}

		// Pending records due today, then every overdue one; only if both are absent, the first
		// pending record dated later.
		if (MsgMod.equals(MsgJinTianGaiDaZhen)) {// 今天要 打针的
			VaccineInfoModel v;
			for (Iterator<VaccineInfoModel> iterator = mVaccineWeiJieZhong
					.iterator(); iterator.hasNext();) {
				v = iterator.next();
				if (DateUtil.compareWithNow(v.getShoulddate()).intValue() == 0) {
					listtixing.add(v);
				}
			}

			listtixing.addAll(mVaccineYuQi);

			if (listtixing.size() == 0) {// 若无必须打针的
				for (Iterator<VaccineInfoModel> iterator = mVaccineWeiJieZhong
						.iterator(); iterator.hasNext();) {
					v = iterator.next();
					if (DateUtil.compareWithNow(v.getShoulddate()).intValue() > 0) {
						listtixing.add(v);
						break;// 只取第一个未接种的
					}
				}
			}
		} else if (MsgMod.equals(MsgWeiJieZhong)) {// 还未接种 要打针的
			VaccineInfoModel v;
			for (Iterator<VaccineInfoModel> iterator = mVaccineWeiJieZhong
					.iterator(); iterator.hasNext();) {
				v = iterator.next();
				if (DateUtil.compareWithNow(v.getShoulddate()).intValue() > 0) {
					listtixing.add(v);
					break;
				}
			}
			listtixing.addAll(mVaccineYuQi);
		} else if (MsgMod.equals(MsgYuQiMsg)) {// 过期的
			listtixing.addAll(mVaccineYuQi);
		}

		removeSame(listtixing);
	}

	// 去掉疫苗中重复的T单苗剂 和系列苗中对应的疫苗
	private void removeSame(List<VaccineInfoModel> listtixing) {
		LinkedHashMap<String, VaccineInfoModel> map1 = new LinkedHashMap<String, VaccineInfoModel>();
		LinkedHashMap<String, VaccineInfoModel> map2 = new LinkedHashMap<String, VaccineInfoModel>();
		VaccineInfoModel dat;
		// The first run ends at the first shoulddate that sorts before the previous one by
		// String.compareTo; for dates B, C, A the run is B and C, and A begins the tail.
		String tmpdat = "0";
		int i;
		for (i = 0; i < listtixing.size(); i++) {
			dat = listtixing.get(i);
			AppLogger.info("getNamecn", "dat.getNamecn():" + dat.getNamecn());
			if (dat.getShoulddate().compareTo(tmpdat) < 0) {
				break;
			} else {
				if (map1.get(dat.getNamecn()) == null) {
					map1.put(dat.getNamecn(), dat);
				}
				tmpdat = dat.getShoulddate();
			}
		}
		// i resumes where the run stopped, so every later entry goes to map2, with the first per
		// namecn kept.
		for (; i < listtixing.size(); i++) {
			dat = listtixing.get(i);
			AppLogger.info("getNamecn", "dat.getNamecn():" + dat.getNamecn());
			if (map2.get(dat.getNamecn()) == null) {
				map2.put(dat.getNamecn(), dat);
			}
		}
		AppLogger.info("getNamecn", "map1.size():" + map1.size());
		AppLogger.info("getNamecn", "map2.size():" + map2.size());
		Set<String> key1 = map1.keySet();
		Set<String> key2 = map2.keySet();
		listtixing.clear();
		// Run names missing from the tail come first, then tail entries; X at B, Y at C, X at A
		// gives Y, then X at A.
		for (String tmp : key1) {
			AppLogger.info("getNamecn", "key:" + tmp);
			if (!key2.contains(tmp)) {
				listtixing.add(map1.get(tmp));
			}
		}
		listtixing.addAll(map2.values());

	}
}
