/*
 * Whether a download ended by failing or by being cancelled.
 */
package errors

enum class DownloadError { Failed, Cancelled }
