package cn.renleno.www.serialization;

public final class R {
    public R() {
    }
}
