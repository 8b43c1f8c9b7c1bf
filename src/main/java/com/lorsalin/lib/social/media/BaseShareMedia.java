/*
 * Empty abstract base type that share media types can extend.
 */
package com.lorsalin.lib.social.media;

public abstract  class BaseShareMedia {
}
