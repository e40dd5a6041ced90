/*
 * Serializable value holding one report link, set once by the public constructor and never
 * changed; the private no-argument constructor leaves it null.
 */
package com.tds.xdg.core.component.payment.repay.entities;

import java.io.Serializable;

/**
 * <p>Package: com.tds.xdg.core.component.payment.repay.entities</p>
 * <p>Class: ReportInfo</p>
 * <p>Description: 举报地址</p>
 */
public class ReportInfo implements Serializable {

    public final String reportUrl;

    private ReportInfo() {
        reportUrl = null;
    }

    public ReportInfo(String reportUrl) {
        this.reportUrl = reportUrl;
    }

}
