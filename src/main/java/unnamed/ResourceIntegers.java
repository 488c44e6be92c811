/*
 * Holds integer resource ids as static final fields, one for each named integer resource, to pass
 * to Android's resource APIs. Every field except bottomsheet_grid_columns is set by a literal,
 * which makes it a compile-time constant that javac copies into any class that reads it.
 * bottomsheet_grid_columns is assigned in the static block instead, so each read goes through the
 * field and initializes this class first.
 */
package unnamed;

public final class ResourceIntegers {

  public static final int abc_config_activityDefaultDur = 2131427328;

  public static final int abc_config_activityShortDur = 2131427329;

  public static final int app_bar_elevation_anim_duration = 2131427338;

  public static final int bottom_sheet_slide_duration = 2131427339;

  public static final int bottomsheet_grid_columns;

  public static final int cancel_button_image_alpha = 2131427341;

  public static final int config_tooltipAnimTime = 2131427342;

  public static final int design_snackbar_text_max_lines = 2131427345;

  public static final int design_tab_indicator_anim_duration_ms = 2131427346;

  public static final int hide_password_duration = 2131427348;

  public static final int mtrl_badge_max_character_count = 2131427351;

  public static final int mtrl_btn_anim_delay_ms = 2131427352;

  public static final int mtrl_btn_anim_duration_ms = 2131427353;

  public static final int mtrl_calendar_header_orientation = 2131427354;

  public static final int mtrl_calendar_selection_text_lines = 2131427355;

  public static final int mtrl_calendar_year_selector_span = 2131427356;

  public static final int mtrl_card_anim_delay_ms = 2131427357;

  public static final int mtrl_card_anim_duration_ms = 2131427358;

  public static final int mtrl_chip_anim_duration = 2131427359;

  public static final int mtrl_tab_indicator_anim_duration_ms = 2131427360;

  public static final int show_password_duration = 2131427362;

  public static final int status_bar_notification_info_maxnum = 2131427363;

  static {
    bottomsheet_grid_columns = 2131427340;
  }
}
