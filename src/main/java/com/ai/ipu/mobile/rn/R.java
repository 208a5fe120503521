package com.ai.ipu.mobile.rn;

public final class R {
    private R(){

    }
}
