/*
 * String constants shared by the plate dialogs. NPPlateDialog.onItemClick matches the CODE_ values
 * case-insensitively against each plate item's code to choose an action. The META_ values are keys
 * looked up in an item's meta map.
 */
package kr.co.callalin.toy.android.ui.baseplate;

public class NPPlateCodes {
    public static final String CODE_NOTICE                    = "notice";
    public static final String CODE_FAQ                       = "faq";
    public static final String CODE_TERMS                     = "terms";
    public static final String CODE_ACCOUNT                   = "account";
    public static final String CODE_GAMEINFO                  = "gameinfo";
    public static final String CODE_CUSTOMER_CENTER           = "cc";
    public static final String CODE_URL                       = "url";
    public static final String CODE_URL_EXTERN                = "url_extern";
    public static final String CODE_META                      = "meta_js";
    public static final String CODE_FORUM                     = "forum";
    public static final String CODE_DATA_BACKUP               = "game_data_migration_backup";
    public static final String CODE_DATA_RESTORE              = "game_data_migration_restore";
    public static final String CODE_PUSH_SETTING              = "push_sms";
    public static final String CODE_TODAY                     = "today";

    /**
     * Meta keys read by handleForum, and by handleURL and handleURLExtern, to get the forum id,
     * the target address and the query string.
     */
    public static final String META_FORUM_ID                  = "forumId";
    public static final String META_URL                       = "url";
    public static final String META_QUERY                     = "query";

    /**
     * Labels read by handlePushSetting for the push settings screen; a missing key becomes an
     * empty string.
     */
    public static final String META_PUSH_LABEL               = "push_label";
    public static final String META_PHONE_LABEL              = "phone_label";
    public static final String META_NIGHT_PUSH_LABEL         = "night_push_label";

    public static final String META_AUTH_TYPE                = "auth_type";
}
