/*
 * Keeps a most-recent-first list of search keywords in one SharedPreferences file, with each
 * keyword as a key and "keyword_index" as its value. addRecord keeps the count at eight or fewer.
 * It first trims the entry with the lowest index when eight exist, then removes any earlier entry
 * for the same keyword. It then stores the keyword with the highest current index plus one, so
 * searching a keyword again moves it to the front. getLocalRecords reads all values and sorts them
 * by suffix, and getRecords strips the suffix to return bare keywords.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SearchRecords {
    // Each record is stored under its keyword with the value "keyword_index"
    public static void addRecord(Context context, String record) {
        trimRecords(context);
        // Trimming runs before this check, so re-adding a stored keyword while eight exist also
        // drops the oldest and leaves seven. The exception is when that keyword is itself the
        // oldest.
        removeExisting(context, record);

        int index = lastRecordIndex(context);
        SharedPreferences pref = context.getSharedPreferences(PREF_SEARCH_RECORD, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // With no records lastRecordIndex gives 1, so the first keyword is stored as "keyword_2"
        // and the next as "keyword_3".
        editor.putString(record, record + "_" + (index + 1));
        editor.commit();
    }

    private static void removeExisting(Context context, String record) {
        SharedPreferences pref = context.getSharedPreferences(PREF_SEARCH_RECORD, Context.MODE_PRIVATE);
        String existing = pref.getString(record, "");
        if(!StringUtils.isNull(existing)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(record);
            editor.commit();
        }
    }

    private static int lastRecordIndex(Context context) {
        List<String> records = getLocalRecords(context);
        int last = 1;
        // The list is sorted highest suffix first, so element 0 holds the largest index.
        if(records.size() != 0) {
            String string = records.get(0);
            String index = string.substring(string.lastIndexOf("_") + 1);
            last = StringUtils.toInt(index);
        }
        return last;
    }

    private static void trimRecords(Context context) {
        List<String> records = getLocalRecords(context);
        if(records.size() >= 8) {
            SharedPreferences pref;
            String string = records.get(records.size() - 1);
            // Cuts at the last underscore, so keywords that contain underscores are still
            // recovered whole.
            String record = string.substring(0, string.lastIndexOf("_"));
            pref = context.getSharedPreferences(PREF_SEARCH_RECORD, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(record);
            editor.commit();
        }
    }

    public static List<String> getLocalRecords(Context context) {
        List<String> records = new ArrayList<String>();
        SharedPreferences pref = context.getSharedPreferences(PREF_SEARCH_RECORD, Context.MODE_PRIVATE);
        Map<String, ?> sources = pref.getAll();

        if(sources != null) {
            Collection<?> objects = sources.values();
            for(Object item : objects) {
                // The cast assumes every value in this file is a string, which holds for the
                // entries this class writes.
                records.add((String) item);
            }
            sortByIndexDesc(records);
        }
        return records;
    }

    public static List<String> getRecords(Context context) {
        List<String> tmp = getLocalRecords(context);
        List<String> list = new ArrayList<String>();

        for(String item : tmp) {
            int lastIndex = item.lastIndexOf("_");
            list.add(item.substring(0, lastIndex));
        }

        return list;
    }

    // Bubble sort on the numeric suffix, highest index first
    private static void sortByIndexDesc(List<String> targets) {
        String previous, current, tem;
        int preIndex, curIndex;

        for(int i = 0; i < targets.size() - 1; i++) {
            for(int j = 1; j < (targets.size() - i); j++) {
                previous = targets.get(j - 1);
                previous = previous.substring(previous.lastIndexOf("_") + 1);

                current = targets.get(j);
                current = current.substring(current.lastIndexOf("_") + 1);

                preIndex = StringUtils.toInt(previous);
                curIndex = StringUtils.toInt(current);

                // Only a strictly larger suffix swaps, so equal suffixes keep their relative order
                // from getAll.
                if((curIndex - preIndex) > 0) {
                    tem = targets.get(j - 1);
                    targets.set((j - 1), targets.get(j));
                    targets.set(j, tem);
                }
            }
        }
    }

    public static void clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_SEARCH_RECORD, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Removes every record, and the next addRecord starts again from suffix 2.
        editor.clear();
        editor.commit();
    }
    private static final String PREF_SEARCH_RECORD = "search_record_db";
}
