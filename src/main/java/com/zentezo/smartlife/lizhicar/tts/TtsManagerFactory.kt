package com.zentezo.smartlife.lizhicar.tts
