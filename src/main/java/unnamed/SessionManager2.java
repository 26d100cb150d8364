/*
 * Process-wide singleton that collects two lists for a session: named TimedEvent entries stamped
 * with SessionManager's elapsed time, and SignedRecord items kept only while a session is started
 * and the config is anonymized. Each list is guarded by a lock on itself, and the JSON methods
 * hold that lock while serializing, so adds and clears wait until they finish.
 */
package unnamed;

import com.appsee.AppseeBackgroundUploader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SessionManager2 {
   private List<TimedEvent> entries = new ArrayList();
   private List<SignedRecord> records = new ArrayList();
   private static SessionManager2 instance;

   public void addEntry(String name, EntryType type, boolean flag) {
      if(name == null) {
         name = "";
      }

      // If StringUtils.equalsIgnoreCase matches this name against the last entry's name, the call
      // is only logged, so consecutive repeats collapse into one entry.
      TimedEvent last = this.getLastEntry();
      if(last != null && StringUtils.equalsIgnoreCase(last.getName(), name)) {
         Log2.logDebug(AppseeBackgroundUploader.g("") + name, 1);
      } else {
         TimedEvent event = new TimedEvent(name, SessionManager.getInstance().getElapsedTime(), flag, type);
         // Clamping a negative time to zero also keeps it out of the replacement below, which
         // skips a timestamp of zero.
         if(event.getTimestamp() < 0L) {
            event.setTimestamp(0L);
         }

         // A previous entry with the same non-zero timestamp is replaced
         if(last != null && last.getTimestamp() == event.getTimestamp() && last.getTimestamp() != 0L) {
            Log2.logDebug(AppseeBackgroundUploader.g(""), 1);
            synchronized(this.entries) {
               this.entries.remove(last);
            }
         }

         Log2.logDebug(AppseeBackgroundUploader.g("") + name + AppseeBackgroundUploader.g("") + type.ordinal() + AppseeBackgroundUploader.g("") + event.getTimestamp(), 1);
         synchronized(this.entries) {
            this.entries.add(event);
         }
      }

   }

   /**
    * Each list is locked separately, so another thread may see the entries cleared before the
    * records.
    */
   public void clear() {
      synchronized(this.entries) {
         this.entries.clear();
      }

      synchronized(this.records) {
         this.records.clear();
      }
   }

   public JSONArray recordsToJson() throws JSONException {
      synchronized(this.records) {
         JSONArray array = new JSONArray();
         Iterator iterator = this.records.iterator();

         while(iterator.hasNext()) {
            SignedRecord record = (SignedRecord)iterator.next();
            array.put(record.toJson());
         }

         return array;
      }
   }

   public TimedEvent getLastEntry() {
      TimedEvent last;
      // Returns the newest entry, or null when the list is empty; the lock is released before the
      // caller uses the entry.
      found: {
         synchronized(this.entries) {
            if(!this.entries.isEmpty()) {
               last = (TimedEvent)this.entries.get(this.entries.size() - 1);
               break found;
            }
         }

         last = null;
      }

      return last;
   }

   private SessionManager2() {
   }

   public void addRecord(SignedRecord record, String extra) {
      // Records are dropped silently unless both checks pass.
      if(SessionManager.getInstance().isStarted()) {
         SessionConfig config = SessionConfig.getInstance();
         if(config.isAnonymized()) {
            synchronized(this.records) {
               this.records.add(record);
            }

            Log2.logDebug(AppseeBackgroundUploader.g("") + record.getLabel(), 1);
         }
      }

   }

   /**
    * Created on first call; the method-level lock stops two threads from each creating an
    * instance.
    */
   public static synchronized SessionManager2 getInstance() {
      if(instance == null) {
         instance = new SessionManager2();
      }

      return instance;
   }

   public JSONArray entriesToJson() throws JSONException {
      synchronized(this.entries) {
         JSONArray array = new JSONArray();
         Iterator iterator = this.entries.iterator();

         while(iterator.hasNext()) {
            TimedEvent event = (TimedEvent)iterator.next();
            array.put(event.toJson());
         }

         return array;
      }
   }
}
