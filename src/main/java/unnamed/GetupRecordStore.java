package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records and the clear time live in separate preference files, so clearRecords never removes the
 * saved clear time.
 */
public class GetupRecordStore {

    private static final String RECORD_PREF_NAME = "getup_record";
    private static final String CLEAR_TIME_PREF_NAME = "getup_record_cleartime";
    
    //records are keyed by nsId
    
    //save the time for this getup record
    public static void addRecord(Context c, String nsId, long time){
        SharedPreferences sp = c.getSharedPreferences(RECORD_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // A later record for the same nsId overwrites the earlier one, so only the latest time is
        // kept.
        e.putLong(nsId, time);
        e.commit();
    }
    
    //get the time for last getup record, -1 if none is saved
    public static long getRecord(Context c, String nsId){
        SharedPreferences sp = c.getSharedPreferences(RECORD_PREF_NAME, Context.MODE_PRIVATE);
        return sp.getLong(nsId, -1);
    }
    
    //clear the getup records
    public static void clearRecords(Context c){
        SharedPreferences sp = c.getSharedPreferences(RECORD_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // Removes every nsId's record in one commit.
        e.clear();
        e.commit();
    }
    
    //save the time at which the records were cleared
    public static void saveClearTime(Context c, long timeGap) {
        SharedPreferences sp = c.getSharedPreferences(CLEAR_TIME_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // Stored under "time". getClearTime returns -1 until this has been called.
        e.putLong("time", timeGap);
        e.commit();
    }
    
    public static long getClearTime(Context c) {
        SharedPreferences sp = c.getSharedPreferences(CLEAR_TIME_PREF_NAME, Context.MODE_PRIVATE);
        return sp.getLong("time", -1);
    }

}
