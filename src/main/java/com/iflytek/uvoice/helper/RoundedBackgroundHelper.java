/*
 * Builds solid GradientDrawable backgrounds with a 3dp corner radius, converted to pixels for the
 * given Context, from an int color or a color string. It can also apply such a background, with
 * optional text, to a TextView.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.widget.TextView;

import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;

/**
 *	创建圆角背景图的helper 
 */
public class RoundedBackgroundHelper 
{
	private int cornerRadius;
	private String defaultColor = "#ff0000";
	
	public RoundedBackgroundHelper(Context context)
	{
		cornerRadius = DensityUtils.dip2px(3f, context);
	}
	
	/**
	 * An empty string uses defaultColor. Any four-character string is expanded from #RGB form, and
	 * a string that Color.parseColor rejects also falls back to defaultColor.
	 */
	public GradientDrawable createBackground(String colorStr)
	{
		int color = 0;
		if (StringUtils.isEmpty(colorStr))
		{
			colorStr = defaultColor;
		}

		// 若是#FFF格式颜色
		if (4 == colorStr.length())
		{
			colorStr = expandHexColor(colorStr);
		}

		try
		{
			color = Color.parseColor(colorStr);
		}
		catch (Exception e)
		{
			color = Color.parseColor(defaultColor);
		}
		
		return createBackground(color);
	}
	
	public GradientDrawable createBackground(int color)
	{
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(cornerRadius);
		
		return drawable;
	}
	
	/**
	 * Doubles each of the three characters after the first: "#F0A" becomes "#FF00AA".
	 */
	private String expandHexColor(String shorthand) 
	{
	    StringBuilder sb = new StringBuilder(7);
	    sb.append('#');
	    char cshort = shorthand.charAt(1);
	    sb.append(cshort).append(cshort);
	    
	    cshort = shorthand.charAt(2);
	    sb.append(cshort).append(cshort);
	    
	    cshort = shorthand.charAt(3);
	    sb.append(cshort).append(cshort);

	    return sb.toString();
	}
	
	public String getDefaultColor(){
		return this.defaultColor;
	}
	
	public void setBackgroundAndText(TextView tv, String text, int color)
	{
		ViewCompat.setBackground(tv, createBackground(color));
		// Empty text leaves the view's current text in place.
		if(StringUtils.isNotEmpty(text)){
			tv.setText(text);
		}
	}
	
	public void setBackgroundAndText(TextView tv, String text, String color)
	{
		ViewCompat.setBackground(tv, createBackground(color));
		if(StringUtils.isNotEmpty(text)){
			tv.setText(text);
		}
	}
	
}
