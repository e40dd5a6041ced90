/*
 * Shared values: the platform label, and integer codes for the purchase-preparation stages and the
 * order states.
 */
package com.tds.xdg.pay.constants;

public class Constants {
    public static final String PLATFORM = "Android";
    public static class PurchasePrepareStage {
        public static int START = 0;
        public static int END = 1;
    }

    public static class OrderStatus {
        public static int PROCESSING = 0;
        public static int FINISH = 1;
        public static int SUCCESS = 2;
    }
}
