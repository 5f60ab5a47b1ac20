/*
 * Builds a lazily filled, process-wide list of recording voice effects from an embedded JSON
 * string and maps an effect id back to its display name. getFxName and getRecordFxList both fill
 * the shared static list on first use through loadRecordFxList. That method puts a "None" entry
 * first and then one entry per JSON element, in array order. Effect ids are the builtin_fx_name
 * values, so lookups compare against those strings.
 */
package com.mitebex.media.helper;

import android.text.TextUtils;

import com.mitebex.media.R;
import com.mitebex.media.bean.RecordFxListItem;
import com.syrifen.liblibrary.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicHelper {
    /**
     * Shared cache for both public methods. Emptiness is the only "not loaded yet" signal, so the
     * list is filled once and then reused without being rebuilt.
     */
    private static List<RecordFxListItem> recordFxList = new ArrayList<>();

    /**
     * Each element becomes one RecordFxListItem: name goes to fxName, nameUs to usName,
     * builtin_fx_name to fxID, and rank to index. The rank values match each element's position, 0
     * to 7.
     */
    private static String recordFxJson = "{" +
            "  \"record_fx\": [" +
            "    {" +
            "      \"name\": \"变声1\"," +
            "      \"nameUs\": \"Female voice\"," +
            "      \"builtin_fx_name\": \"Female\"," +
            "      \"rank\": 0" +
            "    }," +
            "    {" +
            "      \"name\": \"变声2\"," +
            "      \"nameUs\": \"Hall\"," +
            "      \"builtin_fx_name\": \"Fast Cartoon Voice\"," +
            "      \"rank\": 1" +
            "    }," +
            "    {" +
            "      \"name\": \"变声3\"," +
            "      \"nameUs\": \"Reverberation\"," +
            "      \"builtin_fx_name\": \"Reverb\"," +
            "      \"rank\": 2" +
            "    }," +
            "    {" +
            "      \"name\": \"变声4\"," +
            "      \"nameUs\": \"Electronic\"," +
            "      \"builtin_fx_name\": \"Audio Wahwah\"," +
            "      \"rank\": 3" +
            "    }," +
            "    {" +
            "      \"name\": \"变声5\"," +
            "      \"nameUs\": \"Male voice\"," +
            "      \"builtin_fx_name\": \"Male Voice\"," +
            "      \"rank\": 4" +
            "    }," +
            "    {" +
            "      \"name\": \"变声6\"," +
            "      \"nameUs\": \"Cartoon\"," +
            "      \"builtin_fx_name\": \"Cartoon Voice\"," +
            "      \"rank\": 5" +
            "    }," +
            "    {" +
            "      \"name\": \"变声7\"," +
            "      \"nameUs\": \"Echo\"," +
            "      \"builtin_fx_name\": \"Audio Echo\"," +
            "      \"rank\": 6" +
            "    }," +
            "    {" +
            "      \"name\": \"变声8\"," +
            "      \"nameUs\": \"Monster\"," +
            "      \"builtin_fx_name\": \"Monster Voice\"," +
            "      \"rank\": 7" +
            "    }" +
            "  ]" +
            "}";

    private static String[] builtinFxNames = new String[]{
            "Monster Voice",
            "Fast Cartoon Voice",
            "Audio Wahwah",
            "Cartoon Voice"
    };

    public static String getFxName(String id) {
        // "None" is answered before any loading, with the same string resource that the
        // placeholder entry uses.
        if (TextUtils.equals(id,"None")) return ResourceUtils.getString(R.string.none);
        if (recordFxList.isEmpty()){
            loadRecordFxList();
        }

        // Linear scan in list order, where the first item whose fxID matches wins. Example:
        // "Reverb" returns the fxName of the element ranked 2. An id not in the list falls through
        // to the none string.
        for (int i = 0; i < recordFxList.size(); i++) {
            RecordFxListItem item = recordFxList.get(i);
            if (TextUtils.equals(item.fxID, id)){
                return item.fxName;
            }
        }

        return ResourceUtils.getString(R.string.none);
    }

    public static List<RecordFxListItem> getRecordFxList(){
        // Returns the shared list itself, so a caller that modifies it changes what later calls
        // and getFxName see.
        if (!recordFxList.isEmpty()) return recordFxList;
        loadRecordFxList();
        return recordFxList;
    }

    private static void loadRecordFxList() {
        // The placeholder is added before parsing, so it sits at position 0, ahead of every parsed
        // effect.
        RecordFxListItem item = new RecordFxListItem();
        item.fxID = "None";
        item.fxName = ResourceUtils.getString(R.string.none);
        item.usName = ResourceUtils.getString(R.string.none);
        recordFxList.add(item);

        try {
            JSONObject json = new JSONObject(recordFxJson);
            JSONArray data = json.getJSONArray("record_fx");
            for (int i = 0; i < data.length(); i++) {
                JSONObject temp = data.getJSONObject(i);
                RecordFxListItem sub = new RecordFxListItem();
                sub.fxName = temp.getString("name");
                sub.usName = temp.getString("nameUs");
                sub.fxID = temp.getString("builtin_fx_name");
                // getString and getInt throw JSONException for a missing or mistyped key. The
                // catch then ends the loop, and the items added so far, including the placeholder,
                // stay in the list.
                sub.index = temp.getInt("rank");
                recordFxList.add(sub);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
