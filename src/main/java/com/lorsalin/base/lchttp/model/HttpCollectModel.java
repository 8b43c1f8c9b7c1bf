/*
 * Holds per-request timing, size, status-code and URL figures and renders them as a JSON-style
 * string through toString. Every numeric value is written as a quoted string, and the URL is
 * inserted as it is. The two transfer-encoding entries appear only when they hold text.
 */
package com.lorsalin.base.lchttp.model;

import android.text.TextUtils;

public class HttpCollectModel {
    /**
     * connect time
     */
    public long connect_time;

    /**
     * send request time
     */
    public long request_time;

    /**
     * read response time
     */
    public long read_time;

    /**
     * all time
     */
    public long all_time;


    /**
     * count of up header
     */
    public long up_header_size;

    /**
     * count of up body
     */
    public long up_body_size;

    /**
     * count of down header
     */
    public long down_header_size;

    /**
     * count of down body
     */
    public long down_body_size;

    /**
     * Transfer encodings of the response and the request; toString omits each one when it is null
     * or empty.
     */
    public String down_trans_encod;
    public String up_trans_encod;

    /**
     * Response status code, written by toString as a quoted string, for example "code":"200".
     */
    public int code;

    public String request_url;

    @Override
    public String toString() {
        // Example: code 200 with url /a, all other numbers zero and no encodings, gives
        // {"connect_time":"0", and so on up to "code":"200", "request_url":"/a"}; a null URL
        // prints as the text null inside the quotes.
        StringBuilder localObject = new StringBuilder();
        localObject.append("{");
        localObject.append("\"connect_time\":\"");
        localObject.append(Long.toString(connect_time));
        localObject.append("\"");
        localObject.append(",\"request_time\":\"");
        localObject.append(Long.toString(request_time));
        localObject.append("\"");
        localObject.append(",\"read_time\":\"");
        localObject.append(Long.toString(read_time));
        localObject.append("\"");
        localObject.append(",\"all_time\":\"");
        localObject.append(Long.toString(all_time));
        localObject.append("\"");
        localObject.append(",\"up_header_size\":\"");
        localObject.append(Long.toString(up_header_size));
        localObject.append("\"");
        localObject.append(",\"up_body_size\":\"");
        localObject.append(Long.toString(up_body_size));
        localObject.append("\"");
        // From here on, each entry's separator has a space after the comma, unlike the earlier
        // entries.
        localObject.append(", \"down_header_size\":\"");
        localObject.append(Long.toString(down_header_size));
        localObject.append("\"");
        localObject.append(", \"down_body_size\":\"");
        localObject.append(Long.toString(down_body_size));
        localObject.append("\"");
        localObject.append(", \"code\":\"");
        localObject.append(Integer.toString(code));
        localObject.append("\"");
        localObject.append(", \"request_url\":\"");
        localObject.append(request_url);
        localObject.append("\"");

        // TextUtils.isEmpty treats null and "" alike, so an unset encoding leaves no key at all
        // rather than an empty value.
        if (!TextUtils.isEmpty(up_trans_encod)) {
            localObject.append(", \"up_trans_encod\":\"");
            localObject.append(up_trans_encod);
            localObject.append("\"");
        }

        if (!TextUtils.isEmpty(down_trans_encod)) {
            localObject.append(", \"down_trans_encod\":\"");
            localObject.append(down_trans_encod);
            localObject.append("\"");
        }
        localObject.append("}");
        return localObject.toString();
    }
}
