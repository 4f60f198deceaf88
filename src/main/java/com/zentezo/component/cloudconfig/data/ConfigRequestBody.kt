/*
 * Gson request body whose configKeys map serializes under the JSON name configKeys.
 */
package com.zentezo.component.cloudconfig.data

import com.google.gson.annotations.SerializedName

class ConfigRequestBody {
    @SerializedName("configKeys")
    var configKeys = HashMap<String, Int>()
}
