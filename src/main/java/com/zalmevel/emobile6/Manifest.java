package com.zalmevel.emobile6;

public final class Manifest {
	/**
	 * Custom permission names sharing the com.calvivik.view.permission prefix, so code refers to
	 * them by constant instead of retyping the strings.
	 */
	public static final class permission {
		public static final String broadcast = "com.calvivik.view.permission.broadcast";
		public static final String PUSH_PROVIDER = "com.calvivik.view.permission.PUSH_PROVIDER";
		public static final String PUSH_WRITE_PROVIDER = "com.calvivik.view.permission.PUSH_WRITE_PROVIDER";
		public static final String MIPUSH_RECEIVE = "com.calvivik.view.permission.MIPUSH_RECEIVE";
		public static final String JPUSH_MESSAGE = "com.calvivik.view.permission.JPUSH_MESSAGE";
		public static final String PROCESS_PUSH_MSG = "com.calvivik.view.permission.PROCESS_PUSH_MSG";
	}
}
