/*
 * Package-private serializable base shared by the scanner result types; it declares no members.
 */
package com.lorsalin.base.scanner.result;

import java.io.Serializable;

class Result implements Serializable {
}
