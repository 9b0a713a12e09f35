package com.ericsson.labs.push.android.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * A general database used for storing received PushServices and their metadata.
 */
class ServiceDatabase {

    /** Log tag. */
    private static final String TAG = "PushDB";

    private static final String DATABASE_NAME = "pushdb";
    private static final String SERVICES_TABLE = "services";
    private static final String SESSIONS_TABLE = "sessions";
    private static final String FILES_TABLE = "files";
    
    private static final String CREATE_TABLE_SERVICES =
    	"CREATE TABLE IF NOT EXISTS " +
    	SERVICES_TABLE + " (" +
    	"service_id TEXT PRIMARY KEY, " +
    	"title TEXT NOT NULL, " +
    	"imageLocalURL TEXT, " +
    	"imageURL TEXT," +
    	"description TEXT NOT NULL" +
    	");";
    private static final String CREATE_TABLE_SESSIONS =
    	"CREATE TABLE  IF NOT EXISTS " +
    	SESSIONS_TABLE + " (" +
    	"session_id TEXT PRIMARY KEY, " +
    	"service_id TEXT NOT NULL, " +
    	"received TEXT, " +
    	"localPath TEXT" +
    	");";
    private static final String CREATE_TABLE_FILES = 
    	"CREATE TABLE  IF NOT EXISTS " +
    	FILES_TABLE + " (" +
    	"file_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
    	"url TEXT NOT NULL, " + 
    	"type TEXT NOT NULL, " + 
    	"received TEXT NOT NULL, " +
    	"new TEXT NOT NULL, " +
    	"session_id TEXT NOT NULL, " + 
    	"path TEXT, " +
    	"contentLength TEXT" +
    	");";
    
    /**
     * Database handle.
     */
    private SQLiteDatabase db;

    /**
     * Creates a new database table for storing digital services.
     */
    public ServiceDatabase(Context ctx) {
        
    	try {
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        } catch (SQLException e) {
        	db = null;
            e.printStackTrace();
        }
        
        if (db != null) {
            try {
                db.execSQL(CREATE_TABLE_SERVICES);
                db.execSQL(CREATE_TABLE_SESSIONS);
                db.execSQL(CREATE_TABLE_FILES);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Add a service to the DB
     * @param service the service to store
     * @return true if a row was inserted
     */
    public boolean addService(PushService service) {
    	Log.d(TAG, "Adding Service: " + service.getTitle());
    	ContentValues values = new ContentValues();
    	values.put("service_id", service.getId());
    	values.put("title", service.getTitle());
    	values.put("imageLocalURL", service.getImageLocalPath());
    	values.put("imageURL", service.getImageURL());
    	values.put("description", service.getDesc());
    	
    	if (db.insert(SERVICES_TABLE, null, values) > 0) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Remove a service from the DB
     * @param service the contents of the service object is not important - only the ID.
     * @return true if the service row was deleted
     */
    public boolean removeService(PushService service) {
    	Log.d(TAG, "Removing Service: " + service.getTitle());
    	
    	
    	// Also delete any sessions and files related to this service
    	Cursor c = db.query(SESSIONS_TABLE, new String[] {"session_id"}, "service_id = ?", new String[]{service.getId()}, null, null, null);
       	if (c.getCount() > 0) {
    		c.moveToFirst();
    		do {
    			db.delete(FILES_TABLE, "session_id = ?", new String[] {c.getString(c.getColumnIndex("session_id"))});
    		} while (c.moveToNext());
    	}
    	c.close();
       	    	
    	db.delete(SESSIONS_TABLE, "service_id = ?", new String[]{service.getId()});
    	
    	if (db.delete(SERVICES_TABLE, "service_id = ?", new String[]{service.getId()}) > 0) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Returns a list of all push services stored in the database
     */
    public ArrayList<PushService> getPushServices() {
    	String[] columns = new String[] {"service_id", "title", "imageLocalURL", "imageURL", "description"};
    	Cursor c = db.query(SERVICES_TABLE, columns, null, null, null, null, null);
    	return cursor2PushServices(c);
    }
    
    /**
     * Returns a PushService based on a service id, or null if none is stored
     */
    public PushService getPushService(String serviceId) {
         String[] columns = new String[] {"service_id", "title", "imageLocalURL", "imageURL", "description"};
         String[] values = new String[] {serviceId};
         Cursor result = db.query(SERVICES_TABLE, columns, "service_id = ?", values, null, null, null);
         ArrayList<PushService> list = cursor2PushServices(result);
         
         if (list == null || list.isEmpty()) {
             return null;
         }
         
         return list.get(0);
    }
    
    /**
     * Builds a list of PushServices from the cursor given, and closes it.
     */
    private ArrayList<PushService> cursor2PushServices(Cursor c) {
    	if (c.getCount() > 0) {
    		c.moveToFirst();
        	ArrayList<PushService> services = new ArrayList<PushService>();
        	do {
        		PushService s = new PushService(c.getString(c.getColumnIndex("title")), c.getString(c.getColumnIndex("service_id")), true);
        		s.setImageURL(c.getString(c.getColumnIndex("imageURL")));
        		s.setDesc(c.getString(c.getColumnIndex("description")));
        		services.add(s);
        	} while (c.moveToNext());
        	c.close();
        	return services;
    	}
    	
    	c.close();
    	return new ArrayList<PushService>();
    	
    }
    
    /** 
     * Returns the number of services in this table.
     */
    public int getNumberOfServices() {
    	Cursor c = db.query(SERVICES_TABLE, new String[] {"service_id"}, null, null, null, null, null);
    	int count = c.getCount();
    	c.close();
    	return count;
    }
    
    /**
     * Checks if the provided service is already stored
     */
    public boolean storedService(PushService service) {
    	Cursor c = db.query(SERVICES_TABLE, new String[] {"service_id"}, "service_id = ?", new String[] {service.getId()}, null, null, null);
    	int count = c.getCount();
    	c.close();
    	if (count > 0) {
    		return true;
    	}
    	return false;
    }
}
