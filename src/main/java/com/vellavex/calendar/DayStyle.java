/*
 * Holds the fixed color palette and week-day labels a calendar view draws with, plus a helper that
 * turns a column index into a Calendar day-of-week number. The week-day labels sit at the indexes
 * of Calendar.SUNDAY through Calendar.SATURDAY, 1 to 7, so getWeekDay's result can be passed
 * straight to getWeekDayName. The color getters either pick between two constants by the holiday
 * flag or return one constant whatever their arguments.
 */
package com.vellavex.calendar;

import java.util.Calendar;

public class DayStyle
{
    
    public static final int iColorBkgFocusDark =
        0xffff0000;// 重点选中时填充背景颜色
    public static final int iColorBkgSelectedDark =
        0xff225599;// 选中背景颜色

    public static final int iColorBkgToday = 0xff88bb88;// 今天默认的背景颜色

    public static final int iColorBkgData = 0xffaa5500;// 有数据日期的背景颜色

    public static final int iColorBkgHoliday =
            0xffaaaaaa;// 节假日默认的背景颜色

    public static final int iColorFrameHeader =
        0xff666666;// 非节假日日历头背景颜色
    public static final int iColorFrameHeaderHoliday =
        0xff707070;// 节假日日历头背景颜色

    public static final int iColorText = 0xffdddddd;// 默认时间的颜色

    public static final int iColorBkg = 0xff888888;//默认日历主体背景颜色

    public static final int iColorTextHeader =
        0xffcccccc;// 非节假日日历头的文字颜色

    public static final int iColorBkgFocusLight =
        0xffff0000;// 焦点天背景颜色

    public static final int iColorBkgSelectedLight =
        0xffbbddff;// 选中天背景颜色

    public static final int iColorTextSelected = 0xff001122;// 选中天文本颜色

    public static final int iColorTextFocused = 0xff221100;// 焦点天文本颜色

    public static final int iColorTextToday = 0xff002200;// 今天默认文字颜色

    /**
     * Built once when the class loads.
     */
    private static final String[] vecStrWeekDayNames = getWeekDayNames();

    private static String[] getWeekDayNames()
    {
        // Only slots 1 to 7 are filled; 0, 8 and 9 stay null, so only Calendar day numbers give a
        // name.
        String[] vec = new String[10];
        vec[1] = "日";
        vec[2] = "一";
        vec[3] = "二";
        vec[4] = "三";
        vec[5] = "四";
        vec[6] = "五";
        vec[7] = "六";
        
        return vec;
    }

    public static String getWeekDayName(int iDay)
    {
        // An index outside 0..9, such as the -1 getWeekDay can return, throws
        // ArrayIndexOutOfBoundsException.
        return vecStrWeekDayNames[iDay];
    }

    public static int getColorFrameHeader(boolean bHoliday)
    {
        if (bHoliday)
            return iColorFrameHeaderHoliday;
        else
            return iColorFrameHeader;
    }

    public static int getColorTextHeader(boolean bHoliday, int iWeekDay)
    {
        // Holidays get a fixed literal color instead of iColorTextHeader; iWeekDay does not affect
        // the result.
        if (!bHoliday)
            return iColorTextHeader;
        else
        	//节假日文字的颜色
            return 0xff0000ff;
    }
    
    public static int getColorText(boolean bHoliday, boolean bToday, int iDayOfWeek)
    {
        return iColorText;
    }
    
    public static int getColorBkg(boolean bHoliday, boolean bToday){
    	return iColorBkg;
    }
    
    /**
     * 根据firstDayOfWeek计算出weekDay
     */
    public static int getWeekDay(int index,int iFirstDayOfWeek){
        int iWeekDay=-1;
        // Monday first: index 0 gives 2 (Monday), 5 gives 7 (Saturday), and 6 gives 8, which wraps
        // to 1 (Sunday). Sunday first: index 0 gives 1. Any other first day leaves -1.
        if(iFirstDayOfWeek==Calendar.MONDAY)
        {
            iWeekDay = (index + 2);
            if (iWeekDay > 7) iWeekDay = 1;
        }
        
        if(iFirstDayOfWeek==Calendar.SUNDAY)
        {
            iWeekDay=(index+1);
        }
        return iWeekDay;
    }
}
