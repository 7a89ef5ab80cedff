/*
 * Turns the "rect" object of a module call into RelativeLayout params. It keeps the parsed numbers
 * in static fields so that getRlpByCache can rebuild the same params later. A missing or empty x,
 * y or margin becomes "0", and a missing or empty w or h becomes "auto". Each value goes through
 * UZUtility.parseCssPixel and is parsed again as a plain number when that gives 0. The statics are
 * shared by all callers, so the cache holds whatever the latest getRlpByContext call stored, or
 * zeros before any call.
 */
package com.dorrobex.hkplayer.zhaofei;

import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONObject;

public class RectUtils {

	/**
	 * These are written by every getRlpByContext call and read by getRlpByCache.
	 */
	public static int x = 0;
	public static int y = 0;
	public static int w = 0;
	public static int h = 0;
	public static int tm = 0;
	public static int lm = 0;
	public static int rm = 0;
	public static int bm = 0;

	public static  RelativeLayout.LayoutParams getRlpByContext(UZModuleContext moduleContext){
		JSONObject rect = moduleContext.optJSONObject("rect");
		// 获取布局参数
		String sx = null;
		String sy = null;
		String sw = null;
		String sh = null;
		String stm = null;
		String slm = null;
		String srm = null;
		String sbm = null;
		// When rect is absent, every string stays null here; only w and h get defaults, below.
		if(rect != null){
			sx = rect.optString("x");
			if(TextUtils.isEmpty(sx)){
				sx = "0";
			}
			sy = rect.optString("y");
			if(TextUtils.isEmpty(sy)){
				sy = "0";
			}
			sw = rect.optString("w");
			if(TextUtils.isEmpty(sw)){
				sw = "auto";
			}
			sh = rect.optString("h");
			if(TextUtils.isEmpty(sh)){
				sh = "auto";
			}
			
			stm = rect.optString("marginTop");
			if(TextUtils.isEmpty(stm)){
				stm = "0";
			}
			slm = rect.optString("marginLeft");
			if(TextUtils.isEmpty(slm)){
				slm = "0";
			}
			srm = rect.optString("marginRight");
			if(TextUtils.isEmpty(srm)){
				srm = "0";
			}
			sbm = rect.optString("marginBottom");
			if(TextUtils.isEmpty(sbm)){
				sbm = "0";
			}
		}

		
		// This is needed when rect is absent, since sw and sh are otherwise defaulted only inside
		// the branch above.
		if(TextUtils.isEmpty(sw)){
			sw = "auto";
		}
		if(TextUtils.isEmpty(sh)){
			sh = "auto";
		}
		
		x = UZUtility.parseCssPixel(sx);
		y = UZUtility.parseCssPixel(sy);
		w = UZUtility.parseCssPixel(sw);
		h = UZUtility.parseCssPixel(sh);
		tm = UZUtility.parseCssPixel(stm);
		lm = UZUtility.parseCssPixel(slm);
		rm = UZUtility.parseCssPixel(srm);
		bm = UZUtility.parseCssPixel(sbm);
		
		/*
		 * 特别处理+ 30dp /+30dp的情 使用UZUtility.parseCssPixel无法解析
		 */
		if (x == 0 && !TextUtils.isEmpty(sx)) {
			x = parseStringInt(sx);
		}
		if (y == 0 && !TextUtils.isEmpty(sy)) {
			y = parseStringInt(sy);
		}
		if (w == 0 && !TextUtils.isEmpty(sw)) {
			w = parseStringInt(sw);
		}
		if (h == 0 && !TextUtils.isEmpty(sh)) {
			h = parseStringInt(sh);
		}
		
		if (tm == 0 && !TextUtils.isEmpty(stm)) {
			tm = parseStringInt(stm);
		}
		if (lm == 0 && !TextUtils.isEmpty(slm)) {
			lm = parseStringInt(slm);
		}
		if (rm == 0 && !TextUtils.isEmpty(srm)) {
			rm = parseStringInt(srm);
		}
		if (bm == 0 && !TextUtils.isEmpty(sbm)) {
			bm = parseStringInt(sbm);
		}
		
		// Offsets combine, for example x 10 with marginLeft 5 gives leftMargin 15.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w,h);
		rlp.rightMargin = 0;
        rlp.rightMargin += rm;  //rightMargin
        rlp.bottomMargin = 0;
        rlp.bottomMargin += bm; //bottomMargin
        rlp.leftMargin = x;
        rlp.topMargin = y;
        rlp.leftMargin += lm; //leftMargin
        rlp.topMargin += tm; //topMargin
		
		return rlp;
		
	}
	
	public static  RelativeLayout.LayoutParams getRlpByCache(){
		// Each call builds new params, so a caller can change its copy without touching later
		// results.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w,h);
		rlp.rightMargin = 0;
        rlp.rightMargin += rm;  //rightMargin
        rlp.bottomMargin = 0;
        rlp.bottomMargin += bm; //bottomMargin
        rlp.leftMargin = x;
        rlp.topMargin = y;
        rlp.leftMargin += lm; //leftMargin
        rlp.topMargin += tm; //topMargin
		return rlp;
	}
	
	
	/**
	 * Truncates toward zero, so "12.9" gives 12 and "-3.5" gives -3. Any string that cannot be
	 * parsed yields 0.
	 */
	private static int parseStringInt(String in) {
		int i = 0;
		try {
			i = (int) Float.parseFloat(in);
		} catch (Exception e) {
		}

		return i;
	}
	

}
