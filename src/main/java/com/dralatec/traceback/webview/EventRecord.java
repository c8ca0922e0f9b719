package com.dralatec.traceback.webview;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventRecord {

    private String data;
    private long timestamp;
    private SourceInfo source;

    /**
     * Record constructor.
     *
     * @param data of event
     * @param errorReason of event
     * @param stacktrace of event
     * @param timestamp of event
     */
    public EventRecord(final String data, final int errorReason,
                       final String stacktrace, final long timestamp) {
        this.data = data;
        this.timestamp = timestamp;
        this.source = new SourceInfo(errorReason, stacktrace);
    }

    /**
     * Gets data.
     *
     * @return the data
     */
    public final String getData() {
        return data;
    }

    /**
     * Parses data into a JSONObject and returns it.
     *
     * @return JSONObject representation of data
     * @throws JSONException
     */
    public final JSONObject toJson() throws JSONException {
        if (!TextUtils.isEmpty(data)) {
            return new JSONObject(data);
        }
        return new JSONObject();
    }

    /**
     * Gets source information.
     *
     * @return SourceInfo
     */
    public final SourceInfo getSource() {
        return source;
    }

    /**
     * Gets timestamp.
     *
     * @return the timestamp
     */
    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * Class that holds event source information.
     */
    public static final class SourceInfo {

        private int code;
        private String message;

        /**
         * SourceInfo constructor.
         *
         * @param errorCode of event
         * @param message of event
         */
        public SourceInfo(final int errorCode, final String message) {
            this.code = errorCode;
            this.message = message;
        }

        /**
         * Gets error code.
         *
         * @return the error code
         */
        public final int getCode() {
            return code;
        }

        /**
         * Gets message.
         *
         * @return the message
         */
        public final String getMessage() {
            return message;
        }
    }
}
