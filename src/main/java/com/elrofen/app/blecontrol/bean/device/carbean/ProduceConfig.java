package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * Factory configuration of car command 27 (LFC). The values go out in the order given.
 */
public class ProduceConfig {

    private final String[] values;

    public ProduceConfig(String... values) {
        this.values = values;
    }

    /**
     * The values joined with ',', e.g. "a,b,c".
     */
    public String toCmdString() {
        return String.join(",", values);
    }
}
