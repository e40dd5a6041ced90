package com.tds.xdg.core.tracker;

/**
 * AppsFlyer in-app event names used by TrackerManager when it maps its own event names onto
 * AppsFlyer events.
 */
public class AFInAppEventType {
    /**
     * Event type - Purchase<br>
     * Value {@value}
     */
    public static final String PURCHASE = "af_purchase";

    /**
     * Event type - Complete registration<br>
     * Value {@value}
     */
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";

    /**
     * TUTORIAL_COMPLETION and CREATE_ROLE are the AppsFlyer targets for tds_tutorial_completion
     * and tds_create_role in TrackerManager.
     */
    public static final String TUTORIAL_COMPLETION = "af_tutorial_completion";
    public static final String CREATE_ROLE = "af_create_role";
    public static final String ACHIEVEMENT_UNLOCKED = "af_achievement_unlocked";
    /**
     * The value is plural ("af_spent_credits") although the constant name is singular.
     */
    public static final String SPENT_CREDIT = "af_spent_credits";
    public static final String RE_ENGAGE = "af_re_engage";
    public static final String UPDATE = "af_update";

    /**
     * Event type - Login<br>
     * Value {@value}
     */
    public static final String LOGIN = "af_login";

    /**
     * Event type - level achieved<br>
     * Value {@value}
     */
    public static final String LEVEL_ACHIEVED = "af_level_achieved";

    /**
     * Event type - add to cart<br>
     * Value {@value}
     */
    public static final String ADD_TO_CART = "af_add_to_cart";

    /**
     * Event type - add to wish list<br>
     * Value {@value}
     */
    public static final String ADD_TO_WISH_LIST = "af_add_to_wishlist";

    /**
     * Event type - initiated checkout<br>
     * Value {@value}
     */
    public static final String INITIATED_CHECKOUT = "af_initiated_checkout";

    /**
     * Event type - Add payment info<br>
     * Value {@value}
     */
    public static final String ADD_PAYMENT_INFO = "af_add_payment_info";

    /**
     * Event type - Invite<br>
     * Value {@value}
     */
    public static final String INVITE = "af_invite";

    /**
     * Event type - Share<br>
     * Value {@value}
     */
    public static final String SHARE = "af_share";

    /**
     * Event type - Travel booking<br>
     * Value {@value}
     */
    public static final String TRAVEL_BOOKING = "af_travel_booking";

    /**
     * Event type - Customer segment<br>
     * Value {@value}
     */
    public static final String CUSTOMER_SEGMENT = "af_customer_segment";

    /**
     * Event type - Rate<br>
     * Value {@value}
     */
    public static final String RATE = "af_rate";

    /**
     * Event type - Search<br>
     * Value {@value}
     */
    public static final String SEARCH = "af_search";

    /**
     * Event type - Content view<br>
     * Value {@value}
     */
    public static final String CONTENT_VIEW = "af_content_view";

    /**
     * Event type - OPENED_FROM_PUSH_NOTIFICATION<br>
     * Value {@value}
     */
    public static final String OPENED_FROM_PUSH_NOTIFICATION = "af_opened_from_push_notification";

    /**
     * Event type - location_changed<br>
     * Value {@value}
     */
    public static final String LOCATION_CHANGED = "af_location_changed";

    /**
     * Event type - location_coordinates<br>
     * Value {@value}
     */
    public static final String LOCATION_COORDINATES = "af_location_coordinates";

    /**
     * The Order id.
     * Value {@value}
     */
    public static final String ORDER_ID = "af_order_id";
}
