package com.dorrobex.hkplayer.zhaofei;

public interface IControlGrid {
    /**
     * The id is the item string from the grid's data list, e.g. "2" for up.
     */
    public void actionDownById(String id);

    public void actionUpById(String id);

}
