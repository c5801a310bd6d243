package com.elrofen.app.blecontrol.bean.kanpsack;

/**
 * Outer atmosphere light of knapsack command 106 (AML): switch, mode and colour (RRGGBB).
 */
public class KOutLedStateConfig {

    public int control;
    public int state;
    public String color;

    public KOutLedStateConfig(int control, int state, String color) {
        this.control = control;
        this.state = state;
        this.color = color;
    }
}
