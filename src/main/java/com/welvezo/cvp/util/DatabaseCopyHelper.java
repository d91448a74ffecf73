package com.welvezo.cvp.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseCopyHelper {

	private static class DatabaseHelper extends SQLiteOpenHelper{

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
		
	}
	
	 /** 
     * Creates an empty database on the system and rewrites it with your own database. 
     * */  
    public static void copyDatabaseIfNeeded(Context context, String dbname) {  
    	
        // The app's databases directory, where SQLiteOpenHelper and FinalDb open their files.
        String myPath = context.getDatabasePath(dbname).getParent(); 
        boolean dbExist = databaseExists(context,myPath, dbname);
        AppLogger.info("AssetToDataBase", "dbExist " +dbExist);
        // The asset copy runs only when no readable database file already exists at the target
        // path.
        if(!dbExist){  
            //调用一下getReadableDatabase()方法，创建一个即将覆盖的空数据库 
        	DatabaseHelper myDbHelper = null;
        	try{
        		// Version 1 with empty onCreate and onUpgrade: the helper only creates an empty
        		// file that the copy then overwrites.
        		myDbHelper = new DatabaseHelper(context, dbname, null, 1);  
        		myDbHelper.getReadableDatabase();  
        		myDbHelper.close();
        		copyAssetFile(context,myPath, dbname);  
        	} catch (IOException e) {  
        		// An IOException becomes an unchecked Error, so a failed copy ends the caller
        		// rather than returning.
        		throw new Error("Error copying database");  
        	}finally{
        		if(myDbHelper != null){
        			myDbHelper.close();
                }
        	}
            
        }  
    }  
  
    /** 
     * Check if the database already exist to avoid re-copying the file each time you open the application. 
     *  
     * @return true if it exists, false if it doesn't 
     */  
    private static boolean databaseExists(Context context,String pathname,String dbname) {  
    	SQLiteDatabase checkDB = null;   
        File dir = new File(pathname); 	
        AppLogger.info("AssetToDataBase", "dir.exists() " + dir.exists());
        // If the directory is missing, it is created and the method reports false without trying
        // to open anything.
        if(!dir.exists()){
        	dir.mkdir();
        } else {
        	try {  
        		String myPath = pathname + "/" + dbname;
        		AppLogger.info("AssetToDataBase", "myPath " +myPath);
        		// An open failure is caught below and leaves checkDB null, so it counts as "does
        		// not exist".
        		checkDB = SQLiteDatabase.openDatabase(myPath, null,  
                        SQLiteDatabase.OPEN_READONLY);  

            } catch (SQLiteException e) {  
              
            }  
      
            if (checkDB != null) {  
                checkDB.close();  
            } 
        }
        return checkDB == null ? false : true;  
    }  
  
    /** 
     * Copies your database from your local assets-folder to the just created 
     * empty database in the system folder, from where it can be accessed and handled. 
     * This is done by transferring byte stream. 
     * */  
    private static void copyAssetFile(Context context, String pathname,String dbname) throws IOException {  
  
        //Open your local db as the input stream  
        InputStream myInput = context.getAssets().open(dbname);  
  
        //Open the empty db as the output stream  
        String outFileName = pathname + "/" + dbname;  
        AppLogger.info("AssetToDataBase", "outFileName "+outFileName);
  
        OutputStream myOutput = new FileOutputStream(outFileName);  
  
        //transfer bytes from the inputfile to the outputfile  
        byte[] buffer = new byte[1024];  
        int length;  
        // The loop stops when read returns 0 or less. A 0-byte asset produces an empty file.
        while ((length = myInput.read(buffer)) > 0) {  
            myOutput.write(buffer, 0, length);  
        }  
        //Close the streams  
        myOutput.flush();  
        myOutput.close();  
        myInput.close();  
    }  
}
