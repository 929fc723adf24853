// Stand-in for Firebase Storage's file metadata, built with StorageMetadata.Builder.
package com.google.firebase.storage

class StorageMetadata private constructor(val contentType: String?) {

    class Builder {
        private var contentType: String? = null

        fun setContentType(contentType: String?): Builder {
            this.contentType = contentType
            return this
        }

        fun build() = StorageMetadata(contentType)
    }
}
