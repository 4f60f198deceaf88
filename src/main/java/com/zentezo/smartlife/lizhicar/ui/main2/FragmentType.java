/*
 * Enumerates thirteen fragment kinds, from HistoryList through LiveReservation.
 */
package com.zentezo.smartlife.lizhicar.ui.main2;

public enum FragmentType {
    HistoryList,
    FollowList,
    ProgramList,
    CollectionList,
    RecommendList,
    UserCenter,
    Record,
    Comment,
    Mine,
    TagList,
    RecommendTag,
    Live,
    LiveReservation
}
