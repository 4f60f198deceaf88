/*
 * A recommendation tag with an optional cover, subtitle and podcast list. Tags with the same name
 * are equal, and their hash codes match.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class RecommandTag(
    val name: String,
    val cover: String? = "",
    val subName: String? = "",
    val podcasts: List<PodcastInfoPojo>? = null
) {
    override fun equals(other: Any?): Boolean {
        return if (other is RecommandTag)
            other.name == name
        else
            super.equals(other)
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

}
