/*
 * Declares a fixed set of screen kinds as bare enum constants with no fields or methods, so each
 * one carries only its name and its ordinal.
 */
package com.wellatix.android.guide;

public enum ScreenType
{
	/**
	 * Ordinals follow declaration order, so inserting or moving a constant renumbers every
	 * constant after it.
	 */
	menu_screen_ar,
	menu_screen_1,
	menu_screen_1_popup,
	menu_screen_2,
	menu_screen_2_popup,
	menu_screen_3,
	menu_screen_3_popup,
	menu_screen_4,
	menu_screen_4_popup,
	menu_screen_2_date,
	menu_screen_my_guide,
	menu_screen_new_item,
	menu_screen_recommend,
	menu_screen_rate,
	menu_screen_feedback,
	menu_screen_nl,
	menu_screen_main,
	menu_screen_detail,
	detaillistscreen,
	menu_screen_wetter,
	menu_screen_online,
	menu_screen_2_simple_route,
	menu_screen_tour_list_route_me,
	menu_screen_routeme_off,
	menu_screen_scout_off,
	menu_screen_map_distance,
	menu_screen_language,
	menu_screen_search,
	menu_screen_search_formular,
	menu_screen_plan,
	exhibitor_list,
	info_dialog,
	menu_screen_hotel,
	menu_screen_more_destinations_input,
	menu_screen_destination_change,
	menu_screen_destination_change_input,
	menu_screen_destination_detail,
	menu_screen_nearme,
	menu_screen_map,

	menu_screen_impressionen,
	tabbar_screen_4,
    menu_screen_web,
    menu_screen_web_intern,

    menu_screen_more_destinations,
    /**
     * valueOf matches names exactly and case-sensitively, so this and menu_screen_favorite are two
     * separate constants.
     */
    menu_screen_favorit,
    menu_screen_favorite,

	menu_screen_web_tabbar_hidden,

    menu_screen_map_tour

}
