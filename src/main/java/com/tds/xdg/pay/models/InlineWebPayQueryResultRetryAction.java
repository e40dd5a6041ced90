package com.tds.xdg.pay.models;

import com.tds.xdg.architecture.models.Action;

/**
 * Asks the payment result dialog to query the web pay order once more.
 */
public class InlineWebPayQueryResultRetryAction extends Action {
}
