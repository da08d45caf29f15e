package candle.fw.pres.adapters;

import javax.swing.JCheckBoxMenuItem;

/**
 * A check box menu item of the adapters' menus.
 */
public class JCheckBoxMenuItemAdapter extends JCheckBoxMenuItem
{
}
