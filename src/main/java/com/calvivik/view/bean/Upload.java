/*
 * Serializable pair of a file path and its upload key.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

public class Upload implements Serializable {
	public String path;
	public String uploadKey;
}
