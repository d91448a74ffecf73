/*
 * Keeps the mom-school search history in the user database, one row per search text. save looks up
 * rows whose searchwords equal the new text, deletes the first match if there is one, and then
 * saves the new entity. loadRecent reads back the newest rows by creatdate among those with type
 * at least "0". Each method opens the database through DatabaseFactory.createUserDb, and the two
 * share no state.
 */
package com.welvezo.cvp.activity.momschool;

import android.content.Context;

import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.MomSearchWordHistory;
import com.welvezo.cvp.util.AppLogger;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 妈妈学堂搜索历史工具类
 */
public class MomSearchHistoryUtil {
    /**保存搜索历史，已存在的同名记录先删除再保存
     * */
    public static void save(MomSearchWordHistory msw,Context context) {
        FinalDb dataBase = DatabaseFactory.createUserDb(context);
        // 双引号加倍转义，避免搜索词中的引号破坏查询条件
        String condition = " searchwords=\"" + String.valueOf(msw.getSearchwords()).replace("\"", "\"\"") + "\"";
        List<MomSearchWordHistory> mWordHistories = dataBase.findAllByWhere(MomSearchWordHistory.class, condition);
        AppLogger.info("MomSchoolSearchUtil", "save:" + mWordHistories.size());
        try {
            if (mWordHistories == null || mWordHistories.isEmpty()) {
                dataBase.save(msw);
                AppLogger.info("MomSchoolSearchUtil", "save:" + msw);
            } else {
                // Only the first matching row is removed, so a repeated search replaces its old
                // entry rather than adding a second one beside it.
                dataBase.deleteById(MomSearchWordHistory.class, mWordHistories.get(0).getId());
                dataBase.save(msw);
                AppLogger.info("MomSchoolSearchUtil", "update:" + mWordHistories.get(0).getId());
            }
        } catch (Exception e) {
            // Any failure in delete or save is printed and then dropped, so callers get no signal
            // that nothing was stored.
            e.printStackTrace();
        }


    }

    /**获取最近10条搜索历史
     * */
    public static List<MomSearchWordHistory> loadRecent(Context context){
        FinalDb dataBase = DatabaseFactory.createUserDb(context);
        // The where text also carries the ordering and the limit, so at most 10 rows come back,
        // newest creatdate first.
        List<MomSearchWordHistory> msgs = dataBase.findAllByWhere(MomSearchWordHistory.class, " type>=\"0\" order by creatdate desc limit 10");
        AppLogger.info("MomSchoolSearchUtil", "msgs:" + msgs.size());
        return msgs;
    }
}
