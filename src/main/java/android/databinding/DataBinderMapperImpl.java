/*
 * Maps Android layout resources to binding classes and builds a binding object for an inflated
 * root view. The static block fills two tables once, at class load, through add: one from layout
 * id to binding class name, and one from root tag string to layout id. getDataBinder uses both
 * tables. It finds the class name for the requested id, checks that the view's tag names that same
 * layout, and then calls the class's (DataBindingComponent, View) constructor by reflection.
 * getLayoutId answers the reverse lookup from a tag alone, and convertBrIdToString knows only id
 * 0. Both tables are private and written only by add, so after class loading they are only read.
 */
package android.databinding;

import android.util.SparseArray;
import android.view.View;

import com.sellarel.mcloud.rafy.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's layout to binding mapping, as the data-binding compiler generates it: one entry for
 * each bound layout, keyed by the layout id and by its root tag "layout/<name>_0". The binding
 * class is named here and built through its (DataBindingComponent, View) constructor.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Layout id to fully qualified binding class name, filled only by add. SparseArray keeps the
     * int keys unboxed and sorted and finds them by binary search. Its get returns null for an id
     * that was never registered, and getDataBinder turns that into a null result rather than an
     * error. Several ids may hold the same class name, as the entries for activity_service_comment
     * and activity_information_comment_detail do.
     */
    private static final SparseArray<String> BINDINGS = new SparseArray<>();
    /**
     * Root tag to layout id. Keys have the form layout/<name>_0, so only the index-0 form of each
     * layout is known here; a tag such as layout/item_voice_1 finds nothing. getDataBinder uses
     * this map to check a view's tag against the requested id, and getLayoutId uses it to turn a
     * tag into its id.
     */
    private static final Map<String, Integer> TAGS = new HashMap<>();

    static {
        // This block runs once when the class loads, after BINDINGS and TAGS exist, because static
        // initializers run in textual order. If the field declarations were moved below the block,
        // they would still be null here and the first add would throw NullPointerException. This
        // entry, for example, stores its class name under
        // R.layout.subscribe_activity_message_detail and stores the tag
        // layout/subscribe_activity_message_detail_0 under that same id.
        add(R.layout.subscribe_activity_message_detail, "subscribe_activity_message_detail", "com.sellarel.subscribe.databinding.ServiceCommentBinding");
        add(R.layout.subscribe_activity_message_detail_only_web, "subscribe_activity_message_detail_only_web", "com.sellarel.subscribe.databinding.TitleBarBinding");
        add(R.layout.subscribe_activity_consult, "subscribe_activity_consult", "com.sellarel.subscribe.databinding.ConsultInputBinding");
        add(R.layout.activity_doctortalk_detail, "activity_doctortalk_detail", "com.sellarel.subscribe.databinding.CloudDetailBinding");
        add(R.layout.activity_service_face_cancel, "activity_service_face_cancel", "com.sellarel.subscribe.databinding.ReasonCommitBinding");
        add(R.layout.subscribe_activity_webview, "subscribe_activity_webview", "com.sellarel.subscribe.databinding.WebViewBinding");
        add(R.layout.activity_service_request, "activity_service_request", "com.sellarel.subscribe.databinding.EditTeamInfoBinding");
        // This entry and the next one name the same binding class for two different layouts. Both
        // ids resolve to the class, and each layout keeps its own tag. getDataBinder therefore
        // accepts a view tagged for either layout only when the tag matches the id it was asked
        // for.
        add(R.layout.activity_service_comment, "activity_service_comment", "com.sellarel.subscribe.databinding.CommentInputBinding");
        add(R.layout.activity_information_comment_detail, "activity_information_comment_detail", "com.sellarel.subscribe.databinding.CommentInputBinding");
        add(R.layout.activity_service_des_2, "activity_service_des_2", "com.sellarel.subscribe.databinding.ServiceFragmentBinding");
        add(R.layout.subscribe_fragment_search, "subscribe_fragment_search", "com.sellarel.subscribe.databinding.SubscribeSearchBinding");
        add(R.layout.subscribe_fragment_main, "subscribe_fragment_main", "com.sellarel.subscribe.databinding.ServiceListBinding");
        add(R.layout.fragment_face_history, "fragment_face_history", "com.sellarel.subscribe.databinding.RefreshListBinding");
        // The name string repeats the R.layout field name character for character, including its
        // spelling. The tag built from it has to equal the tag the layout's root view carries, so
        // changing the string alone would make getDataBinder reject that layout's views.
        add(R.layout.fragment_face_serivice_des, "fragment_face_serivice_des", "com.sellarel.subscribe.databinding.PayConfirmBinding");
        add(R.layout.fragment_food_web, "fragment_food_web", "com.sellarel.subscribe.databinding.FoodWebBinding");
        add(R.layout.fragment_my_msg, "fragment_my_msg", "com.sellarel.subscribe.databinding.FmmMsgBinding");
        add(R.layout.fragment_service_buy, "fragment_service_buy", "com.sellarel.subscribe.databinding.ServiceBuyBinding");
        // The binding class name differs from the one used for fragment_service_buy only by its
        // trailing digit, so the two layouts create different classes. Class.forName matches the
        // whole string exactly.
        add(R.layout.fragment_tel, "fragment_tel", "com.sellarel.subscribe.databinding.ServiceBuyBinding2");
        add(R.layout.fragment_service_doctor_talk, "fragment_service_doctor_talk", "com.sellarel.subscribe.databinding.EasyListBinding");
        add(R.layout.fragment_service_free_hint, "fragment_service_free_hint", "com.sellarel.subscribe.databinding.ServiceHeadBinding");
        add(R.layout.fragment_service_menu, "fragment_service_menu", "com.sellarel.subscribe.databinding.MessageMenuBinding");
        add(R.layout.fragment_service_project, "fragment_service_project", "com.sellarel.subscribe.databinding.FetalReadBinding");
        add(R.layout.dialog_doctor_schedule_table, "dialog_doctor_schedule_table", "com.sellarel.subscribe.databinding.SubscribeItemBinding3");
        add(R.layout.service_tool_bar_img, "service_tool_bar_img", "com.sellarel.subscribe.databinding.CloudToolbarBinding");
        add(R.layout.message_list_item_consult, "message_list_item_consult", "com.sellarel.subscribe.databinding.ReplyItemBindingAlt");
        add(R.layout.message_list_item_alert, "message_list_item_alert", "com.sellarel.subscribe.databinding.CommentItemBinding");
        add(R.layout.message_list_item_doc_tips, "message_list_item_doc_tips", "com.sellarel.subscribe.databinding.ReplyItemBinding3");
        add(R.layout.message_list_item_dialogue, "message_list_item_dialogue", "com.sellarel.subscribe.databinding.ReplyAvatarItemBinding");
        add(R.layout.message_list_item_time_limit_consult, "message_list_item_time_limit_consult", "com.sellarel.subscribe.databinding.SubscribeItemAltBinding");
        add(R.layout.message_list_item_face_service, "message_list_item_face_service", "com.sellarel.subscribe.databinding.ReplyItemBindingAlt2");
        add(R.layout.message_list_item_food, "message_list_item_food", "com.sellarel.subscribe.databinding.SubscribeItemBinding");
        add(R.layout.message_list_item_tel, "message_list_item_tel", "com.sellarel.subscribe.databinding.SubscribeItemBinding2");
        add(R.layout.message_list_item_follow_up, "message_list_item_follow_up", "com.sellarel.subscribe.databinding.SubscribeDetailItemBinding");
        add(R.layout.message_list_item_customized, "message_list_item_customized", "com.sellarel.subscribe.databinding.ReplyItemBinding2");
        add(R.layout.message_list_item_bed, "message_list_item_bed", "com.sellarel.subscribe.databinding.ReplyItemBinding");
        add(R.layout.message_list_item_ask_doctor, "message_list_item_ask_doctor", "com.sellarel.subscribe.databinding.AskDoctorBinding");
        add(R.layout.message_detail_item, "message_detail_item", "com.sellarel.subscribe.databinding.FollowUpReportBinding");
        add(R.layout.message_detail_reply_item, "message_detail_reply_item", "com.sellarel.subscribe.databinding.VoiceDetailBinding2");
        add(R.layout.message_detail_reply_like_item, "message_detail_reply_like_item", "com.sellarel.subscribe.databinding.RilIconItemBinding");
        add(R.layout.message_detail_reply_flower_item, "message_detail_reply_flower_item", "com.sellarel.subscribe.databinding.MdrfiBinding");
        add(R.layout.message_detail_reply_ecg_item, "message_detail_reply_ecg_item", "com.sellarel.subscribe.databinding.EcgReplayBinding");
        add(R.layout.layout_service_feed_back, "layout_service_feed_back", "com.sellarel.subscribe.databinding.HintTextBinding");
        add(R.layout.layout_service_feed_back_face, "layout_service_feed_back_face", "com.sellarel.subscribe.databinding.FaceDialogBinding");
        add(R.layout.layout_service_feed_back_tel, "layout_service_feed_back_tel", "com.sellarel.subscribe.databinding.HintViewBinding");
        add(R.layout.layout_service_book, "layout_service_book", "com.sellarel.subscribe.databinding.HintBinding");
        add(R.layout.subscribe_list_item_fake, "subscribe_list_item_fake", "com.sellarel.subscribe.databinding.EmptyStateBinding");
        add(R.layout.subscribe_list_item_service_department, "subscribe_list_item_service_department", "com.sellarel.subscribe.databinding.UserItemBinding");
        add(R.layout.subscribe_list_item_service, "subscribe_list_item_service", "com.sellarel.subscribe.databinding.UserInfoBinding");
        add(R.layout.service_menu_item, "service_menu_item", "com.sellarel.subscribe.databinding.ServiceItemBinding");
        add(R.layout.subscribe_attach_normal, "subscribe_attach_normal", "com.sellarel.subscribe.databinding.ServiceItemBinding2");
        add(R.layout.combo_service_item, "combo_service_item", "com.sellarel.subscribe.databinding.ServiceItemBinding3");
        add(R.layout.service_item_item, "service_item_item", "com.sellarel.subscribe.databinding.DiscountItemBinding");
        add(R.layout.item_service_project, "item_service_project", "com.sellarel.subscribe.databinding.IspItemBinding");
        add(R.layout.activity_membership_service_item, "activity_membership_service_item", "com.sellarel.subscribe.databinding.CardItemBinding");
        add(R.layout.coupons_list_group, "coupons_list_group", "com.sellarel.subscribe.databinding.GroupNameBinding");
        add(R.layout.item_voice, "item_voice", "com.sellarel.subscribe.databinding.VoiceDetailBinding");
        add(R.layout.subscribe_list_item_doctor, "subscribe_list_item_doctor", "com.sellarel.subscribe.databinding.CollapsingHeaderBinding");
        // From this entry on, class names also come from packages other than subscribe. Each
        // string is passed unchanged to Class.forName, so the package part must match the
        // generated class exactly. A mismatch surfaces only when a view of that layout is bound,
        // as a ClassNotFoundException wrapped in IllegalStateException.
        add(R.layout.activity_his_face, "activity_his_face", "com.sellarel.cloud.hospital.databinding.BookDoctorBinding");
        add(R.layout.subscribe_fragment_search_rafy, "subscribe_fragment_search_rafy", "com.sellarel.cloud.hospital.databinding.DepartmentSelectBinding");
        add(R.layout.activity_checklist_detail, "activity_checklist_detail", "com.sellarel.mcloud.kidney.databinding.RemarkListBinding");
        add(R.layout.activity_custom_check, "activity_custom_check", "com.sellarel.mcloud.kidney.databinding.FragmentToolBarTxtSecondBinding");
        add(R.layout.activity_custom_check_add, "activity_custom_check_add", "com.sellarel.mcloud.kidney.databinding.FragmentToolBarTxtAltBinding");
        add(R.layout.activity_custom_check_history_detail, "activity_custom_check_history_detail", "com.sellarel.mcloud.kidney.databinding.FragmentToolBarTxtThirdBinding");
        add(R.layout.activity_custom_checktype, "activity_custom_checktype", "com.sellarel.mcloud.kidney.databinding.FragmentToolBarImageBinding");
        add(R.layout.activity_doctor_invitation, "activity_doctor_invitation", "com.sellarel.mcloud.kidney.databinding.DoctorInviteItemBinding");
        add(R.layout.activity_favorite_information, "activity_favorite_information", "com.sellarel.mcloud.kidney.databinding.ToolBarImageListBinding");
        add(R.layout.activity_information_details, "activity_information_details", "com.sellarel.mcloud.kidney.databinding.NewsDetailBinding");
        add(R.layout.activity_karte, "activity_karte", "com.sellarel.mcloud.kidney.databinding.AddRecordBinding");
        add(R.layout.activity_message_center, "activity_message_center", "com.sellarel.mcloud.kidney.databinding.MessageListBinding");
        add(R.layout.activity_near_check_list, "activity_near_check_list", "com.sellarel.mcloud.kidney.databinding.AlreadyAddBinding");
        add(R.layout.activity_pathology_detal, "activity_pathology_detal", "com.sellarel.mcloud.kidney.databinding.GuidePagerBinding");
        add(R.layout.activity_recipe, "activity_recipe", "com.sellarel.mcloud.kidney.databinding.RecipeBinding");
        // This entry shares the simple name CommentInputBinding with two subscribe entries, but
        // its package differs, so it is a separate class. add stores plain strings and does not
        // compare entries with one another.
        add(R.layout.fragment_information_bottom_sheet_dialog, "fragment_information_bottom_sheet_dialog", "com.sellarel.mcloud.kidney.databinding.CommentInputBinding");
        add(R.layout.fragment_karte, "fragment_karte", "com.sellarel.mcloud.kidney.databinding.DateRecordListBinding");
        add(R.layout.fragment_main_home_cloud, "fragment_main_home_cloud", "com.sellarel.mcloud.kidney.databinding.HomeServiceBinding");
        add(R.layout.fragment_main_home_cloud_header, "fragment_main_home_cloud_header", "com.sellarel.mcloud.kidney.databinding.LinearContainerBinding");
        add(R.layout.fragment_pathology_img_detal, "fragment_pathology_img_detal", "com.sellarel.mcloud.kidney.databinding.PhotoDetailBinding");
        add(R.layout.item_exp_custom_check_child, "item_exp_custom_check_child", "com.sellarel.mcloud.kidney.databinding.DateItemBinding");
        add(R.layout.item_exp_custom_check_group, "item_exp_custom_check_group", "com.sellarel.mcloud.kidney.databinding.LabelDateItemBinding");
        add(R.layout.new_centre_item, "new_centre_item", "com.sellarel.mcloud.kidney.databinding.ModuleItemBinding");
        add(R.layout.list_item_food_category, "list_item_food_category", "com.sellarel.mcloud.kidney.databinding.IconNameItemBinding");
        add(R.layout.list_item_food, "list_item_food", "com.sellarel.mcloud.kidney.databinding.RemarkItemBinding");
        add(R.layout.item_checklist_table_label, "item_checklist_table_label", "com.sellarel.mcloud.kidney.databinding.TextItemBinding");
        add(R.layout.list_item_hemodialysis_recipe_history, "list_item_hemodialysis_recipe_history", "com.sellarel.mcloud.kidney.databinding.TimeContentItemBinding");
        add(R.layout.list_item_sub_extraneal_table, "list_item_sub_extraneal_table", "com.sellarel.mcloud.kidney.databinding.LabelListBinding");
        add(R.layout.list_item_extraneal_table, "list_item_extraneal_table", "com.sellarel.mcloud.kidney.databinding.PdHorizontalBinding");
        add(R.layout.list_item_extraneal_record, "list_item_extraneal_record", "com.sellarel.mcloud.kidney.databinding.ExtranealDetailBinding");
        add(R.layout.item_tip, "item_tip", "com.sellarel.profile.databinding.TitleContentBinding");
        add(R.layout.item_questionnaire_options, "item_questionnaire_options", "com.sellarel.profile.databinding.CheckRadioItemBinding");
        // This entry and the next two map toolbar layouts to three distinct kidney classes.
        // Layouts that look alike still get separate bindings when their strings differ.
        add(R.layout.tool_bar_img_txt, "tool_bar_img_txt", "com.sellarel.mcloud.kidney.databinding.ToolbarBinding");
        add(R.layout.tool_bar_image, "tool_bar_image", "com.sellarel.mcloud.kidney.databinding.ToolbarAccountBinding");
        add(R.layout.tool_bar_right_img_txt, "tool_bar_right_img_txt", "com.sellarel.mcloud.kidney.databinding.ToolbarAccountTextBinding");
        // This entry and the next one map two layouts to the same kidney ImageItemBinding. The
        // item_add_othercheck_img_questionnaire entry names a profile ImageItemBinding instead,
        // which is a different class with the same simple name.
        add(R.layout.item_add_othercheck_img, "item_add_othercheck_img", "com.sellarel.mcloud.kidney.databinding.ImageItemBinding");
        add(R.layout.item_add_othercheck, "item_add_othercheck", "com.sellarel.mcloud.kidney.databinding.ImageItemBinding");
        add(R.layout.item_checklist_table, "item_checklist_table", "com.sellarel.mcloud.kidney.databinding.RecyclerListBinding");
        add(R.layout.activity_blood_pressure_type_select, "activity_blood_pressure_type_select", "com.sellarel.mcloud.kidney.databinding.ActivityBloodPressureTypeSelectBinding");
        add(R.layout.activity_food_detail, "activity_food_detail", "com.sellarel.mcloud.kidney.databinding.ActivityFoodDetailBinding");
        add(R.layout.activity_food_list, "activity_food_list", "com.sellarel.mcloud.kidney.databinding.ActivityFoodListBinding");
        add(R.layout.activity_food_search, "activity_food_search", "com.sellarel.mcloud.kidney.databinding.ActivityFoodSearchBinding");
        add(R.layout.activity_search_contact, "activity_search_contact", "com.sellarel.mcloud.kidney.databinding.ActivitySearchContactBinding");
        add(R.layout.activity_add_karte_container, "activity_add_karte_container", "com.sellarel.mcloud.kidney.databinding.AddKarteContainerActivityBinding");
        add(R.layout.fragment_checklist_table, "fragment_checklist_table", "com.sellarel.mcloud.kidney.databinding.CheckListTableBinding");
        add(R.layout.activity_select_up_activity, "activity_select_up_activity", "com.sellarel.mcloud.kidney.databinding.CheckSelectUpBinding");
        add(R.layout.fragment_extraneal_input, "fragment_extraneal_input", "com.sellarel.mcloud.kidney.databinding.ExtranealInputBinding");
        add(R.layout.item_food_detail, "item_food_detail", "com.sellarel.mcloud.kidney.databinding.FoodSummaryItemBinding");
        add(R.layout.fragment_add_finger_karte, "fragment_add_finger_karte", "com.sellarel.mcloud.kidney.databinding.FragmentAddFingerKarteBinding");
        add(R.layout.fragment_add_karte_container, "fragment_add_karte_container", "com.sellarel.mcloud.kidney.databinding.FragmentAddKarteContainerBinding");
        add(R.layout.fragment_add_pathology, "fragment_add_pathology", "com.sellarel.mcloud.kidney.databinding.FragmentAddPathologyBinding");
        add(R.layout.fragment_checklist_input, "fragment_checklist_input", "com.sellarel.mcloud.kidney.databinding.FragmentChecklistInputBinding");
        add(R.layout.fragment_custom_check_add, "fragment_custom_check_add", "com.sellarel.mcloud.kidney.databinding.FragmentCustomCheckAddBinding");
        add(R.layout.fragment_custom_check, "fragment_custom_check", "com.sellarel.mcloud.kidney.databinding.FragmentCustomCheckBinding");
        add(R.layout.fragment_custom_checktype_list, "fragment_custom_checktype_list", "com.sellarel.mcloud.kidney.databinding.FragmentCustomChecktypeListBinding");
        add(R.layout.fragment_custom_history_list, "fragment_custom_history_list", "com.sellarel.mcloud.kidney.databinding.FragmentCustomHistoryListBinding");
        add(R.layout.fragment_ecg_result_detect_waveforms_web, "fragment_ecg_result_detect_waveforms_web", "com.sellarel.mcloud.kidney.databinding.FragmentEcgResultDetectWaveformsWebBinding");
        add(R.layout.fragment_extraneal_recipe, "fragment_extraneal_recipe", "com.sellarel.mcloud.kidney.databinding.FragmentExtranealRecipeBinding");
        add(R.layout.fragment_extraneal_record, "fragment_extraneal_record", "com.sellarel.mcloud.kidney.databinding.FragmentExtranealRecordBinding");
        add(R.layout.fragment_extraneal_result_details, "fragment_extraneal_result_details", "com.sellarel.mcloud.kidney.databinding.FragmentExtranealResultDetailsBinding");
        add(R.layout.activity_friend, "activity_friend", "com.sellarel.mcloud.kidney.databinding.FriendBinding");
        add(R.layout.fragment_hemodialysis_input, "fragment_hemodialysis_input", "com.sellarel.mcloud.kidney.databinding.HemodialysisInputBinding");
        add(R.layout.fragment_hemodialysis_result_details, "fragment_hemodialysis_result_details", "com.sellarel.mcloud.kidney.databinding.HemodialysisResultDetailBinding");
        add(R.layout.fragment_hemodialysis_table, "fragment_hemodialysis_table", "com.sellarel.mcloud.kidney.databinding.HemodialysisTableBinding");
        add(R.layout.item_list_hemodialysis_table, "item_list_hemodialysis_table", "com.sellarel.mcloud.kidney.databinding.HemodialysisTableItemBinding");
        add(R.layout.fragment_hemodialysis_trend, "fragment_hemodialysis_trend", "com.sellarel.mcloud.kidney.databinding.HemodialysisTrendBinding");
        add(R.layout.fragment_home_record, "fragment_home_record", "com.sellarel.mcloud.kidney.databinding.HomeRecordBinding");
        add(R.layout.item_information_commnet, "item_information_commnet", "com.sellarel.mcloud.kidney.databinding.ItemInformationCommnetBinding");
        add(R.layout.item_information_list, "item_information_list", "com.sellarel.mcloud.kidney.databinding.ItemInformationListBinding");
        add(R.layout.item_near_check_date, "item_near_check_date", "com.sellarel.mcloud.kidney.databinding.NearCheckDateItemBinding");
        add(R.layout.list_item_extraneal_recipe, "list_item_extraneal_recipe", "com.sellarel.mcloud.kidney.databinding.RecipeItemBinding");
        add(R.layout.service_ad, "service_ad", "com.sellarel.mcloud.kidney.databinding.ServiceAdBinding");
        add(R.layout.item_item_checklist_table, "item_item_checklist_table", "com.sellarel.mcloud.kidney.databinding.TableCellBinding");
        // This is the only entry whose class lives in the mcloud_framework package. It is resolved
        // like the others, so it needs nothing beyond its full name being correct.
        add(R.layout.activity_recharge_detail, "activity_recharge_detail", "com.sellarel.mcloud_framework.databinding.ActivityRechargeDetailBinding");
        // This entry starts a run of medication classes. The activity entries reuse the layout
        // name inside the class name, while the fragment entries that follow use shorter names,
        // such as CurrentMedicationBinding for fragment_home_current_medication.
        add(R.layout.activity_medication_add, "activity_medication_add", "com.sellarel.medication.databinding.ActivityMedicationAddBinding");
        add(R.layout.activity_medication_add_detail, "activity_medication_add_detail", "com.sellarel.medication.databinding.ActivityMedicationAddDetailBinding");
        add(R.layout.activity_medication_archive, "activity_medication_archive", "com.sellarel.medication.databinding.ActivityMedicationArchiveBinding");
        add(R.layout.activity_medication_detail, "activity_medication_detail", "com.sellarel.medication.databinding.ActivityMedicationDetailBinding");
        add(R.layout.activity_medication_main, "activity_medication_main", "com.sellarel.medication.databinding.ActivityMedicationMainBinding");
        add(R.layout.fragment_home_current_medication, "fragment_home_current_medication", "com.sellarel.medication.databinding.CurrentMedicationBinding");
        add(R.layout.fragment_home_history_medication, "fragment_home_history_medication", "com.sellarel.medication.databinding.HistoryMedicationBinding");
        add(R.layout.fragment_medication_add_common, "fragment_medication_add_common", "com.sellarel.medication.databinding.MedicationAddBinding");
        // From here the questionnaire layouts map to profile classes. The simple name
        // ImageItemBinding also appears under kidney, so the two entries that use it stay apart
        // only through their package part.
        add(R.layout.fragment_questionnaire_choose_default, "fragment_questionnaire_choose_default", "com.sellarel.profile.databinding.ChooseDialogBinding");
        add(R.layout.item_add_othercheck_img_questionnaire, "item_add_othercheck_img_questionnaire", "com.sellarel.profile.databinding.ImageItemBinding");
        add(R.layout.item_image_questionnaire, "item_image_questionnaire", "com.sellarel.profile.databinding.ImageItemBinding2");
        add(R.layout.item_title_sub_questionnaire, "item_title_sub_questionnaire", "com.sellarel.profile.databinding.QuestionActionBinding");
        add(R.layout.item_number_2_questionnaire, "item_number_2_questionnaire", "com.sellarel.profile.databinding.QuestionEditBinding");
        add(R.layout.item_number_long_questionnaire, "item_number_long_questionnaire", "com.sellarel.profile.databinding.QuestionInputBinding");
        add(R.layout.item_number_questionnaire, "item_number_questionnaire", "com.sellarel.profile.databinding.QuestionLimitBinding");
        add(R.layout.activity_questionnaire_edit, "activity_questionnaire_edit", "com.sellarel.profile.databinding.QuestionnaireEditBinding");
        add(R.layout.fragment_questionnaire_select, "fragment_questionnaire_select", "com.sellarel.profile.databinding.SelectDialogBinding");
        add(R.layout.item_title_questionnaire, "item_title_questionnaire", "com.sellarel.profile.databinding.TextItemBinding");
        add(R.layout.face_time_title_item, "face_time_title_item", "com.sellarel.subscribe.databinding.CalendarBinding");
        add(R.layout.coupons_list_item, "coupons_list_item", "com.sellarel.subscribe.databinding.CouponItemBinding");
        add(R.layout.activity_coupons, "activity_coupons", "com.sellarel.subscribe.databinding.CouponsBinding");
        add(R.layout.dialog_face_time_effect, "dialog_face_time_effect", "com.sellarel.subscribe.databinding.DialogFaceTimeEffectBinding");
        add(R.layout.face_history_item, "face_history_item", "com.sellarel.subscribe.databinding.FaceHistoryItemBinding");
        add(R.layout.item_free, "item_free", "com.sellarel.subscribe.databinding.FreeItemBinding");
        add(R.layout.item_doctor_talk, "item_doctor_talk", "com.sellarel.subscribe.databinding.ItemDoctorTalkBinding");
        add(R.layout.item_doctor_talk_comment, "item_doctor_talk_comment", "com.sellarel.subscribe.databinding.ItemCommentBinding");
        add(R.layout.item_doctor_talk_at_comment, "item_doctor_talk_at_comment", "com.sellarel.subscribe.databinding.ItemReplyBinding");
        add(R.layout.item_custom_url, "item_custom_url", "com.sellarel.subscribe.databinding.ItemCustomUrlBinding");
        add(R.layout.item_custom_url_cpl, "item_custom_url_cpl", "com.sellarel.subscribe.databinding.ItemCustomUrlCplBinding");
        add(R.layout.item_doctor_talk_img, "item_doctor_talk_img", "com.sellarel.subscribe.databinding.ItemImgBinding");
        add(R.layout.message_process, "message_process", "com.sellarel.subscribe.databinding.MessageProcessBinding");
        add(R.layout.present_flower_activity, "present_flower_activity", "com.sellarel.subscribe.databinding.PresentFlowerActivityBinding");
        add(R.layout.follow_up_report_questionnaire_item, "follow_up_report_questionnaire_item", "com.sellarel.subscribe.databinding.QuestionListBinding");
        add(R.layout.follow_up_report_core_data_item, "follow_up_report_core_data_item", "com.sellarel.subscribe.databinding.QuestionnaireBinding");
        add(R.layout.follow_up_report_data_list_checklist_item_item, "follow_up_report_data_list_checklist_item_item", "com.sellarel.subscribe.databinding.QuestionnaireImageBinding");
        add(R.layout.follow_up_report_questionnaire_item_image_item, "follow_up_report_questionnaire_item_image_item", "com.sellarel.subscribe.databinding.QuestionnaireImageGridBinding");
        add(R.layout.message_list_item_weekly, "message_list_item_weekly", "com.sellarel.subscribe.databinding.ServiceContactBinding");
        add(R.layout.message_list_item_monthly, "message_list_item_monthly", "com.sellarel.subscribe.databinding.ServiceNoticeBinding");
        add(R.layout.message_list_item_system, "message_list_item_system", "com.sellarel.subscribe.databinding.ServicePlainBinding");
        add(R.layout.message_list_item_visit, "message_list_item_visit", "com.sellarel.subscribe.databinding.ServiceRatingBinding");
        add(R.layout.message_list_item_check, "message_list_item_check", "com.sellarel.subscribe.databinding.SubscribeReplyBinding");
        add(R.layout.message_list_item_broad_cast, "message_list_item_broad_cast", "com.sellarel.subscribe.databinding.SubscribeReplyCompactBinding");
        add(R.layout.fragment_visit, "fragment_visit", "com.sellarel.subscribe.databinding.ServiceVisitBinding");
        add(R.layout.follow_up_report_questionnaire_item_mubox_item, "follow_up_report_questionnaire_item_mubox_item", "com.sellarel.subscribe.databinding.SummaryBinding");
        add(R.layout.face_time_content_item, "face_time_content_item", "com.sellarel.subscribe.databinding.TimeSlotBinding");
        add(R.layout.follow_up_report_questionnaire_item_text_item, "follow_up_report_questionnaire_item_text_item", "com.sellarel.subscribe.databinding.TripleSummaryBinding");
        add(R.layout.fragment_voice_dialog, "fragment_voice_dialog", "com.sellarel.subscribe.databinding.VoiceDialogBinding");
        add(R.layout.activity_service_verification_reason, "activity_service_verification_reason", "com.sellarel.subscribe.databinding.ActivityServiceVerificationReasonBinding");
        add(R.layout.activity_service_protocol, "activity_service_protocol", "com.sellarel.subscribe.databinding.ActivityServiceProtocolBinding");
        add(R.layout.activity_service_intro, "activity_service_intro", "com.sellarel.subscribe.databinding.ActivityServiceIntroBinding");
        add(R.layout.activity_service_menu, "activity_service_menu", "com.sellarel.subscribe.databinding.ActivityServiceMenuBinding");
        add(R.layout.fragment_coupons, "fragment_coupons", "com.sellarel.subscribe.databinding.CouponListBinding");
        add(R.layout.fragment_service_tabs, "fragment_service_tabs", "com.sellarel.subscribe.databinding.PageIndicatorBinding");
        add(R.layout.activity_measure_guide, "activity_measure_guide", "com.sellarel.mcloud.kidney.databinding.GuideBinding");
        add(R.layout.item_text_questionnaire, "item_text_questionnaire", "com.sellarel.profile.databinding.EditAnswerRowBinding");
        add(R.layout.item_text_l_questionnaire, "item_text_l_questionnaire", "com.sellarel.profile.databinding.EditAnswerBinding");
        add(R.layout.item_text_long_questionnaire, "item_text_long_questionnaire", "com.sellarel.profile.databinding.EditAnswerItemBinding");
        add(R.layout.item_select_questionnaire, "item_select_questionnaire", "com.sellarel.profile.databinding.TextAnswerBinding");
        add(R.layout.item_select_mbox_questionnaire, "item_select_mbox_questionnaire", "com.sellarel.profile.databinding.TagAnswerBinding");
        add(R.layout.follow_up_report_data_item, "follow_up_report_data_item", "com.sellarel.subscribe.databinding.FollowUpReportDataItemBinding");
        add(R.layout.follow_up_warn_data_item, "follow_up_warn_data_item", "com.sellarel.subscribe.databinding.FollowUpWarnDataItemBinding");
        add(R.layout.item_appointment, "item_appointment", "com.sellarel.cloud.hospital.databinding.AppointmentInfoBinding");
        add(R.layout.item_sheet, "item_sheet", "com.sellarel.cloud.hospital.databinding.SheetItemBinding");
        add(R.layout.item_patient_brief, "item_patient_brief", "com.sellarel.cloud.hospital.databinding.PatientItemBinding");
        add(R.layout.item_detail_sheet_info, "item_detail_sheet_info", "com.sellarel.cloud.hospital.databinding.NameValueItemBinding");
        add(R.layout.item_detail_sheet_jc, "item_detail_sheet_jc", "com.sellarel.cloud.hospital.databinding.NameContentItemBinding");
        add(R.layout.item_detail_sheet, "item_detail_sheet", "com.sellarel.cloud.hospital.databinding.IndicatorItemBinding");
        add(R.layout.recycler_item_message_center, "recycler_item_message_center", "com.sellarel.mcloud.kidney.databinding.MessageItemBinding");
        add(R.layout.item_checklist_detail, "item_checklist_detail", "com.sellarel.mcloud.kidney.databinding.IndicatorResultBinding");
        add(R.layout.item_check_custom, "item_check_custom", "com.sellarel.mcloud.kidney.databinding.ImageLabelItemBinding");
        add(R.layout.view_holder_home_cloud_former_msg, "view_holder_home_cloud_former_msg", "com.sellarel.mcloud.kidney.databinding.ServiceItemOneBinding");
        add(R.layout.view_holder_home_cloud_doctor_talk_msg, "view_holder_home_cloud_doctor_talk_msg", "com.sellarel.mcloud.kidney.databinding.ServiceDetailBinding");
        add(R.layout.view_holder_home_cloud_service_msg, "view_holder_home_cloud_service_msg", "com.sellarel.mcloud.kidney.databinding.ServiceItemTwoBinding");
        add(R.layout.item_questionnaire_edit, "item_questionnaire_edit", "com.sellarel.profile.databinding.QuestionnaireEditBinding2");
        add(R.layout.item_radio_questionnaire, "item_radio_questionnaire", "com.sellarel.profile.databinding.RadioQuestionBinding");
        add(R.layout.item_radio_sub_questionnaire, "item_radio_sub_questionnaire", "com.sellarel.profile.databinding.RadioQuestionItemBinding");
        add(R.layout.fragment_service_home, "fragment_service_home", "com.sellarel.mcloud.kidney.databinding.ServiceHomeBinding");
        add(R.layout.fragment_medical_tools, "fragment_medical_tools", "com.sellarel.mcloud.kidney.databinding.MedicalToolsBinding");
        add(R.layout.fragment_home_banner, "fragment_home_banner", "com.sellarel.mcloud.kidney.databinding.HomeBannerBinding");
        add(R.layout.activity_personal_info, "activity_personal_info", "com.sellarel.mcloud.kidney.databinding.PersonalInfoBinding");
        add(R.layout.fragment_measure_list, "fragment_measure_list", "com.sellarel.mcloud.kidney.databinding.MeasureListBinding");
        add(R.layout.item_hcli, "item_hcli", "com.sellarel.mcloud.kidney.databinding.HcliItemBinding");
        add(R.layout.activity_service_order, "activity_service_order", "com.sellarel.subscribe.databinding.ServiceOrderBinding");
        add(R.layout.fragment_subscribed_service, "fragment_subscribed_service", "com.sellarel.subscribe.databinding.SubscribedServiceBinding");
        add(R.layout.fragment_team_service, "fragment_team_service", "com.sellarel.subscribe.databinding.TeamServiceBinding");
        add(R.layout.activity_status_menu, "activity_status_menu", "com.sellarel.subscribe.databinding.StatusMenuBinding");
        add(R.layout.activity_service_agreement, "activity_service_agreement", "com.sellarel.subscribe.databinding.AgreementBinding");
        add(R.layout.activity_service_department_search, "activity_service_department_search", "com.sellarel.subscribe.databinding.LibraryInitializer");
        add(R.layout.activity_membership_service, "activity_membership_service", "com.sellarel.subscribe.databinding.MembershipBinding");
        // This is the last registration. A new layout is added as one more add call in this block,
        // with its R.layout id, its resource name exactly as R spells it, and the binding's full
        // class name.
        add(R.layout.activity_doctor_detail, "activity_doctor_detail", "com.sellarel.subscribe.databinding.DoctorDetailBinding");
    }

    /**
     * Registers one layout in both tables. The tag key is built as "layout/" + layoutName + "_0":
     * for item_voice it becomes layout/item_voice_0, which maps to R.layout.item_voice. layoutName
     * must equal the name in the layout's root tag, or getDataBinder rejects views of that layout.
     * Both put calls overwrite, so a repeated layoutId replaces the earlier class name and a
     * repeated layoutName replaces the earlier id.
     */
    private static void add(int layoutId, String layoutName, String bindingClass) {
        BINDINGS.put(layoutId, bindingClass);
        TAGS.put("layout/" + layoutName + "_0", layoutId);
    }

    /**
     * Builds the binding for an inflated root view of the given layout. It returns null, not an
     * exception, when layoutId was never registered. Otherwise the view's tag must name the same
     * layout, and the binding class is created by reflection with the component and view as
     * constructor arguments. It throws IllegalArgumentException for a bad tag and
     * IllegalStateException for reflective failures.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // The class name is looked up first, so an unknown layout returns null before the view is
        // examined. Even a view with no tag causes no error in that case.
        String bindingClass = BINDINGS.get(layoutId);
        if (bindingClass == null) {
            return null;
        }
        // The root tag carries the layout name in the layout/<name>_0 form. It is read as Object
        // because a View tag can hold any value.
        Object tag = view.getTag();
        // Three checks run in order: the view has no tag, the tag is not a key of TAGS (this
        // includes any non-String tag, since every key is a String), or the tag is registered for
        // another layout. The last check unboxes the stored Integer and compares it numerically
        // with layoutId. For example, asking for R.layout.item_voice with a view tagged
        // layout/item_tip_0 fails here. The containsKey check must come first, because TAGS.get on
        // a missing key returns null, and unboxing null would throw NullPointerException.
        if (tag == null || !TAGS.containsKey(tag) || TAGS.get(tag) != layoutId) {
            // The message names the expected binding class and the tag actually received, which
            // prints as null when the view had none.
            throw new IllegalArgumentException("The tag for " + bindingClass + " is invalid. Received: " + tag);
        }
        try {
            // Resolves the class by its full name and asks for the public constructor that takes
            // exactly (DataBindingComponent, View). getConstructor sees only public constructors.
            // A class without that signature therefore raises NoSuchMethodException, which the
            // second catch handles.
            Constructor<?> constructor = Class.forName(bindingClass)
                    .getConstructor(DataBindingComponent.class, View.class);
            // The component and view are passed in that order to match the requested signature.
            // The cast relies on the named class extending ViewDataBinding.
            return (ViewDataBinding) constructor.newInstance(bindingComponent, view);
        } catch (InvocationTargetException e) {
            // The constructor itself threw. An unchecked cause is rethrown unchanged, so failures
            // inside the binding's own setup reach the caller with their original type and stack.
            // This catch must stay above the ReflectiveOperationException one:
            // InvocationTargetException is its subclass, and Java rejects a catch for a subtype
            // that follows a catch for its supertype.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            // Checked exceptions and Errors thrown by the constructor are wrapped here. The
            // message is only the class name, and the original cause is attached.
            throw new IllegalStateException(bindingClass, cause);
        } catch (ReflectiveOperationException e) {
            // All remaining reflective failures land here. ClassNotFoundException means the named
            // class is absent, NoSuchMethodException means the constructor signature differs, and
            // IllegalAccessException or InstantiationException means the class or its constructor
            // cannot be used, for example an abstract class.
            throw new IllegalStateException("Cannot create " + bindingClass, e);
        }
    }

    /**
     * Reverse lookup from a root tag string to its layout id, with 0 meaning no match. For
     * example, layout/item_tip_0 returns R.layout.item_tip. Both layout/item_tip and
     * layout/item_tip_1 return 0, because only the _0 form is registered. A null tag also returns
     * 0.
     */
    @Override
    public int getLayoutId(String tag) {
        // A null tag short-circuits to null without a map lookup. The result stays a boxed
        // Integer, so a missing key shows up as null instead of failing on unboxing.
        Integer layoutId = tag == null ? null : TAGS.get(tag);
        // Unboxing happens only after the null test, which turns an absent or unknown tag into 0.
        return layoutId == null ? 0 : layoutId;
    }

    /**
     * Turns a BR field id into its name. Only id 0 is known, and it is returned as "_all"; every
     * other id returns null, because no other ids are kept here.
     */
    @Override
    public String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }
}
