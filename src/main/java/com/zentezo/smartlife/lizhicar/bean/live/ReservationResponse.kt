package com.zentezo.smartlife.lizhicar.bean.live

//预约是否成功的实体类
data class ReservationResponse(
    val status: Int
)
