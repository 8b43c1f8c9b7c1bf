package com.lorvalix.live;

/**
 * AUTO-GENERATED FILE.  DO NOT MODIFY.
 */
public final class R {
	private R() {
	}

	public static final class anim {
		private anim() {
		}

		public static final int lc_live_liveness_leftout = 0x7f01001c;
		public static final int lc_live_liveness_rightin = 0x7f01001d;
	}

	public static final class array {
		private array() {
		}

		public static final int lc_live_detect_result = 0x7f030003;
		public static final int lc_live_detect_type = 0x7f030004;
	}

	public static final class attr {
		private attr() {
		}

		public static final int lc_live_prefer = 0x7f040141;
		public static final int lc_live_ratio = 0x7f040142;
	}

	public static final class color {
		private color() {
		}

		public static final int lc_live_color_ffffff = 0x7f0600be;
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int lc_live_activity_horizontal_margin = 0x7f070887;
		public static final int lc_live_activity_vertical_margin = 0x7f070888;
		public static final int lc_live_title_hight = 0x7f070889;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int lc_live_back = 0x7f080328;
		public static final int lc_live_liveness_eye_close = 0x7f080329;
		public static final int lc_live_liveness_eye_open = 0x7f08032a;
		public static final int lc_live_liveness_eye_open_closed = 0x7f08032b;
		public static final int lc_live_liveness_head = 0x7f08032c;
		public static final int lc_live_liveness_head_down = 0x7f08032d;
		public static final int lc_live_liveness_head_left = 0x7f08032e;
		public static final int lc_live_liveness_head_pitch = 0x7f08032f;
		public static final int lc_live_liveness_head_right = 0x7f080330;
		public static final int lc_live_liveness_head_up = 0x7f080331;
		public static final int lc_live_liveness_head_yaw = 0x7f080332;
		public static final int lc_live_liveness_layout_camera_mask = 0x7f080333;
		public static final int lc_live_liveness_layout_head_mask = 0x7f080334;
		public static final int lc_live_liveness_mouth_close = 0x7f080335;
		public static final int lc_live_liveness_mouth_open = 0x7f080336;
		public static final int lc_live_liveness_mouth_open_closed = 0x7f080337;
		public static final int lc_live_liveness_phone = 0x7f080338;
		public static final int lc_live_t_0 = 0x7f080339;
		public static final int lc_live_t_1 = 0x7f08033a;
		public static final int lc_live_t_10 = 0x7f08033b;
		public static final int lc_live_t_2 = 0x7f08033c;
		public static final int lc_live_t_3 = 0x7f08033d;
		public static final int lc_live_t_4 = 0x7f08033e;
		public static final int lc_live_t_5 = 0x7f08033f;
		public static final int lc_live_t_6 = 0x7f080340;
		public static final int lc_live_t_7 = 0x7f080341;
		public static final int lc_live_t_8 = 0x7f080342;
		public static final int lc_live_t_9 = 0x7f080343;
	}

	public static final class id {
		private id() {
		}

		public static final int detection_step_image = 0x7f09028f;
		public static final int detection_step_linear = 0x7f090290;
		public static final int detection_step_name = 0x7f090291;
		public static final int head_layout = 0x7f0903ac;
		public static final int ivBack = 0x7f09042b;
		public static final int liveness_layout_bottom_tips_head = 0x7f0904bf;
		public static final int liveness_layout_facemask = 0x7f0904c0;
		public static final int liveness_layout_first_layout = 0x7f0904c1;
		public static final int liveness_layout_head_mask = 0x7f0904c2;
		public static final int liveness_layout_progressbar = 0x7f0904c3;
		public static final int liveness_layout_promptText = 0x7f0904c4;
		public static final int liveness_layout_rootRel = 0x7f0904c5;
		public static final int liveness_layout_second_layout = 0x7f0904c6;
		public static final int liveness_layout_textureview = 0x7f0904c7;
		public static final int main_pos_layout = 0x7f090527;
		public static final int timeout_image = 0x7f090864;
		public static final int webviewtitle = 0x7f0909dc;
	}

	public static final class layout {
		private layout() {
		}

		public static final int lc_live_liveness_and_check_layout = 0x7f0b0134;
		public static final int lc_live_liveness_detection_step = 0x7f0b0135;
		public static final int lc_live_liveness_layout = 0x7f0b0136;
	}

	public static final class raw {
		private raw() {
		}

		public static final int lc_live_meglive_eye_blink = 0x7f0f0002;
		public static final int lc_live_meglive_failed = 0x7f0f0003;
		public static final int lc_live_meglive_mouth_open = 0x7f0f0004;
		public static final int lc_live_meglive_pitch_down = 0x7f0f0005;
		public static final int lc_live_meglive_success = 0x7f0f0006;
		public static final int lc_live_meglive_well_done = 0x7f0f0007;
		public static final int lc_live_meglive_yaw = 0x7f0f0008;
		public static final int lc_live_model = 0x7f0f0009;
	}

	public static final class string {
		private string() {
		}

		public static final int lc_live_app_name = 0x7f100258;
		public static final int lc_live_ignore = 0x7f100259;
		public static final int lc_live_liveness_detection_failed = 0x7f10025a;
		public static final int lc_live_liveness_detection_failed_action_blend = 0x7f10025b;
		public static final int lc_live_liveness_detection_failed_not_video = 0x7f10025c;
		public static final int lc_live_liveness_detection_failed_timeout = 0x7f10025d;
		public static final int lc_live_loading_text = 0x7f10025e;
		public static final int lc_live_meglive_getpermission_motion = 0x7f10025f;
		public static final int lc_live_meglive_phone_vertical = 0x7f100260;
		public static final int lc_live_netowrk_parse_failed = 0x7f100261;
		public static final int lc_live_network_error = 0x7f100262;
		public static final int lc_live_novalidframe = 0x7f100263;
		public static final int lc_live_steps = 0x7f100264;
		public static final int lc_live_timeout = 0x7f100265;
		public static final int lc_live_verify_error = 0x7f100266;
		public static final int lc_live_verify_success = 0x7f100267;
	}

	public static final class style {
		private style() {
		}

		public static final int lc_live_AppBaseTheme = 0x7f1101da;
		public static final int lc_live_AppTheme = 0x7f1101db;
	}

	public static final class styleable {
		private styleable() {
		}

		public static final int[] lc_live_AutoRatioImageView = {
				0x7f040141, 0x7f040142
		};

		public static final int lc_live_AutoRatioImageView_lc_live_prefer = 0;

		public static final int lc_live_AutoRatioImageView_lc_live_ratio = 1;
	}
}
