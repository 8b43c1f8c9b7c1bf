package com.almetix.iappoffice;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int animationDuration = 2130968635;
        public static final int closedHandle = 2130968698;
        public static final int cornerRadius1 = 2130968729;
        public static final int linearFlying = 2130968901;
        public static final int openedHandle = 2130968947;
        public static final int position = 2130968966;
        public static final int transitionDrawable = 2130969177;
        public static final int transitionDrawableLength = 2130969178;
        public static final int transitionTextColorDown = 2130969179;
        public static final int transitionTextColorUp = 2130969180;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165259;
        public static final int activity_vertical_margin = 2131165260;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int back01 = 2131230876;
        public static final int back02 = 2131230877;
        public static final int ballpen = 2131230883;
        public static final int bg_btn = 2131230894;
        public static final int bg_btn_focus = 2131230895;
        public static final int bg_btn_state = 2131230896;
        public static final int bg_edit = 2131230898;
        public static final int bg_edit_focus = 2131230899;
        public static final int bg_edit_state = 2131230900;
        public static final int bg_signature1 = 2131230904;
        public static final int black = 2131230907;
        public static final int blue = 2131230974;
        public static final int blue_custom = 2131230975;
        public static final int blue_light = 2131230976;
        public static final int brushpen = 2131230985;
        public static final int clearsignature = 2131231061;
        public static final int close = 2131231064;
        public static final int composer_button_center = 2131231159;
        public static final int composer_icn_plus = 2131231160;
        public static final int exit = 2131231303;
        public static final int float_box = 2131231346;
        public static final int folder = 2131231363;
        public static final int handwrite = 2131231394;
        public static final int ic_launcher = 2131231447;
        public static final int ic_manage_albums_bg_white = 2131231451;
        public static final int icon = 2131231468;
        public static final int almetix_bg_menu_sub = 2131231524;
        public static final int left_switcher_collapsed = 2131231557;
        public static final int left_switcher_collapsed_background = 2131231558;
        public static final int left_switcher_collapsed_focused = 2131231559;
        public static final int left_switcher_collapsed_selected = 2131231560;
        public static final int left_switcher_expanded = 2131231561;
        public static final int left_switcher_expanded_background = 2131231562;
        public static final int left_switcher_expanded_focused = 2131231563;
        public static final int left_switcher_expanded_selected = 2131231564;
        public static final int my_background = 2131231742;
        public static final int o_bg_clear = 2131231831;
        public static final int o_bg_clear_n = 2131231832;
        public static final int o_bg_clear_p = 2131231833;
        public static final int o_bg_close = 2131231834;
        public static final int o_bg_close_n = 2131231835;
        public static final int o_bg_close_p = 2131231836;
        public static final int o_bg_next = 2131231837;
        public static final int o_bg_next_n = 2131231838;
        public static final int o_bg_next_p = 2131231839;
        public static final int o_bg_pen = 2131231840;
        public static final int o_bg_pen_n = 2131231841;
        public static final int o_bg_pen_p = 2131231842;
        public static final int o_bg_pre = 2131231843;
        public static final int o_bg_pre_n = 2131231844;
        public static final int o_bg_pre_p = 2131231845;
        public static final int o_bg_redo = 2131231846;
        public static final int o_bg_redo_n = 2131231847;
        public static final int o_bg_redo_p = 2131231848;
        public static final int o_bg_save = 2131231849;
        public static final int o_bg_save_n = 2131231850;
        public static final int o_bg_save_p = 2131231851;
        public static final int o_bg_sign = 2131231852;
        public static final int o_bg_sign_n = 2131231853;
        public static final int o_bg_sign_p = 2131231854;
        public static final int o_bg_signer = 2131231855;
        public static final int o_bg_signer_delete_n = 2131231856;
        public static final int o_bg_signer_delete_p = 2131231857;
        public static final int o_bg_undo = 2131231858;
        public static final int o_bg_undo_n = 2131231859;
        public static final int o_bg_undo_p = 2131231860;
        public static final int o_bg_zoom = 2131231861;
        public static final int o_bg_zoom_n = 2131231862;
        public static final int o_bg_zoom_p = 2131231863;
        public static final int other = 2131231874;
        public static final int otherpen = 2131231875;
        public static final int pencil = 2131231921;
        public static final int picture = 2131231929;
        public static final int popup_bottom_tip = 2131231946;
        public static final int progressbar_style = 2131231961;
        public static final int rect = 2131232191;
        public static final int rectangle = 2131232192;
        public static final int save = 2131232221;
        public static final int saveas = 2131232223;
        public static final int text = 2131232330;
        public static final int title = 2131232337;
        public static final int undosignature = 2131232507;
        public static final int unkown = 2131232508;
        public static final int waterpen = 2131232599;
        public static final int white = 2131232634;
        public static final int writingbrush = 2131232739;
        public static final int writingbrushtwo = 2131232740;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bottom = 2131296616;
        public static final int btn_clear = 2131296659;
        public static final int btn_close = 2131296660;
        public static final int btn_close_setting = 2131296661;
        public static final int btn_pen = 2131296669;
        public static final int btn_redo = 2131296673;
        public static final int btn_save = 2131296674;
        public static final int btn_sign_delete = 2131296675;
        public static final int btn_undo = 2131296676;
        public static final int cert_list = 2131296732;
        public static final int cert_pwd = 2131296733;
        public static final int cert_user = 2131296734;
        public static final int checkedlist = 2131296745;
        public static final int clear = 2131296755;
        public static final int close = 2131296763;
        public static final int delete = 2131296874;
        public static final int hScroll = 2131297174;
        public static final int input_pwd = 2131297301;
        public static final int layout_btns = 2131297393;
        public static final int layouthand = 2131297407;
        public static final int left = 2131297408;
        public static final int leftPanel1 = 2131297409;
        public static final int next = 2131297671;
        public static final int ok = 2131297698;
        public static final int ok_input = 2131297699;
        public static final int pageImg = 2131297738;
        public static final int page_next = 2131297746;
        public static final int page_pre = 2131297747;
        public static final int panelContent = 2131297762;
        public static final int panelHandle = 2131297763;
        public static final int pen = 2131297781;
        public static final int pen_color = 2131297782;
        public static final int pen_color_selector = 2131297783;
        public static final int pen_type_selector = 2131297785;
        public static final int pensetting = 2131297786;
        public static final int pre = 2131297833;
        public static final int progressBar1 = 2131297846;
        public static final int progressbar = 2131297851;
        public static final int pwd_info = 2131297854;
        public static final int redo = 2131297997;
        public static final int register_company = 2131298004;
        public static final int right = 2131298041;
        public static final int save = 2131298127;
        public static final int seekset = 2131298186;
        public static final int showAll = 2131298251;
        public static final int showInfo = 2131298254;
        public static final int textshow = 2131298377;
        public static final int title = 2131298413;
        public static final int top = 2131298444;
        public static final int tv_alert = 2131298500;
        public static final int tv_info = 2131298544;
        public static final int tv_title = 2131298592;
        public static final int undo = 2131298663;
        public static final int width = 2131298798;
        public static final int write_backround = 2131298812;
        public static final int write_move = 2131298813;
        public static final int writing_canvas = 2131298815;
        public static final int zoom = 2131298829;
        public static final int zoomText = 2131298831;

        private id() {
        }
    }

    public static final class layout {
        public static final int actionbar_indeterminate_progress = 2131427359;
        public static final int alert_dialog = 2131427403;
        public static final int dialoginfo = 2131427530;
        public static final int diglog_layout = 2131427531;
        public static final int handwrite = 2131427591;
        public static final int handwrite_eben = 2131427592;
        public static final int handwrite_s = 2131427593;
        public static final int handwrite_signature = 2131427594;
        public static final int input_layout = 2131427614;
        public static final int line_normal = 2131427639;
        public static final int pencolor = 2131427740;
        public static final int pensetting = 2131427741;
        public static final int show_info = 2131427895;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755091;
        public static final int close_text = 2131755227;
        public static final int delete_text = 2131755339;
        public static final int download_waiting = 2131755388;
        public static final int labwidth = 2131755603;
        public static final int nextpage = 2131755762;
        public static final int pensetting_text = 2131755882;
        public static final int pensettingtitle = 2131755883;
        public static final int prepage = 2131755938;
        public static final int redo_text = 2131756134;
        public static final int resign_text = 2131756155;
        public static final int save_text = 2131756177;
        public static final int showall = 2131756260;
        public static final int sign_text = 2131756264;
        public static final int undo_text = 2131756440;
        public static final int upload_waiting = 2131756458;
        public static final int waiting = 2131756513;
        public static final int waiting_title = 2131756514;
        public static final int zoom_text = 2131756569;

        private string() {
        }
    }

    public static final class style {
        public static final int Transparent = 2131820918;
        public static final int mydialog = 2131821022;
        public static final int processDialog = 2131821025;

        private style() {
        }
    }

    public static final class styleable {
        public static final int RoundedCornersImage_cornerRadius1 = 0;
        public static final int SlidingDrawerPanel_animationDuration = 0;
        public static final int SlidingDrawerPanel_closedHandle = 1;
        public static final int SlidingDrawerPanel_linearFlying = 2;
        public static final int SlidingDrawerPanel_openedHandle = 3;
        public static final int SlidingDrawerPanel_position = 4;
        public static final int SmoothButton_transitionDrawable = 0;
        public static final int SmoothButton_transitionDrawableLength = 1;
        public static final int SmoothButton_transitionTextColorDown = 2;
        public static final int SmoothButton_transitionTextColorUp = 3;
        public static final int[] RoundedCornersImage = new int[]{2130968729};
        public static final int[] SlidingDrawerPanel = new int[]{2130968635, 2130968698, 2130968901, 2130968947, 2130968966};
        public static final int[] SmoothButton = new int[]{2130969177, 2130969178, 2130969179, 2130969180};

        private styleable() {
        }
    }
}
