/*
 * Holds a category, label and argument list together with a signature derived from them once, in
 * the constructor, and writes all four to JSON. The argument list is stored as passed, so later
 * changes to it appear in toJson but not in the signature.
 */
package unnamed;

import com.appsee.AppseeBackgroundUploader;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SignedRecord {
   private String category;
   private List<String> args;
   private String signature;
   private String label;

   public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      JSONArray array = new JSONArray();
      if(this.args != null) {
         Iterator iterator = this.args.iterator();

         while(iterator.hasNext()) {
            String arg = (String)iterator.next();
            array.put(arg);
         }
      }

      json.put(AppseeBackgroundUploader.g(""), this.signature);
      json.put(AppseeBackgroundUploader.g(""), this.category);
      json.put(AppseeBackgroundUploader.g(""), this.label);
      json.put(AppseeBackgroundUploader.g(""), array);
      return json;
   }

   public String getLabel() {
      return this.label;
   }

   public String getSignature() {
      return this.signature;
   }

   /**
    * Hashes the argument count followed by the category, the label and each argument with no
    * separators, using StringUtils.digestString. E.g. category "a", label "b" and args ["x","y"]
    * give "2abxy"; null args count as 0.
    */
   private void computeSignature() throws Exception {
      int count = this.args == null?0:this.args.size();
      StringBuilder builder = new StringBuilder();
      builder.append(count);
      if(this.category != null) {
         builder.append(this.category);
      }

      if(this.label != null) {
         builder.append(this.label);
      }

      if(this.args != null) {
         Iterator iterator = this.args.iterator();

         while(iterator.hasNext()) {
            String arg = (String)iterator.next();
            builder.append(arg);
         }
      }

      this.signature = AppseeBackgroundUploader.g("") + StringUtils.digestString(builder.toString());
   }

   public SignedRecord(String category, String label, List<String> args) throws Exception {
      this.category = category;
      this.label = label;
      this.args = args;
      // Nulls become empty strings before signing, so a null category and an empty one give the
      // same signature.
      if(this.category == null) {
         this.category = "";
      }

      if(this.label == null) {
         this.label = "";
      }

      this.computeSignature();
   }
}
