/*
 * Holds a SetLimitExclusionPayload, which starts as an empty one, and map hands that held payload
 * back.
 */
package be.evvaria.meridianbet.core.api.dto.response.limit

import y4.Mapper

class SetLimitExclusionResponse : Mapper<SetLimitExclusionResponse, SetLimitExclusionPayload> {

    val payload: SetLimitExclusionPayload = SetLimitExclusionPayload()

    override fun map(value: SetLimitExclusionResponse): SetLimitExclusionPayload {
        return payload
    }

}
