package be.evvaria.meridianbet.core.api.dto.response.liveevent

import pj.b_2

/**
 * Any list missing from the payload stays null until mapToModel turns it into an empty list.
 */
class EventResult {
    @b_2("score")
    var score: List<Int>? = null
        private set

    @b_2("corners")
    var corners: List<Int>? = null
        private set

    @b_2("redCards")
    var redCards: List<Int>? = null
        private set

    @b_2("yellowCards")
    var yellowCards: List<Int>? = null
        private set

    @b_2("servingIndex")
    var servingIndex: Int? = null
        private set

    var periodScores: List<List<Int>>? = null
        private set
}
