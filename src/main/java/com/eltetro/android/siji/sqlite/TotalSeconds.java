/*
 * Pairs a seconds total, starting at 0.0, with a boolean flag, and the constructor sets both.
 */
package com.eltetro.android.siji.sqlite;

/**
 * 总秒数实体
 */
public class TotalSeconds {
    public Double seconds = 0.0;
    public boolean ing = false;             //是否有正在进行时的

    public TotalSeconds(Double seconds, boolean ing) {
        this.seconds = seconds;
        this.ing = ing;
    }
}
