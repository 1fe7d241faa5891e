package app.res;

/**
 * Resource id index list.
 */
public final class ResourceIds {

    /**
     * Each constant copies the same-named entry of R.id, so code can refer to view ids through
     * this class instead of through R directly. The value is read when this class is first
     * initialised, and a name here must match an id declared in the resources or this file fails
     * to compile. Entries are listed in plain string order, which is why the numbered groups run
     * 0, 1, 10 through 19, 2, 20 and so on. New entries should follow the same order so the list
     * stays easy to scan.
     */
    public static final int Button_cancel = R.id.Button_cancel;
    public static final int Button_pay = R.id.Button_pay;
    public static final int Button_update = R.id.Button_update;
    /**
     * The entries starting with a capitalised widget type name views in this app's own layouts.
     * Removing one breaks every caller that still looks the view up through this class.
     */
    public static final int EditText_msg = R.id.EditText_msg;
    public static final int ImageView_close = R.id.ImageView_close;
    public static final int ImageView_icon = R.id.ImageView_icon;
    public static final int ImageView_isChecked = R.id.ImageView_isChecked;
    public static final int ImageView_send = R.id.ImageView_send;
    public static final int ListView_payment = R.id.ListView_payment;
    public static final int LinearLayout_downloading = R.id.LinearLayout_downloading;
    public static final int ProgressBar_loading_send = R.id.ProgressBar_loading_send;
    public static final int ProgressBar_progress = R.id.ProgressBar_progress;
    public static final int TextView_content = R.id.TextView_content;
    public static final int TextView_name = R.id.TextView_name;
    public static final int TextView_progress = R.id.TextView_progress;
    public static final int TextView_title = R.id.TextView_title;
    /**
     * The accessibility action and tag ids below are fixed names for the platform support and
     * design libraries. They are mirrored only so the whole id table can be reached from one
     * place.
     */
    public static final int accessibility_action_clickable_span = R.id.accessibility_action_clickable_span;
    /**
     * The custom action slots are numbered 0 through 31, making thirty-two entries. Each one must
     * keep the exact suffix of its resource name.
     */
    public static final int accessibility_custom_action_0 = R.id.accessibility_custom_action_0;
    public static final int accessibility_custom_action_1 = R.id.accessibility_custom_action_1;
    public static final int accessibility_custom_action_10 = R.id.accessibility_custom_action_10;
    public static final int accessibility_custom_action_11 = R.id.accessibility_custom_action_11;
    public static final int accessibility_custom_action_12 = R.id.accessibility_custom_action_12;
    public static final int accessibility_custom_action_13 = R.id.accessibility_custom_action_13;
    public static final int accessibility_custom_action_14 = R.id.accessibility_custom_action_14;
    public static final int accessibility_custom_action_15 = R.id.accessibility_custom_action_15;
    public static final int accessibility_custom_action_16 = R.id.accessibility_custom_action_16;
    public static final int accessibility_custom_action_17 = R.id.accessibility_custom_action_17;
    public static final int accessibility_custom_action_18 = R.id.accessibility_custom_action_18;
    public static final int accessibility_custom_action_19 = R.id.accessibility_custom_action_19;
    public static final int accessibility_custom_action_2 = R.id.accessibility_custom_action_2;
    public static final int accessibility_custom_action_20 = R.id.accessibility_custom_action_20;
    public static final int accessibility_custom_action_21 = R.id.accessibility_custom_action_21;
    public static final int accessibility_custom_action_22 = R.id.accessibility_custom_action_22;
    public static final int accessibility_custom_action_23 = R.id.accessibility_custom_action_23;
    public static final int accessibility_custom_action_24 = R.id.accessibility_custom_action_24;
    public static final int accessibility_custom_action_25 = R.id.accessibility_custom_action_25;
    public static final int accessibility_custom_action_26 = R.id.accessibility_custom_action_26;
    public static final int accessibility_custom_action_27 = R.id.accessibility_custom_action_27;
    public static final int accessibility_custom_action_28 = R.id.accessibility_custom_action_28;
    public static final int accessibility_custom_action_29 = R.id.accessibility_custom_action_29;
    public static final int accessibility_custom_action_3 = R.id.accessibility_custom_action_3;
    public static final int accessibility_custom_action_30 = R.id.accessibility_custom_action_30;
    public static final int accessibility_custom_action_31 = R.id.accessibility_custom_action_31;
    public static final int accessibility_custom_action_4 = R.id.accessibility_custom_action_4;
    public static final int accessibility_custom_action_5 = R.id.accessibility_custom_action_5;
    public static final int accessibility_custom_action_6 = R.id.accessibility_custom_action_6;
    public static final int accessibility_custom_action_7 = R.id.accessibility_custom_action_7;
    public static final int accessibility_custom_action_8 = R.id.accessibility_custom_action_8;
    public static final int accessibility_custom_action_9 = R.id.accessibility_custom_action_9;
    public static final int action_bar = R.id.action_bar;
    public static final int action_bar_activity_content = R.id.action_bar_activity_content;
    public static final int action_bar_container = R.id.action_bar_container;
    public static final int action_bar_root = R.id.action_bar_root;
    public static final int action_bar_spinner = R.id.action_bar_spinner;
    public static final int action_bar_subtitle = R.id.action_bar_subtitle;
    public static final int action_bar_title = R.id.action_bar_title;
    public static final int action_container = R.id.action_container;
    public static final int action_context_bar = R.id.action_context_bar;
    public static final int action_divider = R.id.action_divider;
    public static final int action_image = R.id.action_image;
    public static final int action_menu_divider = R.id.action_menu_divider;
    public static final int action_menu_presenter = R.id.action_menu_presenter;
    public static final int action_mode_bar = R.id.action_mode_bar;
    public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
    public static final int action_mode_close_button = R.id.action_mode_close_button;
    public static final int action_text = R.id.action_text;
    public static final int actions = R.id.actions;
    public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
    public static final int add = R.id.add;
    public static final int alertTitle = R.id.alertTitle;
    public static final int async = R.id.async;
    public static final int auto = R.id.auto;
    public static final int blocking = R.id.blocking;
    public static final int bottom = R.id.bottom;
    public static final int buttonPanel = R.id.buttonPanel;
    public static final int center = R.id.center;
    public static final int checkbox = R.id.checkbox;
    public static final int checked = R.id.checked;
    public static final int chronometer = R.id.chronometer;
    public static final int container = R.id.container;
    public static final int content = R.id.content;
    public static final int contentPanel = R.id.contentPanel;
    public static final int coordinator = R.id.coordinator;
    public static final int custom = R.id.custom;
    public static final int customPanel = R.id.customPanel;
    public static final int decor_content_parent = R.id.decor_content_parent;
    public static final int default_activity_button = R.id.default_activity_button;
    public static final int design_bottom_sheet = R.id.design_bottom_sheet;
    public static final int design_menu_item_action_area = R.id.design_menu_item_action_area;
    public static final int design_menu_item_action_area_stub = R.id.design_menu_item_action_area_stub;
    public static final int design_menu_item_text = R.id.design_menu_item_text;
    public static final int design_navigation_view = R.id.design_navigation_view;
    public static final int dialog_button = R.id.dialog_button;
    /**
     * The dialog_progress and item_file ids name views inside this app's progress dialog and file
     * list item layouts.
     */
    public static final int dialog_progress_ImageView_loading = R.id.dialog_progress_ImageView_loading;
    public static final int dialog_progress_TextView = R.id.dialog_progress_TextView;
    public static final int edit_query = R.id.edit_query;
    public static final int end = R.id.end;
    public static final int expand_activities_button = R.id.expand_activities_button;
    public static final int expanded_menu = R.id.expanded_menu;
    public static final int fill = R.id.fill;
    public static final int filled = R.id.filled;
    public static final int fixed = R.id.fixed;
    public static final int forever = R.id.forever;
    public static final int ghost_view = R.id.ghost_view;
    /**
     * This tag id is the one Glide uses to attach a request to a custom view target. It is copied
     * here like every other id and is not used for anything else in this file.
     */
    public static final int glide_custom_view_target_tag = R.id.glide_custom_view_target_tag;
    public static final int group_divider = R.id.group_divider;
    public static final int home = R.id.home;
    public static final int icon = R.id.icon;
    public static final int icon_group = R.id.icon_group;
    public static final int image = R.id.image;
    public static final int info = R.id.info;
    public static final int italic = R.id.italic;
    public static final int item_file_ImageView_icon = R.id.item_file_ImageView_icon;
    public static final int item_file_TextView_name = R.id.item_file_TextView_name;
    public static final int item_file_TextView_size = R.id.item_file_TextView_size;
    public static final int item_file_TextView_state = R.id.item_file_TextView_state;
    public static final int item_file_TextView_time = R.id.item_file_TextView_time;
    public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
    public static final int labeled = R.id.labeled;
    public static final int largeLabel = R.id.largeLabel;
    public static final int left = R.id.left;
    public static final int line1 = R.id.line1;
    public static final int line3 = R.id.line3;
    public static final int listMode = R.id.listMode;
    public static final int list_item = R.id.list_item;
    public static final int masked = R.id.masked;
    public static final int message = R.id.message;
    public static final int mini = R.id.mini;
    public static final int mtrl_child_content_container = R.id.mtrl_child_content_container;
    public static final int mtrl_internal_children_alpha_tag = R.id.mtrl_internal_children_alpha_tag;
    public static final int multiply = R.id.multiply;
    public static final int navigation_header_container = R.id.navigation_header_container;
    public static final int none = R.id.none;
    public static final int normal = R.id.normal;
    public static final int notification_background = R.id.notification_background;
    public static final int notification_main_column = R.id.notification_main_column;
    public static final int notification_main_column_container = R.id.notification_main_column_container;
    public static final int off = R.id.off;
    public static final int on = R.id.on;
    public static final int outline = R.id.outline;
    public static final int parallax = R.id.parallax;
    public static final int parentPanel = R.id.parentPanel;
    public static final int parent_matrix = R.id.parent_matrix;
    public static final int pin = R.id.pin;
    public static final int progress_circular = R.id.progress_circular;
    public static final int progress_horizontal = R.id.progress_horizontal;
    public static final int radio = R.id.radio;
    public static final int right = R.id.right;
    public static final int right_icon = R.id.right_icon;
    public static final int right_side = R.id.right_side;
    public static final int save_non_transition_alpha = R.id.save_non_transition_alpha;
    public static final int screen = R.id.screen;
    public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
    public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
    public static final int scrollView = R.id.scrollView;
    public static final int scrollable = R.id.scrollable;
    public static final int search_badge = R.id.search_badge;
    public static final int search_bar = R.id.search_bar;
    public static final int search_button = R.id.search_button;
    public static final int search_close_btn = R.id.search_close_btn;
    public static final int search_edit_frame = R.id.search_edit_frame;
    public static final int search_go_btn = R.id.search_go_btn;
    public static final int search_mag_icon = R.id.search_mag_icon;
    public static final int search_plate = R.id.search_plate;
    public static final int search_src_text = R.id.search_src_text;
    public static final int search_voice_btn = R.id.search_voice_btn;
    public static final int select_dialog_listview = R.id.select_dialog_listview;
    public static final int selected = R.id.selected;
    public static final int shortcut = R.id.shortcut;
    public static final int smallLabel = R.id.smallLabel;
    public static final int snackbar_action = R.id.snackbar_action;
    public static final int snackbar_text = R.id.snackbar_text;
    public static final int spacer = R.id.spacer;
    public static final int split_action_bar = R.id.split_action_bar;
    public static final int src_atop = R.id.src_atop;
    public static final int src_in = R.id.src_in;
    public static final int src_over = R.id.src_over;
    public static final int start = R.id.start;
    public static final int stretch = R.id.stretch;
    public static final int submenuarrow = R.id.submenuarrow;
    public static final int submit_area = R.id.submit_area;
    public static final int tabMode = R.id.tabMode;
    public static final int tag_accessibility_actions = R.id.tag_accessibility_actions;
    public static final int tag_accessibility_clickable_spans = R.id.tag_accessibility_clickable_spans;
    public static final int tag_accessibility_heading = R.id.tag_accessibility_heading;
    public static final int tag_accessibility_pane_title = R.id.tag_accessibility_pane_title;
    public static final int tag_screen_reader_focusable = R.id.tag_screen_reader_focusable;
    public static final int tag_transition_group = R.id.tag_transition_group;
    public static final int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;
    public static final int text = R.id.text;
    public static final int text2 = R.id.text2;
    public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
    public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
    public static final int textinput_counter = R.id.textinput_counter;
    public static final int textinput_error = R.id.textinput_error;
    public static final int textinput_helper_text = R.id.textinput_helper_text;
    public static final int time = R.id.time;
    public static final int title = R.id.title;
    public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
    public static final int title_template = R.id.title_template;
    public static final int top = R.id.top;
    public static final int topPanel = R.id.topPanel;
    public static final int touch_outside = R.id.touch_outside;
    public static final int transition_current_scene = R.id.transition_current_scene;
    public static final int transition_layout_save = R.id.transition_layout_save;
    public static final int transition_position = R.id.transition_position;
    public static final int transition_scene_layoutid_cache = R.id.transition_scene_layoutid_cache;
    public static final int transition_transform = R.id.transition_transform;
    public static final int unchecked = R.id.unchecked;
    public static final int uniform = R.id.uniform;
    public static final int unlabeled = R.id.unlabeled;
    public static final int up = R.id.up;
    public static final int view_offset_helper = R.id.view_offset_helper;
    /**
     * The view_select_file ids belong to the file selection view: a name field, a save area, a
     * list, a path label and a suffix label. They must stay in step with that layout's ids.
     */
    public static final int view_select_file_AppCompatEditText_name = R.id.view_select_file_AppCompatEditText_name;
    public static final int view_select_file_LinearLayout_select_file_to_save = R.id.view_select_file_LinearLayout_select_file_to_save;
    public static final int view_select_file_ListView = R.id.view_select_file_ListView;
    public static final int view_select_file_TextView_path = R.id.view_select_file_TextView_path;
    public static final int view_select_file_TextView_suffix = R.id.view_select_file_TextView_suffix;
    public static final int visible = R.id.visible;
    public static final int wrap_content = R.id.wrap_content;
}
