/*
 * Two string constants, page_start and page_end, for page events.
 */
package com.lorsalin.track.lib.page;

public class PageType {

    public static String PAGE_START = "page_start";

    public static String PAGE_END = "page_end";
}
