/*
 * Turns the body of a failed backend response into readable error fields on a Volley error. The
 * constructor decodes the body once, in the response's declared charset, and fills the error code,
 * the developer status, the message and the exception type. When the body carries data.items, it
 * fills a list of per-item errors instead. JsonRequest creates this error whenever ApiResponse
 * rejects a body, then reads these fields to pick a toast. A field left null or empty falls back
 * to a generic message there.
 */
package com.global.foodpanda.android.net.base;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.data.models.CustomerError;
import com.global.foodpanda.android.utils.FPLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Universal error wrapper for errors returned from the backend
 */
public class ApiError extends VolleyError {
    private int errorCode;
    private String status;
    private String message;
    private String exceptionType;
    private ArrayList<CustomerError> errorList;

    public ApiError(NetworkResponse networkResponse) {
        super(networkResponse);
        parseErrorBody(networkResponse);
    }

    private void parseErrorBody(NetworkResponse networkResponse) {
        try {
            // The charset comes from the Content-Type header through Volley's parser, which falls
            // back to ISO-8859-1 when none is given.
            String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            // Malformed JSON throws JsonSyntaxException, which is caught below and leaves every
            // field at its default of 0 or null.
            JsonElement parsed = new JsonParser().parse(jsonString);
            if (parsed.isJsonObject()) {
                JsonObject json = parsed.getAsJsonObject();
                if (json.isJsonObject()) {
                    if (json.has("status_code")) {
                        // This is the status_code inside the body, not the HTTP status, and it
                        // stays 0 when the key is absent.
                        errorCode = json.get("status_code").getAsInt();
                        FPLog.println("Error code " + errorCode);
                    }
                    if (json.has("data") && json.get("data").isJsonObject()) {
                        // A "data" value that is not an object is skipped like a missing one.
                        JsonObject data = json.get("data").getAsJsonObject();
                        // When items is present, only the item list is read from data, so status,
                        // message and exceptionType stay null rather than empty.
                        if (data.has("items")) {
                            //Parse items as messages:
                            Gson gson = new Gson();
                            String errorArrayStr = data.get("items").toString();
                            // The anonymous TypeToken subclass keeps the generic
                            // ArrayList<CustomerError> type at runtime, so Gson builds
                            // CustomerError objects rather than maps.
                            errorList = gson.fromJson(errorArrayStr, new TypeToken<ArrayList<CustomerError>>() {
                            }.getType());
                        } else {
                            if (data.has("developer_message") && !data.get("developer_message").isJsonNull()) {
                                status = data.get("developer_message").getAsString();
                            } else {
                                // A missing key and an explicit JSON null both end as an empty
                                // string, so later length checks work without a null test.
                                status = "";
                            }
                            FPLog.println("Error status" + status);

                            if (data.has("message") && !data.get("message").isJsonNull()) {
                                message = data.get("message").getAsString();
                            } else {
                                message = "";
                            }
                            FPLog.println("Error message" + message);

                            if (data.has("exception_type") && !data.get("exception_type").isJsonNull()) {
                                exceptionType = data.get("exception_type").getAsString();
                            } else {
                                exceptionType = "";
                            }
                            FPLog.println("Error exception_type " + exceptionType);
                        }
                    }
                    // This is read last, so a top-level error_description overrides data.message;
                    // for example {"data":{"message":"A"},"error_description":"B"} makes
                    // getMessage() return "B".
                    if (json.has("error_description")) {
                        message = json.get("error_description").getAsString();
                    }
                }
            }
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // The error object still exists after a decode failure, just with its fields unset.
            e.printStackTrace();
        }
    }

    public String getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    /**
     * Returns the message parsed from the body rather than Volley's own message, and it may be
     * null or empty.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<CustomerError> getErrorList() {
        return errorList;
    }

    /**
     * Joins the item messages with newlines and no trailing separator; items "Street missing" and
     * "Zip invalid" give "Street missing\nZip invalid", while a null or empty list gives "".
     */
    public String getErrorListString() {
        String result = "";
        if (errorList != null) {
            int counter = 0;
            for (CustomerError error : errorList) {
                if (counter > 0) {
                    result += "\n";
                }
                result += error.getErrorMessage();
                counter++;
            }
        }
        return result;
    }
}
