/*
 * Holds one thread of a CrashReport: its id, its name, whether it is the crashing thread, and its
 * formatted trace. toJson writes these through the class's own getters.
 */
package unnamed;

import com.appsee.AppseeBackgroundUploader;

import org.json.JSONException;
import org.json.JSONObject;

class ThreadInfo {
   final CrashReport owner;
   private String threadName;
   /**
    * Null when the thread had no stack array; for the calling thread, the reporter frames are
    * trimmed off.
    */
   private String stackTrace;
   private long threadId;
   /**
    * True only for the calling thread of a report built from an exception.
    */
   private boolean current;

   public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      json.put(AppseeBackgroundUploader.g(""), this.getThreadId());
      json.put(AppseeBackgroundUploader.g(""), this.getThreadName());
      json.put(AppseeBackgroundUploader.g(""), this.isCurrent());
      json.put(AppseeBackgroundUploader.g(""), this.getStackTrace());
      return json;
   }

   public String getThreadName() {
      return this.threadName;
   }

   public boolean isCurrent() {
      return this.current;
   }

   public String getStackTrace() {
      return this.stackTrace;
   }

   public long getThreadId() {
      return this.threadId;
   }

   public ThreadInfo(CrashReport owner, long threadId, String threadName, boolean current, String stackTrace) {
      this.owner = owner;
      this.threadId = threadId;
      this.threadName = threadName;
      this.current = current;
      this.stackTrace = stackTrace;
   }
}
