/*
 * Reads province and city region rows, filtered by parent code for cities, and standard
 * vaccination rows from the database behind AreaOpenHelper into model lists. Each method opens its
 * own helper, walks the cursor from first to last row copying columns by name, then closes cursor
 * and helper. A query with no rows yields an empty list, never null.
 */
package com.welvezo.dao;

import android.content.Context;
import android.database.Cursor;

import com.welvezo.cvp.entity.RegionModel;
import com.welvezo.cvp.entity.StandardVaccinationModel;
import com.welvezo.cvp.entity.db.AreaOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class RegionDao {

	/**
	 * Returns one RegionModel per province row, in the order the helper's cursor gives them.
	 */
	public static List<RegionModel> getAllProvinces(Context context) {

		List<RegionModel> classList = new ArrayList<RegionModel>();
		AreaOpenHelper vaccineAmountDao = new AreaOpenHelper(context);
		vaccineAmountDao.open();
		Cursor countCursor = vaccineAmountDao.getAllProvince();
		// The count check is needed: a do-while body runs at least once, and reading an empty
		// cursor would throw.
		countCursor.moveToFirst();
		if (countCursor.getCount() != 0) {
			do {

				RegionModel region = new RegionModel();
				// getColumnIndex gives -1 for a missing column, so a schema without any of these
				// names makes the read throw.
				region.setId(countCursor.getLong(countCursor
						.getColumnIndex("id")));
				region.setCode(countCursor.getString(countCursor
						.getColumnIndex("code")));
				region.setName(countCursor.getString(countCursor
						.getColumnIndex("name")));
				// The parent id is read as an int while the row id is read as a long.
				region.setParentId(countCursor.getInt(countCursor
						.getColumnIndex("parentid")));
				region.setParentCode(countCursor.getString(countCursor
						.getColumnIndex("parentcode")));
				region.setLevels(countCursor.getInt(countCursor
						.getColumnIndex("levels")));
				classList.add(region);

			} while (countCursor.moveToNext());
		}
		// The cursor is closed before the helper, since it reads from the helper's database.
		countCursor.deactivate();
		countCursor.close();
		vaccineAmountDao.close();

		return classList;

	}

	/**
	 * Same mapping as getAllProvinces; which rows belong to parentCode is decided by the helper's
	 * query.
	 */
	public static List<RegionModel> getCitiesByParentCode(Context context,
			String parentCode) {

		List<RegionModel> classList = new ArrayList<RegionModel>();
		AreaOpenHelper vaccineAmountDao = new AreaOpenHelper(context);
		vaccineAmountDao.open();
		Cursor countCursor = vaccineAmountDao
				.getAllCityByParentCode(parentCode);
		countCursor.moveToFirst();
		if (countCursor.getCount() != 0) {
			do {

				RegionModel region = new RegionModel();
				region.setId(countCursor.getLong(countCursor
						.getColumnIndex("id")));
				region.setCode(countCursor.getString(countCursor
						.getColumnIndex("code")));
				region.setName(countCursor.getString(countCursor
						.getColumnIndex("name")));
				region.setParentId(countCursor.getInt(countCursor
						.getColumnIndex("parentid")));
				region.setParentCode(countCursor.getString(countCursor
						.getColumnIndex("parentcode")));
				region.setLevels(countCursor.getInt(countCursor
						.getColumnIndex("levels")));
				classList.add(region);

			} while (countCursor.moveToNext());
		}
		countCursor.deactivate();
		countCursor.close();
		vaccineAmountDao.close();

		return classList;

	}

	/**
	 * Maps id, age, name and acupuncture per row; these rows have no parent fields.
	 */
	public static List<StandardVaccinationModel> getStandardVaccinations(
			Context context) {

		List<StandardVaccinationModel> classList = new ArrayList<StandardVaccinationModel>();
		AreaOpenHelper vaccineAmountDao = new AreaOpenHelper(context);
		vaccineAmountDao.open();
		Cursor countCursor = vaccineAmountDao.getStandardVaccination();
		countCursor.moveToFirst();
		if (countCursor.getCount() != 0) {
			do {
				StandardVaccinationModel region = new StandardVaccinationModel();
				region.setId(countCursor.getLong(countCursor
						.getColumnIndex("id")));
				region.setAge(countCursor.getString(countCursor.getColumnIndex("age")));
				region.setName(countCursor.getString(countCursor.getColumnIndex("name")));
				region.setAcupuncture(countCursor.getString(countCursor.getColumnIndex("acupuncture")));
				classList.add(region);

			} while (countCursor.moveToNext());
		}
		countCursor.deactivate();
		countCursor.close();
		vaccineAmountDao.close();

		return classList;

	}
}
