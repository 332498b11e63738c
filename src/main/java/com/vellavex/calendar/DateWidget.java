/*
 * Builds a month calendar out of nested LinearLayouts: one header row of seven weekday names, then
 * one row per week, with each cell a TextView. Day cells take DayStyle colours in order of
 * precedence: a day found in dataDays first, then today, then a plain day. Cells before the 1st
 * and after the last day are left blank. Days are matched on year and day of year only, so the
 * time fields of the given Calendars don't matter.
 */
package com.vellavex.calendar;

import java.util.ArrayList;
import java.util.Calendar;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The month of current as a grid of day cells under a row of weekday names, coloured by
 * DayStyle: the days in dataDays (the draw days), today, and all others.
 */
public class DateWidget extends LinearLayout
{
    /**
     * Weeks begin on Sunday. Both the header order and the blank-cell offset follow this constant.
     */
    private static final int iFirstDayOfWeek = Calendar.SUNDAY;

    /**
     * parent is the group the widget is added to. Every caller passes false last; the argument
     * has no use.
     */
    public DateWidget(Context context, ViewGroup parent, ArrayList<Calendar> dataDays,
            Calendar current, boolean bUnused)
    {
        // dataDays must not be null, because every day cell iterates it.
        super(context);
        setOrientation(VERTICAL);

        LinearLayout header = addRow();
        for (int i = 0; i < 7; i++)
        {
            int iWeekDay = DayStyle.getWeekDay(i, iFirstDayOfWeek);
            TextView cell = addCell(header, DayStyle.getWeekDayName(iWeekDay));
            cell.setBackgroundColor(DayStyle.getColorFrameHeader(false));
            cell.setTextColor(DayStyle.getColorTextHeader(false, iWeekDay));
        }

        // Works on a copy, so the caller's current keeps its day; only its year and month are
        // used.
        Calendar day = (Calendar) current.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // 本月第一天之前空出的格数
        int iOffset = (day.get(Calendar.DAY_OF_WEEK) - iFirstDayOfWeek + 7) % 7;
        // iDays is taken from the month itself, 28 to 31, so a leap February gets 29.
        int iDays = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        LinearLayout row = null;
        // Cells run over whole weeks: the offset plus the month's days, rounded up to a multiple
        // of seven. A 31-day month whose 1st is a Tuesday (DAY_OF_WEEK 3) has offset (3 - 1 + 7) %
        // 7 = 2 and (2 + 31 + 6) / 7 * 7 = 35 cells, which is five rows. A 31-day month starting
        // on a Saturday needs 42 cells.
        for (int i = 0; i < (iOffset + iDays + 6) / 7 * 7; i++)
        {
            if (i % 7 == 0)
                row = addRow();
            // Maps a cell index to a day of month. With offset 2, cells 0 and 1 give -1 and 0 and
            // stay blank, and cell 2 is the 1st.
            int iDay = i - iOffset + 1;
            if (iDay < 1 || iDay > iDays)
            {
                addCell(row, "").setBackgroundColor(DayStyle.getColorBkg(false, false));
                continue;
            }
            // The shared copy is moved to this day so the weekday and the comparisons below see
            // it.
            day.set(Calendar.DAY_OF_MONTH, iDay);
            TextView cell = addCell(row, Integer.toString(iDay));
            boolean bToday = isSameDay(day, today);
            // A draw day keeps the draw background even when it is today; today then shows only
            // through the bToday flag passed to getColorText.
            if (contains(dataDays, day))
            {
                cell.setBackgroundColor(DayStyle.iColorBkgData);
                cell.setTextColor(DayStyle.getColorText(false, bToday, day.get(Calendar.DAY_OF_WEEK)));
            }
            else if (bToday)
            {
                cell.setBackgroundColor(DayStyle.iColorBkgToday);
                cell.setTextColor(DayStyle.iColorTextToday);
            }
            else
            {
                cell.setBackgroundColor(DayStyle.getColorBkg(false, false));
                cell.setTextColor(DayStyle.getColorText(false, false, day.get(Calendar.DAY_OF_WEEK)));
            }
        }
    }

    private LinearLayout addRow()
    {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView addCell(LinearLayout row, String text)
    {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 4, 0, 4);
        // Zero width with weight 1 makes the seven cells of a row equally wide, whatever their
        // text.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        // One-pixel margins leave thin gaps around every cell.
        params.setMargins(1, 1, 1, 1);
        row.addView(cell, params);
        return cell;
    }

    private static boolean contains(ArrayList<Calendar> days, Calendar day)
    {
        for (Calendar c : days)
        {
            if (isSameDay(c, day))
                return true;
        }
        return false;
    }

    private static boolean isSameDay(Calendar a, Calendar b)
    {
        // YEAR together with DAY_OF_YEAR identifies one calendar day; hours and minutes play no
        // part.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
