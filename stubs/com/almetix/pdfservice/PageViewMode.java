/*
 * Stand-in for com.almetix.pdfservice.PageViewMode of the almetix iAppPDF SDK (vendor PDF engine, not
 * served by any registry): the page layouts the reader offers.
 */
package com.almetix.pdfservice;

public enum PageViewMode {
	/** pages one under another, scrolled vertically */
	VSCROLL,
	/** one page at a time, paged horizontally */
	SINGLEH
}
