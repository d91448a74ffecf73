/*
 * Stores vaccine information records through VaccineAmountOpenHelper and reads them back as
 * VaccineAmountModel objects. The insert method records its outcome in a preference flag: 1 after
 * a non-empty batch, -1 when an exception is caught. Each reader opens a helper, copies the same
 * eleven columns per row and closes it. The two lookups return a single model or null, while the
 * list reader returns every row.
 */
package com.welvezo.dao;

import android.content.Context;
import android.database.Cursor;

import com.welvezo.cvp.entity.VaccineAmountModel;
import com.welvezo.cvp.entity.db.VaccineAmountOpenHelper;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.VaccinePreferences;

import java.util.ArrayList;
import java.util.List;

public class VaccineAmountDao {
	//添加疫苗信息
	public static void insertServerVaccineInfo(Context context,List<VaccineAmountModel> list){
	   // Models are inserted one by one in list order, all through the one open helper.
	   VaccineAmountOpenHelper openHelper = new VaccineAmountOpenHelper(context);
	   openHelper.open();
	   try {
		   // A null list throws here inside the try, so it ends with the flag set to -1 rather
		   // than an error.
		   int len=list.size();
		    for (int i = 0; i < len; i++) {
		    	VaccineAmountModel temp=list.get(i);
		    	openHelper.insertModel(temp);
			}
		    // The flag becomes 1 when at least one model was given. An empty list leaves it
		    // as it was.
		    if(list.size()>0){
		    	VaccinePreferences.setVacInfoFlag(context, 1);
		    }
		    AppLogger.error("VaccineService.class", "InsertServerVaccineInfo: end "+list.size());
	   } catch (Exception e) {
		   // Rows inserted before the failing one are not removed here; only the flag records the
		   // failure.
		   VaccinePreferences.setVacInfoFlag(context, -1);
		   AppLogger.error("VaccineService.class", "InsertServerVaccineInfo: erro "+e.toString());
	   }
	   // Runs after success and after a caught exception alike, since the catch does not rethrow.
	   openHelper.close();
	}
	
	/**
	 * Returns every row as a model, or an empty list when the table has none.
	 */
	public static List<VaccineAmountModel> getServerVaccineInfo(Context context){
		   List<VaccineAmountModel> classList = new ArrayList<VaccineAmountModel>();
		   VaccineAmountOpenHelper vaccineAmountDao = new VaccineAmountOpenHelper(context);
		   vaccineAmountDao.open();
		   Cursor countCursor = vaccineAmountDao.getServerVaccineInfo();
			countCursor.moveToFirst();
			// The count check keeps the do-while from reading an empty cursor, which would throw.
			if (countCursor.getCount() != 0) {
				do {
                    VaccineAmountModel temp = new VaccineAmountModel();
                    // Each column is looked up by name; the column name and the setter for
                    // vaccineId1 differ from those for vaccineId only in the trailing 1.
                    temp.setId(countCursor.getLong(countCursor.getColumnIndex("id")));
                    temp.setVaccineId(countCursor.getString(countCursor.getColumnIndex("vaccineId")));
                    temp.setUntowardEffect(countCursor.getString(countCursor.getColumnIndex("untowardEffect")));
                    temp.setEffect(countCursor.getString(countCursor.getColumnIndex("effect")));
                    temp.setAnnouncements(countCursor.getString(countCursor.getColumnIndex("announcements")));
                    temp.setTaboo(countCursor.getString(countCursor.getColumnIndex("taboo")));
                    temp.setVaccineCode(countCursor.getString(countCursor.getColumnIndex("vaccineCode")));
                    temp.setVaccineName(countCursor.getString(countCursor.getColumnIndex("vaccineName")));
                    temp.setVaccineId1(countCursor.getString(countCursor.getColumnIndex("vaccineId1")));
                    temp.setInjectObject(countCursor.getString(countCursor.getColumnIndex("injectObject")));
                    temp.setVaccine(countCursor.getString(countCursor.getColumnIndex("vaccine")));
                    classList.add(temp);
				} while (countCursor.moveToNext());
			}
			countCursor.deactivate();
			countCursor.close();
			vaccineAmountDao.close();
			return classList;
	}
	
	//查询实体
		public static VaccineAmountModel getServerVaccineInfoByVaccineBigId(Context context,String vaccine){
		   // Stays null when nothing matches; the caller must check for null.
		   VaccineAmountModel model=null;
		   VaccineAmountOpenHelper vaccineAmountDao = new VaccineAmountOpenHelper(context);
		   vaccineAmountDao.open();
		   // Which rows match the vaccine value is decided by the helper's query.
		   Cursor countCursor = vaccineAmountDao.getServerVaccineInfoByVaccineBigId( vaccine);
			countCursor.moveToFirst();
			if (countCursor.getCount() != 0) {
				// Each row replaces the previous model, so the result comes from the last row:
				// with three matching rows, the third one is returned.
				do {
                    model = new VaccineAmountModel();
                    model.setId(countCursor.getLong(countCursor.getColumnIndex("id")));
                    model.setVaccineId(countCursor.getString(countCursor.getColumnIndex("vaccineId")));
                    model.setUntowardEffect(countCursor.getString(countCursor.getColumnIndex("untowardEffect")));
                    model.setEffect(countCursor.getString(countCursor.getColumnIndex("effect")));
                    model.setAnnouncements(countCursor.getString(countCursor.getColumnIndex("announcements")));
                    model.setTaboo(countCursor.getString(countCursor.getColumnIndex("taboo")));
                    model.setVaccineCode(countCursor.getString(countCursor.getColumnIndex("vaccineCode")));
                    model.setVaccineName(countCursor.getString(countCursor.getColumnIndex("vaccineName")));
                    model.setVaccineId1(countCursor.getString(countCursor.getColumnIndex("vaccineId1")));
                    model.setInjectObject(countCursor.getString(countCursor.getColumnIndex("injectObject")));
                    model.setVaccine(countCursor.getString(countCursor.getColumnIndex("vaccine")));
				} while (countCursor.moveToNext());
			}
			countCursor.deactivate();
			countCursor.close();
			vaccineAmountDao.close();
			return model;
		   
		}		
		
		
		//查询实体
		public static VaccineAmountModel getServerVaccineInfoByVaccineId(Context context,String vaccineId){
		   VaccineAmountModel model=null;
		   VaccineAmountOpenHelper vaccineAmountDao = new VaccineAmountOpenHelper(context);
		   vaccineAmountDao.open();
		   // Matching on vaccineId is done by the helper's query; as above, several matches leave
		   // the last row's model.
		   Cursor countCursor = vaccineAmountDao.getServerVaccineInfoByVaccineId( vaccineId);
			countCursor.moveToFirst();
			if (countCursor.getCount() != 0) {
				do {
                    model = new VaccineAmountModel();
                    model.setId(countCursor.getLong(countCursor.getColumnIndex("id")));
                    model.setVaccineId(countCursor.getString(countCursor.getColumnIndex("vaccineId")));
                    model.setUntowardEffect(countCursor.getString(countCursor.getColumnIndex("untowardEffect")));
                    model.setEffect(countCursor.getString(countCursor.getColumnIndex("effect")));
                    model.setAnnouncements(countCursor.getString(countCursor.getColumnIndex("announcements")));
                    model.setTaboo(countCursor.getString(countCursor.getColumnIndex("taboo")));
                    model.setVaccineCode(countCursor.getString(countCursor.getColumnIndex("vaccineCode")));
                    model.setVaccineName(countCursor.getString(countCursor.getColumnIndex("vaccineName")));
                    model.setVaccineId1(countCursor.getString(countCursor.getColumnIndex("vaccineId1")));
                    model.setInjectObject(countCursor.getString(countCursor.getColumnIndex("injectObject")));
                    model.setVaccine(countCursor.getString(countCursor.getColumnIndex("vaccine")));
				} while (countCursor.moveToNext());
			}
			// Cursor and helper are closed on the found and not-found paths alike, before the
			// result is returned.
			countCursor.deactivate();
			countCursor.close();
			vaccineAmountDao.close();
			return model;
		   
		}		
		   
}
