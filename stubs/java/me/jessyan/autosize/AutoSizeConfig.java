package me.jessyan.autosize;

/**
 * Stands in for AndroidAutoSize's AutoSizeConfig (AndroidAutoSize is not served):
 * the app-wide design size that AutoSize scales the screen density to. The design is 375 x
 * 812 dp, the size the screens' CustomAdapt values use.
 */
public class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    final float designWidthInDp = 375;
    final float designHeightInDp = 812;
    boolean baseOnWidth = true;
    boolean customFragment;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        this.baseOnWidth = baseOnWidth;
        return this;
    }

    /**
     * Whether fragments may carry their own design size (CustomAdapt).
     */
    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }
}
