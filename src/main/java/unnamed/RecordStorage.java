/*
 * Binds one named MIDP record store to a Persistable and moves its data in and out as a single
 * record. recreate deletes the store and builds it again holding the Persistable's empty form.
 * save overwrites the first enumerated record with the current data, load passes that record to
 * read, and storeExists and delete query or remove the store. save and load open without creating,
 * so they fail until the store exists with a record in it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStorage {
    
    private String storeName;
    private Persistable persistable;
    /**
     * Id of the record last enumerated or added; save and load fetch it again from the store each
     * time.
     */
    private int recordId = -1;
    
    public RecordStorage(String name, Persistable p) {
        storeName = name;
        persistable = p;
    }
    
    /**
     * Returns false on any failure, such as a missing store, an empty store where nextRecordId
     * throws, or an exception from write. The finally block closes the store again and silently
     * ignores a second close or a null store.
     */
    public final boolean save() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            recordId = enumeration.nextRecordId();
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(byteStream);
            persistable.write(outputStream);
            store.setRecord(recordId, byteStream.toByteArray(), 0, byteStream.toByteArray().length);
            store.closeRecordStore();
            return true;
        } catch(Exception exception) {
            return false;
        } finally {
            try { store.closeRecordStore(); } catch(Throwable t) {}
        }
    }
    
    /**
     * Returns true only after read finishes; a missing store or record, or an IOException from
     * read, returns false, and the Persistable may then be partly updated.
     */
    public final boolean load() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            recordId = enumeration.nextRecordId();
            byte[] data = store.getRecord(recordId);
            DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(data));
            persistable.read(inputStream);
            store.closeRecordStore();
            return true;
        } catch(Exception exception) {
            return false;
        } finally {
            try { store.closeRecordStore(); } catch(Throwable t) {}
        }
    }
    
    /**
     * Deleting first discards any existing data, and a failed delete, as when the store does not
     * yet exist, is ignored. The empty record is added only when the opened store has no records,
     * which holds for the freshly created store. Any failure simply returns, leaving the store
     * possibly absent.
     */
    public final void recreate() {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch(Exception e) {}
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            if(store.getNumRecords() == 0) {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream outputStream = new DataOutputStream(byteStream);
                persistable.writeEmpty(outputStream);
                recordId = store.addRecord(byteStream.toByteArray(), 0, byteStream.toByteArray().length);
            }
            store.closeRecordStore();
        } catch(Exception exception) {
            return;
        } finally {
            try { store.closeRecordStore(); } catch(Throwable t) {}
        }
    }
    
    /**
     * A store that does not exist counts as deleted and returns true; any other record store error
     * returns false.
     */
    public final boolean delete() {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch(RecordStoreNotFoundException e) {
        } catch(RecordStoreException e) {
            return false;
        }
        return true;
    }
    
    /**
     * Opens without creating: a not-found error returns false, while any other open error still
     * returns true. A store that opened is closed before returning true.
     */
    public final boolean storeExists() {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore(storeName, false);
        } catch(RecordStoreNotFoundException e) {
            try { ((RecordStore)null).closeRecordStore(); } catch(Throwable t) {}
            return false;
        } catch(Exception e) {
            try { ((RecordStore)null).closeRecordStore(); } catch(Throwable t) {}
            return true;
        } finally {
            try { ((RecordStore)null).closeRecordStore(); } catch(Throwable t) {}
        }
        try { store.closeRecordStore(); } catch(Throwable t) {}
        return true;
    }
    
}
