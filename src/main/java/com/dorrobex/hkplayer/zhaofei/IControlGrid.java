package com.dorrobex.hkplayer.zhaofei;

public interface IControlGrid {
    /**
     * The index is the item string from the grid's data list, e.g. "2" for up.
     */
    public void actionDownById(String index);

    public void actionUpById(String index);

}
