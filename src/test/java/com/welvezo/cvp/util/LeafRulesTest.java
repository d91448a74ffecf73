/*
 * Checks, under Robolectric so Android classes such as Bitmap work, Md5Digest against the JDK's
 * MD5, DateUtil's age text, day counts and validity range, CityPinyin's initials and QrCodeUtil's
 * bitmap size, each against a known answer.
 */
package com.welvezo.cvp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.welvezo.cvp.city.CityPinyin;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules in the leaf code that the jobs rest on: the password digest, ages and dates, city initials, the QR code. */
@RunWith(RobolectricTestRunner.class)
public class LeafRulesTest {

	/**
	 * Reference digest: the 16 bytes read as an unsigned number, printed as 32 uppercase hex
	 * digits and zero-padded so leading zero bytes survive.
	 */
	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		return String.format("%032X", new BigInteger(1, d));
	}

	@Test
	public void passwordDigestIsUppercaseMd5OverOneAndSeveralBlocks() throws Exception {
		assertEquals(md5("123456"), new Md5Digest().digest("123456"));
		// These 81 characters plus padding fill two 64-byte MD5 blocks.
		String longer = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-password";
		assertEquals(md5(longer), new Md5Digest().digest(longer));
	}

	private static String daysAgo(int days) {
		return new SimpleDateFormat(DateUtil.dateTimePattern).format(new Date(System.currentTimeMillis() - days * 86400000L - 60000L));
	}

	@Test
	public void ageCountsThirtyDayMonthsAndTwelveMonthYears() {
		// With 30-day months: 10 days is under a month, 65 days is 2 months, 361 days is 12 months
		// so 1 year, and 400 days is 13 months so 1 year 1 month.
		assertEquals("未满月", DateUtil.getAgeText(daysAgo(10)));
		assertEquals("2个月", DateUtil.getAgeText(daysAgo(65)));
		assertEquals("1岁", DateUtil.getAgeText(daysAgo(361)));
		assertEquals("1岁1个月", DateUtil.getAgeText(daysAgo(400)));
		assertEquals("", DateUtil.getAgeText(""));
	}

	@Test
	public void daysBetweenAndValidityRange() throws Exception {
		assertEquals(7, DateUtil.daysBetween("2026-03-01", "2026-03-08"));
		// A reversed range gives 0, not -7.
		assertEquals(0, DateUtil.daysBetween("2026-03-08", "2026-03-01"));
		String today = DateUtil.getToday();
		assertTrue(DateUtil.isWithinRange(today, today));
		assertFalse(DateUtil.isWithinRange("2000-01-01", "2000-12-31"));
		assertFalse(DateUtil.isWithinRange("", ""));
	}

	@Test
	public void cityNamesBecomeInitials() {
		assertEquals("BJ", CityPinyin.toInitials("北京"));
		assertEquals("SHa1", CityPinyin.toInitials("上海a1"));
	}

	@Test
	public void qrCodeHasTheRequestedSize() {
		Bitmap b = QrCodeUtil.createQrBitmap(RuntimeEnvironment.getApplication(), "2001", 200, 200, false);
		assertEquals(200, b.getWidth());
		assertEquals(200, b.getHeight());
	}
}
