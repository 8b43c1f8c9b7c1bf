/*
 * Holds one global pair of animation resource ids; clear resets both to zero.
 */
package com.calvivik.view.util;

public class AnimationUtil {

	public static int ANIM_IN;
	public static int ANIM_OUT;
	
	public static void setLayout(int in, int out){
		ANIM_IN = in;
		ANIM_OUT = out;
	}
	
	public static void clear(){
		ANIM_IN = 0;
		ANIM_OUT = 0;
	}
}
