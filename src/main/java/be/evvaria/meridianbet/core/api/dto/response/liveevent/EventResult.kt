/*
 * Holds live result data as lists of integers. Any field the response leaves out stays null.
 */
package be.evvaria.meridianbet.core.api.dto.response.liveevent

import com.google.gson.annotations.SerializedName

class EventResult {
    @SerializedName("score")
    var score: List<Int>? = null
        private set

    @SerializedName("corners")
    var corners: List<Int>? = null
        private set

    @SerializedName("redCards")
    var redCards: List<Int>? = null
        private set

    @SerializedName("yellowCards")
    var yellowCards: List<Int>? = null
        private set

    @SerializedName("servingIndex")
    var servingIndex: Int? = null
        private set

    /**
     * This field has no annotation, so under Gson's default naming it maps by its own field name,
     * just as the annotated fields above do.
     */
    var periodScores: List<List<Int>>? = null
        private set
}
