package cn.renleno.www.common;

public final class R {
    public R() {
    }
}
