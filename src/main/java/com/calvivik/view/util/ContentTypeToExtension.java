/*
 * Turns an HTTP Content-Type value into a file extension. It tests, in a fixed order, whether the
 * value contains each known MIME type, and the first match wins, so parameters such as ";
 * charset=UTF-8" do not stop a match. Both methods share the same table: one returns the bare
 * extension and the other returns it with a leading dot. Both return ".temp" for null and an empty
 * string for any type not in the table.
 */
package com.calvivik.view.util;

/**
 * http 请求时获取文件类型
 */

public class ContentTypeToExtension {

    /**
     * The result suits callers that add their own dot: "application/pdf" gives "pdf", and a
     * downloaded file then becomes name.pdf. A null type still returns ".temp", with its dot.
     */
    public static String TranContentTypeWithNoPoint(String type) {
        if (type == null) {
            return ".temp";
        }
        // Matching is by substring and is case-sensitive, so "Application/PDF" matches nothing and
        // falls through to the empty result.
        if (type.contains("application/pdf")) {
            type = "pdf";
        } else if (type.contains("application/msword")) {
            type = "doc";
        } else if (type.contains("application/vnd.ms-excel")) {
            type = "xls";
        } else if (type.contains("application/vnd.ms-powerpoint")) {
            type = "ppt";
        } else if (type.contains("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
            type = "pptx";
        } else if (type.contains("application/vnd.openxmlformats-officedocument.wordprocessingml.template")) {
            type = "dotx";
        } else if (type.contains("application/vnd.openxmlformats-officedocument.presentationml.template")) {
            type = "potx";
        } else if (type.contains("application/vnd.openxmlformats-officedocument.presentationml.slidesho")) {
            type = "ppsx";
        } else if (type.contains("application/vnd.openxmlformats-officedocument.spreadsheetml.template")) {
            type = "xltx";
        } else if (type.contains("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            type = "docx";
        } else if (type.contains("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            type = "xlsx";
        } else if (type.contains("application/x-rar-compressed")) {
            type = "rar";
        } else if (type.contains("application/zip")) {
            type = "zip";
        } else if (type.contains("image/gif")) {
            type = "gif";
        } else if (type.contains("image/png")) {
            type = "png";
        } else if (type.contains("image/jpg") || type.contains("image/jpeg")) {
            type = "jpg";
        } else if (type.contains("audio/x-mpeg") || type.contains("application/mp3")) {
            type = "mp3";
        } else if (type.contains("video/mp4")) {
            type = "mp4";
        } else if (type.contains("video/3gp")) {
            type = "3gp";
        } else if (type.contains("video/avi")) {
            type = "avi";
        } else if (type.contains("text/plain")) {
            type = "txt";
        } else if (type.contains("application/x-chm")) {
            type = "chm";
        } else if (type.contains("text/html")) {
            type = "html";
        } else {
            type = "";
        }
        return type;
    }

    /*
     * 文件类型与后缀的对应问题
     */
    public static String TranContentType(String type) {
        // Uses the same table as the method above, but each result carries a leading dot, ready to
        // append to a bare file name. For example, "image/jpeg" gives ".jpg".
        if (type == null) {
            return ".temp";
        }
        if (type.contains("application/pdf")) {
            type = ".pdf";
        } else if (type.contains("application/msword")) {
            type = ".doc";
        } else if (type.contains("application/vnd.ms-excel")) {
            type = ".xls";
        } else if (type.contains("application/vnd.ms-powerpoint")) {
            type = ".ppt";
        } else if (type.contains("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
            type = ".pptx";
        } else if (type.contains("application/vnd.openxmlformats-officedocument.wordprocessingml.template")) {
            type = ".dotx";
        } else if (type.contains("application/vnd.openxmlformats-officedocument.presentationml.template")) {
            type = ".potx";
        } else if (type.contains("application/vnd.openxmlformats-officedocument.presentationml.slidesho")) {
            type = ".ppsx";
        } else if (type.contains("application/vnd.openxmlformats-officedocument.spreadsheetml.template")) {
            type = ".xltx";
        } else if (type.contains("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            type = ".docx";
        } else if (type.contains("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            type = ".xlsx";
        } else if (type.contains("application/x-rar-compressed")) {
            type = ".rar";
        } else if (type.contains("application/zip")) {
            type = ".zip";
        } else if (type.contains("image/gif")) {
            type = ".gif";
        } else if (type.contains("image/png")) {
            type = ".png";
        } else if (type.contains("image/jpg") || type.contains("image/jpeg")) {
            type = ".jpg";
        } else if (type.contains("audio/x-mpeg")) {
            type = ".mp3";
        } else if (type.contains("video/mp4")) {
            type = ".mp4";
        } else if (type.contains("video/3gp")) {
            type = ".3gp";
        } else if (type.contains("video/avi")) {
            type = ".avi";
        } else if (type.contains("text/plain")) {
            type = ".txt";
        } else if (type.contains("application/x-chm")) {
            type = ".chm";
        } else if (type.contains("text/html")) {
            type = ".html";
        } else {
            type = "";
        }
        return type;
    }
}
