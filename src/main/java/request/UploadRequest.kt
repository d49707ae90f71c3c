package request

/**
 * One batch of rows sent to the upload server for a user.
 */
class UploadRequest<T>(val userId: String, val data: List<T>)
