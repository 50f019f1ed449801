/*
 * Keeps string settings in a Hashtable that mirrors a named RMS record store, with one record per
 * key, encoded as the key, a vertical bar, then the value. The constructor loads any existing
 * records at once. After that, get and put touch only memory, and nothing reaches the store until
 * save rewrites it. Each load or save opens and closes the store itself, so no handle is held
 * between calls.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {
    private String storeName;
    private Hashtable values;

    /**
     * Creates store under the specified name, and loads its values
     * from the record store (if they exist)
     */
    public SettingsStore(String name) throws RecordStoreException {
        storeName = name;
        values = new Hashtable();
        load();
    }
    
    /**
     * Returns the value associated with the specified key.
     */
    public final String get(String key) {
        // Returns null for a missing key; stored values are never null because put replaces null
        // with an empty string.
        if (values.containsKey(key)) {
            return (String) values.get(key);
        }
        return null;
    }

    /**
     * Maps the specified key to the specified value.
     */
    public final void put(String key, String value) {
        // Hashtable rejects null values, so null is stored as an empty string.
        if (value == null) value = "";
        values.put(key, value);
    }

    /**
     * Loads all values from the persistent record store.
     */
    private void load() throws RecordStoreException {
        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                byte[] raw = re.nextRecord();
                String row = new String(raw);
                // Splitting at the first bar means a key cannot contain one, while a value may.
                int separator = row.indexOf('|');
                String key = row.substring(0, separator);
                String value = row.substring(separator+1);
                put(key,value);
            }
        } finally { 
            // Runs even when reading throws, so the enumeration and store are released before the
            // exception propagates.
            if (re != null) re.destroy();
            if (rs != null) rs.closeRecordStore();
        }
    }

    /**
     * Saves the key-value associations into the persistent record.
     */
    public final void save() throws RecordStoreException {
        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            re = rs.enumerateRecords(null, null, false);
            // Every existing record is deleted first, so after a full run the store holds one
            // record per current key and no stale ones.
            while(re.hasNextElement()){
                rs.deleteRecord(re.nextRecordId());
            }
            
            for (Enumeration valuesEnumerator = values.keys(); valuesEnumerator.hasMoreElements();) {
                String key =  (String) valuesEnumerator.nextElement();
                String value = get(key);
                String row = key + "|" + value; 
                // Uses the platform default encoding, matching new String(raw) in load.
                byte [] raw = row.getBytes();
                rs.addRecord(raw, 0, raw.length);
            }
        } finally { 
            if (re != null) re.destroy();
            if (rs != null) rs.closeRecordStore();
        }
    }
}
