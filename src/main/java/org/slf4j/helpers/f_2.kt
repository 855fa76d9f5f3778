package org.slf4j.helpers

import android.content.ContentProviderOperation
import android.provider.ContactsContract.Data

object f_2 {
    /** Writes a (type constant, custom label) pair to TYPE (data2) and LABEL (data3). */
    fun Y(builder: ContentProviderOperation.Builder, typeAndLabel: Pair<Int, String?>) {
        builder.withValue(Data.DATA2, typeAndLabel.first)
        builder.withValue(Data.DATA3, typeAndLabel.second)
    }

    fun X(builder: ContentProviderOperation.Builder, isPrimary: Boolean) {
        builder.withValue(Data.IS_PRIMARY, if (isPrimary) 1 else 0)
    }
}
