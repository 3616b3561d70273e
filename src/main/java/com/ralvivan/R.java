package com.ralvivan;

public final class R {
    public static final class array {
        public static final int countries=0x7f070000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040001;
        public static final int white=0x7f040000;
    }
    public static final class dimen {
        /**  Main activity 
         */
        public static final int main_title=0x7f050000;
        public static final int main_items=0x7f050001;
        /**  Score activity 
         */
        public static final int score_dot=0x7f050002;
        public static final int score_edit=0x7f050003;
        public static final int score_time=0x7f050004;
        /**  Custom spinner 
         */
        public static final int spinner_height=0x7f050005;
        public static final int spinner_text=0x7f050006;
        public static final int spinner_item_text=0x7f050007;
        public static final int spinner_padding=0x7f050008;
    }
    public static final class drawable {
        public static final int dialog_alert=0x7f020000;
        public static final int flag=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int menu_add=0x7f020003;
        public static final int menu_cancel=0x7f020004;
        public static final int menu_help=0x7f020005;
        public static final int menu_info=0x7f020006;
        public static final int menu_records=0x7f020007;
        public static final int menu_send=0x7f020008;
        public static final int menu_update=0x7f020009;
        public static final int menu_visit=0x7f02000a;
        public static final int mii=0x7f02000b;
        public static final int star_all=0x7f02000c;
        public static final int star_pending=0x7f02000d;
        public static final int star_sent=0x7f02000e;
        public static final int updating=0x7f02000f;
    }
    public static final class id {
        /**  Main layout 
         */
        public static final int scrollview=0x7f090000;
        public static final int progress=0x7f090001;
        public static final int auth_text=0x7f090002;
        public static final int account_select=0x7f090003;
        public static final int add_account=0x7f090004;
        public static final int new_account=0x7f090005;
        /**  Player layout 
         */
        public static final int login_username=0x7f090006;
        public static final int login_password=0x7f090007;
        public static final int row_mii=0x7f090008;
        public static final int row_login=0x7f090009;
        public static final int row_country=0x7f09000b;
        public static final int row_flag=0x7f09000a;
        public static final int update_text=0x7f09000c;
        public static final int close=0x7f09000d;
        /**  Select layout 
         */
        public static final int spinner_console=0x7f09000e;
        public static final int spinner_game=0x7f09000f;
        public static final int spinner_category=0x7f090010;
        public static final int spinner_subcategory=0x7f090011;
        public static final int select_take=0x7f090012;
        public static final int version=0x7f090013;
        /**  Drawer layout 
         */
        public static final int main_mii=0x7f090014;
        public static final int main_flag=0x7f090015;
        public static final int main_user_login=0x7f090016;
        public static final int main_send_button=0x7f090017;
        /**  Medals 
         */
        public static final int points_ranking=0x7f090018;
        public static final int points_total=0x7f090019;
        public static final int medals_ranking=0x7f09001a;
        public static final int medals_gold=0x7f09001b;
        public static final int medals_silver=0x7f09001c;
        public static final int medals_bronze=0x7f09001d;
        public static final int medals_total=0x7f09001e;
        /**  Main update 
         */
        public static final int surface=0x7f09001f;
        public static final int old_version=0x7f090020;
        public static final int new_version=0x7f090021;
        /**  Progress update 
         */
        public static final int progress_update_update=0x7f090022;
        public static final int progress_update_cancel=0x7f090023;
        /**  Records 
         */
        public static final int record_text=0x7f090024;
        public static final int record_list=0x7f090025;
        public static final int row_screenshot=0x7f090026;
        public static final int row_game=0x7f090027;
        public static final int row_category=0x7f090028;
        public static final int row_subcategory=0x7f090029;
        public static final int row_value=0x7f09002a;
        /**  Registration layout 
         */
        public static final int register_username_text=0x7f09002b;
        public static final int register_username_edit=0x7f09002c;
        public static final int register_password_text=0x7f09002d;
        public static final int register_password_edit=0x7f09002e;
        public static final int register_confirm_text=0x7f09002f;
        public static final int register_confirm_edit=0x7f090030;
        public static final int register_email_text=0x7f090031;
        public static final int register_email_edit=0x7f090032;
        public static final int register_fullname_text=0x7f090033;
        public static final int register_fullname_edit=0x7f090034;
        public static final int register_spinner=0x7f090035;
        public static final int register_birthday=0x7f090036;
        public static final int register_button=0x7f090037;
        public static final int register_progress=0x7f090038;
        /**  Score input 
         */
        public static final int score_decimal_int=0x7f090039;
        public static final int score_decimal_float=0x7f09003a;
        public static final int score_button=0x7f09003b;
        public static final int score_integer=0x7f09003c;
        public static final int score_time_hour=0x7f09003d;
        public static final int score_time_minute=0x7f09003e;
        public static final int score_time_second=0x7f09003f;
        public static final int score_time_millisecond=0x7f090040;
        /**  Record send layout 
         */
        public static final int sender_screenshot=0x7f090041;
        public static final int status_text=0x7f090042;
        /**  Custom spinner 
         */
        public static final int spinner_item=0x7f090043;
        /**  Updater status
         */
        public static final int progress_console=0x7f090044;
        public static final int updater_console_num=0x7f090045;
        public static final int updater_console_total=0x7f090046;
        public static final int progress_game=0x7f090047;
        public static final int updater_game_num=0x7f090048;
        public static final int updater_game_total=0x7f090049;
        public static final int progress_category=0x7f09004a;
        public static final int updater_category_num=0x7f09004b;
        public static final int updater_category_total=0x7f09004c;
        public static final int progress_subcategory=0x7f09004d;
        public static final int updater_subcategory_num=0x7f09004e;
        public static final int updater_subcategory_total=0x7f09004f;
        /**  Option menu
         */
        public static final int menu_stats=0x7f090051;
        public static final int menu_delete=0x7f090050;
        public static final int menu_mii=0x7f090052;
        public static final int menu_flag=0x7f090053;
        public static final int menu_login=0x7f090054;
        public static final int menu_register=0x7f090055;
        public static final int menu_help=0x7f090056;
        public static final int menu_update=0x7f090057;
        public static final int menu_user_group=0x7f090058;
        public static final int menu_add=0x7f09005a;
        public static final int menu_records=0x7f090059;
        public static final int menu_about=0x7f09005b;
        /**  Records menu
         */
        public static final int menu_records_group=0x7f09005d;
        public static final int menu_records_view=0x7f09005c;
        public static final int menu_records_send=0x7f09005e;
        public static final int menu_records_help=0x7f090062;
        public static final int menu_records_cancel=0x7f09005f;
        public static final int menu_records_send_all=0x7f090060;
        public static final int menu_records_cancel_all=0x7f090061;
    }
    public static final class layout {
        public static final int account_auth=0x7f030000;
        public static final int account_list=0x7f030001;
        public static final int account_login=0x7f030002;
        public static final int account_row=0x7f030003;
        public static final int account_update=0x7f030004;
        public static final int crash_report=0x7f030005;
        public static final int games=0x7f030006;
        public static final int main_about=0x7f030007;
        public static final int main_empty=0x7f030008;
        public static final int main_player=0x7f030009;
        public static final int picture=0x7f03000a;
        public static final int progress_update=0x7f03000b;
        public static final int record_list=0x7f03000c;
        public static final int record_row=0x7f03000d;
        public static final int register_form=0x7f03000e;
        public static final int register_progress=0x7f03000f;
        public static final int score_decimal=0x7f030010;
        public static final int score_integer=0x7f030011;
        public static final int score_time=0x7f030012;
        public static final int sender=0x7f030013;
        public static final int spinner=0x7f030014;
        public static final int spinner_item=0x7f030015;
        public static final int updater=0x7f030016;
    }
    public static final class menu {
        public static final int accounts_context=0x7f080000;
        public static final int accounts_menu=0x7f080001;
        public static final int games_menu=0x7f080002;
        public static final int main_menu=0x7f080003;
        public static final int records_context=0x7f080004;
        public static final int records_menu=0x7f080005;
        public static final int registration_menu=0x7f080006;
    }
    public static final class string {
        public static final int account_empty=0x7f060000;
        public static final int account_select=0x7f060001;
        public static final int app_name=0x7f060002;
        public static final int app_score=0x7f060003;
        public static final int app_updater=0x7f060004;
        public static final int app_sender=0x7f060032;
        public static final int login_button=0x7f060005;
        public static final int username=0x7f060007;
        public static final int password=0x7f060006;
        public static final int main_account_button=0x7f060008;
        public static final int main_send_button=0x7f060009;
        public static final int main_updates=0x7f06000a;
        /**  Dialog returns 
         */
        public static final int cancel_record=0x7f06000b;
        public static final int cancel_all=0x7f06000c;
        /**  Menu title and notification text
         */
        public static final int menu_records_header=0x7f06000d;
        public static final int help=0x7f06000e;
        public static final int send_record=0x7f06000f;
        public static final int send_all=0x7f060010;
        public static final int view_record=0x7f060011;
        public static final int notification_database_end_failure=0x7f060012;
        public static final int notification_database_end_success=0x7f060013;
        public static final int notification_database_text=0x7f060014;
        public static final int notification_database_title=0x7f060015;
        public static final int records_all=0x7f060016;
        public static final int records_pending=0x7f060017;
        public static final int records_sent=0x7f060018;
        public static final int record_separator=0x7f060019;
        /**  Score input 
         */
        public static final int score_decimal_separator=0x7f06001a;
        public static final int score_decimal_text=0x7f06001b;
        public static final int score_integer_text=0x7f06001c;
        public static final int score_send=0x7f06001d;
        public static final int score_time_hour=0x7f06001e;
        public static final int score_time_millisecond=0x7f06001f;
        public static final int score_time_minute=0x7f060020;
        public static final int score_time_second=0x7f060021;
        public static final int score_time_text=0x7f060022;
        /**  Game selector 
         */
        public static final int select_category=0x7f060023;
        public static final int select_console=0x7f060024;
        public static final int select_game=0x7f060025;
        public static final int select_subcategory=0x7f060026;
        public static final int select_take=0x7f060027;
        public static final int select_value=0x7f060028;
        public static final int tab_all=0x7f060029;
        public static final int tab_pending=0x7f06002a;
        public static final int tab_sent=0x7f06002b;
        /**  Updater status
         */
        public static final int updater_category=0x7f06002c;
        public static final int updater_console=0x7f06002d;
        public static final int updater_game=0x7f06002e;
        public static final int updater_subcategory=0x7f06002f;
        public static final int updater_text=0x7f060030;
        public static final int updater_time=0x7f060031;
        public static final int sender_text=0x7f060035;
        public static final int hide=0x7f060033;
        public static final int cancel=0x7f060034;
        public static final int ok=0x7f060037;
        public static final int update_all=0x7f060036;
        public static final int confirm=0x7f06004a;
        public static final int delete_text=0x7f060049;
        public static final int login_text=0x7f060048;
        public static final int register=0x7f060047;
        public static final int register_text=0x7f060051;
        public static final int update=0x7f060050;
        public static final int updating_stats=0x7f06004f;
        public static final int downloading_mii=0x7f06004d;
        public static final int downloading_flag=0x7f06004e;
        public static final int auth=0x7f06004b;
        public static final int auth_login=0x7f06004c;
        public static final int confirm_password=0x7f060052;
        public static final int email=0x7f060053;
        public static final int registration=0x7f060054;
        public static final int country=0x7f060055;
        public static final int birthday=0x7f060056;
        public static final int fullname=0x7f060057;
        public static final int input_username=0x7f060058;
        public static final int input_email=0x7f060059;
        public static final int input_fullname=0x7f06005a;
        public static final int creating_new_player=0x7f06005b;
        /**  Messages for errors
         */
        public static final int error_login=0x7f060082;
        public static final int try_again=0x7f060084;
        public static final int error_register=0x7f06005c;
        public static final int register_error_login_blank=0x7f06005e;
        public static final int register_error_login_invalid=0x7f06005f;
        public static final int register_error_password_blank=0x7f060060;
        public static final int register_error_confirmation_blank=0x7f060061;
        public static final int register_error_confirmation_invalid=0x7f060063;
        public static final int register_error_password_size=0x7f060064;
        public static final int register_error_password_invalid=0x7f060062;
        public static final int register_error_password_match=0x7f060065;
        public static final int register_error_email_blank=0x7f060066;
        public static final int register_error_email_invalid=0x7f060067;
        public static final int register_error_email_format=0x7f060068;
        public static final int register_error_fullname_blank=0x7f060069;
        public static final int register_error_fullname_invalid=0x7f06006a;
        public static final int register_error_country_blank=0x7f06006b;
        public static final int register_error_login_length_short=0x7f06006c;
        public static final int register_error_login_length_large=0x7f06006d;
        public static final int register_error_login_chars=0x7f06006e;
        public static final int register_error_fullname_chars=0x7f060070;
        public static final int register_error_email_chars=0x7f06006f;
        public static final int about_main=0x7f06007c;
        public static final int manage_account=0x7f060040;
        public static final int dismiss=0x7f060042;
        public static final int sending=0x7f060043;
        public static final int status=0x7f060044;
        public static final int sent=0x7f060045;
        public static final int delete_account=0x7f06003c;
        public static final int update_stats=0x7f06003d;
        public static final int update_mii=0x7f06003e;
        public static final int update_flag=0x7f06003f;
        public static final int sdcard_unavailable=0x7f060039;
        public static final int resize_error=0x7f06003a;
        public static final int update_database=0x7f06007b;
        public static final int no_space_left=0x7f06003b;
        public static final int help_games=0x7f060038;
        public static final int help_main=0x7f060079;
        public static final int help_account=0x7f060041;
        public static final int help_register=0x7f06005d;
        public static final int help_record=0x7f0600a3;
        public static final int data_connection=0x7f0600a4;
        public static final int data_connection_down=0x7f0600a5;
        public static final int market_not_found=0x7f0600a2;
        /**  Credits strings
         */
        public static final int support=0x7f06007e;
        public static final int support_email=0x7f06007d;
        public static final int about=0x7f06007a;
        public static final int site=0x7f060080;
        public static final int site_url=0x7f060081;
        public static final int version=0x7f06007f;
        public static final int visit_site=0x7f060093;
        public static final int error=0x7f060083;
        public static final int login=0x7f060046;
        public static final int total_points=0x7f060085;
        public static final int total_medals=0x7f060086;
        public static final int gold_medals=0x7f060087;
        public static final int silver_medals=0x7f060088;
        public static final int bronze_medals=0x7f060089;
        public static final int ranking_by_points=0x7f06008b;
        public static final int ranking_by_medals=0x7f06008c;
        public static final int place=0x7f060090;
        public static final int points=0x7f060091;
        public static final int view_records=0x7f060092;
        public static final int main_title=0x7f060075;
        public static final int main_description1=0x7f060071;
        public static final int main_description2=0x7f060072;
        public static final int main_description3=0x7f060076;
        public static final int add_account=0x7f060077;
        public static final int new_account=0x7f060074;
        public static final int change_account=0x7f060078;
        public static final int existing_account=0x7f060073;
        public static final int error_exists=0x7f06008a;
        public static final int notification_record_title=0x7f06008e;
        public static final int notification_record_text=0x7f06008d;
        public static final int notification_record_success_singular=0x7f06008f;
        public static final int title_default=0x7f060095;
        public static final int notification_update_text=0x7f060097;
        public static final int notification_update_title=0x7f060098;
        public static final int download_failed=0x7f060096;
        public static final int progress_update_text=0x7f060099;
        public static final int old_version=0x7f06009a;
        public static final int new_version=0x7f06009b;
        public static final int notification_record_success_plural=0x7f060094;
        public static final int camera_error=0x7f0600a6;
        public static final int camera_picture=0x7f0600a8;
        public static final int crash_report=0x7f0600a7;
        public static final int picture_failure=0x7f06009d;
        public static final int check_updates=0x7f06009e;
        public static final int notification_update_none=0x7f06009f;
        public static final int notification_update_error=0x7f0600a0;
        public static final int notification_update_new=0x7f0600a1;
        public static final int invalid_score=0x7f06009c;
        public static final int not_sent=0x7f0600a9;
    }
}
