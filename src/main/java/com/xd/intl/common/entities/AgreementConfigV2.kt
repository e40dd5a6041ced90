package com.xd.intl.common.entities

/**
 * 协议配置 v2
 */
internal data class AgreementConfigV2(
    val agreementVersion: String?,
    val agreementRegion: String?,
    val titleFirst: String?,
    val summaryFirst: String?,
    val promptFirst: String?,
    val title: String?,
    val summary: String?,
    val prompt: String?,
    val agree: String?,
    val disagree: String?,
    val agreeAll: String?,
    val options: List<AgreementOptionConfig>?,
    val agreements: List<SubAgreement>?
)
