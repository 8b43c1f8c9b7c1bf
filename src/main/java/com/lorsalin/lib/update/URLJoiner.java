package com.lorsalin.lib.update;

public class URLJoiner {

    public static String joinURL(String baseUrl, String path) {
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1); // 去掉末尾的斜杠
        }
        if (!path.startsWith("/")) {
            path = "/" + path; // 在前面添加斜杠
        }
        return baseUrl + path;
    }

    /**
     * Prints the result of that example join.
     */
    public static void main(String[] args) {
        String baseUrl = "https://example.com/";
        String path = "api/v1/resource";
        String fullUrl = joinURL(baseUrl, path);
        System.out.println(fullUrl);
    }
}
