package jp.valrivel.sample.locationapplication.model

/**
 * サービスステータス
 */
data class ServiceStatus (
    val phase: Int
)
